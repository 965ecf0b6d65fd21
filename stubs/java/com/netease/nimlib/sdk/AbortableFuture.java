package com.netease.nimlib.sdk;

/**
 * Stand-in for the NIM SDK (not served by any registry): a pending call that can be called off
 * before it runs; it then has no effect and calls no callback.
 */
public interface AbortableFuture<T> extends InvocationFuture<T> {

    /** Returns true if the call had not run yet and now never will. */
    boolean abort();
}
