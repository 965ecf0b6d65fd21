package com.cydalio.erp.concretecloud.erp.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.cydalio.erp.concretecloud.erp.util.CacheDataManager;

import java.io.File;

/**
 * Size and clearing of Glide's picture cache.
 */
public final class GlideCacheUtil {

    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    private GlideCacheUtil() {
    }

    public long getFolderSize(File file) {
        // The size of the given folder, as CacheDataManager counts it.
        return CacheDataManager.getFolderSize(file);
    }

    /**
     * Clears the memory cache at once and the disk cache in the background.
     */
    public void clearImageAllCache(Context context) {
        // Glide requires clearMemory on the main thread, so this method must be called there.
        Glide.get(context).clearMemory();
        // clearDiskCache must not run on the main thread. This method returns before the files are
        // gone, so a size read straight after may still count them.
        new Thread(() -> Glide.get(context).clearDiskCache()).start();
    }
}
