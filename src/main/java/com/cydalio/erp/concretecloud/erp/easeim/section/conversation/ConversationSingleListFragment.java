/*
 * Keeps only conversations of type Chat, so group and other conversation types are left out.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.conversation;

import com.hyphenate.chat.EMConversation;

/**
 * The messages tab's page of single chats.
 */
public class ConversationSingleListFragment extends ConversationListFragment {

    @Override
    protected boolean keep(EMConversation conversation) {
        return conversation.getType() == EMConversation.EMConversationType.Chat;
    }
}
