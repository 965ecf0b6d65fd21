/*
 * Static, process-wide id and token strings; clearAllTemp resets both to empty strings, not null.
 */
package com.cydalio.cucc.httprequestlib.temp;

public class NeteaseAccountTemp {

    public static String neteaseid;
    public static String neteasetoken;

    /**
     * Description: 将网易帐号临时缓存数据清除掉
     */
    public static void clearAllTemp() {
        neteaseid = "";
        neteasetoken = "";
    }

}
