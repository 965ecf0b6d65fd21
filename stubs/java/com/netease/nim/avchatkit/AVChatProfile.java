package com.netease.nim.avchatkit;

/**
 * Stand-in for the NIM audio/video call kit's call state (not served by any registry). The
 * stand-in kit places no calls, so none is ever on.
 */
public class AVChatProfile {

    private static final AVChatProfile INSTANCE = new AVChatProfile();

    public static AVChatProfile getInstance() {
        return INSTANCE;
    }

    public boolean isAVChatting() {
        return false;
    }
}
