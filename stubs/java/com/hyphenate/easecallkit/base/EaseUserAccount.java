package com.hyphenate.easecallkit.base;

/**
 * Stand-in for EaseCallKit (the Hyphenate call kit, not runnable here): an RTC user id and the IM
 * account behind it.
 */
public class EaseUserAccount {

    private final int uid;
    private final String userName;

    public EaseUserAccount(int uid, String userName) {
        this.uid = uid;
        this.userName = userName;
    }

    public int getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }
}
