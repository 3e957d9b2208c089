// Stand-in for the Baidu statistics SDK's StatService: sends nothing, only logs each call.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    static final String TAG = "StatService";

    private StatService() {
    }

    public static void start(Context context) {
        Log.i(TAG, "start");
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "onEvent " + eventId + " " + label);
    }
}
