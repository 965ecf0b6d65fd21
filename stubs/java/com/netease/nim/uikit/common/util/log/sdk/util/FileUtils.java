package com.netease.nim.uikit.common.util.log.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the NIM UI kit's file helper (not served by any registry): the app's own folders
 * for pictures and videos in its external files dir (its internal files dir when no external
 * storage is mounted), created if missing.
 */
public class FileUtils {

    public static String getFilePath(Context context) {
        return dir(context, Environment.DIRECTORY_PICTURES);
    }

    public static String getVideoFilePath(Context context) {
        return dir(context, Environment.DIRECTORY_MOVIES);
    }

    private static String dir(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
