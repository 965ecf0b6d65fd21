/*
 * Holds one conversation search result and is filled through setters. No field is checked or
 * derived, so unset fields keep Java's defaults of null, 0 and false.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.search.model;

/**
 * One hit of the conversation search: the contact or group, and the matching message (or how
 * many matched).
 */
public class ConversationSearchBean {

    private String name;
    private String avatar;
    private int gender;
    private String conversationId;
    private String msgId;
    private String msg;
    /**
     * Set by whoever fills the bean; nothing here keeps msgCount consistent with msgId and msg.
     */
    private int msgCount;
    /**
     * Tells a group hit from a contact hit and defaults to false when never set.
     */
    private boolean group;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }
}
