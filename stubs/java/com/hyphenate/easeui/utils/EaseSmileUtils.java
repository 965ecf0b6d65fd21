package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * Stand-in for EaseIMKit's emoji helper (the Hyphenate UI kit, not runnable here). The stand-in
 * kit has no emoji set, so the text comes back as it is, as a Spannable.
 */
public class EaseSmileUtils {

    public static Spannable getSmiledText(Context context, CharSequence text) {
        return Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
    }
}
