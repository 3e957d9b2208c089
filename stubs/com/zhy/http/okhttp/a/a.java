// Replacement for the HTTP helper library's GET builder (called as com.zhy.http.okhttp.a.a by
// UpdateAppHttpUtil): the parameters are appended to the URL as its query.
package com.zhy.http.okhttp.a;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class a extends RequestBuilder {

    public a a(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    protected Request buildRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), valueOf(entry.getValue()));
            }
        }
        return new Request.Builder().url(urlBuilder.build()).get().build();
    }
}
