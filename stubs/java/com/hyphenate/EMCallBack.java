package com.hyphenate;

/**
 * Stand-in for the Hyphenate IM SDK (a cloud service with a native client, not runnable here):
 * the result of an operation such as login, logout or sending a message.
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    default void onProgress(int progress, String status) {
    }
}
