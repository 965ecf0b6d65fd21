package com.cydalio.erp.concretecloud.erp.easeim.utils;

/**
 * Set when a push woke the app for a call: the main screen then opens the call screen of that
 * call type (EaseCallType's code).
 */
public class PushUtils {

    /**
     * Held only in memory: a new process starts with false and 0.
     */
    public static boolean isRtcCall;

    public static int type;
}
