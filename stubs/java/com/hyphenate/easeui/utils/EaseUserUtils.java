package com.hyphenate.easeui.utils;

import android.text.TextUtils;
import android.widget.TextView;

import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.provider.EaseUserProfileProvider;

/**
 * Stand-in for EaseIMKit's user helpers (the Hyphenate UI kit, not runnable here): shows a user's
 * nickname from the app's profile provider, or the user name when there is none.
 */
public class EaseUserUtils {

    public static void setUserNick(String username, TextView textView) {
        EaseUserProfileProvider provider = EaseIM.getInstance().getUserProvider();
        setNick(provider == null ? null : provider.getUser(username), username, textView);
    }

    public static void setUserNick(String groupId, String username, TextView textView) {
        EaseUserProfileProvider provider = EaseIM.getInstance().getUserProvider();
        setNick(provider == null ? null : provider.getGroupUser(groupId, username), username, textView);
    }

    private static void setNick(EaseUser user, String username, TextView textView) {
        if (textView != null) {
            textView.setText(user != null && !TextUtils.isEmpty(user.getNickname()) ? user.getNickname() : username);
        }
    }
}
