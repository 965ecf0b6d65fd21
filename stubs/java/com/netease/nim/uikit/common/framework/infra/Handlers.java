package com.netease.nim.uikit.common.framework.infra;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the NIM UI kit's handler helper (not served by any registry): one shared Handler on
 * the main looper.
 */
public class Handlers {

    private static Handler shared;

    public static Handler sharedHandler(Context context) {
        if (shared == null || shared.getLooper() != Looper.getMainLooper()) {
            shared = new Handler(Looper.getMainLooper());
        }
        return shared;
    }
}
