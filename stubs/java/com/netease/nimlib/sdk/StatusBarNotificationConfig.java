package com.netease.nimlib.sdk;

/**
 * Stand-in for the NIM SDK (not served by any registry): how the service's status bar notices
 * sound; the stand-in keeps it (see NIMClient) but posts no notices itself.
 */
public class StatusBarNotificationConfig {

    public boolean ring = true;

    public boolean vibrate = true;
}
