/*
 * Adapts OkHttpUtils requests to the update library's HttpManager interface, so the update check
 * and the APK download run over OkHttp. Each OkHttpUtils callback is forwarded to the matching
 * HttpManager callback. Failures are passed on as the result of validateError on the exception and
 * response, and the request id argument is ignored.
 */
package com.velmenex.locusmap.utils.update;

import com.vector.update_app.HttpManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateAppHttpUtil implements HttpManager
{
    @Override
    public void asyncGet(String url, Map<String, String> params, final HttpManager.Callback callBack) {
        // Params are sent as query parameters of the GET request, and the raw response body is
        // handed back as a string.
        OkHttpUtils.get().url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String s, int i) {
                        callBack.onResponse(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception ex, int i) {
                        callBack.onError(validateError(ex, response));
                    }
                });
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final HttpManager.Callback callBack) {

        // Same forwarding as asyncGet, but params travel as a form body; the update check in
        // AppUpdateUtil takes this path.
        OkHttpUtils.post().url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String s, int i) {
                        callBack.onResponse(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception ex, int i) {
                        callBack.onError(validateError(ex, response));
                    }
                });
    }

    @Override
    public void download(String url, String path, String fileName, final HttpManager.FileCallback callback) {
        // Saves the body as fileName inside the path directory; progress comes as a fraction plus
        // the total size and is forwarded unchanged.
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(path, fileName) {

                    @Override
                    public void inProgress(float v, long l, int id) {
                        callback.onProgress(v, l);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        // The base callback's own setup runs before the update library is told the
                        // download is starting.
                        super.onBefore(request, id);
                        callback.onBefore();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception ex, int id) {
                        callback.onError(validateError(ex, response));
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        callback.onResponse(response);
                    }
                });
    }
}
