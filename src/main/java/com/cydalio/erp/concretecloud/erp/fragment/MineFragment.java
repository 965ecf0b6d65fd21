/*
 * Shows the signed-in user's profile page: name, roles and department, avatar, tenant name, cache
 * size, app version and an edition badge. All of these come from the token payload in
 * initUserInfo, which initData and refreshData run. initView wires the views so that clicks on
 * their ids reach onNonFastDoubleClick, which opens other screens, clears caches or logs out after
 * a confirmation dialog. Logout asks the server first, then signs out of the chat client and goes
 * back to the login screen whether the server call succeeds or fails. A bundle flag marks an outer
 * user, which shows a back button and lets back presses remove this fragment.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.model.EaseEvent;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.ChangePasswordActivity;
import com.cydalio.erp.concretecloud.erp.activity.EmMsgActivity;
import com.cydalio.erp.concretecloud.erp.activity.LoginPwdActivity;
import com.cydalio.erp.concretecloud.erp.activity.SwitchOrganizationActivity;
import com.cydalio.erp.concretecloud.erp.activity.WebDetailActivity;
import com.cydalio.erp.concretecloud.erp.constants.ErpConstants;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.livedatas.LiveDataBus;
import com.cydalio.erp.concretecloud.erp.easeim.utils.PreferenceManager;
import com.cydalio.erp.concretecloud.erp.glide.GlideApp;
import com.cydalio.erp.concretecloud.erp.util.ActivityStackUtil;
import com.cydalio.erp.concretecloud.erp.util.AppConfig;
import com.cydalio.erp.concretecloud.erp.util.CacheDataManager;
import com.cydalio.erp.concretecloud.erp.util.CheckFastDoubleClickUtil;
import com.cydalio.erp.concretecloud.erp.util.LoginUtil;
import com.cydalio.erp.concretecloud.erp.util.ResourceUtils;
import com.cydalio.erp.concretecloud.erp.util.ThreadPoolManager;
import com.cydalio.erp.concretecloud.erp.widget.dialog.ErpCommonDialog;
import com.cydalio.erp.concretecloud.erp.widget.view.SettingBar;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;

import io.reactivex.disposables.Disposable;

public class MineFragment extends BaseFragment {
    private static final String TAG = MineFragment.class.getSimpleName();
    /**
     * Argument key read in initView; when true the back button is shown and the value is kept in
     * isOuterUser.
     */
    public static final String BUNDLE_KEY_SHOW_BACK_BUTTON_ON_TOP_BAR = "SHOW_BACK_KEY_ON_TOP_BAR";
    /**
     * Set only from the arguments bundle, so it stays false when there are no arguments or the key
     * is missing.
     */
    private boolean isOuterUser;

    private AppCompatTextView tvMineName;
    private AppCompatTextView tvMinePosition;
    private AppCompatImageView ivMineAvatar;
    private AppCompatImageView tvMineEdition;
    private SettingBar sbMineSecurityCenter;
    private SettingBar sbMineAgreement;
    private SettingBar sbMineAbout;
    private SettingBar sbMineCache;
    private SettingBar sbMineSwitchOrganization;
    /**
     * Counts qualifying taps on the name; it goes back to 0 on reaching 6, so each further run of
     * six taps opens the debug page again.
     */
    private int clickCount = 0;
    private AppCompatImageView ivBack;

    public MineFragment() {
    }

    /**
     * The arguments are stored here but are read only later, in initView.
     */
    public MineFragment(Bundle arguments) {
        setArguments(arguments);
    }

    @Override
    protected String getFragmentTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void initView() {
        ivMineAvatar = findViewById(R.id.iv_mine_avatar);
        tvMineEdition = findViewById(R.id.tv_mine_edition);
        tvMineName = findViewById(R.id.tv_mine_name);
        tvMinePosition = findViewById(R.id.tv_mine_position);
        ivBack = findViewById(R.id.iv_back);
        sbMineSecurityCenter = findViewById(R.id.sb_mine_security_center);
        sbMineAgreement = findViewById(R.id.sb_mine_agreement);
        sbMineAbout = findViewById(R.id.sb_mine_about);
        sbMineCache = findViewById(R.id.sb_mine_cache);
        sbMineSwitchOrganization = findViewById(R.id.sb_mine_switch_organization);

        sbMineSecurityCenter.setOnClickListener(this);
        sbMineCache.setOnClickListener(this);
        sbMineAbout.setOnClickListener(this);
        sbMineAgreement.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        sbMineSwitchOrganization.setOnClickListener(this);
        // The ids registered in this block are the cases handled in onNonFastDoubleClick.
        findViewById(R.id.btn_mine_exit).setOnClickListener(this);
        findViewById(R.id.sb_mine_setting).setOnClickListener(this);

        // Six quick taps on the name enable X5 web view debugging
        tvMineName.setOnClickListener(view -> {
            // Taps only count when CheckFastDoubleClickUtil reports a quick repeat. Slower taps are
            // ignored but do not reset the count.
            if (!CheckFastDoubleClickUtil.getInstance().isFastDoubleClick("" + view.getId())) {
                return;
            }
            clickCount++;
            // For example, the first tap is not counted unless it is a quick repeat, and the sixth
            // counted tap resets the counter and opens the debug page.
            if (clickCount == 6) {
                clickCount = 0;
                // The flag is a static field, so debugging is switched on only once per process;
                // later runs of six taps just open the debug fragment.
                if (!ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED) {
                    ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED = true;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> WebView.setWebContentsDebuggingEnabled(true));
                    }
                }
                getMainActivity().showDebugX5WebViewFragment();
            }
        });

        Bundle arguments = getArguments();
        if (arguments != null) {
            isOuterUser = arguments.getBoolean(BUNDLE_KEY_SHOW_BACK_BUTTON_ON_TOP_BAR, false);
            if (isOuterUser) {
                ivBack.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getTitleBarContainerId() {
        return 0;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.mine_fragment;
    }

    @Override
    protected void initData() {
        initUserInfo();
        // An "avatar_change" event carries the new avatar source in its message field, and the
        // image is loaded with the same fallback icon and circle crop used by initUserInfo. The
        // observer is tied to this fragment's lifecycle.
        LiveDataBus.get()
                .with("avatar_change", EaseEvent.class)
                .observe(this, event -> {
                    if (event != null) {
                        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
                        GlideApp.with(getMainActivity())
                                .load(event.message)
                                .error(ResourceUtils.getDefaultCenterCropIcon(tokenPayload.getName(), "1".equals(tokenPayload.getUser_Gender()), getMainActivity()))
                                .transform(new MultiTransformation(new CenterCrop(), new CircleCrop()))
                                .into(ivMineAvatar);
                    }
                });
    }

    private void initUserInfo() {
        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        // With no payload, nothing on the page is filled in.
        if (tokenPayload != null) {
            // Both text views are cleared first, so an empty name or role list on a later refresh
            // does not leave earlier text on screen.
            tvMineName.setText("");
            tvMinePosition.setText("");
            String name = tokenPayload.getName();
            if (!TextUtils.isEmpty(name)) {
                tvMineName.setText(name);
            }

            String roleNames = tokenPayload.getRoleNames();
            String deptName = tokenPayload.getDeptName();
            if (!TextUtils.isEmpty(roleNames)) {
                // The department is appended only when roles are present; for example, roles
                // "Manager" and department "Sales" give "Manager Sales".
                tvMinePosition.setText(roleNames + " " + deptName);
            }

            String user_Gender = tokenPayload.getUser_Gender();

            if (!TextUtils.isEmpty(user_Gender)) {
                boolean isMan = "0".equals(user_Gender);
                boolean isWomen = "1".equals(user_Gender);
            }

            String currentUserAvatar = PreferenceManager.getInstance().getCurrentUserAvatar();
            // The avatar saved in preferences is loaded. If it fails, a default icon is built from
            // the name and gender, where gender "1" is passed as true.
            GlideApp.with(getMainActivity())
                    .load(currentUserAvatar)
                    .error(ResourceUtils.getDefaultCenterCropIcon(tokenPayload.getName(), "1".equals(tokenPayload.getUser_Gender()), getMainActivity()))
                    .transform(new MultiTransformation(new CenterCrop(), new CircleCrop()))
                    .into(ivMineAvatar);

            sbMineSwitchOrganization.setRightText(tokenPayload.getTenantName());
            // Recomputed on each refresh, so the label matches the cache left after clearCache.
            sbMineCache.setRightText(CacheDataManager.getTotalCacheSize(getMainActivity()));
            sbMineAbout.setRightText("当前版本V" + AppConfig.getVersionName());
            // Only "2" selects the senior badge; any other value, including null, shows the
            // standard one.
            tvMineEdition.setImageResource("2".equals(tokenPayload.getAuthorizationVersion())
                    ? R.drawable.mine_senior_ic : R.drawable.mine_standard_ic);
        }
    }

    @Override
    protected void onNonFastDoubleClick(View view, int id) {
        switch (id) {
            case R.id.sb_mine_switch_organization:
                Intent intent = new Intent(activity, SwitchOrganizationActivity.class);
                // Started from the host activity with request code 101, so the result goes to that
                // activity and not to this fragment.
                activity.startActivityForResult(intent, 101);
                break;
            case R.id.sb_mine_security_center:
                startActivity(new Intent(activity, ChangePasswordActivity.class));
                break;
            case R.id.sb_mine_cache:
                // The cache is cleared only after the right-hand button confirms.
                new ErpCommonDialog.Builder(getActivity())
                        .setMessage("确认清除缓存?")
                        .setLeftBtnText("取消")
                        .setRightBtnText("确认")
                        .setRightBtnClickListener(dialog -> {
                            clearCache();
                        }).create().show();
                break;
            case R.id.sb_mine_about:
                getMainActivity().showAboutUsFragment();
                break;
            case R.id.sb_mine_agreement:
                WebDetailActivity.actionStart(getContext(), ErpConstants.H5_URL_AGGREEMENT, getString(R.string.aggrement));
                break;
            case R.id.btn_mine_exit:
                // Logout runs only after the user confirms in the dialog.
                new ErpCommonDialog.Builder(activity)
                        .setRightBtnText("确定")
                        .setMessage("确定要退出登录吗？")
                        .setRightBtnClickListener(dialog -> onLogout())
                        .setLeftBtnText("取消").create().show();
                break;
            case R.id.iv_back:
                // The return value is ignored; for a user who is not an outer user, the tap has no
                // effect.
                onBackPressed();
                break;
            case R.id.sb_mine_setting:
                EmMsgActivity.actionStart(activity);
                break;
            default:
                break;
        }
    }

    private void clearCache() {
        // Glide requires clearMemory on the main thread and clearDiskCache off it, so the memory
        // cache is cleared here and the disk work goes to the pool thread.
        GlideApp.get(getMainActivity()).clearMemory();
        ThreadPoolManager.getInstance().execute(() -> {
            CacheDataManager.clearAllCache(getMainActivity());
            GlideApp.get(getMainActivity()).clearDiskCache();
            // The size label is refreshed on the UI thread only after the files have been deleted.
            getMainActivity().runOnUiThread(() -> sbMineCache.setRightText(CacheDataManager.getTotalCacheSize(getMainActivity())));
        });
        // A throwaway X5 WebView is created only to reach clearCache(true), which also removes
        // disk files; it is destroyed right after.
        WebView x5WebView = new WebView(getMainActivity());
        x5WebView.clearCache(true);
        x5WebView.destroy();
        // The sync manager is created before its getInstance calls below. All cookies, including
        // session cookies, are removed and then synced.
        CookieSyncManager.createInstance(activity);
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().startSync();
        // The main activity's data is reloaded once the web and cookie state have been cleared.
        getMainActivity().refreshData();
    }

    private void onLogout() {
        // Both the success path and the error path call toLogout, so local sign-out happens even
        // when the server call fails. The subscription is added to mDisposables.
        Disposable subscribe = mNetWorkRequestManager
                .getJsonRequest()
                .logout(mErpUserInfoTemp.getAccessToken())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> toLogout(), new HttpHelper.HttpErrorConsumer(msg -> toLogout()));
        mDisposables.add(subscribe);
    }

    private void toLogout() {
        // The chat logout callbacks run later, and the steps after this call do not wait for them.
        // On success, the saved phone number and auto-login are reset; on error, the code and
        // message are shown.
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                DemoHelper.getInstance().getModel().setPhoneNumber("");
                DemoHelper.getInstance().setAutoLogin(false);
            }

            @Override
            public void onError(int code, String error) {
                showLongToast(code + " " + error);
            }
        });
        // Stored user info is cleared and the login screen is started, then every other activity
        // is finished so that only the login screen remains.
        LoginUtil.getInstance().clearUserInfo();
        LoginPwdActivity.actionStart(activity);
        ActivityStackUtil.getInstance().finishAllActivitiesExceptByClass(LoginPwdActivity.class);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only for an outer user, after removing this fragment from the host
        // activity.
        if (isOuterUser) {
            activity.removeFragment(this);
        }
        return isOuterUser;
    }

    @Override
    protected void initEvent() {

    }

    public void refreshData() {
        // Runs initData again, which reloads the profile fields and registers the avatar observer.
        initData();
    }

    @Override
    public boolean shouldShowBottomTab() {
        // The host activity decides this, and the bottom tab is hidden for outer users.
        return !activity.isOuterUser();
    }
}
