package com.baidu.navisdk.adapter;

/**
 * Stand-in for the Baidu navigation SDK (see {@link BaiduNaviManagerFactory}): settings, kept.
 */
public class CommonSettingManager {

    private int viaPointCount;

    public void setViaPointCount(int count) {
        viaPointCount = count;
    }
}
