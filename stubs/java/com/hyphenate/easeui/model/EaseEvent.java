package com.hyphenate.easeui.model;

import java.io.Serializable;

/**
 * Stand-in for EaseIMKit (the Hyphenate UI kit, not runnable here): an event posted on the app's
 * event bus, named by a key, of one type, with an optional message.
 */
public class EaseEvent implements Serializable {

    public enum TYPE { GROUP, GROUP_LEAVE, CONTACT, NOTIFY, MESSAGE, CONVERSATION }

    public String event;
    public TYPE type;
    public String message;

    public static EaseEvent create(String event, TYPE type) {
        EaseEvent e = new EaseEvent();
        e.event = event;
        e.type = type;
        return e;
    }

    public boolean isGroupChange() {
        return type == TYPE.GROUP;
    }

    public boolean isGroupLeave() {
        return type == TYPE.GROUP_LEAVE;
    }
}
