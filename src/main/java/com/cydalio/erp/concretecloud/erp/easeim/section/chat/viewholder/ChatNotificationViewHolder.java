/*
 * Declares a chat-row view holder that only forwards its item view and click listener to the
 * library's base holder, adding no behaviour.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.chat.viewholder;

import android.view.View;

import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;

public class ChatNotificationViewHolder extends EaseChatRowViewHolder {
    public ChatNotificationViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        super(itemView, itemClickListener);
    }


}
