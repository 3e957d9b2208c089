// Stand-in for the Baidu map SDK's MapStatusUpdate: a change to the map's status, applied at once
// by BaiduMap.animateMapStatus (no animation). A null zoom keeps the current zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng target;
    final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus current) {
        return new MapStatus(target, zoom != null ? zoom : current.zoom);
    }
}
