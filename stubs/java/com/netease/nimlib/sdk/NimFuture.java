package com.netease.nimlib.sdk;

import java.util.concurrent.Callable;

/**
 * Part of the NIM SDK stand-in: runs a call of the in-process service on the main thread (posted,
 * so the caller can set its callback first) and hands the outcome to the callback. The call fails
 * with a result code by throwing {@link Failure}; any other exception goes to onException.
 */
final class NimFuture<T> implements AbortableFuture<T> {

    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code) {
            super("NIM result code " + code);
            this.code = code;
        }
    }

    private RequestCallback<T> callback;
    private boolean done;
    private boolean aborted;
    private T result;
    private int code;
    private Throwable error;

    NimFuture(Callable<T> work) {
        NimCloud.post(() -> {
            if (aborted) {
                return;
            }
            try {
                result = work.call();
            } catch (Failure f) {
                code = f.code;
            } catch (Exception e) {
                error = e;
            }
            done = true;
            deliver();
        });
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        if (done) {
            NimCloud.post(this::deliver);
        }
    }

    @Override
    public boolean abort() {
        if (done) {
            return false;
        }
        aborted = true;
        return true;
    }

    private void deliver() {
        RequestCallback<T> cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        if (error != null) {
            cb.onException(error);
        } else if (code != 0) {
            cb.onFailed(code);
        } else {
            cb.onSuccess(result);
        }
    }
}
