// Replacement for the app-update library's network interface (com.vector.update_app.HttpManager,
// implemented by UpdateAppHttpUtil): the update manager asks the app's network code through it.
package com.vector.update_app;

import java.io.File;
import java.util.Map;

public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, a callBack);

    void asyncPost(String url, Map<String, String> params, a callBack);

    void download(String url, String path, String fileName, b callback);

    /** Result of a GET or POST. */
    interface a {
        /** The reply text. */
        void a(String result);

        /** The request failed. */
        void b(String error);
    }

    /** Progress of a download. */
    interface b {
        /** Before the download starts. */
        void a();

        /** Fraction 0..1 of total bytes. */
        void a(float progress, long total);

        /** The downloaded file. */
        void a(File file);

        /** The download failed. */
        void a(String error);
    }
}
