package com.netease.nimlib.sdk.msg.constant;

/**
 * Stand-in for the NIM SDK's session type (not served by any registry): one-to-one or team.
 */
public enum SessionTypeEnum {
    P2P(0),
    Team(1);

    private final int value;

    SessionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
