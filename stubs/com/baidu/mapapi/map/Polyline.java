// Stand-in for the Baidu map SDK's line overlay: keeps the points and styling its PolylineOptions
// gave it; draws nothing. Package-private: the app only sees it as an Overlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

class Polyline extends Overlay {
    List<LatLng> points;
    int width;
    boolean dottedLine;
    List<BitmapDescriptor> customTextureList;
    List<Integer> textureIndex;

    Polyline() {
    }
}
