// Replacement for the app-update library's manager (called as com.vector.update_app.b, built by
// com.vector.update_app.b.a, by AppUpdateUtil): checks the server for a newer version and downloads
// the apk, both through the app's HttpManager.
package com.vector.update_app;

import android.app.Activity;

import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.util.Map;

public class b {

    private final String url;
    private final HttpManager http;
    private final boolean post;
    private final Map<String, String> params;
    private UpdateAppBean updateApp;

    private b(a builder) {
        this.url = builder.url;
        this.http = builder.http;
        this.post = builder.post;
        this.params = builder.params;
    }

    /** Checks for a newer version; the callback's methods run on the main thread. */
    public void a(final c callback) {
        final b manager = this;
        callback.c();
        HttpManager.a result = new HttpManager.a() {
            @Override
            public void a(String reply) {
                callback.a();
                UpdateAppBean bean;
                try {
                    bean = callback.a(reply);
                } catch (RuntimeException e) {
                    bean = null;
                }
                if (bean != null && bean.isUpdate()) {
                    updateApp = bean;
                    callback.a(bean, manager);
                } else {
                    callback.b();
                }
            }

            @Override
            public void b(String error) {
                callback.a();
                callback.b();
            }
        };
        if (post) {
            http.asyncPost(url, params, result);
        } else {
            http.asyncGet(url, params, result);
        }
    }

    /** Downloads the apk of the newer version found by the check into the bean's target path. */
    public void a(final DownloadService.b callback) {
        File apk = com.vector.update_app.a.a.a(updateApp);
        http.download(updateApp.getApkFileUrl(), apk.getParent(), apk.getName(), new HttpManager.b() {
            @Override
            public void a() {
                callback.a();
            }

            @Override
            public void a(float progress, long total) {
                callback.a(progress, total);
            }

            @Override
            public void a(File file) {
                callback.a(file);
            }

            @Override
            public void a(String error) {
                callback.a(error);
            }
        });
    }

    /** Builder of the manager. */
    public static class a {

        private Activity activity;
        private String url;
        private HttpManager http;
        private boolean post;
        private Map<String, String> params;

        public a a(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** The URL of the update check. */
        public a c(String url) {
            this.url = url;
            return this;
        }

        public a a(HttpManager http) {
            this.http = http;
            return this;
        }

        /** True to POST the check, false to GET it. */
        public a a(boolean post) {
            this.post = post;
            return this;
        }

        public a a(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /** The folder the apk is downloaded into. */
        public String c() {
            return new File(activity.getCacheDir(), "update").getAbsolutePath();
        }

        public b j() {
            return new b(this);
        }
    }
}
