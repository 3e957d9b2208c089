// Replacement for the app-update library's download service (called as
// com.vector.update_app.service.DownloadService by AppUpdateUtil): only holds the download callback b.
package com.vector.update_app.service;

import java.io.File;

public final class DownloadService {

    private DownloadService() {
    }

    /** Callback of the manager's download b.a(DownloadService.b); all methods run on the main thread. */
    public interface b {
        /** The download starts. */
        void a();

        /** Fraction 0..1 of total bytes. */
        void a(float progress, long total);

        /** The size is known. */
        void a(long total);

        /** The apk is downloaded. */
        boolean a(File file);

        /** The download failed. */
        void a(String error);
    }
}
