package com.cydalio.erp.concretecloud.im;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * What the app keeps for its whole run: the application context (set first thing by the
 * Application), the IM account logged in and the default notification config.
 */
public class DemoCache {

    private static Context context;

    private static String account;

    private static StatusBarNotificationConfig notificationConfig;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Keeps the application context, never an activity, so the static field does not hold a
        // screen alive.
        DemoCache.context = context.getApplicationContext();
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    /**
     * The notification config the app starts with (set by the Application).
     */
    public static StatusBarNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
        DemoCache.notificationConfig = notificationConfig;
    }

    /**
     * Resets only the account. The context and notification config stay.
     */
    public static void clear() {
        account = null;
    }
}
