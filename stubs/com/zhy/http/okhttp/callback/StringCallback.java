// Replacement for the HTTP helper library's string callback (com.zhy.http.okhttp.callback.StringCallback,
// extended by UpdateAppHttpUtil): the reply body as a String.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
