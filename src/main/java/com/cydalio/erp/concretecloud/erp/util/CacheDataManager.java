/*
 * Measures and clears the app's internal cache directory, plus the external one when storage is
 * mounted.
 */
package com.cydalio.erp.concretecloud.erp.util;

import android.content.Context;
import android.os.Environment;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public final class CacheDataManager {

    public static String getTotalCacheSize(Context context) {
        // The internal and external cache sizes are added together, and the external one counts
        // only while storage is mounted.
        long cacheSize = getFolderSize(context.getCacheDir());
        //SD Card判断
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        //SD Card判断
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Only files are deleted. Directories are walked but stay in place, and they return false, so
     * the result reports success only for a single file.
     */
    private static boolean deleteDir(File dir) {
        if (null == dir) {
            return false;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // A directory that cannot be listed is left untouched.
            if (null == children) {
                return false;
            }
            for (String child : children) {
                deleteDir(new File(dir, child));
            }
        } else {
            return dir.delete();
        }
        return false;
    }

    /**
     * Sizes are summed recursively in bytes. If the directory is unreadable, the result is 0. A
     * null argument throws inside the try block, is reported to Bugly, and also gives 0.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] files = file.listFiles();
            if (null == files) {
                return 0;
            }
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return size;
    }

    /**
     * 计算指定大小的格式化文本
     *
     * @return 计算得出的大小
     */
    public static String getFormatSize(double size) {

        // 单位为TB,这种情况比较少见
        if (size / 1024 / 1024 / 1024 / 1024 >= 1) {
            return new BigDecimal(size / 1024 / 1024 / 1024 / 1024)
                    .setScale(2, RoundingMode.HALF_UP).toPlainString() + "TB";
        } else if (size / 1024 / 1024 / 1024 >= 1) { // 单位为GB
            return new BigDecimal(size / 1024 / 1024 / 1024)
                    .setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB";
        } else if (size / 1024 / 1024 >= 1) { // 大于等于1024K则使用MB为单位
            return new BigDecimal(size / 1024 / 1024)
                    .setScale(2, RoundingMode.HALF_UP).toPlainString() + "M";
        } else { // 剩余的使用KB为单位
            if (size / 1024 >= 1) {
                return new BigDecimal(size / 1024)
                        .setScale(2, RoundingMode.HALF_UP).toPlainString() + "K";
            } else { // 过小使用0K表示
                return "0K";
            }
        }
    }
}
