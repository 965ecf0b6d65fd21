package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;

/**
 * Stand-in for the NIM SDK's login service (not served by any registry); served by the in-process
 * store NimCloud.
 */
public interface AuthService {

    /** Any non-empty account and token succeed; otherwise onFailed(302). */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();

    /** Takes the logged-in account off the given other client (see observeOtherClients). */
    InvocationFuture<Void> kickOtherClient(OnlineClient client);

    /** The type of the client that last kicked this one out (0 if none). */
    int getKickedClientType();
}
