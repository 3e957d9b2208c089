// Replacement for the app-update library's network interface (com.vector.update_app.HttpManager,
// implemented by UpdateAppHttpUtil): the update manager asks the app's network code through it.
package com.vector.update_app;

import java.io.File;
import java.util.Map;

public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    void download(String url, String path, String fileName, FileCallback callback);

    /** Result of a GET or POST. */
    interface Callback {
        /** The reply text. */
        void onResponse(String result);

        /** The request failed. */
        void onError(String error);
    }

    /** Progress of a download. */
    interface FileCallback {
        /** Before the download starts. */
        void onBefore();

        /** Fraction 0..1 of total bytes. */
        void onProgress(float progress, long total);

        /** The downloaded file. */
        void onResponse(File file);

        /** The download failed. */
        void onError(String error);
    }
}
