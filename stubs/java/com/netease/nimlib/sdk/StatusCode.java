package com.netease.nimlib.sdk;

/**
 * Stand-in for the NIM SDK (not served by any registry): the login state of this client, as the
 * online-status observers get it.
 */
public enum StatusCode {
    UNLOGIN,
    LOGINED,
    /** The same account logged in on another client, which took over. */
    KICKOUT,
    PWD_ERROR;

    /** True for the states the client cannot leave by logging in again on its own. */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == PWD_ERROR;
    }
}
