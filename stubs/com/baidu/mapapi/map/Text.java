// Stand-in for the Baidu map SDK's Text: a text label overlay carrying what its TextOptions gave
// it; draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Text extends Overlay {
    LatLng position;
    String text;
    int bgColor;
    int fontColor;
    int fontSize;
    int alignX;
    int alignY;

    Text() {
    }
}
