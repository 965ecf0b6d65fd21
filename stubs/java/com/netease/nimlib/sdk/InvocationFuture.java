package com.netease.nimlib.sdk;

/**
 * Stand-in for the NIM SDK (not served by any registry): a pending service call; the callback is
 * called once, on the main thread.
 */
public interface InvocationFuture<T> {

    void setCallback(RequestCallback<T> callback);
}
