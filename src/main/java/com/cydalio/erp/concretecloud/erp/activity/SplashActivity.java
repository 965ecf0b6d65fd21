/*
 * Entry screen that asks for privacy consent once, then sends the user to login or to the main
 * screen. While the stored agreement flag is unset, it fetches the privacy note from the server
 * and shows it in a dialog with two tappable agreement links. Agreeing stores the flag and calls
 * gotoMain; declining closes the screen. gotoMain first enables the Baidu location SDK, then sets
 * up the map and IM SDKs. It then either opens the password login page or waits on the view
 * model's login data, which on success installs auth headers and opens the main screen. Every exit
 * goes through the overridden finish, which drops the closing animation.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import com.baidu.location.LocationClient;
import com.hjq.http.EasyConfig;
import com.hyphenate.util.EMLog;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.constants.ErpConstants;
import com.cydalio.erp.concretecloud.erp.easeim.interfaceOrImplement.OnResourceParseCallback;
import com.cydalio.erp.concretecloud.erp.easeim.section.login.viewmodels.SplashViewModel;
import com.cydalio.erp.concretecloud.erp.util.LoginUtil;
import com.cydalio.erp.concretecloud.erp.util.bdmap.BNInitHelper;
import com.cydalio.erp.concretecloud.erp.widget.dialog.BaseDialog;
import com.cydalio.erp.concretecloud.im.CUCCApplication;

import io.reactivex.disposables.Disposable;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";

    private SplashViewModel model;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        // Created in initView so that gotoMain can observe its login data later.
        model = new ViewModelProvider(this).get(SplashViewModel.class);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData() {

        // Consent is asked only while the stored flag is unset. Once putPrivacyNote has run, later
        // launches go straight to gotoMain.
        if (!LoginUtil.getInstance().getPrivacyNote()) {

            Disposable disposable = mNetWorkRequestManager.getJsonRequest()
                    .getPrivacyNote()
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(privacynote -> {
                        // A null note skips the dialog and continues without storing consent, so
                        // the note is fetched again on the next launch.
                        if (privacynote == null) {
                            gotoMain();
                            return;
                        }
                        Spanned privacyNote;
                        // FROM_HTML_MODE_LEGACY exists only from API 24 (N); older devices use the
                        // one-argument fromHtml.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            privacyNote = Html.fromHtml(privacynote, Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            privacyNote = Html.fromHtml(privacynote);
                        }

                        String privacy_note_hint = getString(R.string.privacynote_hint);
                        String private_agreement = getString(R.string.private_agreement);
                        String user_agreement = getString(R.string.user_agreement);
                        SpannableString spannableString = new SpannableString(privacy_note_hint);
                        PrivateAgreementClickableSpan privateAgreementClickableSpan = new PrivateAgreementClickableSpan();
                        UserAgreementClickableSpan userAgreementClickableSpan = new UserAgreementClickableSpan();

                        // Each span runs from the first occurrence of its link text to that index
                        // plus its length, end exclusive. If a link text starts at index 10 and
                        // has 6 characters, the span covers indices 10 to 15. The hint must
                        // contain both link texts, because indexOf returns -1 otherwise.
                        spannableString.setSpan(privateAgreementClickableSpan, privacy_note_hint.indexOf(private_agreement), privacy_note_hint.indexOf(private_agreement) + private_agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(userAgreementClickableSpan, privacy_note_hint.indexOf(user_agreement), privacy_note_hint.indexOf(user_agreement) + user_agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // The hint TextView gets a movement method so its clickable spans receive
                        // taps, while the full note goes into the content view.
                        new BaseDialog.Builder<>(this)
                                // 设置 dialog 布局
                                .setContentView(R.layout.privacy_note_dialog)
                                // 设置 dialog 动画
                                .setAnimStyle(R.style.IOSAnimStyle)
                                // 设置 dialog 重力
                                .setGravity(Gravity.CENTER)
                                // 点击空白是否能够取消
                                .setCanceledOnTouchOutside(false)
                                // 设置 dialog - text movement method
                                .setMovementMethod(R.id.tv_privacynote_hint)
                                // 设置 dialog - text 隐私政策
                                .setText(R.id.tv_privacy_note_content, privacyNote)
                                // 设置 dialog - text 隐私政策 点击事件
                                .setText(R.id.tv_privacynote_hint, spannableString)
                                // 设置 dialog - OnClickListener 确定
                                .setOnClickListener(R.id.tv_ui_confirm, (BaseDialog.OnClickListener<AppCompatTextView>) (dialog, view) -> {
                                    dialog.dismiss();
                                    // Consent is stored only on confirm, before gotoMain starts
                                    // the SDKs.
                                    LoginUtil.getInstance().putPrivacyNote();
                                    gotoMain();
                                }).setOnClickListener(R.id.tv_ui_cancel, (BaseDialog.OnClickListener<AppCompatTextView>) (dialog, view) -> {
                            dialog.dismiss();
                            // Declining closes the splash without setting up any SDK or storing
                            // consent.
                            finish();
                        }).show();

                    }, new HttpHelper.HttpErrorConsumer(s -> {
                        // A failed fetch shows the error and closes the app entry, as declining
                        // does: the note was not seen, so no SDK is set up and agreement is not
                        // stored.
                        showLongToast(s);
                        finish();
                        Log.i("TAG", s);
                    }));
            // Added to mDisposables instead of being dropped, so the request is tracked with the
            // activity's other subscriptions.
            mDisposables.add(disposable);
        } else {
            gotoMain();
        }

    }

    private void gotoMain() {
        // Runs before BNInitHelper, so the location SDK has the consent before it is used.
        LocationClient.setAgreePrivacy(true);
        // 百度地图SDK
        new BNInitHelper(SplashActivity.this).init();
        // IM
        CUCCApplication.getInstance().initSDK();
        // When no fresh login is needed, the stored session is checked through the view model, and
        // its result alone chooses between the main and login pages.
        if (LoginUtil.getInstance().needUserLogin()) {
            // 打开登录页面
            LoginPwdActivity.actionStart(getActivity());
            finish();
        } else {
            model.getLoginData().observe(SplashActivity.this, response -> parseResource(response, new OnResourceParseCallback<Boolean>(true) {
                @Override
                public void onSuccess(Boolean result) {
                    // Both tokens are copied into the shared EasyHttp headers before MainActivity
                    // starts, so requests made there carry them.
                    String authorization = ErpUserInfoTemp.getInstance().getAccessToken();
                    String token = ErpUserInfoTemp.getInstance().getToken();
                    EasyConfig.getInstance().addHeader("Authorization", authorization);
                    EasyConfig.getInstance().addHeader("token", token);
                    MainActivity.start(SplashActivity.this.getContext());
                    SplashActivity.this.finish();
                }

                @Override
                public void onError(int code, String message) {
                    // Any failure to restore the login falls back to the password login page.
                    super.onError(code, message);
                    EMLog.i("TAG", "error message = " + response.getMessage());
                    LoginPwdActivity.actionStart(SplashActivity.this.getActivity());
                    SplashActivity.this.finish();
                }
            }));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the exit transition for every finish here, including the error
        // and cancel paths.
        overridePendingTransition(0, 0);
    }

    /**
     * Opens the privacy policy web page when its part of the hint is tapped; the span is placed in
     * initData.
     */
    public class PrivateAgreementClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);//去除超链接的下划线
        }

        @Override
        public void onClick(@NonNull View widget) {
            WebDetailActivity.actionStart(SplashActivity.this, ErpConstants.H5_URL_PRIVACY, getString(R.string.privacy));
        }
    }

    /**
     * Opens the user agreement web page when its part of the hint is tapped. It keeps the default
     * link colour from super and drops only the underline.
     */
    public class UserAgreementClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);//去除超链接的下划线
        }

        @Override
        public void onClick(@NonNull View widget) {
            WebDetailActivity.actionStart(SplashActivity.this, ErpConstants.H5_URL_AGGREEMENT, getString(R.string.aggrement));
        }
    }

}
