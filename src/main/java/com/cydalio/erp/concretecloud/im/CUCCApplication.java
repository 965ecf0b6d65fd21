package com.cydalio.erp.concretecloud.im;

import android.app.Application;
import android.text.TextUtils;

import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.util.ActivityStackUtil;
import com.cydalio.erp.concretecloud.erp.util.ReleaseServer;
import com.cydalio.erp.concretecloud.im.config.preference.Preferences;
import com.cydalio.erp.concretecloud.im.config.preference.UserPreferences;
import com.hjq.http.EasyConfig;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import okhttp3.OkHttpClient;

/**
 * The app: in onCreate it sets up what every screen needs before the user has agreed to anything
 * (storage, the ERP server's clients, the activity stack, the NIM client's config); initSDK()
 * starts the services that need the user's consent (the IM SDK and the X5 web core).
 */
public class CUCCApplication extends Application {

    /**
     * Values returned by getX5WebViewInitStatus.
     */
    public static final int X5WEBVIEW_INITIALIZING = 0;
    public static final int X5WEBVIEW_INIT_FAILED = 1;
    public static final int X5WEBVIEW_INIT_SUCCESS = 2;

    /**
     * What the main screen hears of the X5 web core while it gets ready.
     */
    public interface OnX5WebViewInitListener {
        void onX5CoreDownloadProgress(int progress);

        void onX5CoreDownloadFinish();

        void onX5CoreInstallFinish();

        void onX5CoreInitFinished();

        void onX5ViewInitSuccess();

        void onX5ViewInitFailed();
    }

    private static CUCCApplication instance;

    /**
     * Volatile, so a value written in the X5 callback is seen by any thread that reads the status.
     */
    private volatile int x5WebViewInitStatus = X5WEBVIEW_INITIALIZING;
    /**
     * May be null. Every callback checks before calling it.
     */
    private OnX5WebViewInitListener onX5WebViewInitListener;

    public static CUCCApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance works for anything called later in onCreate.
        instance = this;
        // DemoCache needs its context before anything reads it, so it is set right after the
        // instance.
        DemoCache.setContext(this);
        NetWorkRequestManager.getInstance().init(this);
        ActivityStackUtil.init(this);
        EasyConfig.with(new OkHttpClient()).setServer(new ReleaseServer()).into();
        // loginInfo() may be null. NIM then starts without a saved login.
        NIMClient.init(this, loginInfo(), null);
        NimUIKit.init(this);
        // Ring and vibrate come from the saved toggles. This config is stored as the status config
        // only when none was saved before, so a saved one is never overwritten at start.
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.ring = UserPreferences.getRingToggle();
        config.vibrate = UserPreferences.getVibrateToggle();
        DemoCache.setNotificationConfig(config);
        if (UserPreferences.getStatusConfig() == null) {
            UserPreferences.setStatusConfig(config);
        }
    }

    /**
     * The NIM login saved at the last login, which NIM logs in with as it starts; null when the
     * account or the token is missing (a logout blanks the token).
     */
    private static LoginInfo loginInfo() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        return TextUtils.isEmpty(account) || TextUtils.isEmpty(token) ? null : new LoginInfo(account, token);
    }

    /**
     * Starts the services the user agreed to in the privacy note.
     */
    public void initSDK() {
        // Runs only from here, not from onCreate, so none of these services start before the user
        // has agreed.
        DemoHelper.getInstance().initHXSdk(this);
        // Set before initX5Environment so download and install events from that start are not
        // missed.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int code) {
                if (onX5WebViewInitListener != null) {
                    onX5WebViewInitListener.onX5CoreDownloadFinish();
                }
            }

            @Override
            public void onInstallFinish(int code) {
                if (onX5WebViewInitListener != null) {
                    onX5WebViewInitListener.onX5CoreInstallFinish();
                }
            }

            @Override
            public void onDownloadProgress(int progress) {
                if (onX5WebViewInitListener != null) {
                    onX5WebViewInitListener.onX5CoreDownloadProgress(progress);
                }
            }
        });
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                if (onX5WebViewInitListener != null) {
                    onX5WebViewInitListener.onX5CoreInitFinished();
                }
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                // Stored before the listener is told, and also when no listener is set. A screen
                // that opens later can read the result from getX5WebViewInitStatus.
                x5WebViewInitStatus = isX5 ? X5WEBVIEW_INIT_SUCCESS : X5WEBVIEW_INIT_FAILED;
                if (onX5WebViewInitListener != null) {
                    if (isX5) {
                        onX5WebViewInitListener.onX5ViewInitSuccess();
                    } else {
                        onX5WebViewInitListener.onX5ViewInitFailed();
                    }
                }
            }
        });
    }

    public int getX5WebViewInitStatus() {
        return x5WebViewInitStatus;
    }

    /**
     * Holds one listener. A new one replaces the old, and null stops the calls.
     */
    public void setOnX5WebViewInitFinishListener(OnX5WebViewInitListener listener) {
        onX5WebViewInitListener = listener;
    }
}
