/*
 * Gives the picture selector the local path of a cached image, using one lazily created shared
 * engine.
 */
package com.cydalio.erp.concretecloud.erp.pictureselector;

import android.content.Context;

import com.luck.picture.lib.engine.CacheResourcesEngine;

import java.io.File;

public class GlideCacheEngine implements CacheResourcesEngine {

    private static GlideCacheEngine instance;

    private static final int GLIDE_VERSION = 4;

    private GlideCacheEngine() {
    }

    /**
     * A second null check inside the class lock means concurrent first callers still end up with
     * one instance.
     */
    public static GlideCacheEngine createCacheEngine() {
        if (null == instance) {
            synchronized (GlideCacheEngine.class) {
                if (null == instance) {
                    instance = new GlideCacheEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public String onCachePath(Context context, String url) {
        File cacheFile = ImageCacheUtils.getCacheFileTo4x(context, url);
        // An empty string, not null, means no cached file was found for the URL.
        return cacheFile != null ? cacheFile.getAbsolutePath() : "";
    }
}
