/*
 * Gives tests read access to the map classes' internal fields. It sits in their package and reads
 * overlays, marker icons, the info window, map status and the click listener directly, filtering
 * overlays by type.
 */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the map stand-in keeps, for the app's tests.
 */
public final class MapProbe {

    /**
     * The view under the id must be a MapView, or the cast fails.
     */
    public static BaiduMap map(View root, int mapViewId) {
        return ((MapView) root.findViewById(mapViewId)).getMap();
    }

    public static BaiduMap map(Activity activity, int mapViewId) {
        return map(activity.getWindow().getDecorView(), mapViewId);
    }

    public static List<Marker> markers(BaiduMap map) {
        List<Marker> markers = new ArrayList<>();
        // Only markers with extra info set are returned; markers added without it are left out.
        for (Overlay overlay : map.overlays)
            if (overlay instanceof Marker && ((Marker) overlay).extraInfo != null)
                markers.add((Marker) overlay);
        return markers;
    }

    public static List<Text> texts(BaiduMap map) {
        List<Text> texts = new ArrayList<>();
        for (Overlay overlay : map.overlays)
            if (overlay instanceof Text)
                texts.add((Text) overlay);
        return texts;
    }

    public static String text(Text text) {
        return text.text;
    }

    public static String icon(Marker marker) {
        // Null when the marker has no icon.
        return marker.icon == null ? null : marker.icon.assetName;
    }

    /** The asset names of the textures of the map's line, one per point. */
    public static List<String> lineTextures(BaiduMap map) {
        // Only the first polyline is read; null means the map has no polyline.
        for (Overlay overlay : map.overlays)
            if (overlay instanceof Polyline) {
                List<String> names = new ArrayList<>();
                for (BitmapDescriptor descriptor : ((Polyline) overlay).customTextureList)
                    names.add(descriptor.assetName);
                return names;
            }
        return null;
    }

    public static boolean visible(Overlay overlay) {
        return overlay.visible;
    }

    public static float rotation(Marker marker) {
        return marker.rotate;
    }

    public static int overlayCount(BaiduMap map) {
        // Counts every overlay, including markers without extra info.
        return map.overlays.size();
    }

    /** The view of the info window on show, or null. */
    public static View infoWindow(BaiduMap map) {
        return map.infoWindow == null ? null : map.infoWindow.view;
    }

    public static LatLng target(BaiduMap map) {
        // Reads the map status as last set, and zoom reads it the same way.
        return map.mapStatus.target;
    }

    public static float zoom(BaiduMap map) {
        return map.mapStatus.zoom;
    }

    /** Taps the marker as the map does: through the listener the app set. */
    public static boolean tap(BaiduMap map, Marker marker) {
        // The listener's return value comes back unchanged.
        return map.markerClickListener.onMarkerClick(marker);
    }
}
