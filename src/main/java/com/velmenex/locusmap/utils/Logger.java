/*
 * Sends debug-level messages to the Android log under the given tag.
 */
package com.velmenex.locusmap.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
