/*
 * Logs the user out by clearing the ERP and Netease account temp data, then logging out of the NIM
 * UI kit and clearing DemoCache.
 */
package com.cydalio.erp.concretecloud.erp.util;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.NeteaseAccountTemp;
import com.cydalio.erp.concretecloud.im.DemoCache;
import com.netease.nim.uikit.api.NimUIKit;

public class ErpLogoutHelper {


    public static void logout() {
        /**
         * ERP用户信息temp退出登录后需要清除
         */
        ErpUserInfoTemp.getInstance().clearAllTemp();
        /**
         * 网易云账户信息temp退出登录后需要清除
         */
        NeteaseAccountTemp.clearAllTemp();

        // The NIM logout runs after the local temp data is cleared.
        NimUIKit.logout();
        DemoCache.clear();
    }
}
