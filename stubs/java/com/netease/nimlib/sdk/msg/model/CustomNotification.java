package com.netease.nimlib.sdk.msg.model;

import java.util.Map;

/**
 * Stand-in for the NIM SDK (not served by any registry): a custom notification, i.e. content
 * (JSON text) sent to one account outside any conversation.
 */
public class CustomNotification {

    private String sessionId;
    private String content;
    private CustomNotificationConfig config = new CustomNotificationConfig();
    private Map<String, Object> pushPayload;

    /** The account it is sent to. */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public CustomNotificationConfig getConfig() {
        return config;
    }

    public void setConfig(CustomNotificationConfig config) {
        this.config = config;
    }

    public Map<String, Object> getPushPayload() {
        return pushPayload;
    }

    public void setPushPayload(Map<String, Object> pushPayload) {
        this.pushPayload = pushPayload;
    }

    @Override
    public String toString() {
        return "CustomNotification{sessionId=" + sessionId + ", content=" + content + "}";
    }
}
