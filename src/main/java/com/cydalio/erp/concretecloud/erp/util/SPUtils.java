package com.cydalio.erp.concretecloud.erp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydalio.erp.concretecloud.im.DemoCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-value storage in the app's shared preferences, one instance a file.
 */
public final class SPUtils {

    private static final Map<String, SPUtils> INSTANCES = new HashMap<>();

    private final String spName;
    private final int mode;

    /**
     * The app's default file.
     */
    public static SPUtils getInstance() {
        return getInstance("spUtils", Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance(String spName, int mode) {
        SPUtils spUtils = INSTANCES.get(spName);
        if (spUtils == null) {
            spUtils = new SPUtils(spName, mode);
            INSTANCES.put(spName, spUtils);
        }
        return spUtils;
    }

    private SPUtils(String spName, int mode) {
        this.spName = spName;
        this.mode = mode;
    }

    private SharedPreferences sp() {
        return DemoCache.getContext().getSharedPreferences(spName, mode);
    }

    public void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void put(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp().getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return sp().getLong(key, defaultValue);
    }

    public int getInt(String key) {
        return sp().getInt(key, -1);
    }
}
