package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * Stand-in for the NIM SDK's entry point (not served by any registry; the real SDK is native code
 * bound to NetEase's cloud). Its services are the in-process store {@link NimCloud}. The
 * notification switch and status bar config are kept and can be read back; the stand-in posts no
 * status bar notices of its own.
 */
public final class NIMClient {

    private static Context context;
    private static boolean notificationOn = true;
    private static StatusBarNotificationConfig statusBarConfig;

    private NIMClient() {
    }

    /**
     * Called by the Application; the dir cache of MiscService lives in this context's cache dir.
     * With a saved login (not null), the client logs in with it as it starts, as a login would.
     */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NIMClient.context = context.getApplicationContext();
        if (info != null) {
            NimCloud.INSTANCE.login(info);
        }
    }

    static Context getContext() {
        return context;
    }

    /** One of AuthService, AuthServiceObserver, MiscService, MsgService, MsgServiceObserve, TeamService. */
    public static <T> T getService(Class<T> service) {
        return service.cast(NimCloud.INSTANCE);
    }

    public static void toggleNotification(boolean on) {
        notificationOn = on;
    }

    public static boolean isNotificationOn() {
        return notificationOn;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        statusBarConfig = config;
    }

    public static StatusBarNotificationConfig getStatusBarNotificationConfig() {
        return statusBarConfig;
    }
}
