/*
 * Wraps a chat message payload of any type T together with a numeric tag, a time value, an id, the
 * IM SDK's session type and the id of a related recent message. It is a mutable holder whose only
 * behaviour is its accessors and a debugging string.
 */
package com.cydalio.erp.concretecloud.erp.entity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class ERPMessage<T> {

    private T message;
    /**
     * Primitive longs, so tag and time read as 0 until set.
     */
    private long tag;
    private long time;
    private String id;
    private SessionTypeEnum sessionTypeEnum;
    private String recentMessageId;

    public T getMessage() {
        return message;
    }

    public void setMessage(T message) {
        this.message = message;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * getSessionType/setSessionType and getSessionTypeEnum/setSessionTypeEnum read and write the
     * same field, so each pair sees the other's changes.
     */
    public SessionTypeEnum getSessionType() {
        return sessionTypeEnum;
    }

    public void setSessionType(SessionTypeEnum sessionTypeEnum) {
        this.sessionTypeEnum = sessionTypeEnum;
    }

    public SessionTypeEnum getSessionTypeEnum() {
        return sessionTypeEnum;
    }

    public void setSessionTypeEnum(SessionTypeEnum sessionTypeEnum) {
        this.sessionTypeEnum = sessionTypeEnum;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public void setRecentMessageId(String recentMessageId) {
        this.recentMessageId = recentMessageId;
    }

    @Override
    public String toString() {
        // The payload is rendered through its own toString, or as null when unset.
        return "ERPMessage{" +
                "message=" + message +
                ", tag=" + tag +
                ", time=" + time +
                ", id='" + id + '\'' +
                ", sessionTypeEnum=" + sessionTypeEnum +
                ", recentMessageId='" + recentMessageId + '\'' +
                '}';
    }
}
