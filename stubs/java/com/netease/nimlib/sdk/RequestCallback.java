package com.netease.nimlib.sdk;

/**
 * Stand-in for the NIM SDK (not served by any registry): the outcome of a service call, on the
 * main thread. onFailed gets the service's result code (e.g. 302 for a rejected login).
 */
public interface RequestCallback<T> {

    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
