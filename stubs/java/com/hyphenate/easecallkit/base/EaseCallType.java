package com.hyphenate.easecallkit.base;

/**
 * Stand-in for EaseCallKit, the Hyphenate call kit (bound to the Hyphenate SDK and Agora, which
 * cannot run here): the kind of a call, with the code it travels as.
 */
public enum EaseCallType {
    SINGLE_VOICE_CALL(0), SINGLE_VIDEO_CALL(1), CONFERENCE_CALL(2);

    public final int code;

    EaseCallType(int code) {
        this.code = code;
    }

    /** The type with this code, or null. */
    public static EaseCallType getfrom(int code) {
        for (EaseCallType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
