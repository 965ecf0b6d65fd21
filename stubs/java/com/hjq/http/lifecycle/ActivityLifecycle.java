/*
 * In this stub the lifecycle goes straight to RESUMED and stays there through pause and stop,
 * because those callbacks have empty bodies; EasyHttp's own class moves its lifecycle with each
 * Activity callback.
 */
package com.hjq.http.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * Stand-in for EasyHttp: the lifecycle of any Activity, alive until that Activity is destroyed.
 */
public final class ActivityLifecycle implements LifecycleOwner, Application.ActivityLifecycleCallbacks {

    private final LifecycleRegistry mRegistry = LifecycleRegistry.createUnsafe(this);
    private final Activity mActivity;

    public ActivityLifecycle(Activity activity) {
        mActivity = activity;
        if (activity.isDestroyed()) {
            mRegistry.setCurrentState(Lifecycle.State.CREATED);
            mRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        } else {
            mRegistry.setCurrentState(Lifecycle.State.RESUMED);
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return mRegistry;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == mActivity) {
            mRegistry.setCurrentState(Lifecycle.State.DESTROYED);
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
