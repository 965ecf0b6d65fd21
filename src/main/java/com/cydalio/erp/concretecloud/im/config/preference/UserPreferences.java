/*
 * Keeps the notification, ring and vibrate switches as booleans and the status bar notification
 * config as Gson JSON, all in the UserPreferences file through SPUtils.
 */
package com.cydalio.erp.concretecloud.im.config.preference;

import android.content.Context;
import android.text.TextUtils;

import com.cydalio.erp.concretecloud.erp.util.SPUtils;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The user's notification settings: notifications on, ring, vibrate, and the NIM status bar
 * notification config (null until one is saved).
 */
public class UserPreferences {

    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";
    private static final String KEY_RING_TOGGLE = "ring_toggle";
    private static final String KEY_VIBRATE_TOGGLE = "vibrate_toggle";
    private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "status_bar_notification_config";

    public static boolean getNotificationToggle() {
        // Defaults to true until set; the ring and vibrate switches below do the same.
        return sp().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    public static void setNotificationToggle(boolean on) {
        sp().put(KEY_NOTIFICATION_TOGGLE, on);
    }

    public static boolean getRingToggle() {
        return sp().getBoolean(KEY_RING_TOGGLE, true);
    }

    public static void setRingToggle(boolean on) {
        sp().put(KEY_RING_TOGGLE, on);
    }

    public static boolean getVibrateToggle() {
        return sp().getBoolean(KEY_VIBRATE_TOGGLE, true);
    }

    public static void setVibrateToggle(boolean on) {
        sp().put(KEY_VIBRATE_TOGGLE, on);
    }

    public static StatusBarNotificationConfig getStatusConfig() {
        String json = sp().getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, null);
        // Returns null when nothing was saved or the stored text is empty; otherwise turns the
        // JSON back into a StatusBarNotificationConfig.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, StatusBarNotificationConfig.class);
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        // Stored as JSON text; getStatusConfig reverses this.
        sp().put(KEY_STATUS_BAR_NOTIFICATION_CONFIG, new Gson().toJson(config));
    }

    private static SPUtils sp() {
        // Every method gets the same named file from SPUtils, so values written by one are read by
        // the others.
        return SPUtils.getInstance("UserPreferences", Context.MODE_PRIVATE);
    }
}
