package com.cydalio.cucc.httprequestlib.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtil {

    /**
     * The installed version name, or "" when the package manager does not know it.
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package data; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
