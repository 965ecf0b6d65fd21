/*
 * Observer that keeps only the latest emitted item in downinfo, replacing it on each onNext;
 * completion and errors are ignored.
 */
package com.cydalio.erp.concretecloud.erp.util.downfile;

import io.reactivex.observers.DisposableObserver;

/**
 * 需要重载的回调方法
 *
 */

public class ProgressDownSubscriber<T> extends DisposableObserver<T> {
    public T downinfo;

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T downInfo) {
        this.downinfo = downInfo;
    }
}
