// Stand-in for the Baidu map SDK's PolylineOptions: collects a line's points and styling;
// BaiduMap.addOverlay makes a plain line overlay from them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
    int width;
    boolean dottedLine;
    List<LatLng> points;
    List<BitmapDescriptor> customTextureList;
    List<Integer> textureIndex;

    public PolylineOptions() {
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions dottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    /**
     * Keeps any list, even null or one with fewer than two points, whereas the SDK throws
     * IllegalArgumentException for those.
     */
    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions customTextureList(List<BitmapDescriptor> customTextureList) {
        this.customTextureList = customTextureList;
        return this;
    }

    public PolylineOptions textureIndex(List<Integer> textureIndex) {
        this.textureIndex = textureIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        Polyline line = new Polyline();
        line.width = width;
        line.dottedLine = dottedLine;
        line.points = points;
        line.customTextureList = customTextureList;
        line.textureIndex = textureIndex;
        return line;
    }
}
