package com.hyphenate.easeui.utils;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for EaseIMKit's status bar helper (the Hyphenate UI kit, not runnable here): a light
 * status bar has dark icons and text.
 */
public class StatusBarCompat {

    public static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
