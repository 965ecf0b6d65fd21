/*
 * Reads all conversations from the chat manager, copies them into a list sorted by last message
 * time with the newest first, and publishes it with setValue. That call is synchronous, so
 * loadConversationList must run on the main thread.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.conversation.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.net.Resource;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's IM conversations, the one with the newest message first.
 */
public class ConversationListViewModel extends ViewModel {

    private final MutableLiveData<Resource<List<Object>>> conversationObservable = new MutableLiveData<>();

    public LiveData<Resource<List<Object>>> getConversationObservable() {
        return conversationObservable;
    }

    public void loadConversationList() {
        List<EMConversation> conversations = new ArrayList<>(DemoHelper.getInstance().getChatManager().getAllConversations().values());
        // Comparing b before a gives descending order: last times 300, 100 and 200 sort to 300,
        // 200, 100.
        conversations.sort((a, b) -> Long.compare(lastTime(b), lastTime(a)));
        conversationObservable.setValue(Resource.success(new ArrayList<>(conversations)));
    }

    private static long lastTime(EMConversation conversation) {
        // A conversation with no message counts as time 0 and sorts after every conversation that
        // has one.
        return conversation.getLastMessage() == null ? 0 : conversation.getLastMessage().getMsgTime();
    }
}
