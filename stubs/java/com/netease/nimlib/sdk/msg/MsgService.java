package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

/**
 * Stand-in for the NIM SDK (not served by any registry). The app never sends; the ERP back end
 * does (and tests, playing it): the notification reaches the custom-notification observers when
 * its session id is the account logged in on this client, and is dropped otherwise (sent to
 * online accounts only).
 */
public interface MsgService {

    InvocationFuture<Void> sendCustomNotification(CustomNotification notification);
}
