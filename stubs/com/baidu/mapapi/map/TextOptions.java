// Stand-in for the Baidu map SDK's TextOptions: collects a text label's settings;
// BaiduMap.addOverlay makes a Text from them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
    LatLng position;
    String text;
    int bgColor;
    int fontColor;
    int fontSize;
    int alignX;
    int alignY;

    public TextOptions() {
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * Takes null or empty text, where the SDK's TextOptions throws IllegalArgumentException; the
     * SDK also rejects a null position, which this stub keeps.
     */
    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions align(int alignX, int alignY) {
        this.alignX = alignX;
        this.alignY = alignY;
        return this;
    }

    @Override
    Overlay createOverlay() {
        Text overlay = new Text();
        overlay.position = position;
        overlay.text = text;
        overlay.bgColor = bgColor;
        overlay.fontColor = fontColor;
        overlay.fontSize = fontSize;
        overlay.alignX = alignX;
        overlay.alignY = alignY;
        return overlay;
    }
}
