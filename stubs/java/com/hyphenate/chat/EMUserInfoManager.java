package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMValueCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hyphenate IM SDK user-info manager (the SDK cannot run here): profiles in the
 * in-process store. An account that never set one gets a profile holding just its id.
 */
public class EMUserInfoManager {

    public void fetchUserInfoByUserId(String[] userIds, EMValueCallBack<Map<String, EMUserInfo>> callBack) {
        // Calls back synchronously; the SDK calls back after a server request.
        Map<String, EMUserInfo> result = new HashMap<>();
        synchronized (EMStore.class) {
            for (String id : userIds) {
                EMUserInfo info = EMStore.USERS.get(id);
                result.put(id, info == null ? new EMUserInfo(id) : info.copy(id));
            }
        }
        callBack.onSuccess(result);
    }

    /** Sets the logged-in account's profile; hands back its id. */
    public void updateOwnInfo(EMUserInfo info, EMValueCallBack<String> callBack) {
        String me = EMClient.getInstance().getCurrentUser();
        if (TextUtils.isEmpty(me)) {
            callBack.onError(201, "User is not login");
            return;
        }
        synchronized (EMStore.class) {
            EMStore.USERS.put(me, info.copy(me));
        }
        callBack.onSuccess(me);
    }
}
