// Replacement for the HTTP helper library's common request builder (base of GetBuilder and
// PostFormBuilder, whose url and params UpdateAppHttpUtil sets): holds the URL and the parameters and
// builds the call object.
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.Request;

public abstract class RequestBuilder<T extends RequestBuilder<T>> {

    protected String url;
    protected Map<String, String> params;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        this.params = params;
        return (T) this;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    /** Builds the OkHttp request from the URL and parameters. */
    protected abstract Request buildRequest();

    protected static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
