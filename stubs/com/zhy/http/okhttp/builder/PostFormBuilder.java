// Replacement for the HTTP helper library's form-POST builder (com.zhy.http.okhttp.builder.PostFormBuilder,
// used by UpdateAppHttpUtil): the parameters are sent as a url-encoded form body.
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder extends RequestBuilder<PostFormBuilder> {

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
