package com.cydalio.erp.concretecloud.im.event;

import com.netease.nim.uikit.common.util.log.LogUtil;

/**
 * Publishes whether this client is online to the account's other clients.
 */
public class OnlineStateEventManager {

    private static final String TAG = "OnlineStateEventManager";

    private static boolean online;

    public static void publishOnlineStateEvent(boolean isOnline) {
        // Each call overwrites the last value and logs the new state.
        online = isOnline;
        LogUtil.i(TAG, "publishOnlineStateEvent: online--> " + online);
    }
}
