/*
 * Second step of password recovery: it takes the phone number passed to actionStart, collects a
 * six-digit code and checks it with the server. On success it opens FindPwdActivity with the phone
 * and the code, then closes itself. A new code is requested only after a CaptchaDialog reports
 * success, and each successful request restarts the resend countdown. In debug builds the
 * countdown does not start on entry, and a failure of either request is still followed by the
 * success path, so the flow can go on without a real code. Every request's Disposable goes into
 * the inherited mDisposables.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.shape.view.ShapeButton;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.entity.CheckVerifyCodeBean;
import com.cydalio.erp.concretecloud.erp.util.AppConfig;
import com.cydalio.erp.concretecloud.erp.widget.VerificationCodeInputView;
import com.cydalio.erp.concretecloud.erp.widget.dialog.CaptchaDialog;
import com.cydalio.erp.concretecloud.erp.widget.view.CountdownView;

import io.reactivex.disposables.Disposable;

/**
 * @des: 忘记密码-验证码页面
 */
public class ForgetPwdVerifyActivity extends BaseActivity {

    /**
     * Extra key written by actionStart and read back in initData; both sides must use the same
     * constant.
     */
    private static final String FORGET_PHONE = "forget_phone";

    private AppCompatImageView viewBack;
    private AppCompatTextView tvForgetPwdPhone;
    private VerificationCodeInputView vcivVcView;
    private ShapeButton btnVcLoginCommit;
    private CountdownView tvForgetPwdResend;

    private String phone;

    /**
     * @param context 上下文对象
     * @param phone   手机号
     */
    public static void actionStart(Context context, String phone) {
        Intent intent = new Intent(context, ForgetPwdVerifyActivity.class);
        intent.putExtra(FORGET_PHONE, phone);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.forget_pwd_verify_activity;
    }

    @Override
    protected void initView() {
        viewBack = findViewById(R.id.view_back);
        tvForgetPwdPhone = findViewById(R.id.tv_forget_pwd_phone);
        vcivVcView = findViewById(R.id.vciv_vc_view);
        btnVcLoginCommit = findViewById(R.id.btn_vc_login_commit);

        tvForgetPwdResend = findViewById(R.id.tv_forget_pwd_resend);
        tvForgetPwdResend.setCustomText(true);

        setOnClickListener(viewBack, btnVcLoginCommit, tvForgetPwdResend);
    }

    @Override
    protected void initData() {
        // phone is null if the activity is started without actionStart, and it is passed unchecked
        // to both requests.
        phone = getIntent().getStringExtra(FORGET_PHONE);

        // Outside debug builds the countdown starts as soon as the page opens, because a code was
        // just sent by the previous step; later restarts come from getVerifyCode.
        if (!AppConfig.isDebug()) {
            tvForgetPwdResend.start();
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_back:
                onBackPressed();
                break;
            case R.id.tv_forget_pwd_resend:
                // Status 0 waits 1500 ms before it dismisses the dialog and requests a code;
                // status 2 closes the dialog and the whole page; any other status does nothing
                // here.
                new CaptchaDialog.Builder(getContext()).setListener((baseDialog, status) -> {
                    if (status == 0) {
                        new Handler().postDelayed(() -> {
                            // The delayed runnable can fire after the page or dialog is gone, so
                            // it returns without requesting a code in that case.
                            if ((getContext() == null) || (baseDialog == null))
                                return;
                            baseDialog.dismiss();
                            getVerifyCode(phone);
                        }, 1500);

                    } else if (status == 2) {
                        baseDialog.dismiss();
                        showLongToast("超过验证次数，请重新操作");
                        finish();
                    }
                }).show();
                break;
            case R.id.btn_vc_login_commit:
                String code = vcivVcView.getCode();
                // Only a code of exactly six characters goes to the server; a shorter or longer
                // one plays the shake animation and sends nothing.
                if (code.length() == 6) {
                    checkVerifyCode(code);
                } else {
                    vcivVcView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                }
                break;
        }
    }

    /**
     * 验证验证码是否正确
     *
     * @param verifyCode 验证码
     */
    private void checkVerifyCode(String verifyCode) {
        // The same "2" literal is sent as in getVerifyCode, so the check matches the kind of code
        // that was requested.
        CheckVerifyCodeBean bean = new CheckVerifyCodeBean(phone, verifyCode, "2");
        Disposable disposable = mNetWorkRequestManager.getJsonRequest().checkVerifyCode(
                mNetWorkRequestManager.getJsonRequestBody(bean))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(o -> {
                    FindPwdActivity.actionStart(getContext(), phone, verifyCode);
                    finish();
                }, new HttpHelper.HttpErrorConsumer(errorMessage -> {
                    showLongToast(errorMessage);
                    // In debug builds a rejected code still moves on to FindPwdActivity after the
                    // error toast.
                    if (AppConfig.isDebug()) {
                        FindPwdActivity.actionStart(getContext(), phone, verifyCode);
                        finish();
                    }
                }));
        mDisposables.add(disposable);
    }

    /**
     * 忘记密码 获取登录验证码
     *
     * @param phone 手机号
     */
    private void getVerifyCode(String phone) {
        Disposable disposable = mNetWorkRequestManager.getJsonRequest().getVerifyCode(phone, "2")
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(s -> {
                    // The countdown restarts only after the server accepts the request (or after a
                    // failure in debug builds), so a failed send leaves resend available.
                    tvForgetPwdResend.start();
                    showLongToast(getString(R.string.common_code_send_hint));
                }, new HttpHelper.HttpErrorConsumer(errorMessage -> {
                    showLongToast(errorMessage);
                    if (AppConfig.isDebug()) {
                        tvForgetPwdResend.start();
                    }
                }));
        mDisposables.add(disposable);
    }
}
