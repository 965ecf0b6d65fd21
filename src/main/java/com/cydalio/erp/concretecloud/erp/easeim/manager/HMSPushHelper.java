package com.cydalio.erp.concretecloud.erp.easeim.manager;

import android.app.Activity;

import com.netease.nim.uikit.common.util.log.LogUtil;

/**
 * Registers the device for Huawei (HMS) push, which brings IM messages while the app is closed.
 * HMS push is a device service that this build does not carry, so there is no token to get.
 */
public class HMSPushHelper {

    private static final String TAG = "HMSPushHelper";

    private static final HMSPushHelper INSTANCE = new HMSPushHelper();

    public static HMSPushHelper getInstance() {
        return INSTANCE;
    }

    private HMSPushHelper() {
    }

    /**
     * Only logs: the activity is not used, and no token or callback ever follows.
     */
    public void getHMSToken(Activity activity) {
        LogUtil.i(TAG, "getHMSToken: HMS push is not part of this build");
    }
}
