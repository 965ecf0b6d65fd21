package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK (the SDK cannot run here): a chat room.
 */
public class EMChatRoom {

    private String name;

    public String getName() {
        return name;
    }
}
