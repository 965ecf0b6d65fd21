/*
 * First step of password recovery. It takes an 11-character phone number and requests a
 * verification code for it through getVerifyCode. On success it opens ForgetPwdVerifyActivity with
 * the phone and closes itself. On failure it shows the error message, and in debug builds it moves
 * on to the verify screen anyway.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.hjq.shape.view.ShapeButton;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.util.AppConfig;
import com.cydalio.erp.concretecloud.erp.util.InputTextManager;
import com.cydalio.erp.concretecloud.erp.widget.view.ClearEditText;

import io.reactivex.disposables.Disposable;

public class ForgetPasswordActivity extends BaseActivity {
    private ClearEditText phoneView;
    private AppCompatImageView viewBack;
    private ShapeButton nextView;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initView() {
        viewBack = findViewById(R.id.view_back);
        phoneView = findViewById(R.id.et_forget_pwd_phone);
        nextView = findViewById(R.id.btn_forget_pwd_next);
        setOnClickListener(viewBack, nextView);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        InputTextManager.with(this)
                .addView(phoneView)
                .setMain(nextView)
                .build();
        // Debug builds prefill an 11-character number, so the length check passes.
        if (AppConfig.isDebug()) phoneView.setText("13800000000");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_back:
                onBackPressed();
                break;
            case R.id.btn_forget_pwd_next:
                // Only the length is checked here. For example, "1380000000" (10 characters) is
                // rejected with a shake and a toast.
                if (phoneView.getText().toString().length() != 11) {
                    phoneView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                    showLongToast(getString(R.string.common_phone_input_error));
                    return;
                }
                getVerifyCode(phoneView.getText().toString());
                break;
        }
    }

    private void getVerifyCode(String phone) {
        Disposable subscribe =
                mNetWorkRequestManager
                        .getJsonRequest()
                        .getVerifyCode(phone, "2")
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(
                                result -> {
                                    // finish removes this screen, so going back from the verify
                                    // screen does not return here.
                                    ForgetPwdVerifyActivity.actionStart(getContext(), phone);
                                    finish();
                                },
                                new HttpHelper.HttpErrorConsumer(message -> {
                                    showLongToast(message);
                                    // In debug builds, after the message is shown, the flow takes
                                    // the same path as on success.
                                    if (AppConfig.isDebug()) {
                                        ForgetPwdVerifyActivity.actionStart(getContext(), phone);
                                        finish();
                                    }
                                }));
        mDisposables.add(subscribe);
    }

}
