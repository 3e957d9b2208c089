// Stand-in for the Baidu map SDK's OverlayOptions: the description BaiduMap.addOverlay turns into
// the matching Overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    OverlayOptions() {
    }

    abstract Overlay createOverlay();
}
