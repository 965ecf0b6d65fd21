package com.cydalio.erp.concretecloud.erp.easeim;

import android.content.Context;

import com.cydalio.erp.concretecloud.erp.easeim.db.entity.EmUserEntity;
import com.cydalio.erp.concretecloud.erp.easeim.section.av.MultipleVideoActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.av.VideoCallActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.me.activity.CommonSettingsActivity;
import com.cydalio.erp.concretecloud.erp.util.SPUtils;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMChatRoomManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easecallkit.EaseCallKit;
import com.hyphenate.easecallkit.base.EaseCallKitConfig;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's side of the IM SDK: it sets the SDK, its UI kit and its call kit up once, keeps the
 * IM profiles of the contacts (names and avatars the chat screens show) and the auto-login flag.
 */
public class DemoHelper {

    /**
     * Created when the class loads, so every caller shares one helper and its maps.
     */
    private static final DemoHelper INSTANCE = new DemoHelper();

    /**
     * Profiles gathered by update; the chat screens do not see them until updateContactList copies
     * them over.
     */
    private final Map<String, EmUserEntity> contacts = new HashMap<>();
    /**
     * Only ever replaced as a whole, so a reader always sees one complete set.
     */
    private Map<String, EaseUser> contactList = new HashMap<>();
    private Context sdkContext;
    private final DemoModel demoModel = new DemoModel();

    public static DemoHelper getInstance() {
        return INSTANCE;
    }

    private DemoHelper() {
    }

    /**
     * What the app keeps about the IM user between runs.
     */
    public static class DemoModel {

        /**
         * Auto-login reads as false until it has been written.
         */
        private final SPUtils sp = SPUtils.getInstance("im_model", Context.MODE_PRIVATE);

        public void setPhoneNumber(String phoneNumber) {
            sp.put("phone_number", phoneNumber);
        }

        void setAutoLogin(boolean autoLogin) {
            sp.put("auto_login", autoLogin);
        }

        boolean isAutoLogin() {
            return sp.getBoolean("auto_login", false);
        }
    }

    /**
     * Sets the IM SDK, the UI kit (which asks this helper for profiles) and the call kit (which
     * shows VideoCallActivity or MultipleVideoActivity) up; later calls in the same app do nothing.
     */
    public synchronized void initHXSdk(Context context) {
        Context appContext = context.getApplicationContext();
        // One setup per application context. sdkContext is set only at the end, so a setup that
        // throws is tried again on the next call.
        if (appContext == sdkContext) {
            return;
        }
        // The chat settings the user chose (CommonSettingsActivity) hold from the start.
        SPUtils settings = SPUtils.getInstance(CommonSettingsActivity.PREFS, Context.MODE_PRIVATE);
        EMOptions options = new EMOptions();
        // Both default to on when the user never changed them.
        options.setRequireAck(settings.getBoolean(CommonSettingsActivity.KEY_READ_ACK, true));
        options.setAutodownloadThumbnail(settings.getBoolean(CommonSettingsActivity.KEY_AUTO_THUMBNAIL, true));
        EMClient.getInstance().init(appContext, options);
        EaseIM.getInstance().init(appContext, options);
        // The UI kit gets getUserInfo, which never returns null.
        EaseIM.getInstance().setUserProvider(this::getUserInfo);
        EaseCallKit.getInstance().init(appContext, new EaseCallKitConfig());
        EaseCallKit.getInstance().registerVideoCallClass(VideoCallActivity.class);
        EaseCallKit.getInstance().registerMultipleVideoClass(MultipleVideoActivity.class);
        sdkContext = appContext;
    }

    public DemoModel getModel() {
        return demoModel;
    }

    public void setAutoLogin(boolean autoLogin) {
        demoModel.setAutoLogin(autoLogin);
    }

    public boolean isAutoLogin() {
        return demoModel.isAutoLogin();
    }

    public EMChatManager getChatManager() {
        return EMClient.getInstance().chatManager();
    }

    public EMGroupManager getGroupManager() {
        return EMClient.getInstance().groupManager();
    }

    public EMChatRoomManager getChatroomManager() {
        return EMClient.getInstance().chatroomManager();
    }

    public String getCurrentUser() {
        return EMClient.getInstance().getCurrentUser();
    }

    /**
     * Keeps (or replaces) one contact's IM profile.
     */
    public synchronized void update(EmUserEntity user) {
        // Keyed by account name; a second entry for the same account replaces the first.
        contacts.put(user.getUsername(), user);
    }

    /**
     * Makes the kept profiles the ones the chat screens show.
     */
    public synchronized void updateContactList() {
        contactList = new HashMap<>(contacts);
    }

    /**
     * The profile of an IM account: the contact's, or one that only knows the account.
     */
    public synchronized EaseUser getUserInfo(String username) {
        EaseUser user = contactList.get(username);
        // A fresh profile on each miss, so changes made to it are not kept.
        return user != null ? user : new EaseUser(username);
    }
}
