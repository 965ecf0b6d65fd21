package com.cydalio.erp.concretecloud.erp.easeim.section.chat.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.livedatas.LiveDataBus;
import com.hyphenate.chat.EMConversation;

/**
 * The main screen's IM state: the unread badge's text, and the events that change it.
 */
public class MainViewModel extends ViewModel {

    private final MutableLiveData<String> homeUnRead = new MutableLiveData<>();

    /**
     * The conversations muted in the IM push settings would be left out of the badge; the IM
     * service used here has no such setting, so every conversation counts.
     */
    public void initNoPushUser() {
    }

    /**
     * Left empty for the same reason as initNoPushUser.
     */
    public void setNoPushUser() {
    }

    public LiveData<String> homeUnReadObservable() {
        return homeUnRead;
    }

    public LiveDataBus messageChangeObservable() {
        return LiveDataBus.get();
    }

    /**
     * Counts the unread IM messages: "" when none, "99+" past 99.
     */
    public void checkUnreadMsg() {
        int count = 0;
        // Group chats and single chats all count toward the one badge.
        for (EMConversation conversation : DemoHelper.getInstance().getChatManager().getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        // postValue lets this run off the main thread. For example, 0 gives "", 7 gives "7" and
        // 150 gives "99+"; a sum of 0 or less gives "".
        homeUnRead.postValue(count <= 0 ? "" : count > 99 ? "99+" : String.valueOf(count));
    }
}
