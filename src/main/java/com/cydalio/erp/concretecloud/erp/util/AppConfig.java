/*
 * Returns fixed build settings for the app: package, build type, version and server path
 * fragments.
 */
package com.cydalio.erp.concretecloud.erp.util;

public final class AppConfig {


    public static String getPackageName() {
        return "com.cydalio.erp.concretecloud";
    }

    public static String getBuildType() {
        return "release";
    }

    /**
     * The returned text includes surrounding double-quote characters as part of its value. For
     * example, this returns the quotes along with https, and the path getters below do the same.
     */
    public static String APP_SERVER_PROTOCOL() {
        return "\"https\"";
    }

    public static String APP_SERVER_DOMAIN() {
        return "\"a1.easemob.com\"";
    }

    public static String APP_SERVER_REGISTER() {
        return "\"register\"";
    }

    public static String APP_SERVE_CHANGE_PWD() {
        return "\"/password\"";
    }

    public static String APP_SERVE_CHECK_RESET() {
        return "\"reset/password\"";
    }

    public static String APP_SERVER_LOGIN() {
        return "\"login/V2\"";
    }

    /**
     * The version code and name are fixed here, so they are not read from the package.
     */
    public static int getVersionCode() {
        return 101;
    }

    public static String getVersionName() {
        return "1.0.1";
    }

    public static boolean isDebug() {
        return false;
    }

    public static String APP_SEND_SMS_FROM_SERVER() {
        return "\"/inside/app/sms/send\"";
    }

    public static String APP_BASE_USER() {
        return "\"/inside/app/user/\"";
    }

    public static String APP_VERIFICATION_CODE() {
        return "\"/inside/app/image/\"";
    }
}
