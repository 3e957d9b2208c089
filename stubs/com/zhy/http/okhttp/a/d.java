// Replacement for the HTTP helper library's form-POST builder (called as com.zhy.http.okhttp.a.d by
// UpdateAppHttpUtil): the parameters are sent as a url-encoded form body.
package com.zhy.http.okhttp.a;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class d extends RequestBuilder {

    public d a(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    protected Request buildRequest() {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), valueOf(entry.getValue()));
            }
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }
}
