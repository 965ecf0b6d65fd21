package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK chat room manager (the SDK cannot run here). The in-process
 * service has no chat rooms, so none is ever found.
 */
public class EMChatRoomManager {

    public EMChatRoom getChatRoom(String roomId) {
        return null;
    }
}
