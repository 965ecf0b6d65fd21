package com.netease.nimlib.sdk.msg.model;

/**
 * Stand-in for the NIM SDK (not served by any registry): how a custom notification is to be
 * counted and pushed; the stand-in carries it to the receiver as it is.
 */
public class CustomNotificationConfig {

    public boolean enableUnreadCount;

    public boolean enablePush = true;

    public boolean enablePushNick;
}
