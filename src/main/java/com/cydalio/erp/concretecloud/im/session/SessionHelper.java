package com.cydalio.erp.concretecloud.im.session;

import android.content.Context;

import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;

/**
 * Opens the chat of a NIM session (from a notification or a call) in the app's chat screen.
 */
public class SessionHelper {

    public static void startP2PSession(Context context, String account) {
        // Chat type 1 is the one-to-one chat; the notification tests expect it in the intent's
        // chatType extra.
        ChatActivity.actionStart(context, account, 1);
    }

    public static void startTeamSession(Context context, String teamId) {
        // Chat type 2 is the team chat, with the team id where the account would go.
        ChatActivity.actionStart(context, teamId, 2);
    }
}
