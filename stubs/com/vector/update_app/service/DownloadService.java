// Replacement for the app-update library's download service (called as
// com.vector.update_app.service.DownloadService by AppUpdateUtil): only holds the download callback.
package com.vector.update_app.service;

import java.io.File;

public final class DownloadService {

    private DownloadService() {
    }

    /** Callback of UpdateAppManager.download; all methods run on the main thread. */
    public interface DownloadCallback {
        /** The download starts. */
        void onStart();

        /** Fraction 0..1 of total bytes. */
        void onProgress(float progress, long total);

        /** The size is known. */
        void setMax(long total);

        /** The apk is downloaded. */
        boolean onFinish(File file);

        /** The download failed. */
        void onError(String error);
    }
}
