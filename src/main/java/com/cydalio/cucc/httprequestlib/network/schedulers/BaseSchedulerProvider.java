/*
 * Interface for getting computation, io and ui Schedulers, and a type-preserving
 * ObservableTransformer from applySchedulers.
 */
package com.cydalio.cucc.httprequestlib.network.schedulers;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;

public interface BaseSchedulerProvider {

    Scheduler computation();

    Scheduler io();

    Scheduler ui();

    <T> ObservableTransformer<T, T> applySchedulers();
}
