package com.cydalio.erp.concretecloud.im;

import android.content.Context;

/**
 * What the app keeps for its whole run: the application context (set first thing by the
 * Application) and the IM account logged in.
 */
public class DemoCache {

    private static Context context;

    private static String account;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        DemoCache.context = context.getApplicationContext();
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    public static void clear() {
        account = null;
    }
}
