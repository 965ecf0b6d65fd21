package com.netease.nim.avchatkit.constant;

/**
 * Stand-in for the NIM call kit's intent extra names (not served by any registry).
 */
public class AVChatExtras {

    /** The account of the other side of the call. */
    public static final String EXTRA_ACCOUNT = "account";

    /** Set when the intent comes from a call notification. */
    public static final String EXTRA_FROM_NOTIFICATION = "from_notification";
}
