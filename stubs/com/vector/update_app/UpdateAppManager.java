// Replacement for the app-update library's manager (com.vector.update_app.UpdateAppManager, built by its
// Builder in AppUpdateUtil): checks the server for a newer version and downloads the apk, both through
// the app's HttpManager.
package com.vector.update_app;

import android.app.Activity;

import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;
import java.util.Map;

public class UpdateAppManager {

    private final String url;
    private final HttpManager http;
    private final boolean post;
    private final Map<String, String> params;
    private UpdateAppBean updateApp;

    private UpdateAppManager(Builder builder) {
        this.url = builder.url;
        this.http = builder.http;
        this.post = builder.post;
        this.params = builder.params;
    }

    /** Checks for a newer version; the callback's methods run on the main thread. */
    public void checkNewApp(final UpdateCallback callback) {
        final UpdateAppManager manager = this;
        callback.onBefore();
        HttpManager.Callback result = new HttpManager.Callback() {
            @Override
            public void onResponse(String reply) {
                callback.onAfter();
                UpdateAppBean bean;
                try {
                    bean = callback.parseJson(reply);
                } catch (RuntimeException e) {
                    bean = null;
                }
                if (bean != null && bean.isUpdate()) {
                    updateApp = bean;
                    callback.hasNewApp(bean, manager);
                } else {
                    callback.noNewApp();
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp();
            }
        };
        if (post) {
            http.asyncPost(url, params, result);
        } else {
            http.asyncGet(url, params, result);
        }
    }

    /** Downloads the apk of the newer version found by the check into the bean's target path. */
    public void download(final DownloadService.DownloadCallback callback) {
        File apk = AppUpdateUtils.getAppFile(updateApp);
        http.download(updateApp.getApkFileUrl(), apk.getParent(), apk.getName(), new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                callback.onStart();
            }

            @Override
            public void onProgress(float progress, long total) {
                callback.onProgress(progress, total);
            }

            @Override
            public void onResponse(File file) {
                callback.onFinish(file);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /** Builder of the manager. */
    public static class Builder {

        private Activity activity;
        private String url;
        private HttpManager http;
        private boolean post;
        private Map<String, String> params;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** The URL of the update check. */
        public Builder setUpdateUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHttpManager(HttpManager http) {
            this.http = http;
            return this;
        }

        /** True to POST the check, false to GET it. */
        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /** The folder the apk is downloaded into. */
        public String getTargetPath() {
            return new File(activity.getCacheDir(), "update").getAbsolutePath();
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
