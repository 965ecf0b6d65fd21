package com.hyphenate.util;

import android.util.Log;

/**
 * Stand-in for the Hyphenate IM SDK's log helper (the SDK cannot run here): writes to the
 * platform log. Open for subclassing, as the app's DemoLog does.
 */
public class EMLog {

    public EMLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
