package com.cydalio.erp.concretecloud.erp.easeim.section.chat;

import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.livedatas.LiveDataBus;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseEvent;

import java.util.List;

/**
 * Listens for the IM messages that reach the user and tells the app ("message_change"), so the
 * badge and the lists follow.
 */
public class ChatPresenter implements EMMessageListener {

    private static final ChatPresenter INSTANCE = new ChatPresenter();

    /**
     * Set after the first init, so the listener is added once and each batch is not reported
     * twice.
     */
    private boolean listening;

    public static ChatPresenter getInstance() {
        return INSTANCE;
    }

    private ChatPresenter() {
    }

    public synchronized void init() {
        if (!listening) {
            DemoHelper.getInstance().getChatManager().addMessageListener(this);
            listening = true;
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // One event per batch, whatever its size or conversation. postValue works from the SDK's
        // thread, and posts made before the main thread runs reach observers as one.
        LiveDataBus.get().with("message_change").postValue(EaseEvent.create("message_change", EaseEvent.TYPE.MESSAGE));
    }
}
