package com.hjq.http;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.Map;

import okhttp3.Request;

/**
 * Stand-in for EasyHttp (not served by any registry): the entry points of the request chains.
 * Requests run on OkHttp's threads; their callbacks are posted to the main thread and dropped once
 * the lifecycle owner is destroyed.
 */
public final class EasyHttp {

    private EasyHttp() {
    }

    public static HttpRequest get(LifecycleOwner owner) {
        return new HttpRequest(owner, "GET");
    }

    public static HttpRequest post(LifecycleOwner owner) {
        return new HttpRequest(owner, "POST");
    }

    public static DownloadRequest download(LifecycleOwner owner) {
        return new DownloadRequest(owner);
    }

    /** Adds the global headers of {@link EasyConfig}. */
    static Request.Builder withHeaders(Request.Builder builder) {
        for (Map.Entry<String, String> header : EasyConfig.getInstance().getHeaders().entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }

    /** Runs a callback on the main thread, unless the owner is destroyed by then. */
    static void runOnMain(LifecycleOwner owner, Runnable callback) {
        // The request itself keeps running here; EasyHttp cancels it when the owner is destroyed.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                callback.run();
            }
        });
    }
}
