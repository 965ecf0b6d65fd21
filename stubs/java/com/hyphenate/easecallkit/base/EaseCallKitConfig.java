package com.hyphenate.easecallkit.base;

/**
 * Stand-in for EaseCallKit (the Hyphenate call kit, not runnable here): its settings.
 */
public class EaseCallKitConfig {

    private String agoraAppId;

    public String getAgoraAppId() {
        return agoraAppId;
    }

    public void setAgoraAppId(String agoraAppId) {
        this.agoraAppId = agoraAppId;
    }
}
