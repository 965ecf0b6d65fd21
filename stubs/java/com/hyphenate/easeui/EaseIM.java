package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.provider.EaseUserProfileProvider;

/**
 * Stand-in for EaseIMKit, the Hyphenate UI kit (bound to the Hyphenate SDK, which cannot run
 * here): starts the IM client and holds the app's user profile provider.
 */
public class EaseIM {

    private static final EaseIM INSTANCE = new EaseIM();

    private EaseUserProfileProvider userProvider;

    public static EaseIM getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, EMOptions options) {
        EMClient.getInstance().init(context, options);
        // Always true here, unlike the kit's init, which can return false.
        return true;
    }

    public EaseIM setUserProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
        return this;
    }

    public EaseUserProfileProvider getUserProvider() {
        return userProvider;
    }
}
