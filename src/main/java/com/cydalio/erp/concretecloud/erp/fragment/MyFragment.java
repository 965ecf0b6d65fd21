/*
 * Builds the "My" profile page: it shows the logged-in user's name, title and a gender-based
 * default avatar from the cached token payload, and it routes taps to password change, message
 * settings, organization switching, about-us, cache clearing and logout. The constructor binds the
 * shared user-info holder and the "CydaLioErpSP" preference store that initData and onLogout later
 * read and clear. An optional arguments flag marks an external user, which reveals a back button
 * and the organization switcher, hides message settings and lets onBackPressed remove the
 * fragment. Cache clearing is two-step: getCacheSize adds the IM SDK directory cache to the Glide
 * photo folder and asks for confirmation, then clearCache wipes both.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.ChangePasswordActivity;
import com.cydalio.erp.concretecloud.erp.activity.LoginPwdActivity;
import com.cydalio.erp.concretecloud.erp.activity.MsgSettingsActivity;
import com.cydalio.erp.concretecloud.erp.activity.SwitchOrganizationActivity;
import com.cydalio.erp.concretecloud.erp.constants.ErpConstants;
import com.cydalio.erp.concretecloud.erp.glide.GlideCacheUtil;
import com.cydalio.erp.concretecloud.erp.util.ActivityStackUtil;
import com.cydalio.erp.concretecloud.erp.util.SPUtils;
import com.cydalio.erp.concretecloud.erp.widget.dialog.ErpCommonDialog;
import com.cydalio.erp.concretecloud.im.config.preference.Preferences;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.misc.DirCacheFileType;
import com.netease.nimlib.sdk.misc.MiscService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyFragment extends BaseFragment {
    private static final String TAG = "MyFragment";
    public static final String BUNDLE_KEY_SHOW_BACK_BUTTON_ON_TOP_BAR = "SHOW_BACK_KEY_ON_TOP_BAR";
    /**
     * Avatar view; initData sets it to a drawable chosen from the user's gender code.
     */
    private CircleImageView mAvator;
    private TextView mTvUserName;
    private TextView mTvPosition;
    private FrameLayout mFlBackClickArea;
    private ImageView mIvBack;
    private LinearLayout mLlUserAgreement;
    private LinearLayout mLlMsgSettings;
    /**
     * Looked up only when ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED is true, so it stays null
     * otherwise.
     */
    private LinearLayout mLlDebugX5WebView;
    private LinearLayout mLlSwitchOrganization;
    private Glide GlideApp ;
    /**
     * Read from the arguments under BUNDLE_KEY_SHOW_BACK_BUTTON_ON_TOP_BAR; it switches both the
     * external-user layout and the back-key behaviour.
     */
    private boolean isOuterUser = false;
    private View divideLineNewMsgNotification;
    private View divideLineSwitchOrganization;
    private View divideUserAgreement;

    /**
     * Binds the user-info singleton and the private "CydaLioErpSP" store, which initData reads
     * from and onLogout clears.
     */
    public MyFragment() {
        this.mErpUserInfoTemp = ErpUserInfoTemp.getInstance();
        this.mSPUtils = SPUtils.getInstance("CydaLioErpSP", Context.MODE_PRIVATE);
    }

    /**
     * Delegates to the no-arg constructor first so the shared holders are set before the arguments
     * are attached.
     */
    public MyFragment(Bundle bundle) {
        this();
        setArguments(bundle);
    }

    public boolean isOuterUser() {
        return isOuterUser;
    }

    @Override
    protected String getFragmentTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected int getTitleBarContainerId() {
        return R.id.ll_title_bar_container;
    }

    @Override
    protected void initView() {

        // Adds the status bar height to the title bar's top padding so its contents sit below the
        // system status bar.
        View titleBarContainer = findViewById(R.id.ll_title_bar);
        titleBarContainer.setPadding(
                titleBarContainer.getPaddingLeft(),titleBarContainer.getPaddingTop() + ScreenUtil.getStatusBarHeight(activity),
                titleBarContainer.getPaddingRight(),titleBarContainer.getPaddingBottom()
        );

    }

    @Override
    protected void initEvent() {
        // Clicks on every registered view arrive in onNonFastDoubleClick, which picks the action
        // by view id.
        findViewById(R.id.ll_user_simple_info).setOnClickListener(this);
        findViewById(R.id.civ_avator).setOnClickListener(this);
        findViewById(R.id.ll_change_pwd).setOnClickListener(this);
        findViewById(R.id.ll_user_agreement).setOnClickListener(this);
        findViewById(R.id.ll_clear_cache).setOnClickListener(this);
        findViewById(R.id.ll_about_us).setOnClickListener(this);
        mLlSwitchOrganization = findViewById(R.id.ll_switch_organization);
        mLlSwitchOrganization.setOnClickListener(this);
        mLlUserAgreement = findViewById(R.id.ll_user_agreement);
        mLlMsgSettings = findViewById(R.id.ll_msg_settings);
        mLlMsgSettings.setOnClickListener(this);
        findViewById(R.id.ll_logout).setOnClickListener(this);
        mAvator = findViewById(R.id.civ_avator);
        mTvUserName = findViewById(R.id.tv_username);
        mTvPosition = findViewById(R.id.tv_position);
        mFlBackClickArea = findViewById(R.id.fl_back_click_area);
        mIvBack = findViewById(R.id.iv_back);
        mFlBackClickArea.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        divideUserAgreement = findViewById(R.id.divider_user_agreement);
        divideLineNewMsgNotification = findViewById(R.id.divider_new_msg_notification);
        divideLineSwitchOrganization = findViewById(R.id.divider_switch_organization);
        // The debug entry is shown and wired only under the debug flag, so its switch case is
        // reachable only then.
        if (ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED) {
            mLlDebugX5WebView = findViewById(R.id.ll_debug_x5_web_view);
            mLlDebugX5WebView.setVisibility(View.VISIBLE);
            mLlDebugX5WebView.setOnClickListener(this);
        }
        
        // The user-agreement row and its divider always start hidden, even though the row has a
        // click listener.
        mLlUserAgreement.setVisibility(View.GONE);
        divideUserAgreement.setVisibility(View.GONE);

        // The flag is read here rather than in the constructor so it is set before
        // changeUIForExternalUser runs; with no arguments it stays false.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.isOuterUser = arguments.getBoolean(BUNDLE_KEY_SHOW_BACK_BUTTON_ON_TOP_BAR, false);
        }
        if (this.isOuterUser) {
            changeUIForExternalUser();
        }
    }

    @Override
    protected void initData() {
        // Nothing is updated when no token payload is cached, so the views keep whatever they last
        // showed.
        TokenPayload tempTokenPayload = this.mErpUserInfoTemp.getTokenPayload();
        if (tempTokenPayload != null) {
            // Both texts are cleared first so a refresh whose payload lacks sub or name does not
            // leave the previous user's text behind.
            mTvUserName.setText("");
            mTvPosition.setText("");
            String sub = tempTokenPayload.getSub();
            if (!TextUtils.isEmpty(sub)) {
                mTvUserName.setText(sub);
            }
            String name = tempTokenPayload.getName();
            if (!TextUtils.isEmpty(name)) {
                mTvPosition.setText(name);
            }
            // Gender "0" selects the woman avatar, "1" the man avatar, and any other value, such
            // as "2" or an empty string, keeps the default.
            int imgResource = R.drawable.head_portrait_default;
            String user_Gender = tempTokenPayload.getUser_Gender();
            if (!TextUtils.isEmpty(user_Gender)) {
                if ("0".equals(user_Gender)) {
                    imgResource = R.drawable.head_portrait_woman;
                }
                if ("1".equals(user_Gender)) {
                    imgResource = R.drawable.head_portrait_man;
                }
            }
            mAvator.setImageResource(imgResource);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    protected void onNonFastDoubleClick(View v, int id) {
        switch (id) {
            case R.id.ll_change_pwd:
                this.startActivity(new Intent(activity, ChangePasswordActivity.class));
                break;
            case R.id.ll_clear_cache:
                this.getCacheSize();
                break;
            case R.id.ll_about_us: {
                getMainActivity().showAboutUsFragment();
                break;
            }
            case R.id.iv_back:
            case R.id.fl_back_click_area: {
                this.onBackPressed();
                break;
            }
            case R.id.ll_debug_x5_web_view: {
                getMainActivity().showDebugX5WebViewFragment();
                break;
            }
            case R.id.ll_msg_settings:
                this.goToMsgSettingsPage();
                break;
            case R.id.ll_switch_organization:
                this.switchOrganization();
                break;
            case R.id.ll_logout: {
                // Logout goes through a confirm dialog; only the right button calls onLogout, and
                // the left button only closes the dialog.
                new ErpCommonDialog.Builder(activity)
                        .setRightBtnText("确定")
                        .setMessage("确定要退出登录吗？")
                        .setRightBtnClickListener(dialog -> {
                            this.onLogout();
                        })
                        .setLeftBtnText("取消")
                        .create().show();
                break;
            }
        }
    }

    private void goToMsgSettingsPage() {
        this.startActivity(new Intent(activity, MsgSettingsActivity.class));
    }

    /**
     * Uses the host activity's startActivityForResult, so the result is delivered to the
     * activity's onActivityResult rather than to this fragment.
     */
    private void switchOrganization() {
        Intent intent = new Intent(activity, SwitchOrganizationActivity.class);
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Clears the stored user info, both ERP tokens and the IM user token, then opens the login
     * screen and finishes every tracked activity except LoginPwdActivity, so the user cannot go
     * back into the logged-in pages.
     */
    private void onLogout() {
        this.mSPUtils.put("sp_key_erp_user_info_temp","");
        this.mErpUserInfoTemp.setAccessToken("");
        this.mErpUserInfoTemp.setRefreshToken("");
        Preferences.saveUserToken("");
        LoginPwdActivity.actionStart(activity);
        ActivityStackUtil.getInstance().finishAllActivitiesExceptByClass(LoginPwdActivity.class);
    }

    /**
     * Despite the name, this returns nothing: it measures the cache in a callback and then either
     * offers a clear-cache dialog or shows the "already clean" toast.
     */
    private void getCacheSize() {
        List<DirCacheFileType> cacheTypes = new ArrayList<>();
        cacheTypes.add(DirCacheFileType.AUDIO);
        cacheTypes.add(DirCacheFileType.THUMB);
        cacheTypes.add(DirCacheFileType.IMAGE);
        cacheTypes.add(DirCacheFileType.VIDEO);
        cacheTypes.add(DirCacheFileType.OTHER);
        // 获取缓存大小，start和end表示一个时间段，格式是十分钟为单位的时间戳，表示只取这个时间段内的文件的真实占用磁盘空间总和。这里设置为全部的文件大小，因此直接填0。
        NIMClient.getService(MiscService.class).getSizeOfDirCache(cacheTypes, 0, 0).setCallback(new RequestCallbackWrapper<Long>() {
            @Override
            public void onResult(int code, Long result, Throwable exception) {
                /**
                 * result:    文件的真实占用磁盘空间总和
                 * exception: 如果查询错误，则返回具体的exception
                 * code:      ResponseCode.RES_SUCCESS         成功
                 *            ResponseCode.RES_ETIMEOUT        超时
                 *            ResponseCode.RES_EINVALIDPARAM   参数错误
                 *            ResponseCode.RES_EFORBIDDEN      没有权限
                 *            ResponseCode.RES_EEXCEPTION      未知错误
                 */
                long glideDiskCache = 0;
                // The Glide photo cache folder is measured separately because the IM SDK query
                // covers only its own directory cache.
                File externalCacheDir = Glide.getPhotoCacheDir(activity,"ZLErpImgCacheDir");
                if(externalCacheDir != null && externalCacheDir.exists()) {
                    try {
                        // A failure while summing the folder is logged and the Glide share counts
                        // as 0, so the dialog still reflects the IM cache.
                        glideDiskCache = ( GlideCacheUtil.getInstance().getFolderSize(externalCacheDir) );
                    } catch (Exception e) {
                        LogUtil.e(TAG,"onResult: ",e);
                    }
                }
                LogUtil.i(TAG, "onResult: glideDiskCache--> " + glideDiskCache);

                // The callback runs whatever the code is; a failed or timed-out query gives a null
                // result, counted as 0. The total is the IM SDK dir-cache size plus the Glide photo
                // folder size, in bytes.
                long totalCaCheInLong = (result == null ? 0 : result) + glideDiskCache;
                LogUtil.i(TAG, "onResult: totalCaCheInLong--> " + totalCaCheInLong);

                // The long total is compared against a fractional byte count, so 10486 bytes or
                // more opens the dialog, while for example 5000 bytes gives the toast.
                if (totalCaCheInLong >= 10485.76) {
                    // Converts bytes to megabytes with two decimals, e.g. 3,145,728 bytes becomes
                    // "3.00 M".
                    String caCheFormat = String.format("%.2f M", (float) totalCaCheInLong / (1024 * 1024));
                    new ErpCommonDialog.Builder(MyFragment.this.getActivity())
                            .setMessage("(" + caCheFormat + ")确认清除吗?")
                            .setLeftBtnText("取消")
                            .setRightBtnText("确认")
                            .setRightBtnClickListener(dialog -> {
                                MyFragment.this.clearCache();
                            })
                            .create()
                            .show();
                } else {
                    MyFragment.this.showShortToast("很干净无需清理(*^▽^*)");
                }
            }
        });
    }

    /**
     * Clears the same five IM cache types that getCacheSize measured.
     */
    private void clearCache() {
        List<DirCacheFileType> cacheTypes = new ArrayList<>();
        cacheTypes.add(DirCacheFileType.AUDIO);
        cacheTypes.add(DirCacheFileType.THUMB);
        cacheTypes.add(DirCacheFileType.IMAGE);
        cacheTypes.add(DirCacheFileType.VIDEO);
        cacheTypes.add(DirCacheFileType.OTHER);
        // 清除缓存，start和end表示一个时间段，格式是十分钟为单位的时间戳，表示只清除这个时间段内的文件。这里设置为全部的文件大小，因此直接填0。
        NIMClient.getService(MiscService.class).clearDirCache(cacheTypes, 0, 0).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // The Glide image cache is cleared whatever the IM clear returned, while the toast
                // reports only the IM result.
                GlideCacheUtil.getInstance().clearImageAllCache(activity);
                // 200 is the IM SDK's success code
                MyFragment.this.showShortToast(code == 200 ? "所有缓存已清除" : "清除缓存失败");
            }
        });

    }

    /**
     * Returns true (handled) only for an external user after removing this fragment; internal
     * users get false, leaving the back key to the host.
     */
    @Override
    public boolean onBackPressed() {
        if (this.isOuterUser) {
            activity.removeFragment(this);
        }
        return this.isOuterUser;
    }

    /**
     * Public hook so the host can re-read the token payload into the header after the user data
     * changes.
     */
    public void refreshData() {
        this.initData();
    }

    /**
     * Shows the back area and organization switcher and hides the message-settings row and its
     * divider, for the external-user layout.
     */
    private void changeUIForExternalUser() {
        this.mFlBackClickArea.setVisibility(View.VISIBLE);
        this.mLlSwitchOrganization.setVisibility(View.VISIBLE);
        mLlMsgSettings.setVisibility(View.GONE);
        this.divideLineNewMsgNotification.setVisibility(View.GONE);
        this.divideLineSwitchOrganization.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the host activity's own external-user state, not this fragment's isOuterUser flag.
     */
    @Override
    public boolean shouldShowBottomTab() {
        //如果主页面的Activity正在显示内部用户相关的数据，应当显示底部导航栏
        return !activity.isOuterUser();
    }
}
