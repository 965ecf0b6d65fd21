package com.netease.nimlib.sdk;

/**
 * Stand-in for the NIM SDK (not served by any registry): the SDK's start options. The app gives
 * none (null), so the SDK's defaults hold.
 */
public class SDKOptions {
}
