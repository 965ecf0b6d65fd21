package com.cydalio.erp.concretecloud.erp.util.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydalio.erp.concretecloud.im.DemoCache;

/**
 * Where each download stopped, by its address, so that it can resume from there.
 */
public final class SPDownloadUtil {

    private static SPDownloadUtil instance;

    private final SharedPreferences sp;

    public static synchronized SPDownloadUtil getInstance() {
        if (instance == null) {
            instance = new SPDownloadUtil(DemoCache.getContext().getSharedPreferences("download", Context.MODE_PRIVATE));
        }
        return instance;
    }

    private SPDownloadUtil(SharedPreferences sp) {
        this.sp = sp;
    }

    public void save(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public long get(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }
}
