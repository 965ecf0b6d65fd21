package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Hyphenate IM SDK conversation (the SDK cannot run here): a handle holding only
 * its id, type and owner account; messages are read from the in-process store, so a copy rebuilt
 * by Gson still works.
 */
public class EMConversation {

    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    public enum EMSearchDirection { UP, DOWN }

    private final String id;
    private final EMConversationType type;
    private final String owner;

    EMConversation(String owner, String id, EMConversationType type) {
        this.owner = owner;
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    /** All messages, oldest first. */
    public List<EMMessage> getAllMessages() {
        // Reads every stored message, whereas the SDK returns only the messages already loaded
        // into memory.
        return EMStore.messages(owner, id);
    }

    public EMMessage getLastMessage() {
        List<EMMessage> all = getAllMessages();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage m : getAllMessages()) {
            if (m.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public void markAllMessagesAsRead() {
        for (EMMessage m : getAllMessages()) {
            m.setUnread(false);
        }
    }

    public void markMessageAsRead(String msgId) {
        EMMessage m = EMStore.find(owner, id, msgId);
        if (m != null) {
            m.setUnread(false);
        }
    }

    /**
     * Text messages whose text, and file or image messages whose file name, contain the keyword;
     * UP: sent at or before timeStamp, DOWN: at or after. Optionally only those of one sender.
     * At most maxCount, the ones nearest to timeStamp, oldest first.
     */
    public List<EMMessage> searchMsgFromDB(String keywords, long timeStamp, int maxCount, String from,
                                           EMSearchDirection direction) {
        List<EMMessage> found = new ArrayList<>();
        for (EMMessage m : getAllMessages()) {
            boolean inTime = direction == EMSearchDirection.DOWN ? m.getMsgTime() >= timeStamp : m.getMsgTime() <= timeStamp;
            if (inTime && (from == null || from.equals(m.getFrom())) && matches(m, keywords)) {
                found.add(m);
            }
        }
        int n = Math.min(Math.max(maxCount, 0), found.size());
        return direction == EMSearchDirection.DOWN ? found.subList(0, n) : found.subList(found.size() - n, found.size());
    }

    private static boolean matches(EMMessage m, String keywords) {
        String text = null;
        if (m.getBody() instanceof EMTextMessageBody) {
            text = ((EMTextMessageBody) m.getBody()).getMessage();
        } else if (m.getBody() instanceof EMFileMessageBody) {
            text = ((EMFileMessageBody) m.getBody()).getFileName();
        }
        return text != null && (keywords == null || text.contains(keywords));
    }
}
