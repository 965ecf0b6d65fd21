package com.king.zxing.util;

import android.util.Log;

/**
 * Stand-in for ZXing Lite's log helper (not served at the 1.x API): written to the platform log.
 */
public class LogUtils {

    public static void e(String msg, Throwable t) {
        Log.e("ZXingLite", String.valueOf(msg), t);
    }
}
