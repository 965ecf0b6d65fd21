package com.netease.nim.uikit.common.badger;

import android.content.Context;

/**
 * Stand-in for the NIM UI kit's launcher badge helper (not served by any registry; badges are a
 * launcher feature): records the count, which getCount reads back, and shows nothing.
 */
public class BadgeUtils {

    private static int count;

    public static void setCount(int count, Context context) {
        BadgeUtils.count = count;
    }

    public static int getCount() {
        return count;
    }
}
