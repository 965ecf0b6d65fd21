package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

/**
 * Stand-in for the Hyphenate IM SDK client (a cloud service with a native client, not runnable
 * here). The service is an in-process store (EMStore) shared by the whole JVM: any non-empty user
 * and credential log in, and what one account sends is in the other account's conversations when
 * it logs in (the message listeners then hear of it, as of offline messages). Callbacks run on the
 * caller's thread.
 */
public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager();
    private final EMUserInfoManager userInfoManager = new EMUserInfoManager();
    private EMOptions options = new EMOptions();
    private Context context;
    private volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        if (options != null) {
            this.options = options;
        }
    }

    public synchronized void login(String user, String pwdOrToken, EMCallBack callBack) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwdOrToken)) {
            callBack.onError(202, "Invalid user name or password");
        } else if (currentUser != null && !currentUser.equals(user)) {
            callBack.onError(200, "User is already login");
        } else {
            currentUser = user;
            callBack.onSuccess();
            chatManager.deliverOffline();
        }
    }

    /**
     * unbindToken is ignored in this stub; in the SDK it chooses whether the device is unbound
     * from push notifications.
     */
    public void logout(boolean unbindToken, EMCallBack callBack) {
        currentUser = null;
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** The logged-in account, or "" when nobody is logged in. */
    public String getCurrentUser() {
        String user = currentUser;
        return user == null ? "" : user;
    }

    public Context getContext() {
        return context;
    }

    public EMOptions getOptions() {
        return options;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }

    public EMUserInfoManager userInfoManager() {
        return userInfoManager;
    }
}
