package com.cydalio.erp.concretecloud.erp.util.update;

import android.content.Context;

import com.cydalio.erp.concretecloud.erp.util.SPUtils;

/**
 * Where each download stopped, by its address, so that it can resume from there.
 */
public final class SPDownloadUtil {

    private static final SPDownloadUtil INSTANCE = new SPDownloadUtil();

    private final SPUtils sp = SPUtils.getInstance("download", Context.MODE_PRIVATE);

    public static SPDownloadUtil getInstance() {
        return INSTANCE;
    }

    private SPDownloadUtil() {
    }

    public void save(String key, long value) {
        sp.put(key, value);
    }

    public long get(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }
}
