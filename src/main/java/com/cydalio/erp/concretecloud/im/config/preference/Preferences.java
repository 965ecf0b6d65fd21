/*
 * Stores the NIM account and token of the last login under two keys in the Demo preferences file,
 * read and written through SPUtils.
 */
package com.cydalio.erp.concretecloud.im.config.preference;

import android.content.Context;

import com.cydalio.erp.concretecloud.erp.util.SPUtils;

/**
 * The NIM account and token of the last login.
 */
public class Preferences {

    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static void saveUserAccount(String account) {
        sp().put(KEY_USER_ACCOUNT, account);
    }

    public static void saveUserToken(String token) {
        sp().put(KEY_USER_TOKEN, token);
    }

    public static String getUserAccount() {
        return sp().getString(KEY_USER_ACCOUNT);
    }

    public static String getUserToken() {
        return sp().getString(KEY_USER_TOKEN);
    }

    private static SPUtils sp() {
        // Each call asks SPUtils for the Demo file, so every method reads and writes the same
        // file.
        return SPUtils.getInstance("Demo", Context.MODE_PRIVATE);
    }
}
