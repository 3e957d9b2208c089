// Stand-in for the Baidu search SDK's GeoCoder: there is no lookup server, so a reverse lookup
// answers later on the main thread with an address text made from the coordinates given, such as
// "北纬39.9087°, 东经116.3975°" (南纬/西经 for negative values). A missing location is answered
// with RESULT_NOT_FOUND. After destroy no result is reported.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
    OnGetGeoCoderResultListener listener;
    final Handler handler = new Handler(Looper.getMainLooper());

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng location = option == null ? null : option.location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result;
                if (location == null) {
                    result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
                } else {
                    result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
                            addressOf(location));
                }
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    static String addressOf(LatLng location) {
        String lat = (location.latitude < 0 ? "南纬" : "北纬")
                + String.format(Locale.US, "%.4f", Math.abs(location.latitude)) + "°";
        String lng = (location.longitude < 0 ? "西经" : "东经")
                + String.format(Locale.US, "%.4f", Math.abs(location.longitude)) + "°";
        return lat + ", " + lng;
    }
}
