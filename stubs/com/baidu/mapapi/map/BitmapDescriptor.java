// Stand-in for the Baidu map SDK's BitmapDescriptor: records the asset an icon names and whether
// it was recycled; no image is loaded.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final String assetName;
    final boolean withDpi;
    boolean recycled;

    BitmapDescriptor(String assetName, boolean withDpi) {
        this.assetName = assetName;
        this.withDpi = withDpi;
    }

    public void recycle() {
        recycled = true;
    }
}
