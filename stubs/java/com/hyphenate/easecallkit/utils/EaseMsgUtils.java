package com.hyphenate.easecallkit.utils;

/**
 * Stand-in for EaseCallKit (the Hyphenate call kit, not runnable here): the names used by call
 * invitations, as message attributes and as extras of the call screen's intent.
 */
public class EaseMsgUtils {

    /** Message attribute: "invite" on a call invitation. */
    public static final String CALL_ACTION = "action";
    public static final String CALL_INVITE = "invite";
    /** Message attribute and int extra: the EaseCallType code. */
    public static final String CALL_TYPE = "type";
    /** Message attribute and extra: the call's channel. */
    public static final String CALL_CHANNELNAME = "channelName";
    /** Extras of the call screen. */
    public static final String EXTRA_IS_COMING_CALL = "isComingCall";
    public static final String EXTRA_USERNAME = "username";
}
