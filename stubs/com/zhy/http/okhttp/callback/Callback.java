// Replacement for the HTTP helper library's callback base (com.zhy.http.okhttp.callback.Callback, base of
// FileCallBack and StringCallback that UpdateAppHttpUtil extends). All methods but parseResponse run on
// the main thread; parseResponse runs on OkHttp's worker thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    /** Progress of a download: fraction 0..1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    /** The request failed: no answer, a non-2xx status, or the reply could not be read. */
    public abstract void onError(Call call, Response response, Exception e, int id);

    /** The request succeeded with the parsed reply. */
    public abstract void onResponse(T response, int id);

    /** Turns the successful reply into the result (off the main thread). */
    public abstract T parseResponse(Response response, int id) throws Exception;

    /** A readable text for a failure. */
    public String validateError(Exception e, Response response) {
        if (e != null) {
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
        if (response != null) {
            return "HTTP " + response.code();
        }
        return "Request failed";
    }
}
