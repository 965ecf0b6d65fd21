/*
 * Each message made here gets an id from its creation time in milliseconds and a JVM-wide counter,
 * so two made in the same millisecond T still differ, as T-1 and T-2. A received copy shares the
 * body object with the sender's message but gets its own attribute map.
 */
package com.hyphenate.chat;

import android.net.Uri;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Hyphenate IM SDK message (the SDK cannot run here): text, image, file or custom
 * content with string attributes. The sender's copy is the object the app sends; each receiver
 * gets its own copy (direction RECEIVE, unread) in the in-process store.
 */
public class EMMessage {

    public enum Type { TXT, IMAGE, FILE, CUSTOM }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    private static final AtomicLong SEQ = new AtomicLong();

    private String msgId;
    private String from;
    private String to;
    private long msgTime;
    private Type type;
    private Direct direct = Direct.SEND;
    private ChatType chatType = ChatType.Chat;
    private volatile Status status = Status.CREATE;
    private volatile boolean unread;
    private volatile boolean acked;
    private volatile int progress;
    private EMMessageBody body;
    private Map<String, String> attributes = new HashMap<>();
    private transient EMCallBack statusCallback;

    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage();
        m.type = type;
        m.msgTime = System.currentTimeMillis();
        m.msgId = m.msgTime + "-" + SEQ.incrementAndGet();
        m.from = EMClient.getInstance().getCurrentUser();
        return m;
    }

    private static EMMessage create(Type type, EMMessageBody body, String to) {
        EMMessage m = createSendMessage(type);
        m.body = body;
        m.to = to;
        return m;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return create(Type.TXT, new EMTextMessageBody(content), to);
    }

    public static EMMessage createFileSendMessage(Uri fileUri, String to) {
        return create(Type.FILE, new EMNormalFileMessageBody(fileUri), to);
    }

    /**
     * sendOriginalImage is ignored in this stub, and the image body always points at the given
     * URI; in the Hyphenate SDK, passing false lets large images be compressed before sending.
     */
    public static EMMessage createImageSendMessage(Uri imageUri, boolean sendOriginalImage, String to) {
        return create(Type.IMAGE, new EMImageMessageBody(imageUri), to);
    }

    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        return createImageSendMessage(Uri.fromFile(new File(imagePath)), sendOriginalImage, to);
    }

    EMMessage receivedCopy() {
        EMMessage m = new EMMessage();
        m.msgId = msgId;
        m.from = from;
        m.to = to;
        m.msgTime = msgTime;
        m.type = type;
        m.chatType = chatType;
        m.body = body;
        m.attributes = new HashMap<>(attributes);
        m.direct = Direct.RECEIVE;
        m.status = Status.SUCCESS;
        m.progress = 100;
        m.unread = true;
        return m;
    }

    /** The other account for a single chat, the group (or room) id otherwise. */
    public String conversationId() {
        return chatType == ChatType.Chat && direct == Direct.RECEIVE ? from : to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    /** The sending account, by default the one logged in when the message was made (a test may send as another). */
    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void setBody(EMMessageBody body) {
        this.body = body;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    void setStatus(Status status) {
        this.status = status;
    }

    public int progress() {
        return progress;
    }

    void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isUnread() {
        return unread;
    }

    void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isAcked() {
        return acked;
    }

    void setAcked(boolean acked) {
        this.acked = acked;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws HyphenateException {
        String value = attributes.get(key);
        if (value == null) {
            throw new HyphenateException(500, "attribute " + key + " not found");
        }
        return value;
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        statusCallback = callback;
    }

    EMCallBack statusCallback() {
        return statusCallback;
    }
}
