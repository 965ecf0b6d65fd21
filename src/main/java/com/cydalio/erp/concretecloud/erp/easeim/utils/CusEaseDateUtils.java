package com.cydalio.erp.concretecloud.erp.easeim.utils;

import android.content.Context;

import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.Date;

public class CusEaseDateUtils {

    /**
     * A message's time as a chat list shows it: "HH:mm" today, "昨天 HH:mm" yesterday,
     * "M月d日 HH:mm" this year, else "yyyy年M月d日 HH:mm" (the UI kit's TimeUtil, unabbreviated).
     */
    public static String getTimestampString(Context context, Date messageDate) {
        // messageDate must not be null. false asks TimeUtil for the full form.
        return TimeUtil.getTimeShowString(messageDate.getTime(), false);
    }
}
