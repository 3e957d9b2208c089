// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: makes BitmapDescriptors that only
// record the asset name (called from field initialisers, without a Context; nothing is loaded).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromAsset(String assetName) {
        return new BitmapDescriptor(assetName, false);
    }

    public static BitmapDescriptor fromAssetWithDpi(String assetName) {
        return new BitmapDescriptor(assetName, true);
    }
}
