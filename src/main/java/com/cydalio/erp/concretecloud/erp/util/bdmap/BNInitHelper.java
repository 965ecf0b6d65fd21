package com.cydalio.erp.concretecloud.erp.util.bdmap;

import android.app.Activity;

import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.cydalio.erp.concretecloud.erp.constants.ErpConstants;
import com.netease.nim.uikit.common.util.log.LogUtil;

/**
 * Starts Baidu's navigation engine, which keeps its data in the app's folder; route planning
 * (jyDriveStartNavigationClick) needs it.
 */
public class BNInitHelper {

    private static final String TAG = "BNInitHelper";

    private final Activity mActivity;

    public BNInitHelper(Activity activity) {
        mActivity = activity;
    }

    public void init() {
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            return;
        }
        BaiduNaviManagerFactory.getBaiduNaviManager().init(mActivity.getApplicationContext(),
                ErpConstants.APP_ROOT_PATH, "BaiduNavi", new BaiduNaviManager.InitListener() {
                    @Override
                    public void onInitSuccess() {
                        LogUtil.i(TAG, "onInitSuccess: navigation engine ready");
                    }

                    @Override
                    public void onInitFailed(String message) {
                        LogUtil.e(TAG, "onInitFailed: " + message);
                    }
                });
    }
}
