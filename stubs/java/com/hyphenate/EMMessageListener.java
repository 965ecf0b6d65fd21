package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Stand-in for the Hyphenate IM SDK (a cloud service with a native client, not runnable here):
 * told of messages that reach the logged-in account.
 */
public interface EMMessageListener {

    void onMessageReceived(List<EMMessage> messages);
}
