package com.hjq.http.listener;

/**
 * Stand-in for EasyHttp: the result of a request, on the main thread. The reply is parsed into
 * {@code T} (a {@code String} gets the raw text, an {@code okhttp3.ResponseBody} the body itself).
 */
public interface OnHttpListener<T> {

    void onHttpSuccess(T result);

    void onHttpFail(Exception e);
}
