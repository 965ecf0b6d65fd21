/*
 * Runs the app's main screen. It picks which pages to show from the logged-in user's type,
 * switches tab pages inside one container, and hosts web, message and settings pages opened on top
 * of them. It listens to the NIM SDK for custom notifications, loss of login and other logged-in
 * clients, and turns each custom notification into a system notice, an optional sound and a badge
 * count. A view model and LiveDataBus feed the unread text shown over the tab bar, and EMClient
 * supplies the current user's profile. It also uploads a car's position for user type "2", checks
 * for app updates on start and on return to the foreground, and routes activity results back to
 * the web page on top.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMUserInfo;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easeui.model.EaseEvent;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.util.EMLog;
import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.cucc.httprequestlib.entity.UpdateMessage;
import com.cydalio.cucc.httprequestlib.entity.UploadCarCoordinate;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.cucc.httprequestlib.util.NotificationHelper;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.ERPCommonUtil;
import com.cydalio.erp.concretecloud.erp.ERPMessageCallback;
import com.cydalio.erp.concretecloud.erp.activity.myinterface.OnErpMessageFragmentEventListener;
import com.cydalio.erp.concretecloud.erp.constants.ErpConstants;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.db.entity.EmUserEntity;
import com.cydalio.erp.concretecloud.erp.easeim.livedatas.LiveDataBus;
import com.cydalio.erp.concretecloud.erp.easeim.manager.HMSPushHelper;
import com.cydalio.erp.concretecloud.erp.easeim.section.av.MultipleVideoActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.av.VideoCallActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.ChatPresenter;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.viewmodel.MainViewModel;
import com.cydalio.erp.concretecloud.erp.easeim.section.contact.viewmodels.ContactsViewModel;
import com.cydalio.erp.concretecloud.erp.easeim.utils.PreferenceManager;
import com.cydalio.erp.concretecloud.erp.easeim.utils.PushUtils;
import com.cydalio.erp.concretecloud.erp.entity.ErpCustomNotificationContent;
import com.cydalio.erp.concretecloud.erp.fragment.ApplicationFragment;
import com.cydalio.erp.concretecloud.erp.fragment.BaseFragment;
import com.cydalio.erp.concretecloud.erp.fragment.BaseWebViewFragment;
import com.cydalio.erp.concretecloud.erp.fragment.ContactsFragment;
import com.cydalio.erp.concretecloud.erp.fragment.ConversationFragment;
import com.cydalio.erp.concretecloud.erp.fragment.ERPMessagesFragment;
import com.cydalio.erp.concretecloud.erp.fragment.FindFragment;
import com.cydalio.erp.concretecloud.erp.fragment.MessageFragment;
import com.cydalio.erp.concretecloud.erp.fragment.MineFragment;
import com.cydalio.erp.concretecloud.erp.fragment.RemindMessageFragment;
import com.cydalio.erp.concretecloud.erp.fragment.WebViewFragment;
import com.cydalio.erp.concretecloud.erp.util.ActivityStackUtil;
import com.cydalio.erp.concretecloud.erp.util.SPUtils;
import com.cydalio.erp.concretecloud.erp.util.UrlBack;
import com.cydalio.erp.concretecloud.erp.util.location.MapUtil;
import com.cydalio.erp.concretecloud.erp.util.update.AppVersionUtil;
import com.cydalio.erp.concretecloud.erp.util.update.TextProgressBar;
import com.cydalio.erp.concretecloud.erp.widget.dialog.ErpCommonDialog;
import com.cydalio.erp.concretecloud.erp.widget.dialog.UpdateDialog;
import com.cydalio.erp.concretecloud.im.CUCCApplication;
import com.cydalio.erp.concretecloud.im.DemoCache;
import com.cydalio.erp.concretecloud.im.config.preference.UserPreferences;
import com.cydalio.erp.concretecloud.im.event.OnlineStateEventManager;
import com.cydalio.erp.concretecloud.erp.util.ErpLogoutHelper;
import com.cydalio.erp.concretecloud.im.session.SessionHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.avchatkit.constant.AVChatExtras;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.badger.BadgeUtils;
import com.netease.nim.uikit.common.framework.infra.Handlers;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.permission.runtime.Permission;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.reactivestreams.Subscription;

/**
 * 模块名称：主界面(工作台相关)
 */
public class MainActivity extends BaseActivity implements OnErpMessageFragmentEventListener, MessageFragment.OnMessageFragmentEventListener,
        MapUtil.UploadCarLocationListener {

    private static final String TAG = "MainActivity";
    /**
     * Request code for opening the GPS settings screen from the location-upload flow;
     * onActivityResult restarts the upload when this code comes back.
     */
    public static final int GPS_UPLOAD_LOCATION_REQUEST_CODE = 989;
    public static final int LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_ALL = 80;
    /**
     * Request code for returning from the app's permission settings during location upload;
     * onActivityResult retries startUploadCarLocation with it.
     */
    public static final int LOCATION_PERMISSION_UPLOAD_LOCATION_REQUEST_CODE = 383;
    /**
     * Holds the message id of the latest custom notification parsed by customNotificationObserver;
     * it starts empty.
     */
    private String mMessageIdNeedMakeNotification = "";
    private int LIST_DISPLAY_TYPE_CURRENT = LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_ALL;
    private RadioGroup mRgMainTabs;
    private ConversationFragment mMessageFragment;
    private ContactsFragment mAddressBookFragment;
    private ERPMessagesFragment mErpMessagesFragment;
    private ApplicationFragment mApplicationFragment;
    private FindFragment mFindFragment;
    private MineFragment mMyFragment;
    /**
     * Decides whether onStop shows the "running in background" toast. showRunOnBackgroundTip
     * changes it, and a return from the navigation GPS screen sets it back to true.
     */
    private boolean mShowRunOnBackgroundTip = true;

    private NotificationHelper mNotificationHelper;
    private OnErpMessageFragmentEventListener mOnErpMessageFragmentEventListener;
    private MediaPlayer mMediaPlayer;
    private LinearLayout mLLLoadingCover;
    private TextView mTvLoadingCoverMsg;
    private ProgressBar mLoadingCoverProgressBar;
    /**
     * 已申请定位权限但被永远拒绝
     */
    private boolean locationIsNeverDenied;
    private File file;
    /**
     * Updates progressBar from messages whose what is 10, taking the new progress from arg1;
     * messages with any other code are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                int current = msg.arg1;
                progressBar.incrementProgressBy(1);
                progressBar.setProgress(current);
            }
        }
    };
    private long current;
    /**
     * These three fields keep the details of the last offered update, as filled in by
     * handleUpdateMessage.
     */
    private String update_Msg;
    private String update_Url;
    private boolean update_is_constraint;

    /**
     * Logs the type and custom tag of each other client logged in with the same account; a null or
     * empty list is ignored. registerOnLineObserver adds it on the bottom-bar path and removes it
     * in onDestroy.
     */
    Observer<List<OnlineClient>> clientsObserver = onlineClients -> {
        if (onlineClients == null || onlineClients.size() == 0) {
            return;
        }
        OnlineClient client = onlineClients.get(0);
        for (OnlineClient c : onlineClients) {
            LogUtil.d(TAG, "type : " + c.getClientType() + " , customTag : " + c.getCustomTag());
        }
        client.getClientType();
    };
    private Thread thread;
    private Subscription subscription;
    private TextProgressBar progressBar;
    private TextView textView_precent;

    /**
     * 云信通知观察者
     */
    private Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        // Turns each custom notification into a RowsBean. The content text is parsed as JSON into
        // ErpCustomNotificationContent, then the conversation page is refreshed, an optional sound
        // is played and makeNotification posts the notice. Malformed JSON is caught and logged, so
        // no bean is built and nothing is shown.
        @Override
        public void onEvent(CustomNotification notification) {
            Log.d("ZG", "unread=" + notification.getConfig().enableUnreadCount + " push=" + notification.getConfig().enablePush + " nick=" + notification.getConfig().enablePushNick + notification.getContent()
                    + " customNotification.getPushPayload();" + notification.getPushPayload());
            try {
                CustomNotificationResultDataContext.RowsBean bean = new CustomNotificationResultDataContext.RowsBean();
                ErpCustomNotificationContent content = JSON.parseObject(notification.getContent(), ErpCustomNotificationContent.class);
                // A null parse result skips the whole notice, including the refresh and the sound.
                if (content != null) {
                    Log.d("ZG", "content" + notification.toString());
                    bean.setContent(content.getContent());
                    bean.setId(content.getMessage_id());
                    bean.setTitle(content.getMessage());
                    mMessageIdNeedMakeNotification = content.getMessage_id();
                    bean.setType(content.getType());
                    bean.setCreatetime(content.getMessage_time());
                    bean.setM_url(content.getUrl());
                    bean.setCustom_sound(content.getCustom_sound());
                    // The conversation page is refreshed only once its tab has been opened,
                    // because mMessageFragment stays null until then.
                    if (mMessageFragment != null) {
                        mMessageFragment.refreshData();
                    }

                    Log.d("ZG", "sd======================");
                    //播放铃声
                    if (!TextUtils.isEmpty(content.getCustom_sound())) {
                        // onDestroy releases the player and sets it to null. After that, a notice
                        // that carries a sound returns here, so neither the sound nor the system
                        // notification is made for it.
                        if (mMediaPlayer == null) {
                            return;
                        }
                        try {
                            // reset puts the reused player back in its idle state, so a new data
                            // source can be set whether the last sound is still playing or has
                            // ended. The stream is switched to notification volume on every play.
                            mMediaPlayer.reset();
                            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                            // The sound value is joined to ErpConstants.H5_BASEURL_PROTOCOL to
                            // form the source, so it holds the part after that prefix. prepare
                            // blocks the calling thread until the source is loaded.
                            mMediaPlayer.setDataSource(ErpConstants.H5_BASEURL_PROTOCOL + content.getCustom_sound());
                            mMediaPlayer.prepare();
                            mMediaPlayer.start();
                        } catch (IOException e) {
                            // A sound that cannot be loaded is not played; the notice is still made.
                            e.printStackTrace();
                        }
                    }
                    // makeNotification turns off the system ring when the content has a custom
                    // sound, so the two don't play together.
                    makeNotification(bean);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    };

    /**
     * 初始化回调方法
     */
    private void initCallBack() {
        // Gives the listener field this activity; onDestroy sets it back to null.
        mOnErpMessageFragmentEventListener = this;
    }

    /**
     * Watches the NIM online status. Any status that won't log in again by itself, such as a kick
     * or a wrong password, sends the user to the login page through kickOut. The register flag
     * adds or removes the observer.
     */
    private void userObserve(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {

            @Override
            public void onEvent(StatusCode statusCode) {
                if (statusCode.wontAutoLogin()) {
                    // 被踢出、账号禁用、密码错误等情况，自动登录失败，需要返回到登录界面等情况
                    kickOut(statusCode);
                }
            }
        }, register);
    }

    /**
     * Both branches log out. A password error is logged at error level, and every other cause at
     * info level.
     */
    private void kickOut(StatusCode code) {
        if (code == StatusCode.PWD_ERROR) {
            LogUtil.e("Auth_kickOut", "user password error");
        } else {
            LogUtil.i("Auth_kickOut", "Kicked!");
        }
        onLogout();
    }

    /**
     * Opens this activity with no extra data.
     */
    public static void start(Context context) {
        start(context, null);
    }

    /**
     * Copies all extras from the given intent onto a new intent aimed at this activity; a null
     * intent adds none.
     */
    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * Handles three kinds of launch intent, checked in this order. A tapped IM message opens its
     * P2P or team chat, an AV-chat flag reopens the running call screen, and a call notification
     * with an account opens a P2P chat with that account. Each handled extra is removed first, so
     * a later parse doesn't jump again. Returns true when one of the cases was handled.
     */
    private boolean parseIntent() { // 判断意图，添加特殊处理逻辑
        Intent intent = getIntent();
        LogUtil.i(TAG, "parseIntent: intent--> " + intent);
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            IMMessage message = (IMMessage) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            intent.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (message != null) {
                // Session types other than P2P and Team open nothing, but the intent still counts
                // as handled and the extra is gone.
                switch (message.getSessionType()) {
                    case P2P:
                        SessionHelper.startP2PSession(this, message.getSessionId());
                        break;
                    case Team:
                        SessionHelper.startTeamSession(this, message.getSessionId());
                        break;
                }
            }
            return true;
        }

        // When no call is in progress, the flag is ignored and stays on the intent.
        if (intent.hasExtra("INTENT_ACTION_AVCHAT") && AVChatProfile.getInstance().isAVChatting()) {
            intent.removeExtra("INTENT_ACTION_AVCHAT");
            Intent avChatIntent = new Intent();
            avChatIntent.setClass(this, AVChatActivity.class);
            startActivity(avChatIntent);
            return true;
        }

        String account = intent.getStringExtra(AVChatExtras.EXTRA_ACCOUNT);
        // An empty or missing account skips this case, even when the notification flag is present.
        if (intent.hasExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION) && !TextUtils.isEmpty(account)) {
            intent.removeExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION);
            SessionHelper.startP2PSession(this, account);
            return true;
        }
        return false;
    }


    private MainViewModel viewModel;

    /**
     * Wires up the view models. The home unread text drives tvUnread, seven message-change events
     * re-check the unread count, contacts are loaded, and the current user's profile is fetched
     * from EMClient and cached.
     */
    private void initUnderViewModel() {
        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        viewModel.initNoPushUser();
        // The update is posted to the UI thread and then delayed 300 ms. An empty string hides the
        // badge and anything else is shown as it is. The result is kept in haveUnderHxNotice so
        // showBottomTabBar can restore the badge later.
        viewModel.homeUnReadObservable().observe(this, s -> runOnUiThread(() -> {
            postDelayed(() -> {
                haveUnderHxNotice = !TextUtils.isEmpty(s);
                if (haveUnderHxNotice) {
                    tvUnread.setVisibility(View.VISIBLE);
                    tvUnread.setText(s);
                } else {
                    tvUnread.setVisibility(View.INVISIBLE);
                }
            }, 300);
        }));

        // Loads contacts through a ContactsViewModel taken from this activity's provider, so it
        // shares this activity's scope.
        new ViewModelProvider(this)
                .get(ContactsViewModel.class)
                .loadContactList(true);

        viewModel.messageChangeObservable().with("group_change", EaseEvent.class)
                .observe(this, this::checkUnReadMsg);
        viewModel.messageChangeObservable().with("notify_change", EaseEvent.class)
                .observe(this, this::checkUnReadMsg);
        viewModel.messageChangeObservable().with("message_change", EaseEvent.class)
                .observe(this, this::checkUnReadMsg);
        // A no-push change first refreshes the no-push user list, then re-checks unread messages
        // like the other events.
        viewModel.messageChangeObservable().with("message_no_push", EaseEvent.class)
                .observe(this, event -> {
                    viewModel.setNoPushUser();
                    checkUnReadMsg(event);
                });
        viewModel.messageChangeObservable().with("conversation_delete", EaseEvent.class)
                .observe(this, this::checkUnReadMsg);
        viewModel.messageChangeObservable().with("contact_change", EaseEvent.class)
                .observe(this, this::checkUnReadMsg);
        viewModel.messageChangeObservable().with("conversation_read", EaseEvent.class)
                .observe(this, this::checkUnReadMsg);
        // String concatenation always yields a string, so a null id (or no payload) becomes
        // "null" instead of throwing.
        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        String s = "" + (tokenPayload == null ? null : tokenPayload.getAccId());
        // The fetch takes an array of ids; here it holds this user's single id.
        String[] ids = new String[1];
        ids[0] = s;
        // The fetch is skipped when EMClient or its user info manager isn't available.
        if (EMClient.getInstance() != null && EMClient.getInstance().userInfoManager() != null) {
            EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(ids, new EMValueCallBack<Map<String, EMUserInfo>>() {
                @Override
                public void onSuccess(final Map<String, EMUserInfo> userInfos) {
                    runOnUiThread(() -> {
                        // The entry for EMClient's current user is read from the result. Each
                        // field below is applied only when it is present and non-empty.
                        EMUserInfo info = userInfos.get(EMClient.getInstance().getCurrentUser());
                        // A non-empty nickname is broadcast as nick_name_change and stored in
                        // preferences; the avatar below goes through the same steps.
                        if (info != null && info.getNickName() != null && info.getNickName().length() > 0) {
                            EaseEvent event = EaseEvent.create("nick_name_change", EaseEvent.TYPE.CONTACT);
                            event.message = info.getNickName();
                            LiveDataBus.get().with("nick_name_change").postValue(event);
                            PreferenceManager.getInstance().setCurrentUserNick(info.getNickName());
                        }
                        if (info != null && info.getAvatarUrl() != null && info.getAvatarUrl().length() > 0) {
                            EaseEvent event = EaseEvent.create("avatar_change", EaseEvent.TYPE.CONTACT);
                            event.message = info.getAvatarUrl();
                            LiveDataBus.get().with("avatar_change").postValue(event);
                            PreferenceManager.getInstance().setCurrentUserAvatar(info.getAvatarUrl());
                        }
                        if (info != null) {
                            PreferenceManager.getInstance().setCurrentUserGender(info.getGender());
                        }
                        // warpEMUserInfo ignores null, so a missing entry ends here.
                        warpEMUserInfo(info);
                    });

                }

                @Override
                public void onError(int error, String errorMsg) {
                    // Errors are only logged, and cached profile values stay as they were.
                    EMLog.e(TAG, "fetchUserInfoByIds error:" + error + " errorMsg:" + errorMsg);
                }
            });
        }

    }

    /**
     * Copies the profile into an EmUserEntity and sets its initial letter. It then saves the
     * entity through DemoHelper, reloads the contact list and posts contact_update with the user
     * id so contact views refresh. Null input does nothing.
     */
    private void warpEMUserInfo(EMUserInfo userInfo) {
        if (userInfo != null) {
            EmUserEntity user = new EmUserEntity();
            user.setUsername(userInfo.getUserId());
            user.setNickname(userInfo.getNickName());
            user.setEmail(userInfo.getEmail());
            user.setAvatar(userInfo.getAvatarUrl());
            user.setBirth(userInfo.getBirth());
            user.setGender(userInfo.getGender());
            user.setExt(userInfo.getExt());
            user.setSign(userInfo.getSignature());
            //使用工具类设置用户的首字母
            EaseCommonUtils.setUserInitialLetter(user);
            DemoHelper.getInstance().update(user);
            DemoHelper.getInstance().updateContactList();
            EaseEvent event = EaseEvent.create("contact_update", EaseEvent.TYPE.CONTACT);
            event.message = userInfo.getUserId();
            LiveDataBus.get().with("contact_update").postValue(event);
        }
    }

    private boolean haveUnderHxNotice;
    private AppCompatTextView tvUnread;

    /**
     * Null events are ignored. Otherwise the view model recounts, and the new count comes back
     * through homeUnReadObservable.
     */
    private void checkUnReadMsg(EaseEvent event) {
        if (event == null) return;
        viewModel.checkUnreadMsg();
    }

    /**
     * With no saved user name, the splash screen opens and this activity finishes before any view,
     * player or observer is set up. Otherwise views are looked up first, because the view model
     * callbacks and the observers registered below write to tvUnread and mNotificationHelper.
     */
    @Override
    protected void initView() {
        String userName = mErpUserInfoTemp.getUserName();
        if (TextUtils.isEmpty(userName)) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        initCallBack();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mNotificationHelper = new NotificationHelper(getApplicationContext());
        mRgMainTabs = findViewById(R.id.rg_main_tabs);
        mLLLoadingCover = findViewById(R.id.ll_loading_cover);
        mTvLoadingCoverMsg = findViewById(R.id.tv_loading_cover_msg);
        mLoadingCoverProgressBar = findViewById(R.id.loading_cover_progressbar);
        tvUnread = findViewById(R.id.tv_msg_unread);
        // The player must exist before the notification observer is registered, or notices with a
        // sound would be dropped by the observer's null check.
        initMediaPlayer();
        initUnderViewModel();
        // Checks for an app update on every creation; onResume repeats the check when the app
        // returns from the background.
        UpDateApp();
        registerCustomNotificationObserver(true);
        userObserve(true);
    }

    /**
     * Creates the single MediaPlayer that customNotificationObserver reuses for every sound. Its
     * listeners do nothing. The error listener returns false, which makes MediaPlayer call the
     * completion listener after an error.
     */
    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

            }
        });

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return false;
            }
        });
    }

    /**
     * Adds or removes customNotificationObserver on the NIM message observer service: true during
     * setup, false in onDestroy.
     */
    private void registerCustomNotificationObserver(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, register);
    }

    /**
     * Adds or removes clientsObserver on the list of other clients logged in with this account.
     */
    private void registerOnLineObserver(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(clientsObserver, register);
    }

    private AlertDialog dialog;
    private UpdateDialog.Builder updateDialogBuilder;

    /**
     * Compares the server version with the installed one by removing the dots and reading the rest
     * as an int. For example, "1.2.3" becomes 123, and the dialog shows only if 123 exceeds the
     * app's version code and is_update_app is not 0. A version with any other non-digit character
     * makes parseInt throw, and the Rx subscriber hands that to its error consumer. A null message
     * does nothing.
     */
    private void handleUpdateMessage(UpdateMessage message) throws Exception {
        if (message == null) {
            return;
        }
        Log.e("getUpdateByToken", message.toString());
        String version = message.getVersion();
        String s = version.replace(".", "");
        Log.e("getUpdateByToken", "" + version);
        int up_version = Integer.parseInt(s);
        int app_version = AppVersionUtil.getInstance().getVersionCode(this);
        //解析消息，提示更新app
        if (message.getIs_update_app() == 0) {
            //不需要升级
        } else if (up_version > app_version) {
            // The update details are kept in fields and also passed to the dialog.
            update_Msg = message.getDescription();
            update_Url = message.getApkUrl();
            update_is_constraint = message.isIs_constraint();
            showUpdateDialog(version, update_Msg, update_Url, update_is_constraint);
        }
    }

    /**
     * Exactly one server error message is dropped silently; any other error is shown as a long
     * toast and logged.
     */
    private void handleUpdateError(String string) {
        if (string.equals("发生错误:item is null")) {
            return;
        }
        showLongToast(string);
        Log.i("TAG", string);
    }

    /**
     * A blank update log falls back to a fixed text, and is_constraint becomes the dialog's
     * force-update flag. The builder is kept so onResume can tell whether the dialog is still
     * showing before it checks again.
     */
    private void showUpdateDialog(String versionName, String updateLog, String downLoadUrl, boolean is_constraint) {
        updateDialogBuilder = new UpdateDialog.Builder(this)
                .setVersionName(versionName)
                .setForceUpdate(is_constraint)
                .setUpdateLog(TextUtils.isEmpty(updateLog) ? "新版本发布啦，快来更新" : updateLog)
                .setDownloadUrl(downLoadUrl);
        updateDialogBuilder.show();
    }

    /**
     * Reads the application's X5 web view init status. While init is still running, a listener
     * logs each stage and, on success, turns on web content debugging if the debug constant is set
     * and the platform is KitKat or later. doAfterX5WebViewInitFinished runs right after this
     * check in every branch, without waiting for the listener.
     */
    @Override
    protected void initEvent() {
        CUCCApplication myApp = (CUCCApplication) getApplication();
        int x5WebViewInitStatus = myApp.getX5WebViewInitStatus();
        if (x5WebViewInitStatus == CUCCApplication.X5WEBVIEW_INITIALIZING) {
            myApp.setOnX5WebViewInitFinishListener(new CUCCApplication.OnX5WebViewInitListener() {
                @Override
                public void onX5CoreDownloadProgress(int progress) {
                    LogUtil.d(TAG, "X5WebView onX5CoreDownloadProgress: progress--> " + progress);
                }

                @Override
                public void onX5CoreDownloadFinish() {
                    LogUtil.d(TAG, "X5WebView onX5CoreDownloadFinish: ");
                }

                @Override
                public void onX5CoreInstallFinish() {
                    LogUtil.d(TAG, "X5WebView onX5CoreInstallFinish: ");
                }

                @Override
                public void onX5CoreInitFinished() {
                    LogUtil.d(TAG, "onX5CoreInitFinished: ");
                }

                @Override
                public void onX5ViewInitSuccess() {
                    LogUtil.d(TAG, "X5WebView onX5ViewInitSuccess: ");
                    runOnUiThread(() -> {
                        if (ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            WebView.setWebContentsDebuggingEnabled(true);
                            LogUtil.d(TAG, "onViewInitFinished: 已开启WebView调试");
                        }
                    });
                }

                @Override
                public void onX5ViewInitFailed() {
                    LogUtil.e(TAG, "X5WebView onX5ViewInitFailed: ");
                    runOnUiThread(() -> {
                    });
                }
            });
        } else if (x5WebViewInitStatus == CUCCApplication.X5WEBVIEW_INIT_FAILED) {
            LogUtil.e(TAG, "initEvent: init X5WebView failed.");
        } else {
            LogUtil.d(TAG, "initEvent: init X5WebView success");
        }

        doAfterX5WebViewInitFinished();
    }

    /**
     * Chooses the layout by the token's user type. Type "2" starts car location upload, and any
     * other type stops continuous location. Any type other than "1" shows only the application
     * page with the tab bar hidden and returns, so intent parsing, the tab listener and the
     * other-client observer are set up only for type "1" or when there is no token payload.
     */
    private void doAfterX5WebViewInitFinished() {
        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        if (tokenPayload != null) {
            String userType = tokenPayload.getUser_Type();
            if ("2".equals(userType)) {
                startUploadCarLocation();
            } else {
                MapUtil.getInstance().stopContinueLocation();
            }
            if (!"1".equals(userType)) {
                mApplicationFragment = showTabFragment(ApplicationFragment.class);
                hideBottomTabBar();
                return;
            }
        }
        parseIntent();
        initWithBottomBar();
        registerCustomNotificationObserver(true);
        registerOnLineObserver(true);
    }

    //踢掉其他端
    private void kitoutOtherClint(OnlineClient onlineClient) {
        // Asks NIM to log the given client off. On success, a client of type 1 leads to this
        // device publishing its online state 2.5 s later on the shared handler. Failures and
        // exceptions are ignored.
        NIMClient.getService(AuthService.class).kickOtherClient(onlineClient).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Log.e("kickOut", "踢出成功");
                if (onlineClient.getClientType() == 1) {
                    Handlers.sharedHandler(DemoCache.getContext()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OnlineStateEventManager.publishOnlineStateEvent(true);
                        }
                    }, 2500);

                }
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * Delegates to showFragmentAndHideOtherFragments with the main container id. Callers store the
     * returned fragment so they can refresh it later.
     */
    private <T extends Fragment> T showTabFragment(Class<T> tClass) {
        return showFragmentAndHideOtherFragments(tClass, null, R.id.fl_fragments_container_main_activity);
    }

    private void initWithBottomBar() {
        // The null check makes sure the application page is shown only once, even when
        // onSwitchOrganizationSuccess calls this method again; the tab listener is (re)installed
        // each time, since a page first shown without the bottom bar left it out.
        if (mApplicationFragment == null) {
            mApplicationFragment = showTabFragment(ApplicationFragment.class);
        }
        if (mRgMainTabs != null) {
            // Each tab stores the fragment it shows, so the null checks in
            // onSwitchOrganizationSuccess and in the notification paths only reach tabs that were
            // opened. A checked id that matches no tab shows nothing.
            mRgMainTabs.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                switch (checkedId) {
                    case R.id.rb_tab_address_book:
                        mAddressBookFragment = showTabFragment(ContactsFragment.class);
                        break;
                    case R.id.rb_tab_message:
                        mMessageFragment = showTabFragment(ConversationFragment.class);
                        break;
                    case R.id.rb_tab_find:
                        mFindFragment = showTabFragment(FindFragment.class);
                        break;
                    case R.id.rb_tab_application:
                        mApplicationFragment = showTabFragment(ApplicationFragment.class);
                        break;
                    case R.id.rb_tab_my:
                        mMyFragment = showTabFragment(MineFragment.class);
                        break;
                    default:
                        break;
                }
                LogUtil.i(TAG, "initWithBottomBar: mTopFragment--> " + getTopFragment());
            });
        }
    }

    @Override
    protected void initData() {
        // Sets up the chat presenter and asks HMSPushHelper for a push token. Then, if a push
        // marked an incoming RTC call, it opens the one-to-one or the multi-party call screen.
        ChatPresenter.getInstance().init();
        HMSPushHelper.getInstance().getHMSToken(this);
        // 调起音视频通话页面。
        if (PushUtils.isRtcCall) {
            if (EaseCallType.getfrom(PushUtils.type) != EaseCallType.CONFERENCE_CALL) {
                // FLAG_ACTIVITY_NEW_TASK is required because the call screen is started from the
                // application context, not from this activity.
                Intent callIntent = new Intent(getApplicationContext(), VideoCallActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(callIntent);
            } else {
                Intent callIntent = new Intent(getApplication().getApplicationContext(), MultipleVideoActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(callIntent);
            }
            // The flag is cleared so a later initData doesn't open the call screen again.
            PushUtils.isRtcCall = false;
        }

    }

    /**
     * Logs each extra under its key. Bundle.getString returns null for values that aren't strings,
     * so those are logged as null.
     */
    private void getIntentData(Intent intent) {
        if (intent != null) {
            // 获取intent 参数，处理逻辑
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    Log.i("pushDatasss", "receive data from push, key = " + key + ", content = " + bundle.getString(key));
                }
            }
        }
    }

    /**
     * The top page gets the first chance to consume back. If it doesn't consume it, or it is
     * neither an ApplicationFragment nor a BaseFragment, the task moves to the background instead
     * of finishing, so this screen and its observers stay alive.
     */
    @Override
    public void onBackPressed() {
        Fragment topFragment = getTopFragment();
        LogUtil.d(TAG, "onBackPressed: topFragment--> " + topFragment);
        if (topFragment != null) {
            if (topFragment instanceof ApplicationFragment) {
                if (!((ApplicationFragment) topFragment).onBackPressed()) {
                    moveTaskToBack(false);
                }
            } else if (topFragment instanceof BaseFragment) {
                if (!((BaseFragment) topFragment).onBackPressed()) {
                    moveTaskToBack(false);
                }
            } else {
                moveTaskToBack(false);
            }
        } else {
            moveTaskToBack(false);
        }
    }

    @Override
    public void onLogout() {
        // 清理缓存&注销监听&清除状态
        ErpLogoutHelper.logout();
        // The login page is started before the other activities are finished, so the stack ends
        // with LoginPwdActivity alone.
        LoginPwdActivity.actionStart(this);
        ActivityStackUtil.getInstance().finishAllActivitiesExceptByClass(LoginPwdActivity.class);
    }

    /**
     * Counts the notices made since creation and is used as the launcher badge; onDestroy resets
     * it to 0.
     */
    int count = 0;
    private ERPMessageCallback callback;

    @Override
    public void makeNotification(CustomNotificationResultDataContext.RowsBean message) {
        if (message == null || message.getContent() == null) {
            return;
        }
        if (message.getId() != null) {
            mNotificationHelper.activateNotification(
                    true, message.getId().hashCode(),
                    message.getTitle() + " [发送于:" + TimeUtil.getTimeShowString(
                            ERPCommonUtil.getDateFromFormatString(message.getCreatetime()).getTime(), true) + "]",
                    message.getContent() + "",
                    getNotificationIconByType(message.getType()),
                    TextUtils.isEmpty(message.getCustom_sound()) ? UserPreferences.getRingToggle() : false,
                    UserPreferences.getVibrateToggle(), MainActivity.class);
            count++;
        }
        // The badge shows this running count, not the number of unread messages.
        BadgeUtils.setCount(count, NimUIKit.getContext());
        Log.d("ZG", "====makeNotification========" + count);
    }

    @Override
    public void cancelNotification(CustomNotificationResultDataContext.RowsBean message) {
        LogUtil.d(TAG, "cancelNotification: rowsBean--> " + message);
        if (message == null || TextUtils.isEmpty(message.getId())) {
            return;
        }
        mNotificationHelper.cancelNotification(message.getId().hashCode());
    }

    @Override
    public void onUnreadCountChanged(int unreadCount) {
        if (mApplicationFragment != null) {
            mApplicationFragment.onUnreadCountChanged(unreadCount);
        }
    }

    @Override
    public void onCustomNotificationClick(CustomNotificationResultDataContext.RowsBean message) {
        String url = "https://mp.erp-portal.example";
        String accessToken = mErpUserInfoTemp.getAccessToken();
        Map<String, String> map = null;
        if (message.getType() == 3) {
            map = new HashMap<>(3);
            if (!TextUtils.isEmpty(accessToken)) {
                map.put("token", accessToken);
            }
            String m_url = message.getM_url();
            if (TextUtils.isEmpty(m_url)) {
                return;
            }
            // m_url must hold a key=value pair, then "&", then the rest. For example,
            // "m_id=42&a=1&b=2" gives key "m_id", value "42" and "a=1&b=2" for UrlBack.urlSplit.
            // Without an "&", or an "=" before it, substring gets an index of -1 and throws.
            String approvalNumbers = m_url.substring(0, m_url.indexOf("&"));
            String url2 = m_url.substring(m_url.indexOf("&") + 1, m_url.length());
            String key_m_id = approvalNumbers.substring(0, approvalNumbers.indexOf("="));
            String value_m_id = approvalNumbers.substring(approvalNumbers.indexOf("=") + 1, approvalNumbers.length());
            Map<String, String> urlSplit = UrlBack.urlSplit(url2);
            Log.i(TAG, "onCustomNotificationClick: " + urlSplit);
            map.put("identityType", "5");
            // The approvalProcess header becomes JSON text such as {"m_id":"42","data":{...}},
            // where data is the split map.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_m_id, value_m_id);
            jsonObject.put("data", JSONObject.toJSON(urlSplit));
            map.put("approvalProcess", jsonObject.toJSONString());
        } else if (message.getType() == 1) {
            map = new HashMap<>(3);
            String systemId = message.getId();
            if (!TextUtils.isEmpty(accessToken)) {
                map.put("token", accessToken);
            }
            map.put("identityType", "4");
            map.put("systemMessageId", systemId);
        } else {
            url = message.getM_url();
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The tab bar is hidden before the page opens; onFragmentRemoved shows it again when the
        // page underneath asks for it.
        hideBottomTabBar();
        Bundle args = new Bundle();
        args.putSerializable("PageTitle", message.getTitle());
        if (message.getType() == 3 || message.getType() == 1) {
            args.putSerializable("AdditionalHttpHeaders", (Serializable) map);
        }
        args.putSerializable("PageUrl", url);
        showFragment(null, WebViewFragment.class, args, R.id.fl_fragments_container_main_activity);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MapUtil.getInstance().stopLocationService();
        count = 0;
        List<Fragment> fragments = getmFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                fragment.onDestroy();
            }
        }
        mOnErpMessageFragmentEventListener = null;
        registerCustomNotificationObserver(false);
        registerOnLineObserver(false);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult: requestCode--> " + requestCode);
        LogUtil.i(TAG, "onActivityResult: resultCode--> " + resultCode);
        LogUtil.i(TAG, "onActivityResult: data--> " + data);
        if (resultCode == RESULT_OK) {
            // 101 is the request code used here for switching organization.
            if (requestCode == 101) {
                LogUtil.i(TAG, "onActivityResult: 切换组织成功");
                onSwitchOrganizationSuccess();
            }
            if (requestCode == ScanActivity.REQUEST_CODE_SCAN) {
                LogUtil.i(TAG, "onActivityResult: 收到扫描二维码结果");
                // An empty result is handed on too: the page tells the user that nothing was read.
                String result = data.getStringExtra("SCAN_RESULT");
                Fragment topFragment = getTopFragment();
                if (topFragment instanceof BaseWebViewFragment) {
                    ((BaseWebViewFragment) topFragment).transferScanResultToH5Page(result);
                }
            }
            if (requestCode == BaseWebViewFragment.REQUEST_CODE_CHOOSE_PHOTO_CREAM) {
                // For each media kind, the camera code and the album code lead to the same
                // handler, with the same false and null arguments.
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                Fragment topFragment = getTopFragment();
                if (topFragment instanceof BaseWebViewFragment) {
                    ((BaseWebViewFragment) topFragment).choosePicResult(result, false, null);
                }
            } else if (requestCode == BaseWebViewFragment.REQUEST_CODE_CHOOSE_PHOTO_ALBUM) {
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                Fragment topFragment = getTopFragment();
                if (topFragment instanceof BaseWebViewFragment) {
                    ((BaseWebViewFragment) topFragment).choosePicResult(result, false, null);
                }
            } else if (requestCode == BaseWebViewFragment.REQUEST_CODE_CHOOSE_VIDEO_CREAM) {
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                Fragment topFragment = getTopFragment();
                if (topFragment instanceof BaseWebViewFragment) {
                    ((BaseWebViewFragment) topFragment).chooseVideoResult(result, false, null);
                }
            } else if (requestCode == BaseWebViewFragment.REQUEST_CODE_CHOOSE_VIDEO_ALBUM) {
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                Fragment topFragment = getTopFragment();
                if (topFragment instanceof BaseWebViewFragment) {
                    ((BaseWebViewFragment) topFragment).chooseVideoResult(result, false, null);
                }
            } else if (requestCode == BaseWebViewFragment.REQUEST_CODE_CHOOSE_MEDIAFILE_CREAM) {
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                Fragment topFragment = getTopFragment();
                if (topFragment instanceof BaseWebViewFragment) {
                    ((BaseWebViewFragment) topFragment).chooseMediaFileResult(result, false, null);
                }
            } else if (requestCode == BaseWebViewFragment.REQUEST_CODE_CHOOSE_MEDIAFILE_ALBUM) {
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                Fragment topFragment = getTopFragment();
                if (topFragment instanceof BaseWebViewFragment) {
                    ((BaseWebViewFragment) topFragment).chooseMediaFileResult(result, false, null);
                }
            }
        }

        if (requestCode == BaseWebViewFragment.LOCATION_PERMISSION_NAVI_REQUEST_CODE) {
            LogUtil.i(TAG, "onActivityResult: 从权限设置页面(H5调起导航时检测定位权限)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).tryToStartNavi();
            }
        }

        if (requestCode == BaseWebViewFragment.GPS_NAVI_REQUEST_CODE) {
            // Returning from the navigation GPS screen turns the background toast in onStop back
            // on.
            showRunOnBackgroundTip(true);
            LogUtil.i(TAG, "onActivityResult: 从GPS设置页面(开启导航时检测GPS是否已开启)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).tryToStartNavi();
            }
        }

        if (requestCode == BaseWebViewFragment.CALL_PHONE_PERMISSION_REQUEST_CODE) {
            LogUtil.i(TAG, "onActivityResult: 从权限设置页面(H5调起拨打电话是检测拨打电话权限)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).callPhoneAfterPermissionGranted();
            }
        }
        // Both location-upload returns retry the whole upload flow, which checks the permission
        // and GPS again.
        if (requestCode == LOCATION_PERMISSION_UPLOAD_LOCATION_REQUEST_CODE) {
            LogUtil.i(TAG, "onActivityResult: 从权限设置页面(上传位置时检测定位权限)返回");
            startUploadCarLocation();
        }
        if (requestCode == GPS_UPLOAD_LOCATION_REQUEST_CODE) {
            LogUtil.i(TAG, "onActivityResult: 从GPS设置页面(上传位置时检测GPS是否已开启)返回");
            startUploadCarLocation();
        }
        if (requestCode == BaseWebViewFragment.LOCATION_PERMISSION_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE) {
            LogUtil.i(TAG, "onActivityResult: 从权限设置页面(H5调起扫码打卡时检测定位权限)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).scanToCheckWorkAttendance();
            }
        }
        if (requestCode == BaseWebViewFragment.GPS_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE) {
            LogUtil.i(TAG, "onActivityResult: 从GPS设置页面(H5调起扫码打卡时检测GPS是否已开启)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).scanToCheckWorkAttendance();
            }
        }
        if (requestCode == BaseWebViewFragment.GPS_UNBIND_CAR_REQUEST_CODE) {
            LogUtil.i(TAG, "onActivityResult: 从GPS设置页面(H5调起解绑时检测GPS是否已开启)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).sendLocationToH5ToUnbind();
            }
        }
    }

    /**
     * 切换组织成功后的回调
     */
    @Override
    public void onSwitchOrganizationSuccess() {
        // Applies the same user-type rules as doAfterX5WebViewInitFinished to the new
        // organization's token, except that type "1" also installs the tab listener and shows the
        // bar. Then every page opened so far is refreshed.
        LogUtil.i(TAG, "onSwitchOrganizationSuccess: 切换组织成功");
        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        if (tokenPayload != null) {
            String userType = tokenPayload.getUser_Type();
            if ("2".equals(userType)) {
                startUploadCarLocation();
            } else {
                MapUtil.getInstance().stopContinueLocation();
            }
            if (!"1".equals(userType)) {
                hideBottomTabBar();
            } else {
                initWithBottomBar();
                showBottomTabBar();
            }
        }

        if (mMessageFragment != null) {
            mMessageFragment.refreshData();
        }
        if (mFindFragment != null) {
            mFindFragment.refreshData();
        }
        if (mApplicationFragment != null) {
            mApplicationFragment.refreshData();
        }
        if (mAddressBookFragment != null) {
            mAddressBookFragment.refreshData();
        }
        if (mMyFragment != null) {
            mMyFragment.refreshData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!is_first) {
            if (isAppOnForeground()) {
                LogUtil.i(TAG, " CUCC is from background to foreground");
                MapUtil.getInstance().cancelNotificationForBackgroundLocation();
                checkNeedUploadCarLocation();
                if (updateDialogBuilder == null || !updateDialogBuilder.isShowing()) {
                    UpDateApp();
                }
            }
        }
        is_first = false;

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isAppOnForeground()) {
            LogUtil.i(TAG, "CUCC is from foreground to background");
            if (mShowRunOnBackgroundTip) {
                showShortToast(getString(R.string.app_name) + "进入后台运行");
            }
            MapUtil.getInstance().makeNotificationForBackgroundLocation();
        }
    }

    /**
     * Lets callers turn off the background toast in onStop; returning from the navigation GPS
     * screen turns it back on.
     */
    public void showRunOnBackgroundTip(boolean showTip) {
        mShowRunOnBackgroundTip = showTip;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        parseIntent();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_main;
    }

    /**
     * The unread badge is hidden along with the bar. Nothing happens when the bar is missing or
     * already gone.
     */
    public void hideBottomTabBar() {
        LogUtil.i(TAG, "hideBottomTabBar: ");
        if (mRgMainTabs != null && mRgMainTabs.getVisibility() != View.GONE) {
            mRgMainTabs.setVisibility(View.GONE);
            tvUnread.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The badge comes back only if the last unread text was non-empty.
     */
    public void showBottomTabBar() {
        LogUtil.i(TAG, "showBottomTabBar: ");
        if (mRgMainTabs.getVisibility() != View.VISIBLE) {
            mRgMainTabs.setVisibility(View.VISIBLE);
            if (haveUnderHxNotice) {
                tvUnread.setVisibility(View.VISIBLE);
            } else {
                tvUnread.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A non-null mMyFragment means the page is already shown. onFragmentRemoved clears it when
     * that page goes, so it can be opened again. The page is told to show a back key on its top
     * bar.
     */
    public void showMyPageForOuterUser() {
        LogUtil.i(TAG, "showMyPageForOuterUser: ");
        if (mMyFragment != null) {
            LogUtil.e(TAG, "showMyPageForOuterUser: MyFragment is isAdded!");
            return;
        }
        Bundle extra = new Bundle();
        extra.putBoolean("SHOW_BACK_KEY_ON_TOP_BAR", true);
        mMyFragment = showFragment(null, MineFragment.class, extra, R.id.fl_fragments_container_main_activity);
    }

    /**
     * The spinner hides at once. With a message, the text stays for 400 ms before the cover goes;
     * with none, the cover goes on the handler's next turn.
     */
    public void hideLoadingCover(String finishMsg) {
        mLoadingCoverProgressBar.setVisibility(View.GONE);
        boolean isEmpty = TextUtils.isEmpty(finishMsg);
        mTvLoadingCoverMsg.setText(isEmpty ? "" : finishMsg);
        mHandler.postDelayed(() -> {
            mLLLoadingCover.setVisibility(View.GONE);
            mTvLoadingCoverMsg.setText("");
        }, isEmpty ? 0 : 400);
    }

    /**
     * Shows the cover with its spinner; a null or empty message shows no text.
     */
    public void showLoadingCover(String loadingMsg) {
        mLoadingCoverProgressBar.setVisibility(View.VISIBLE);
        mTvLoadingCoverMsg.setText(TextUtils.isEmpty(loadingMsg) ? "" : loadingMsg);
        mLLLoadingCover.setVisibility(View.VISIBLE);
    }

    /**
     * 上传车的位置
     *
     * @param longitude 经度
     * @param latitude  纬度
     */
    @Override
    public void onUploadCarLocation(double longitude, double latitude) {
        // Sends the position with the access token, and the server's reply sets the next interval.
        // back_type 0 gives an interval in seconds, so 30 becomes 30000 ms. back_type 1 stops
        // continuous location and stores a 10-minute interval of 600000 ms under
        // "sp_key_erp_location_interval". Other types change nothing, errors are only logged, and
        // the subscription is added to mDisposables.
        String accessToken = mErpUserInfoTemp.getAccessToken();
        Disposable disposable = mNetWorkRequestManager.getJsonRequest()
                .uploadCarCoordinate(accessToken, longitude, latitude)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<UploadCarCoordinate>() {
                               @Override
                               public void accept(UploadCarCoordinate coordinate) throws Exception {
                                   Log.i(TAG, "onUploadCarLocation: " + coordinate);
                                   int interval;
                                   int backType = coordinate.getBack_type();
                                   if (backType == 0) {
                                       interval = coordinate.getInterval();
                                       long newInterval = interval * 1000;
                                       LogUtil.i(TAG, "onUploadCarLocation: newInterval--> " + newInterval);
                                       MapUtil.getInstance().updateInterval(newInterval);
                                   } else if (backType == 1) {
                                       MapUtil.getInstance().stopContinueLocation();
                                       MapUtil.getInstance().setInterval(10 * 60 * 1000L);
                                       SPUtils.getInstance().put("sp_key_erp_location_interval", 10 * 60 * 1000L);
                                   }
                               }
                           },
                        new HttpHelper.HttpErrorConsumer(errorMsg -> LogUtil.e(TAG, "onUploadCarLocation: " + errorMsg)));
        mDisposables.add(disposable);
    }

    /**
     * Requests fine and coarse location. Once granted, it starts continuous location if GPS is on,
     * otherwise it asks the user to open the GPS settings. After a permanent denial the flag makes
     * later calls do nothing for this activity instance. A plain denial shows a dialog whose
     * button calls this method again and asks once more.
     */
    public void startUploadCarLocation() {
        // Location is requested only while these base-class references exist.
        if (!locationIsNeverDenied && mActivity != null && getActivity() != null && getContext() != null) {
            LogUtil.d(TAG, "startUploadCarLocation: ");
            XXPermissions.with(mActivity)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            locationIsNeverDenied = false;
                            if (MapUtil.getInstance().checkGPSIsOpen(mActivity)) {
                                MapUtil.getInstance().startContinueLocation(mActivity, MainActivity.this);
                            } else {
                                ErpCommonDialog erpCommonDialog = new ErpCommonDialog.Builder(mActivity)
                                        .setDialogCancelable(false)
                                        .setTitle("需要开启GPS")
                                        .setMessage("需要开启【GPS】，以确定您的位置，否则您将无法使用应用的重要功能。")
                                        .setLeftBtnText("取消")
                                        .setRightBtnText("去开启")
                                        .setRightBtnClickListener(view -> {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            // The settings screen returns through onActivityResult
                                            // with GPS_UPLOAD_LOCATION_REQUEST_CODE, which calls
                                            // startUploadCarLocation again.
                                            startActivityForResult(intent, GPS_UPLOAD_LOCATION_REQUEST_CODE);
                                        }).create();
                                erpCommonDialog.show();
                            }

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                locationIsNeverDenied = true;
                                showLongToast("您已永久拒绝【定位权限】，无法上传定位信息");
                            } else {
                                ErpCommonDialog dialog = new ErpCommonDialog.Builder(mActivity)
                                        .setDialogCancelable(false)
                                        .setTitle("需要您的授权")
                                        .setMessage("需要授予应用【定位权限】，以确定您的位置，否则您将无法使用应用的重要功能。")
                                        .setLeftBtnText("取消")
                                        .setRightBtnText("去授权")
                                        .setRightBtnClickListener(view -> {
                                            startUploadCarLocation();
                                        })
                                        .create();
                                dialog.show();
                            }
                        }
                    });
        }
    }

    /**
     * Lists the permissions' readable names, one per line, in the message. The confirm button
     * passes requestCode on to setPermission.
     */
    public void showSettingDialog(Context context, final List<String> permissions, int requestCode) {
        String message = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", Permission.transformText(context, permissions)));
        ErpCommonDialog erpCommonDialog = new ErpCommonDialog.Builder(context)
                .setDialogCancelable(false)
                .setTitle("需要您的授权")
                .setMessage(message)
                .setRightBtnText("去授权")
                .setRightBtnClickListener(view -> setPermission(requestCode))
                .setLeftBtnText("取消")
                .create();
        erpCommonDialog.show();
    }


    /**
     * Opens the about page as a web page. The token header is sent only when an access token
     * exists, and identityType "3" is added only when the token payload also exists.
     */
    public void showAboutUsFragment() {
        hideBottomTabBar();
        Map<String, String> params = new HashMap<>(2);
        String accessToken = mErpUserInfoTemp.getAccessToken();
        LogUtil.i(TAG, "getAdditionalHttpHeaders: ");
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("token", accessToken);
            TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
            if (tokenPayload != null) {
                params.put("identityType", "3");
            }
        }
        Bundle args = new Bundle();
        args.putSerializable("PageTitle", "关于我们");
        args.putSerializable("AdditionalHttpHeaders", (Serializable) params);
        args.putSerializable("PageUrl", "https://mp.erp-portal.example");
        showFragment(null, WebViewFragment.class, args, R.id.fl_fragments_container_main_activity);
    }

    /**
     * Shows the loading cover for 2 s before opening the web view debug page.
     */
    public void showDebugX5WebViewFragment() {
        showLoadingCover("正在加载页面,请稍候");
        new Handler().postDelayed(() -> {
            hideLoadingCover("");
            hideBottomTabBar();
            Bundle args = new Bundle();
            args.putSerializable("PageTitle", "X5WebView调试");
            args.putSerializable("PageUrl", "http://debugtbs.qq.com/");
            showFragment(null, WebViewFragment.class, args, R.id.fl_fragments_container_main_activity);
        }, 2000);
    }

    /**
     * Works like showMyPageForOuterUser: a non-null field means the page is open, and
     * onFragmentRemoved clears it.
     */
    public void showMessagePageForOuterUser() {
        if (mErpMessagesFragment != null) {
            LogUtil.e(TAG, "showMessagePageForOuterUser: ERPMessagesFragment is isAdded!");
            return;
        }
        hideBottomTabBar();
        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_TOP_BAR", true);
        mErpMessagesFragment = showFragment(null, ERPMessagesFragment.class, bundle, R.id.fl_fragments_container_main_activity);
    }

    /**
     * Opens the remind page with the tab bar hidden; closing it refreshes the message list for
     * outer users.
     */
    public void showRemindMessageFragment() {
        hideBottomTabBar();
        showFragment(null, RemindMessageFragment.class, null, R.id.fl_fragments_container_main_activity);
    }

    @Override
    protected void onFragmentRemoved(Fragment fragmentRemoved, Fragment fragmentToShow) {
        // Matches the removed page by its simple class name and clears the fields that guard
        // against opening a page twice. If the page shown next is a BaseFragment, the message list
        // is refreshed for outer users or the conversation page for others. The tab bar returns
        // when that page asks for it.
        String simpleName = fragmentRemoved.getClass().getSimpleName();
        if (simpleName.equals("MineFragment")) {
            mMyFragment = null;
        }
        if (simpleName.equals("ERPMessagesFragment")) {
            mErpMessagesFragment = null;
        }
        if (simpleName.equals("RemindMessageFragment") && isOuterUser() && mErpMessagesFragment != null) {
            mErpMessagesFragment.refreshMessageList();
        }
        if (fragmentToShow instanceof BaseFragment) {
            BaseFragment fragment = (BaseFragment) fragmentToShow;
            if (isOuterUser()) {
                if (mErpMessagesFragment != null) {
                    mErpMessagesFragment.refreshMessageList();
                }
            } else {
                if (mMessageFragment != null) {
                    mMessageFragment.refreshData();
                }
            }
            if (fragment.shouldShowBottomTab()) {
                showBottomTabBar();
            }
        }
    }

    /**
     * Refreshes only the find and application pages, and only when they exist.
     */
    public void refreshData() {
        if (mFindFragment != null) {
            mFindFragment.refreshData();
        }
        if (mApplicationFragment != null) {
            mApplicationFragment.refreshData();
        }
    }


    /**
     * Changes the text only while the cover is visible and the new text is non-empty.
     */
    public void updateLoadingCoverProgress(String msg) {
        if (mLLLoadingCover.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(msg)) {
                mTvLoadingCoverMsg.setText(msg);
            }
        }
    }

    /**
     * Restarts location upload for type "2" when it isn't already running; onResume calls this on
     * each return to the foreground.
     */
    public void checkNeedUploadCarLocation() {
        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        if (tokenPayload != null) {
            String userType = tokenPayload.getUser_Type();
            if ("2".equals(userType) && !MapUtil.getInstance().isUploadCarLocationStarted()) {
                startUploadCarLocation();
            }
        }
    }


    /**
     * Maps a notification type to its icon. Types 1, 2, 3 and 99 have their own icon, and any
     * other type falls back to the launcher icon.
     */
    private int getNotificationIconByType(int type) {
        int icon;
        switch (type) {
            case 1:
                //系统消息通知
                icon = R.drawable.system;
                break;
            case 2:
                icon = R.drawable.copy;
                break;
            case 3:
                icon = R.drawable.commission;
                break;
            case 99:
                icon = R.drawable.remind;
                break;
            default:
                icon = R.mipmap.ic_launcher;
        }
        return icon;
    }

    /**
     * Asks the server about updates using the installed version name. Replies go to
     * handleUpdateMessage and errors to handleUpdateError, and the subscription joins
     * mDisposables.
     */
    private void UpDateApp() {
        Disposable subscribe = mNetWorkRequestManager.getJsonRequest()
                .getUpCode(AppVersionUtil.getInstance().getVersionName(this))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(this::handleUpdateMessage, new HttpHelper.HttpErrorConsumer(this::handleUpdateError));
        mDisposables.add(subscribe);
    }

    /**
     * Opens the unknown-sources settings for this package on API 26 and later, or the security
     * settings before that. It then dismisses the dialog field and shows a hint toast. The context
     * must be an Activity, because it is cast to one.
     */
    private void startInstallPermissionSettingActivity(Context mContext) {
        if (mContext == null) {
            return;
        }
        //注意这个是8.0新API
        Intent intent = new Intent();
        intent.setData(Uri.parse("package:" + mContext.getPackageName()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        } else {
            intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
        }
        ((Activity) mContext).startActivity(intent);
        dialog.dismiss();
        Toast.makeText(mContext, "请打开未知应用安装权限", Toast.LENGTH_SHORT).show();
    }

    /**
     * canRequestPackageInstalls exists only from API 26, so callers must check the version first.
     * A null context gives false.
     */
    private boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    public static void setTopApp(Context context) {
        // Does nothing when the app is already in the foreground. Otherwise it scans up to 100
        // running tasks and moves the first one whose top activity belongs to this package to the
        // front.
        if (isRunningForeground(context)) {
            return;
        }
        // Get the Activity Manager
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = manager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfoList) {
            if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                manager.moveTaskToFront(runningTaskInfo.id, 0);
                break;
            }
        }
    }

    public static boolean isRunningForeground(Context context) {
        // Returns true when a process with foreground importance has this app's main process name.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(context.getApplicationInfo().processName)) {
                return true;
            }
        }
        return false;
    }

}
