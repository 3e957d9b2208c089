package com.velmenex.locusmap.utils.update;

import com.vector.update_app.HttpManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.a.d;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateAppHttpUtil implements HttpManager
{
    @Override
    public void asyncGet(String url, Map<String, String> params, final HttpManager.a callBack) {
        ((com.zhy.http.okhttp.a.a) OkHttpUtils.b().a(url))
                .a(params)
                .a()
                .b(new com.zhy.http.okhttp.b.c() {
                    @Override
                    public void a(String s, int i) {
                        callBack.a(s);
                    }

                    @Override
                    public void a(Call call, Response response, Exception ex, int i) {
                        callBack.b(a(ex, response));
                    }
                });
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final HttpManager.a callBack) {

        ((d) OkHttpUtils.c().a(url))
                .a(params)
                .a()
                .b(new com.zhy.http.okhttp.b.c() {
                    @Override
                    public void a(String s, int i) {
                        callBack.a(s);
                    }

                    @Override
                    public void a(Call call, Response response, Exception ex, int i) {
                        callBack.b(a(ex, response));
                    }
                });
    }

    @Override
    public void download(String url, String path, String fileName, final HttpManager.b callback) {
        OkHttpUtils.b()
                .a(url)
                .a()
                .b(new com.zhy.http.okhttp.b.b(path, fileName) {

                    @Override
                    public void a(float v, long l, int id) {
                        callback.a(v, l);
                    }

                    @Override
                    public void a(Request request, int id) {
                        super.a(request, id);
                        callback.a();
                    }

                    @Override
                    public void a(Call call, Response response, Exception ex, int id) {
                        callback.a(a(ex, response));
                    }

                    @Override
                    public void a(File response, int id) {
                        callback.a(response);
                    }
                });
    }
}
