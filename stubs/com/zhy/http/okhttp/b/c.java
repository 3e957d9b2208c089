// Replacement for the HTTP helper library's string callback (called as com.zhy.http.okhttp.b.c by
// UpdateAppHttpUtil): the reply body as a String.
package com.zhy.http.okhttp.b;

import okhttp3.Response;

public abstract class c extends a<String> {

    @Override
    public String parseResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
