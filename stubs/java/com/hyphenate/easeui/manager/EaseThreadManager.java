package com.hyphenate.easeui.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for EaseIMKit (the Hyphenate UI kit, not runnable here): runs work on a background
 * pool or on the main thread.
 */
public class EaseThreadManager {

    private static final EaseThreadManager INSTANCE = new EaseThreadManager();

    private final ExecutorService io = Executors.newCachedThreadPool();

    public static EaseThreadManager getInstance() {
        return INSTANCE;
    }

    public void runOnIOThread(Runnable runnable) {
        io.execute(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
