package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * Stand-in for the NIM SDK (not served by any registry): a message, passed in intents, and the
 * session it belongs to.
 */
public interface IMMessage extends Serializable {

    SessionTypeEnum getSessionType();

    String getSessionId();
}
