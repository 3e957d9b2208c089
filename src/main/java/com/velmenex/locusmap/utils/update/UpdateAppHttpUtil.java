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
    public void asyncGet(String url, Map<String, String> params, final HttpManager.a callBack) {
        OkHttpUtils.get().url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String s, int i) {
                        callBack.a(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception ex, int i) {
                        callBack.b(validateError(ex, response));
                    }
                });
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final HttpManager.a callBack) {

        OkHttpUtils.post().url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String s, int i) {
                        callBack.a(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception ex, int i) {
                        callBack.b(validateError(ex, response));
                    }
                });
    }

    @Override
    public void download(String url, String path, String fileName, final HttpManager.b callback) {
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(path, fileName) {

                    @Override
                    public void inProgress(float v, long l, int id) {
                        callback.a(v, l);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        callback.a();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception ex, int id) {
                        callback.a(validateError(ex, response));
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        callback.a(response);
                    }
                });
    }
}
