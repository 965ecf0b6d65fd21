package com.netease.nimlib.sdk;

/**
 * Stand-in for the NIM SDK (not served by any registry): receives the events of one observed kind,
 * on the main thread.
 */
public interface Observer<T> {

    void onEvent(T event);
}
