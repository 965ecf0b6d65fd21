package com.hyphenate;

/**
 * Stand-in for the Hyphenate IM SDK (a cloud service with a native client, not runnable here):
 * the result of an operation that hands back a value.
 */
public interface EMValueCallBack<T> {

    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
