package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.List;

/**
 * Stand-in for the NIM SDK (not served by any registry): observers of this client's login state
 * and of the other clients the logged-in account is online on. Registering an observer twice
 * keeps one registration; register=false removes it.
 */
public interface AuthServiceObserver {

    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);

    void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register);
}
