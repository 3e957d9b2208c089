// Replacement for the HTTP helper library's entry point (called as com.zhy.http.okhttp.OkHttpUtils by
// UpdateAppHttpUtil): hands out GET and form-POST builders and runs their requests with one shared
// OkHttp 3 client, delivering results on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public final class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private OkHttpUtils() {
    }

    /** A GET request builder. */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** A form-POST request builder. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static OkHttpClient client() {
        return CLIENT;
    }

    /** Runs the task on the main thread: at once when already there, otherwise posted to it. */
    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
