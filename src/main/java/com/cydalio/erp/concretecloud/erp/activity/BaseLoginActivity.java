/*
 * Base activity for screens that sign the user into NetEase IM. requestNeteaseAccountInfo fetches
 * the IM account and token from the app server and stores them in static NeteaseAccountTemp
 * fields. loginNeteaseIM reads those fields. On success, loginNeteaseIM caches the credentials,
 * applies notification settings and opens MainActivity. Subclasses react to failures through two
 * empty hooks and can add extras through getMainIntent. The pending login future is shared by the
 * progress dialog's cancel listener, the callbacks and onDestroy, so each of them can abort it or
 * clear it.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.cydalio.cucc.httprequestlib.entity.LoginRequestInput;
import com.cydalio.cucc.httprequestlib.entity.LoginResultDataContext;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.NeteaseAccountTemp;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.im.DemoCache;
import com.cydalio.erp.concretecloud.im.config.preference.Preferences;
import com.cydalio.erp.concretecloud.im.config.preference.UserPreferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * [功能] 网易IM账号密码都通过请求接口获取，未登录，在听课/登陆拉取 NeteaseAccountInfo 时，使用此类作为父类
 */
public abstract class BaseLoginActivity extends BaseActivity {
    private static final String TAG = "BaseLoginActivity";

    /**
     * 请求服务器接口，获取网易云通信的账号密码
     */
    protected void requestNeteaseAccountInfo() {
        // Without a stored user name the server lookup cannot be made, so the user is sent back to
        // the password login screen and no request starts.
        if (TextUtils.isEmpty(mErpUserInfoTemp.getUserName())) {
            showShortToast("请重新登录以更新您的信息");
            finish();
            startActivity(new Intent(BaseLoginActivity.this, LoginPwdActivity.class));
            return;
        }
        Disposable disposable = mNetWorkRequestManager.getJsonRequest()
                .getRelInfo(mErpUserInfoTemp.getAccessToken(), mErpUserInfoTemp.getUserName())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(getRelInfoResultDataContext -> {
                    // These static fields must be set before loginNeteaseIM runs, because it
                    // builds LoginInfo from them rather than from parameters.
                    NeteaseAccountTemp.neteaseid = getRelInfoResultDataContext.getNeteaseid();
                    LogUtil.i(TAG, "requestNeteaseAccountInfo: neteaseid--> " + NeteaseAccountTemp.neteaseid);
                    NeteaseAccountTemp.neteasetoken = getRelInfoResultDataContext.getNeteasetoken();
                    LogUtil.i(TAG, "requestNeteaseAccountInfo: neteasetoken received");
                    loginNeteaseIM();
                }, error -> {
                    LogUtil.e(TAG, "requestNeteaseAccountInfo: 获取网易云信账号信息失败");
                    LogUtil.e(TAG, "requestNeteaseAccountInfo: ", error);
                    // Network errors are shown as a long toast first, then the subclass failure
                    // hook runs.
                    HttpHelper.dealNetworkRequestError(error, this::showLongToast);
                    onRequestNeteaseAccountInfoFailed();
                });
        mDisposables.add(disposable);
    }

    /**
     * 登录网易云信IM
     */
    protected void loginNeteaseIM() {
        // If the user cancels the dialog while a login is still pending, the request is aborted
        // and cleared. After onLoginDone has nulled loginRequest, cancelling does nothing more.
        DialogMaker.showProgressDialog(this, null, getString(R.string.logining), false, dialog -> {
            if (loginRequest != null) {
                loginRequest.abort();
                onLoginDone();
            }
        }).setCanceledOnTouchOutside(false);

        // 云信只提供消息通道，并不包含用户资料逻辑。开发者需要在管理后台或通过服务器接口将用户帐号和token同步到云信服务器。
        // 在这里直接使用同步到云信服务器的帐号和token登录。
        LoginInfo loginInfo = new LoginInfo(NeteaseAccountTemp.neteaseid, NeteaseAccountTemp.neteasetoken);
        LogUtil.i(TAG, "loginNeteaseIM: loginInfo--> " + loginInfo.getAccount());
        // The future is kept so that the dialog cancel and onDestroy can abort it.
        loginRequest = NimUIKit.login(loginInfo, new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                LogUtil.i(TAG, "login success");

                // Cleanup runs before navigation so the progress dialog is dismissed before this
                // activity finishes.
                onLoginDone();

                // The account is cached and persisted before notification setup and the move to
                // the main screen.
                DemoCache.setAccount(param.getAccount());
                saveLoginInfo(param.getAccount(), param.getToken());

                // 初始化消息提醒
                initNotificationConfig();

                // 进入主界面
                goToMainActivity();
            }

            @Override
            public void onFailed(int code) {
                LogUtil.e(TAG, "onFailed: code--> " + code);
                onLoginDone();
                // Only codes 302 and 404 are reported as wrong credentials. Any other code is
                // shown raw, for example "登录失败: 415".
                if (code == 302 || code == 404) {
                    ToastHelper.showToast(mContext, "账号或密码错误");
                } else {
                    ToastHelper.showToast(mContext, "登录失败: " + code);
                }
                onLoginNeteaseIMFailed();
            }

            @Override
            public void onException(Throwable exception) {
                // An exception takes the same cleanup and failure hook as onFailed, with a generic
                // message.
                ToastHelper.showToast(mContext, "无效输入");
                onLoginDone();
                onLoginNeteaseIMFailed();
            }
        });
    }

    /**
     * 保存登录信息
     *
     * @param account 账号
     * @param token   token
     */
    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    /**
     * 登录结束后的工作
     */
    private void onLoginDone() {
        loginRequest = null;
        DialogMaker.dismissProgressDialog();
    }

    /**
     * 初始化消息提醒配置
     */
    private void initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        // On the first login no status-bar config is stored yet, so the default from DemoCache is
        // persisted. Later logins then read the saved one.
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = DemoCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }


    /**
     * 进入主界面
     */
    protected void goToMainActivity() {
        // The login screen finishes so that Back from the main screen does not return here.
        MainActivity.start(BaseLoginActivity.this, getMainIntent());
        finish();
    }

    /**
     * 如果子类有需要的内容，请重载本方法
     *
     * @return Intent
     */
    protected Intent getMainIntent() {
        // A null default means MainActivity is started without extra intent data.
        return null;
    }

    /**
     * 登录IM失败时要做的工作，如释放云信相关资源
     */
    protected void onLoginNeteaseIMFailed() {
    }

    /**
     * 告知服务器登录账号失败时要做的工作
     */
    protected void onRequestNeteaseAccountInfoFailed() {
    }

    /**
     * Server errors are shown as a long toast by HttpErrorConsumer. Use the overload below when
     * the caller needs its own error handling.
     */
    protected void doLogin(LoginRequestInput requestInput, Consumer<LoginResultDataContext> consumer) {
        Disposable disposable = mNetWorkRequestManager.getJsonRequest()
                .login(mNetWorkRequestManager.getJsonRequestBody(requestInput))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(consumer, new HttpHelper.HttpErrorConsumer(this::showLongToast));
        mDisposables.add(disposable);
    }

    /**
     * The caller's consumer handles errors entirely, so no default toast is shown.
     */
    protected void doLogin(LoginRequestInput requestInput, Consumer<LoginResultDataContext> consumer, Consumer<Throwable> error) {
        Disposable disposable = mNetWorkRequestManager.getJsonRequest()
                .login(mNetWorkRequestManager.getJsonRequestBody(requestInput))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(consumer, error);
        mDisposables.add(disposable);
    }

    // ===================================================================================================================== 变量

    // 登录操作相关
    private AbortableFuture<LoginInfo> loginRequest;

    @Override
    protected void onDestroy() {
        // An IM login still in flight is aborted so that it is not left running after the activity
        // is gone.
        if (loginRequest != null) {
            loginRequest.abort();
        }
        super.onDestroy();
    }
}
