package com.cydalio.erp.concretecloud.erp.constants;

import android.os.Environment;

/**
 * Shared app-wide; the non-final fields are changed at run time and live only as long as the
 * process.
 */
public class ErpConstants {

    /**
     * Where the H5 pages and the files they name (such as a message's own sound) are served.
     */
    public static final String H5_BASEURL_PROTOCOL = "https://mp.erp-portal.example/";

    /**
     * Page names are appended to the base, which already ends in "/".
     */
    public static final String H5_URL_PRIVACY = H5_BASEURL_PROTOCOL + "privacy.html";

    public static final String H5_URL_AGGREEMENT = H5_BASEURL_PROTOCOL + "agreement.html";

    /**
     * The app's own folder on the device's storage (downloads go below it).
     */
    public static final String APP_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CydaLioErp";

    /**
     * The tag of the web page that opened the scanner or the navigation, which gets their result.
     */
    public static String PAGE_NAME_OPEN_SCAN = "";

    /**
     * Like PAGE_NAME_OPEN_SCAN: empty until a page opens navigation.
     */
    public static String PAGE_NAME_OPEN_NAVI = "";

    /**
     * Turned on by six quick taps on the name in the Mine tab.
     */
    public static boolean X5_WEB_VIEW_DEBUG_MODE_ENABLED = false;
}
