package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate IM SDK chat manager (the SDK cannot run here): the logged-in
 * account's conversations in the in-process store, sending (done at once, on the caller's
 * thread), unread counts, read acks and message listeners.
 */
public class EMChatManager {

    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    private static String me() {
        return EMClient.getInstance().getCurrentUser();
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stores the message with its sender and an unread copy with its receiver (in a group: every
     * member but the sender), then reports through the message's status callback and tells the
     * listeners of a copy that reached the logged-in account.
     */
    public void sendMessage(EMMessage message) {
        EMCallBack callback = message.statusCallback();
        if (TextUtils.isEmpty(message.getFrom())) {
            message.setFrom(me());
        }
        List<String> receivers = new ArrayList<>();
        String error = null;
        if (TextUtils.isEmpty(message.getFrom())) {
            error = "User is not login";
        } else if (TextUtils.isEmpty(message.getTo())) {
            error = "No receiver";
        } else if (message.getChatType() == EMMessage.ChatType.Chat) {
            receivers.add(message.getTo());
        } else {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(message.getTo());
            if (group == null || !group.getMembers().contains(message.getFrom())) {
                error = "Not a member of group " + message.getTo();
            } else {
                receivers.addAll(group.getMembers());
                receivers.remove(message.getFrom());
            }
        }
        if (error != null) {
            message.setStatus(EMMessage.Status.FAIL);
            if (callback != null) {
                callback.onError(500, error);
            }
            return;
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        Map<String, EMMessage> copies = EMStore.deliver(message, receivers, me());
        message.setProgress(100);
        message.setStatus(EMMessage.Status.SUCCESS);
        if (callback != null) {
            callback.onProgress(100, null);
            callback.onSuccess();
        }
        EMMessage mine = copies.get(me());
        if (mine != null) {
            for (EMMessageListener l : listeners) {
                l.onMessageReceived(Collections.singletonList(mine));
            }
        }
    }

    /** Tells the listeners of the messages that reached the logged-in account while it was logged out. */
    void deliverOffline() {
        List<EMMessage> offline = EMStore.takeOffline(me());
        if (!offline.isEmpty()) {
            for (EMMessageListener l : listeners) {
                l.onMessageReceived(offline);
            }
        }
    }

    /** The logged-in account's conversations by id. */
    public Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> result = new LinkedHashMap<>();
        for (Map.Entry<String, EMStore.Conv> e : EMStore.convs(me()).entrySet()) {
            result.put(e.getKey(), new EMConversation(me(), e.getKey(), e.getValue().type));
        }
        return result;
    }

    public EMConversation getConversation(String id) {
        return getConversation(id, EMConversation.EMConversationType.Chat, false);
    }

    /** An existing conversation is found by id whatever its type. */
    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMStore.Conv conv = EMStore.conv(me(), id, type, createIfNotExists);
        return conv == null ? null : new EMConversation(me(), id, conv.type);
    }

    /**
     * deleteMessages is ignored in this stub; in the SDK it chooses whether the conversation's
     * local messages are deleted as well.
     */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        return EMStore.remove(me(), id);
    }

    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation c : getAllConversations().values()) {
            count += c.getUnreadMsgCount();
        }
        return count;
    }

    public void markAllConversationsAsRead() {
        for (EMConversation c : getAllConversations().values()) {
            c.markAllMessagesAsRead();
        }
    }

    /** Marks a received single-chat message as acked, both in this account's copy and in the sender's. */
    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        if (TextUtils.isEmpty(me())) {
            throw new HyphenateException(201, "User is not login");
        }
        EMMessage mine = EMStore.find(me(), to, msgId);
        EMMessage theirs = EMStore.find(to, me(), msgId);
        if (mine == null || theirs == null) {
            throw new HyphenateException(500, "No message " + msgId + " from " + to);
        }
        mine.setAcked(true);
        theirs.setAcked(true);
    }
}
