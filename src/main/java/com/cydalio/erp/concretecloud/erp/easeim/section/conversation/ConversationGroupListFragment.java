package com.cydalio.erp.concretecloud.erp.easeim.section.conversation;

import com.hyphenate.chat.EMConversation;

/**
 * The messages tab's page of group chats.
 */
public class ConversationGroupListFragment extends ConversationListFragment {

    @Override
    protected boolean keep(EMConversation conversation) {
        // Keeps only the conversations that isGroup reports as group chats.
        return conversation.isGroup();
    }
}
