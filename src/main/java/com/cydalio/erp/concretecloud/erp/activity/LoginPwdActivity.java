/*
 * Runs password sign-in: the phone and password fields feed login(), which posts them with
 * LoginApi and, on a GO_2001, GO_2002 or GO_2003 reply, opens an image-code dialog whose answer
 * reruns login() with the same credentials. A reply with an access token installs auth headers on
 * the shared EasyConfig, fetches the profile with UserInfoApi, optionally logs into Hyphenate IM,
 * then stores the profile through LoginUtil and calls requestNeteaseAccountInfo. The phone and
 * password kept in mSpUtils are written only after a token arrives with the save box ticked, and
 * initView reads them back to prefill the form. When AppConfig.isDebug() is true, fixed values are
 * prefilled, the 11-character phone check is skipped and the IM step is forced on.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.shape.view.ShapeButton;
import com.hjq.shape.view.ShapeTextView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.constants.ErpConstants;
import com.cydalio.erp.concretecloud.erp.entity.LoginApi;
import com.cydalio.erp.concretecloud.erp.entity.UserInfoApi;
import com.cydalio.erp.concretecloud.erp.util.AppConfig;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.util.InputTextManager;
import com.cydalio.erp.concretecloud.erp.util.LoginUtil;
import com.cydalio.erp.concretecloud.erp.widget.dialog.VerificationCodeDialog;
import com.cydalio.erp.concretecloud.erp.widget.view.ClearEditText;
import com.cydalio.erp.concretecloud.erp.widget.view.PasswordEditText;

import java.util.UUID;

/**
 *    desc   : 密码登录
 */
public class LoginPwdActivity extends BaseLoginActivity {

    /**
     * Starts this screen with a plain explicit intent that carries no extras.
     */
    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, LoginPwdActivity.class));
    }

    private ClearEditText etLoginPhone;
    private PasswordEditText etLoginPassword;
    private AppCompatTextView tvLoginForget;
    private ShapeButton btnLoginCommit;
    private AppCompatTextView tvLoginAgreement;
    private AppCompatTextView tvLoginTos;
    private ShapeTextView btnLoginMethodSwitch;

    /**
     * When ticked at the moment a token arrives, the phone and password are written to mSpUtils
     * under "loginPhone" and "loginPwd".
     */
    private AppCompatCheckBox ckLoginPwdSave;
    /**
     * Must be ticked before commit sends any request.
     */
    private AppCompatCheckBox ckLoginAgreementSave;

    @Override
    protected int getContentLayout() {
        return R.layout.login_pwd_activity;
    }

    @Override
    protected void initView() {
        etLoginPhone = findViewById(R.id.et_login_phone);
        etLoginPassword = findViewById(R.id.et_login_password);
        tvLoginForget = findViewById(R.id.tv_login_forget);
        btnLoginCommit = findViewById(R.id.btn_login_commit);
        tvLoginAgreement = findViewById(R.id.tv_login_agreement);
        tvLoginTos = findViewById(R.id.tv_login_tos);
        btnLoginMethodSwitch = findViewById(R.id.btn_login_method_switch);

        ckLoginPwdSave = findViewById(R.id.ck_login_pwd_save);
        ckLoginAgreementSave = findViewById(R.id.ck_login_agreement_save);

        // Clicks on these five views reach onNonFastDoubleClick through the base class listener.
        setOnClickListener(tvLoginForget, btnLoginCommit, tvLoginAgreement, tvLoginTos, btnLoginMethodSwitch);
        InputTextManager.with(this).addView(etLoginPhone).addView(etLoginPassword).setMain(btnLoginCommit).build();


        // Runs before the saved-credentials block below, so any stored phone and password
        // overwrite these values.
        if (AppConfig.isDebug()) {
            etLoginPhone.setText("13000000000");
            etLoginPassword.setText("PASSWORD_PLACEHOLDER");

        }

        // A saved password is restored only when a saved phone exists as well.
        if (!TextUtils.isEmpty(mSpUtils.getString("loginPhone"))) {
            etLoginPhone.setText(mSpUtils.getString("loginPhone"));
            if (!TextUtils.isEmpty(mSpUtils.getString("loginPwd")))
                etLoginPassword.setText(mSpUtils.getString("loginPwd"));
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void onNonFastDoubleClick(View view, int viewId) {
        switch (viewId) {
            case R.id.tv_login_forget:
                ForgetPasswordActivity.actionStart(getContext());
                break;
            case R.id.btn_login_commit:
                // The phone must be exactly 11 characters unless in debug; for example, a
                // 10-character entry shakes the field, shows the error toast and sends nothing.
                if (!AppConfig.isDebug() && etLoginPhone.getText().toString().length() != 11) {
                    etLoginPhone.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                    showLongToast(getString(R.string.common_phone_input_error));
                    return;
                }

                // Checked after the phone, so a bad phone is reported first even when the box is
                // unticked.
                if (!ckLoginAgreementSave.isChecked()) {
                    showLongToast("请阅读并勾选用户协议及隐私政策");
                    return;
                }

                // The first attempt sends null image guid and code; only the dialog retry fills
                // them in.
                login(null, null, etLoginPhone.getText().toString(), etLoginPassword.getText().toString());
                break;
            case R.id.tv_login_agreement:
                WebDetailActivity.actionStart(getContext(), ErpConstants.H5_URL_PRIVACY, getString(R.string.privacy));
                break;
            case R.id.tv_login_tos:
                WebDetailActivity.actionStart(getContext(), ErpConstants.H5_URL_AGGREEMENT, getString(R.string.aggrement));
                break;
            case R.id.btn_login_method_switch:
                LoginVerificationActivity.actionStart(getContext());
                break;
            default:
        }
    }

    /**
     * Posts the credentials and chains the rest of sign-in inside the callbacks, so every later
     * step runs only after the step before it succeeds.
     */
    private void login(String guid, String imgCode, String phone, String pwd) {
        EasyHttp.post(this)
                .api(new LoginApi()
                        .setUserName(phone)
                        .setPassword(pwd)
                        .setImgCode(imgCode)
                        .setImgGuid(guid))
                .request(new OnHttpListener<LoginApi.Bean>() {
                    @Override
                    public void onHttpSuccess(LoginApi.Bean data) {
                        // Any of these three error codes diverts to the image-code dialog instead
                        // of token handling.
                        if ("GO_2001".equals(data.getError())
                                || "GO_2002".equals(data.getError())
                                || "GO_2003".equals(data.getError())) {
                            // GO_2001 opens the dialog silently; GO_2002 and GO_2003 first toast
                            // the server message.
                            if (!"GO_2001".equals(data.getError()))
                            showLongToast(data.getErrorMessage());
                            // 展示验证码
                            String verifyGuid = UUID.randomUUID().toString();
                            // A fresh random UUID is made for each dialog; its listener dismisses
                            // the dialog and calls login() again with the guid and typed code, so
                            // a retry that gets one of these codes again opens a new dialog.
                            new VerificationCodeDialog.Builder(getContext(), verifyGuid).setListener((dialog1, verifyGuid1, verifyCode) -> {
                                dialog1.dismiss();
                                login(verifyGuid1, verifyCode, phone, pwd);
                            }).show();
                            // Returns so the token branch below is not reached for these replies.
                            return;
                        }

                        // A null or empty access token falls to the else branch, which toasts the
                        // server error message.
                        if (!TextUtils.isEmpty(data.getAccess_token())) {
                            // Saving happens before the profile fetch, so the credentials stay
                            // stored even if a later step fails.
                            if (ckLoginPwdSave.isChecked()) {
                                mSpUtils.put("loginPhone", phone);
                                mSpUtils.put("loginPwd", pwd);
                            }
                            // Set on the global EasyConfig, so the UserInfoApi call below and
                            // later requests carry them; a token_type of "Bearer" and token "abc"
                            // give "Bearer abc".
                            EasyConfig.getInstance().addHeader("Authorization", data.getToken_type() + " " + data.getAccess_token());
                            EasyConfig.getInstance().addHeader("token", data.getAccess_token());
                            EasyHttp.get(LoginPwdActivity.this)
                                    .api(new UserInfoApi())
                                    .request(new OnHttpListener<TokenPayload>() {
                                        @Override
                                        public void onHttpSuccess(TokenPayload result) {
                                            // The IM account id from the login reply is copied
                                            // onto the profile before it is stored.
                                            result.setAccId(data.getAccId()); // 环信用户名，不是token
                                            // In debug the push flag on the login reply is forced
                                            // on, so the IM branch is always taken.
                                            if (AppConfig.isDebug()) {
                                                data.setEnablePush(true);
                                            }
                                            // Only with push enabled is the IM SDK initialised and
                                            // logged in; otherwise the same finishing steps run
                                            // right away.
                                            if (data.isEnablePush()) {
                                                // Initialisation comes before EMClient.login, which
                                                // uses the accId and token from the login reply.
                                                DemoHelper.getInstance().initHXSdk(LoginPwdActivity.this); // 环信 IM 初始化
                                                // 环信 IM 登录
                                                EMClient.getInstance().login(data.getAccId(), data.getToken(), new EMCallBack() {
                                                    @Override
                                                    public void onSuccess() {
                                                        // The finishing steps are posted to the UI thread
                                                        // before they touch app state and start the next
                                                        // request.
                                                        runOnUiThread(() -> {
                                                            DemoHelper.getInstance().setAutoLogin(true);

                                                            // Same order as the non-push branch: update the temp
                                                            // user info, store the profile, then call
                                                            // requestNeteaseAccountInfo.
                                                            LoginUtil.getInstance().updateErpUserInfoTemp(data, result);
                                                            // 把用户信息存入本地
                                                            LoginUtil.getInstance().putUserInfo(result);
                                                            requestNeteaseAccountInfo();
                                                        });
                                                    }

                                                    // Code 200 while EMClient already reports this accId
                                                    // as current user counts as success, so the
                                                    // finishing steps still run.
                                                    @Override
                                                    public void onError(int code, String error) {
                                                        // 200: this account is logged in already
                                                        if (code == 200 && TextUtils.equals(data.getAccId(), EMClient.getInstance().getCurrentUser())) {
                                                            onSuccess();
                                                            return;
                                                        }
                                                        // Other IM errors only toast the code and message;
                                                        // the auth headers set earlier stay in place.
                                                        LoginPwdActivity.this.runOnUiThread(() -> showLongToast("环信登录失败：" + code + " " + error));
                                                    }
                                                });
                                            } else {
                                                // Without IM the three finishing steps run directly
                                                // in the profile callback, with no thread hop.
                                                DemoHelper.getInstance().setAutoLogin(true);
                                                LoginUtil.getInstance().updateErpUserInfoTemp(data, result);
                                                // 把用户信息存入本地
                                                LoginUtil.getInstance().putUserInfo(result);
                                                requestNeteaseAccountInfo();
                                            }

                                        }

                                        @Override
                                        public void onHttpFail(Exception e) {
                                            // A failed profile fetch only toasts; the headers
                                            // added above are not removed.
                                            showLongToast(e.getMessage());
                                        }
                                    });
                        } else {
                            // A reply with neither a known error code nor a token ends here.
                            showLongToast(data.getErrorMessage());
                        }
                    }

                    @Override
                    public void onHttpFail(Exception e) {
                        // Network or parse failures of the login request itself only toast the
                        // exception message.
                        showLongToast(e.getMessage());
                    }
                });
    }
}
