package com.cydalio.erp.concretecloud.erp.util.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydalio.erp.concretecloud.im.DemoCache;

/**
 * Where each download stopped, by its address, so that it can resume from there.
 */
public final class SPDownloadUtil {

    private static SPDownloadUtil instance;

    public static synchronized SPDownloadUtil getInstance() {
        if (instance == null) {
            instance = new SPDownloadUtil();
        }
        return instance;
    }

    private SPDownloadUtil() {
    }

    private static SharedPreferences sp() {
        return DemoCache.getContext().getSharedPreferences("download", Context.MODE_PRIVATE);
    }

    public void save(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public long get(String key, long defaultValue) {
        return sp().getLong(key, defaultValue);
    }
}
