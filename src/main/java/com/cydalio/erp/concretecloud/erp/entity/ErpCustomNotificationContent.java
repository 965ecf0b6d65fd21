/*
 * A plain holder for an ERP custom notification's fields, with getters and setters and no checks
 * or derived values. Unset strings stay null and the type stays 0.
 */
package com.cydalio.erp.concretecloud.erp.entity;

/**
 * The content of an ERP custom notification: the message's id, title (message), text, type, time,
 * address and own sound.
 */
public class ErpCustomNotificationContent {

    private String message_id;
    private String message;
    private String content;
    /**
     * A numeric code with no fixed range here; the class stores whatever number it is given.
     */
    private int type;
    /**
     * Kept as text and not parsed here, so callers must convert it if they need a date.
     */
    private String message_time;
    private String url;
    private String custom_sound;

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage_time() {
        return message_time;
    }

    public void setMessage_time(String message_time) {
        this.message_time = message_time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCustom_sound() {
        return custom_sound;
    }

    public void setCustom_sound(String custom_sound) {
        this.custom_sound = custom_sound;
    }
}
