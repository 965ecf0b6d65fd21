/*
 * Supplies one shared set of RxJava schedulers: the computation and io pools, the Android main
 * thread as ui, and a transformer that joins io and ui for a request chain.
 */
package com.cydalio.cucc.httprequestlib.network.schedulers;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests run on the io pool and their results come back on the main thread.
 */
public class SchedulerProvider implements BaseSchedulerProvider {

    /**
     * Built eagerly, and the private constructor makes getInstance the only way to reach it.
     */
    private static final SchedulerProvider INSTANCE = new SchedulerProvider();

    public static SchedulerProvider getInstance() {
        return INSTANCE;
    }

    private SchedulerProvider() {
    }

    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }

    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public <T> ObservableTransformer<T, T> applySchedulers() {
        // subscribeOn(io) runs the upstream work on the io pool, and observeOn(ui) delivers each
        // item, error and completion on the main thread, so subscribers may touch views.
        return observable -> observable.subscribeOn(io()).observeOn(ui());
    }
}
