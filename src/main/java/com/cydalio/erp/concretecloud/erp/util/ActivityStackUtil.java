/*
 * Tracks every live Activity in the app through lifecycle callbacks, so code can finish all of
 * them, all but one class, or one class. init must be called once with the Application before any
 * finish method, because it creates the shared stack and registers the callbacks. exitApp finishes
 * everything, unregisters, clears the state and ends the process.
 */
package com.cydalio.erp.concretecloud.erp.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Stack;

public class ActivityStackUtil {

    private static final String TAG = "ActivityStackUtil";

    private static final ActivityStackUtil INSTANCE = new ActivityStackUtil();

    public static ActivityStackUtil getInstance() {
        return INSTANCE;
    }

    private ActivityStackUtil() {
    }

    /**
     * This is static and stays null until init succeeds. It is set back to null by exitApp.
     */
    private static Stack<Activity> mActivityStack;

    private static Application mApplication;

    private static MyActivityLifecycleCallbacks mMyActivityLifecycleCallbacks;

    /**
     * A null application is logged and ignored. Any later call after a successful one is also
     * ignored, so the first registration is kept.
     */
    public static void init(Application application) {
        if (application == null) {
            Log.e(TAG, "ActivityStackUtil init error,application == null");
            return;
        }

        if (mApplication != null) {
            Log.e(TAG, "ActivityStackUtil init already,application == " + mApplication.getClass().getName());
            return;
        }

        mApplication = application;
        mActivityStack = new Stack<>();
        mMyActivityLifecycleCallbacks = new MyActivityLifecycleCallbacks();
        mApplication.registerActivityLifecycleCallbacks(mMyActivityLifecycleCallbacks);
    }

    /**
     * @param activityClassNeedKept activity 的 class
     * @describe 结束所有的 activity 除了 指定的。
     */
    public void finishAllActivitiesExceptByClass(Class<? extends Activity> activityClassNeedKept) {
        // This assumes init has already run, since the stack is created there.
        if (mActivityStack.empty()) {
            return;
        }
        for (Activity activity : mActivityStack) {
            if (activity != null) {
                //需要保留的界面
                if (TextUtils.equals(activity.getClass().getName(), activityClassNeedKept.getName())) {
                    continue;
                }
                // Activities that are already finishing or destroyed are skipped, so finish is not
                // called twice.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * @describe 结束所有的Activity
     */
    public void finishAllActivities() {
        if (mActivityStack.empty()) {
            return;
        }
        for (Activity activity : mActivityStack) {
            if (activity != null) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * @param activityClassNeedFinished 需要finished 掉 activity 的 class
     * @describe 结束指定的Activity
     */
    public void finishActivityByClass(Class<? extends Activity> activityClassNeedFinished) {
        if (mActivityStack.empty()) {
            return;
        }
        for (Activity activity : mActivityStack) {
            if (activity != null) {
                // Every stacked instance of the given class is finished, not only the top one.
                if (TextUtils.equals(activity.getClass().getName(), activityClassNeedFinished.getName())) {
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.finish();
                    }
                }
            }
        }
    }

    public void exitApp() {
        finishAllActivities();
        // The callbacks are unregistered before the stack is nulled, so no callback touches a null
        // stack. Calling this twice fails, because mApplication is null by then.
        mApplication.unregisterActivityLifecycleCallbacks(mMyActivityLifecycleCallbacks);
        mActivityStack = null;
        mApplication = null;
        // This ends the process, so no code after exitApp runs.
        System.exit(0);
    }

    static class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Activities are added in creation order. This callback keeps the stack in step with
            // the app.
            mActivityStack.add(activity);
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

        @Override
        public void onActivityDestroyed(Activity activity) {
            // This drops the activity when it is destroyed, so finished screens are not kept in
            // the stack.
            mActivityStack.remove(activity);
        }
    }

}
