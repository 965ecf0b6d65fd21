package com.hyphenate.exceptions;

/**
 * Stand-in for the Hyphenate IM SDK (a cloud service with a native client, not runnable here):
 * a failed SDK call, with its error code.
 */
public class HyphenateException extends Exception {

    private final int errorCode;

    public HyphenateException(String message) {
        this(-1, message);
    }

    public HyphenateException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
