/*
 * Sends signed form POSTs through one shared OkHttp client. request copies the caller's
 * parameters, adds the current user's token and a timestamp, signs the lot with generateSign and
 * enqueues the call. On the network thread the caller's callback runs first and the handler
 * message second, inside finally, so the handler hears of every request even when the callback
 * throws.
 */
package com.velmenex.locusmap.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.velmenex.locusmap.R;
import com.velmenex.locusmap.WTUserManager;
import com.velmenex.locusmap.bean.LocalUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 服务器请求：表单 POST，带当前用户的 token、时间戳和签名。回调在网络线程执行；回调返回后向调用方的
 * handler 发送 what = 1，obj 为错误信息、无数据提示（R.string.dataNo）或 null。
 */
public class HttpManager2 {
    private static final HttpManager2 INSTANCE = new HttpManager2();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public interface ResultCallback {
        void onSuccess(String json, String tag);

        void onError(String msg);
    }

    public static HttpManager2 getInstance() {
        return INSTANCE;
    }

    /**
     * 除 _sign 外的参数按键排序，以 key=value 用 & 连接后取 MD5
     */
    public static String generateSign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // Keys sort by String order, where uppercase comes before the underscore and the
        // underscore before lowercase. {a=1, b=2} plus token t and _timestamp T sign the text
        // _timestamp=T&a=1&b=2&token=t; null values sign as empty.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getKey().equals("_sign"))
                continue;
            if (text.length() > 0)
                text.append('&');
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return Md5Utils.md5(text.toString());
    }

    public void request(final Context context, final Handler handler, String url, Map<String, String> params,
                        final String tag, final ResultCallback callback) {
        Map<String, String> form = new HashMap<>();
        if (params != null)
            form.putAll(params);
        LocalUser user = WTUserManager.INSTANCE.getCurrentUser();
        // The token is sent only when non-empty, so an empty or missing one is left out of both
        // the form and the signature.
        if (user != null && !TextUtils.isEmpty(user.getToken()))
            form.put("token", user.getToken());
        form.put("_timestamp", String.valueOf(System.currentTimeMillis()));
        // Signed last, after the token and timestamp are in, so both are covered. A _sign passed
        // by the caller is skipped by generateSign and then overwritten.
        form.put("_sign", generateSign(form));
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet())
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        Request request = new Request.Builder().url(url).post(body.build()).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e.getMessage() == null ? e.toString() : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String json;
                try {
                    if (!response.isSuccessful()) {
                        fail("HTTP " + response.code());
                        return;
                    }
                    // The body can be read only once. The finally closes the response on every
                    // path, including the early return for a non-2xx status.
                    json = response.body().string();
                } catch (IOException e) {
                    fail(e.getMessage() == null ? e.toString() : e.getMessage());
                    return;
                } finally {
                    response.close();
                }
                // Computed before the callback runs, so the no-data message depends only on the
                // raw text, not on what the callback does.
                String end = hasNoData(json) ? context.getString(R.string.dataNo) : null;
                try {
                    callback.onSuccess(json, tag);
                } finally {
                    handler.obtainMessage(1, end).sendToTarget();
                }
            }

            private void fail(String msg) {
                try {
                    callback.onError(msg);
                } finally {
                    handler.obtainMessage(1, msg).sendToTarget();
                }
            }
        });
    }

    /**
     * 返回中有 data 键，而它为空、null 或 []
     */
    private static boolean hasNoData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // {"data":[]} and {"data":null} count as no data, because getString returns [] and
            // null as text. A response without data, or text that is not a JSON object, does not
            // count.
            if (!jsonObject.has("data"))
                return false;
            String data = jsonObject.getString("data");
            return TextUtils.isEmpty(data) || data.equals("null") || data.equals("[]");
        } catch (JSONException e) {
            return false;
        }
    }
}
