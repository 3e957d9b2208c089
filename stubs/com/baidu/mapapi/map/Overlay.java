// Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap; knows its map and
// whether it is visible; remove() takes it off the map.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;
    boolean visible = true;

    Overlay() {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
            map = null;
        }
    }
}
