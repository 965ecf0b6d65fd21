package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

/**
 * Stand-in for the NIM SDK (not served by any registry): observers of the custom notifications
 * sent to the logged-in account. Registering an observer twice keeps one registration.
 */
public interface MsgServiceObserve {

    void observeCustomNotification(Observer<CustomNotification> observer, boolean register);
}
