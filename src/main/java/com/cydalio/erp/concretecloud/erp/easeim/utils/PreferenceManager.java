/*
 * A lazily created singleton that stores the current user's IM nickname, avatar and gender in the
 * "saveInfo" preferences file through SPUtils. Every getter and setter goes through sp() rather
 * than a cached field. Only the avatar has a getter, and it returns null when nothing was stored.
 */
package com.cydalio.erp.concretecloud.erp.easeim.utils;

import android.content.Context;

import com.cydalio.erp.concretecloud.erp.util.SPUtils;

/**
 * The logged-in user's IM profile as last fetched: nickname, avatar and gender.
 */
public class PreferenceManager {

    private static final String KEY_CURRENT_USER_NICK = "current_user_nick";
    private static final String KEY_CURRENT_USER_AVATAR = "current_user_avatar";
    private static final String KEY_CURRENT_USER_GENDER = "current_user_gender";

    private static PreferenceManager instance;

    /**
     * Synchronized so that two threads reaching it at first use cannot each create an instance.
     */
    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }

    private PreferenceManager() {
    }

    private static SPUtils sp() {
        return SPUtils.getInstance("saveInfo", Context.MODE_PRIVATE);
    }

    public void setCurrentUserNick(String nick) {
        sp().put(KEY_CURRENT_USER_NICK, nick);
    }

    public void setCurrentUserAvatar(String avatar) {
        sp().put(KEY_CURRENT_USER_AVATAR, avatar);
    }

    public String getCurrentUserAvatar() {
        return sp().getString(KEY_CURRENT_USER_AVATAR, null);
    }

    public void setCurrentUserGender(int gender) {
        // The gender is stored as an int under its own key.
        sp().put(KEY_CURRENT_USER_GENDER, gender);
    }
}
