/*
 * Callback a host supplies to the message list: it receives item clicks, notice when the messages
 * have loaded and unread-count changes, and it builds digest text for tip messages and
 * attachments.
 */
package com.cydalio.erp.concretecloud.erp;

import com.cydalio.erp.concretecloud.erp.entity.ERPMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * [功能] 消息item的点击事件回调接口
 */
public interface ERPMessageCallback {
    void onItemClick(ERPMessage message);

    void onERPMessagesLoaded();

    void onUnreadCountChange(int unreadCount);

    /**
     * 消息摘要
     */
    String getDigestOfTipMsg(ERPMessage message);

    String getDigestOfAttachment(ERPMessage message, MsgAttachment attachment);
}
