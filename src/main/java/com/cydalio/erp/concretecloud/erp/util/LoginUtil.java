/*
 * Keeps the login session (tokens, their expiry times and the decoded user payload) in the shared
 * ErpUserInfoTemp object and mirrors it as JSON in shared preferences under one key. At start-up
 * needUserLogin reloads the saved copy and decides whether a new login is needed. If the session
 * is still valid, it schedules a token refresh for the moment the access token expires. Each
 * refresh goes through refreshTokenNow: success stores the new tokens, reschedules the next
 * refresh and updates the default request headers, while an error response logs the user out and
 * opens the password login screen. clearUserInfo cancels any pending refresh and blanks the stored
 * state.
 */
package com.cydalio.erp.concretecloud.erp.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.hjq.http.listener.OnHttpListener;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.cydalio.cucc.httprequestlib.entity.LoginResultDataContext;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.concretecloud.erp.activity.LoginPwdActivity;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.entity.LoginApi;
import com.cydalio.erp.concretecloud.erp.entity.RefreshTokenApi;
import com.cydalio.erp.concretecloud.im.DemoCache;
import com.cydalio.erp.concretecloud.im.config.preference.Preferences;
import com.netease.nim.uikit.common.util.log.LogUtil;

import io.reactivex.disposables.CompositeDisposable;

public class LoginUtil {

    private static final String TAG = "LoginUtil";

    /**
     * Built eagerly when the class loads, so DemoCache must already hold a context at that point;
     * that context is later used for toasts and for starting the login activity.
     */
    private static final LoginUtil INSTANCE = new LoginUtil();

    private int mRefreshTokenFailedCount = 0;

    private ErpUserInfoTemp mErpUserInfoTemp;

    private SPUtils spUtils;

    private Context mContext;

    private NetWorkRequestManager mNetWorkRequestManager;

    /**
     * A no-argument Handler binds to the Looper of the thread that loads this class, and every
     * scheduled refresh runs on that thread.
     */
    private Handler mHandler = new Handler();

    private CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * One shared instance is kept so removeCallbacks can cancel the previous schedule before a new
     * post, leaving at most one refresh pending.
     */
    private RefreshTokenRunnable mRefreshTokenRunnable;

    public static LoginUtil getInstance() {
        return INSTANCE;
    }

    private LoginUtil() {
        mErpUserInfoTemp = ErpUserInfoTemp.getInstance();
        spUtils = SPUtils.getInstance("CydaLioErpSP", Context.MODE_PRIVATE);
        mContext = DemoCache.getContext();
        mNetWorkRequestManager = NetWorkRequestManager.getInstance();
        mRefreshTokenRunnable = new RefreshTokenRunnable();
    }

    public boolean needUserLogin() {
        // An empty default means nothing was ever saved or clearUserInfo blanked it, and both
        // cases require a login.
        String erpUserInfoTempJsonSP = spUtils.getString("sp_key_erp_user_info_temp", "");

        if (TextUtils.isEmpty(erpUserInfoTempJsonSP)) {
            return true;
        } else {

            // A value that fastjson cannot turn into an object comes back as null and is treated
            // as a missing session.
            ErpUserInfoTemp erpUserInfoTempInSP = JSONObject.parseObject(erpUserInfoTempJsonSP, ErpUserInfoTemp.class);

            LogUtil.i(TAG, "needUserLogin: erpUserInfoTempInSP--> " + erpUserInfoTempInSP);
            Log.d("ZG", "needUserLogin erpUserInfoTempInSP:======" + erpUserInfoTempInSP);

            if (erpUserInfoTempInSP == null) {
                return true;
            } else {
                // Expiry values are wall-clock times in milliseconds.
                if (erpUserInfoTempInSP.getAccessExpire() <= System.currentTimeMillis()) {
                    Log.d("ZG", "needUserLogin erpUserInfoTempInSP:======token已过期，需要重新登录" + erpUserInfoTempInSP);
                    return true;
                } else if (erpUserInfoTempInSP.getRefreshExpire() <= System.currentTimeMillis()) {
                    Log.d("ZG", "needUserLogin erpUserInfoTempInSP:======token无法刷新refreshToken，需要重新登录" + erpUserInfoTempInSP);
                    return true;
                } else {
                    // Restores the in-memory session from the saved copy, including its payload,
                    // without decoding the token again.
                    updateNewErpUserInfoTemp(erpUserInfoTempInSP);
                    mHandler.removeCallbacks(mRefreshTokenRunnable);
                    // The delay is the remaining access-token lifetime, for example an expiry
                    // 600000 ms from now posts the refresh 10 minutes ahead.
                    mHandler.postDelayed(mRefreshTokenRunnable, erpUserInfoTempInSP.getAccessExpire() - System.currentTimeMillis());
                    return false;
                }
            }
        }
    }

    /**
     * Serialises the whole object and overwrites the previous JSON, so the stored copy always
     * matches the latest in-memory state.
     */
    private void updateErpUserInfoTempInSP(ErpUserInfoTemp newErpUserInfoTemp) {

        LogUtil.i(TAG, "updateErpUserInfoTempInSP: newErpUserInfoTemp--> " + newErpUserInfoTemp);
        String erpUserInfoTempInSP = JSONObject.toJSONString(newErpUserInfoTemp);
        spUtils.put("sp_key_erp_user_info_temp", erpUserInfoTempInSP);
    }

    /**
     * Either argument may be null, which skips its part; the object is persisted in every case.
     */
    public void updateErpUserInfoTemp(LoginApi.Bean loginApiData, TokenPayload userInfoPayload) {
        if (loginApiData != null) {
            // Stored with the type prefix, for example "Bearer abc", while setToken keeps the bare
            // token.
            mErpUserInfoTemp.setAccessToken(loginApiData.getToken_type() + " " + loginApiData.getAccess_token());
            mErpUserInfoTemp.setToken(loginApiData.getAccess_token());
            mErpUserInfoTemp.setRefreshToken(loginApiData.getToken_type() + " " + loginApiData.getRefresh_token());
            // expires_in is a lifetime in seconds; the expiry times are stored as wall-clock times.
            long expire = System.currentTimeMillis() + loginApiData.getExpires_in() * 1000L;
            mErpUserInfoTemp.setAccessExpire(expire);
            // Both expiries get the same time, so the refresh token is treated as expiring when
            // the access token does.
            mErpUserInfoTemp.setRefreshExpire(expire);
            // Cancels any earlier schedule so only one refresh stays pending after a new login or
            // refresh.
            mHandler.removeCallbacks(mRefreshTokenRunnable);
            // The delay matches the stored expiry, for example expires_in 7200 gives 7200000 ms,
            // so the next refresh is two hours away.
            mHandler.postDelayed(mRefreshTokenRunnable, loginApiData.getExpires_in() * 1000L);
        }
        if (userInfoPayload != null) {
            mErpUserInfoTemp.setTokenPayload(userInfoPayload);
            mErpUserInfoTemp.setUserName(userInfoPayload.getSub());
        }
        updateErpUserInfoTempInSP(mErpUserInfoTemp);
    }

    /**
     * Takes the expiry times as given and reads the payload by decoding the access token. It
     * persists the result but, unlike the LoginApi overload, posts no refresh.
     */
    public void updateErpUserInfoTemp(LoginResultDataContext loginResultDataContext) {

        mErpUserInfoTemp.setAccessToken(loginResultDataContext.getAccessToken());
        mErpUserInfoTemp.setAccessExpire(loginResultDataContext.getAccessExpire());
        mErpUserInfoTemp.setRefreshToken(loginResultDataContext.getRefreshToken());
        mErpUserInfoTemp.setRefreshExpire(loginResultDataContext.getRefreshExpire());
        mErpUserInfoTemp.JWTDecode(loginResultDataContext.getAccessToken());

        updateErpUserInfoTempInSP(mErpUserInfoTemp);
    }

    /**
     * Copies into the shared object without persisting or rescheduling. The argument needs a
     * non-null token payload because its subject becomes the user name.
     */
    public void updateErpUserInfoTemp(ErpUserInfoTemp erpUserInfoTemp) {

        mErpUserInfoTemp.setUserName(erpUserInfoTemp.getTokenPayload().getSub());
        mErpUserInfoTemp.setPwd(erpUserInfoTemp.getPwd());
        mErpUserInfoTemp.setAccessToken(erpUserInfoTemp.getAccessToken());
        mErpUserInfoTemp.setToken(erpUserInfoTemp.getToken());
        mErpUserInfoTemp.setAccessExpire(erpUserInfoTemp.getAccessExpire());
        mErpUserInfoTemp.setRefreshToken(erpUserInfoTemp.getRefreshToken());
        mErpUserInfoTemp.setRefreshExpire(erpUserInfoTemp.getRefreshExpire());
        mErpUserInfoTemp.JWTDecode(erpUserInfoTemp.getAccessToken());
    }

    /**
     * Same copy as the public overload, but it takes the saved payload directly instead of
     * decoding the token.
     */
    private void updateNewErpUserInfoTemp(ErpUserInfoTemp erpUserInfoTemp) {

        mErpUserInfoTemp.setUserName(erpUserInfoTemp.getTokenPayload().getSub());
        mErpUserInfoTemp.setPwd(erpUserInfoTemp.getPwd());
        mErpUserInfoTemp.setAccessToken(erpUserInfoTemp.getAccessToken());
        mErpUserInfoTemp.setToken(erpUserInfoTemp.getToken());
        mErpUserInfoTemp.setAccessExpire(erpUserInfoTemp.getAccessExpire());
        mErpUserInfoTemp.setRefreshToken(erpUserInfoTemp.getRefreshToken());
        mErpUserInfoTemp.setRefreshExpire(erpUserInfoTemp.getRefreshExpire());
        mErpUserInfoTemp.setTokenPayload(erpUserInfoTemp.getTokenPayload());
    }

    /**
     * Posted on mHandler at each access-token expiry; running it starts one refresh request.
     */
    protected class RefreshTokenRunnable implements Runnable {

        @Override
        public void run() {
            refreshTokenNow();
        }
    }

    /**
     * Sends the stored refresh token, which includes its type prefix, and handles the reply
     * asynchronously.
     */
    public void refreshTokenNow() {
        EasyHttp.post(ApplicationLifecycle.getInstance())
                .api(new RefreshTokenApi()
                        .setRefresh_token(mErpUserInfoTemp.getRefreshToken()))
                .request(new OnHttpListener<LoginApi.Bean>() {

                    @Override
                    public void onHttpSuccess(LoginApi.Bean loginApiData) {

                        // A non-empty error field means the server rejected the refresh, so the
                        // session is ended.
                        if (!TextUtils.isEmpty(loginApiData.getError())) {
                            showLongToast("请重新登录以更新您的信息");
                            // Chat logout is asynchronous; the ERP logout and the jump to the
                            // login screen below run without waiting for it.
                            EMClient.getInstance().logout(true,
                                    new EMCallBack() {

                                        @Override
                                        public void onSuccess() {
                                            // 更新自动登录状态
                                            DemoHelper.getInstance().setAutoLogin(false);
                                        }

                                        @Override
                                        public void onError(int code, String error) {
                                            showLongToast(code + " " + error);
                                        }
                                    });
                            ErpLogoutHelper.logout();
                            // NEW_TASK is needed because mContext is not an Activity context.
                            Intent intent = new Intent(mContext, LoginPwdActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);

                            Log.d("ZG", "=============finishAllActivitiesExceptByClass=");
                            // Closes every other screen so the back button cannot return to
                            // screens of the ended session.
                            ActivityStackUtil.getInstance().finishAllActivitiesExceptByClass(LoginPwdActivity.class);
                        } else {
                            // Passing a null payload keeps the current user name and payload while
                            // storing the new tokens and scheduling the next refresh.
                            updateErpUserInfoTemp(loginApiData, null);
                            // Sets default headers for later EasyHttp requests: one with the token
                            // type prefix and one with the bare token.
                            EasyConfig.getInstance().addHeader("Authorization", loginApiData.getToken_type() + " " + loginApiData.getAccess_token());
                            EasyConfig.getInstance().addHeader("token", loginApiData.getAccess_token());
                        }


                    }

                    // A failed request changes nothing: the tokens stay as they were and no
                    // further refresh is posted.
                    @Override
                    public void onHttpFail(Exception e) {

                    }
                });
    }

    //记录隐私弹窗已显示
    public void putPrivacyNote() {
        spUtils.put("privacy_note", true);
    }

    //获取弹窗记录
    public boolean getPrivacyNote() {
        return spUtils.getBoolean("privacy_note", false);
    }

    //记录登录用户信息
    public void putUserInfo(TokenPayload userInfo) {
        Gson gson = new Gson();
        spUtils.put("user_info", gson.toJson(userInfo));
    }

    //获取登录用户信息
    public String getUserInfoStr() {
        return spUtils.getString("user_info");
    }

    //清除登录用户信息
    public void clearUserInfo() {
        // Cancels first so a pending refresh cannot write tokens back after logout.
        mHandler.removeCallbacks(mRefreshTokenRunnable);
        spUtils.put("user_info", "");
        // Blanking this key makes the next needUserLogin call return true.
        spUtils.put("sp_key_erp_user_info_temp", "");
        // Only the token strings are blanked in memory; expiry times, user name and payload keep
        // their values.
        mErpUserInfoTemp.setAccessToken("");
        mErpUserInfoTemp.setToken("");
        mErpUserInfoTemp.setRefreshToken("");
        Preferences.saveUserToken("");

    }

    private void showLongToast(String toastMsg) {
        Toast.makeText(mContext, toastMsg, Toast.LENGTH_LONG).show();
    }

    private void showShortToast(String toastMsg) {
        Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Disposes only when something was added; after dispose, the container disposes anything added
     * later straight away.
     */
    public void onDestroy() {
        if (mDisposables != null && mDisposables.size() > 0) {
            if (!mDisposables.isDisposed()) {
                mDisposables.dispose();
            }
        }
    }
}
