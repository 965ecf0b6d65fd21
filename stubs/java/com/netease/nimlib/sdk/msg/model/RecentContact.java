package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * Stand-in for the NIM SDK (not served by any registry): a row of the recent sessions list.
 */
public interface RecentContact {

    SessionTypeEnum getSessionType();

    String getContactId();
}
