package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Hyphenate IM service (a cloud service, not reachable here): one in-process
 * store, static and JVM-wide, of every account's conversations, the groups and the user profiles.
 * Everything that reads or changes it locks EMStore.class.
 */
final class EMStore {

    /** One account's conversation: its type and its messages, oldest first. */
    static final class Conv {
        final EMConversation.EMConversationType type;
        final List<EMMessage> messages = new ArrayList<>();

        Conv(EMConversation.EMConversationType type) {
            this.type = type;
        }
    }

    /** owner account -> conversation id -> conversation */
    private static final Map<String, Map<String, Conv>> CONVS = new HashMap<>();
    static final Map<String, EMGroup> GROUPS = new LinkedHashMap<>();
    static final Map<String, EMUserInfo> USERS = new HashMap<>();
    /** receiver account -> copies that reached it while it was not logged in, not yet handed to listeners */
    private static final Map<String, List<EMMessage>> OFFLINE = new HashMap<>();

    private EMStore() {
    }

    static synchronized Conv conv(String owner, String id, EMConversation.EMConversationType type, boolean create) {
        Map<String, Conv> convs = CONVS.computeIfAbsent(owner, k -> new LinkedHashMap<>());
        Conv conv = convs.get(id);
        if (conv == null && create) {
            convs.put(id, conv = new Conv(type));
        }
        return conv;
    }

    static synchronized Map<String, Conv> convs(String owner) {
        Map<String, Conv> convs = CONVS.get(owner);
        return convs == null ? Collections.emptyMap() : new LinkedHashMap<>(convs);
    }

    static synchronized List<EMMessage> messages(String owner, String id) {
        Conv conv = conv(owner, id, null, false);
        return conv == null ? new ArrayList<>() : new ArrayList<>(conv.messages);
    }

    static synchronized boolean remove(String owner, String id) {
        Map<String, Conv> convs = CONVS.get(owner);
        return convs != null && convs.remove(id) != null;
    }

    static synchronized EMMessage find(String owner, String id, String msgId) {
        for (EMMessage m : messages(owner, id)) {
            if (m.getMsgId().equals(msgId)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Stores the message with its sender and an unread copy with each receiver (kept as offline for
     * a receiver other than the logged-in account); returns receiver -> copy.
     */
    static synchronized Map<String, EMMessage> deliver(EMMessage message, List<String> receivers, String online) {
        EMConversation.EMConversationType type = EMConversation.EMConversationType.values()[message.getChatType().ordinal()];
        conv(message.getFrom(), message.getTo(), type, true).messages.add(message);
        Map<String, EMMessage> copies = new LinkedHashMap<>();
        for (String receiver : receivers) {
            EMMessage copy = message.receivedCopy();
            conv(receiver, copy.conversationId(), type, true).messages.add(copy);
            copies.put(receiver, copy);
            if (!receiver.equals(online)) {
                OFFLINE.computeIfAbsent(receiver, k -> new ArrayList<>()).add(copy);
            }
        }
        return copies;
    }

    /** The copies that reached the account while it was not logged in, oldest first; they are handed over once. */
    static synchronized List<EMMessage> takeOffline(String owner) {
        List<EMMessage> offline = OFFLINE.remove(owner);
        return offline == null ? new ArrayList<>() : offline;
    }
}
