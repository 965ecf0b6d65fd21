/*
 * Decides whether a click with a given key comes within 300 ms of that key's previous click, using
 * one shared map of the latest click times.
 */
package com.cydalio.erp.concretecloud.erp.util;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.Map;

public class CheckFastDoubleClickUtil {

    private static final String TAG = "CheckFastDoubleClickUtil";

    private static final CheckFastDoubleClickUtil INSTANCE = new CheckFastDoubleClickUtil();

    public static CheckFastDoubleClickUtil getInstance() {
        return INSTANCE;
    }

    private CheckFastDoubleClickUtil() {
    }

    //存储上次点击事件
    private static Map mFastClickMap = new ArrayMap();
    /**
     * This is the window in milliseconds. A gap of 300 or more counts as a normal click.
     */
    private final static long TIME = 300;


    /**
     * 标志位，判断是否为连续点击
     *
     * @return 是否为连续点击
     */
    public boolean isFastDoubleClick(String key) {
        // An empty key is never treated as a double click and is not recorded.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean flag = false;
        long currentTime = System.currentTimeMillis();
        Object lastClickTime = mFastClickMap.get(key);
        if (mFastClickMap.isEmpty() || lastClickTime == null) {
            mFastClickMap.put(key, currentTime);
            return false;
        }
        long timeD = currentTime - (long) lastClickTime;
        //更新上次点击事件时间
        mFastClickMap.put(key, currentTime);
        // A gap of zero, or a negative gap from clock changes, counts as not fast.
        if (0 < timeD && timeD < TIME) {
            flag = true;
            LogUtil.d(TAG, "是连续点击key :" + key + " ,timeD:" + timeD);
        }
        return flag;
    }
}
