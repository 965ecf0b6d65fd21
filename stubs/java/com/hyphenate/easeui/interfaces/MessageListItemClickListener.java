package com.hyphenate.easeui.interfaces;

import com.hyphenate.chat.EMMessage;

/**
 * Stand-in for EaseIMKit (the Hyphenate UI kit, not runnable here): a tap on a message's bubble
 * in the message list.
 */
public interface MessageListItemClickListener {

    boolean onBubbleClick(EMMessage message);
}
