// Replacement for the HTTP helper library's common request builder (the type returned by a(url) on the
// builders com.zhy.http.okhttp.a.a and a.d, which UpdateAppHttpUtil casts): holds the URL and the
// parameters and builds the call object.
package com.zhy.http.okhttp.a;

import java.util.Map;

import okhttp3.Request;

public abstract class RequestBuilder {

    protected String url;
    protected Map<String, String> params;

    public RequestBuilder a(String url) {
        this.url = url;
        return this;
    }

    public RequestCall a() {
        return new RequestCall(this);
    }

    /** Builds the OkHttp request from the URL and parameters. */
    protected abstract Request buildRequest();

    protected static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
