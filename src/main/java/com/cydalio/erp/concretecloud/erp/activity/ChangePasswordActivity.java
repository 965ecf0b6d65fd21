/*
 * Runs a two-step password change for the logged-in user. In step one, the server checks an MD5
 * hash of the original password; only a positive answer opens step two. Step two validates the new
 * password locally and asks for confirmation, then sends the hashes of the new and old passwords.
 * After a successful change, the session is ended on the server, the chat client and locally, and
 * the user is sent to the login screen. CURRENT_STEP is the shared state: the next-step button,
 * the back handling and the visible panels all follow it, and only startSecondStep and
 * backFirstStep change it.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.util.ActivityStackUtil;
import com.cydalio.erp.concretecloud.erp.util.ErpLogoutHelper;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.util.LoginUtil;
import com.cydalio.erp.concretecloud.erp.widget.dialog.ErpCommonDialog;
import com.netease.nim.uikit.common.ui.dialog.EasyProgressDialog;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.string.MD5;

import io.reactivex.disposables.Disposable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordActivity extends BaseActivity {

    private static final String TAG = "ChangePasswordActivity";
    private CheckBox mCheckBoxShowOrHideOriginalPwd;
    private Button mBtnNextStep;
    private EasyProgressDialog progressDialog;
    private EditText mEtOldPwd;
    private EditText mEtInputNewPwd;
    private EditText mEtInputNewPwdAgain;
    private CheckBox mCheckBoxShowOrHideNewPwd1;
    private CheckBox mCheckBoxShowOrHideNewPwd2;
    private FrameLayout mFlBackClickArea;
    private LinearLayout mllVerifyOriginalPwd;
    private LinearLayout mLlForgetPwd;
    private ImageView mIvStep1;
    private TextView mTvStep1;
    private ImageView mIvStep2;
    private TextView mTvStep2;
    private LinearLayout mLlSetNewPwdInputContainer;

    /**
     * Values CURRENT_STEP can hold; step one is verifying the original password and step two is
     * entering the new one.
     */
    private final int FIRST_STEP = 1;
    private final int SECOND_STEP = 2;

    /**
     * Starts at step one, so a fresh screen shows only the original-password panel's flow.
     */
    private int CURRENT_STEP = FIRST_STEP;

    @Override
    protected void initView() {

        mFlBackClickArea = findViewById(R.id.fl_back_click_area);
        mLlForgetPwd = findViewById(R.id.ll_forget_pwd);
        mBtnNextStep = findViewById(R.id.btn_next_step);
        mEtOldPwd = findViewById(R.id.et_input_original_pwd);
        mEtInputNewPwd = findViewById(R.id.et_input_new_pwd);
        mEtInputNewPwdAgain = findViewById(R.id.et_input_new_pwd_again);

        mCheckBoxShowOrHideOriginalPwd = findViewById(R.id.cb_show_or_hide_original_pwd);
        mCheckBoxShowOrHideNewPwd1 = findViewById(R.id.cb_show_or_hide_new_pwd1);
        mCheckBoxShowOrHideNewPwd2 = findViewById(R.id.cb_show_or_hide_new_pwd2);

        mllVerifyOriginalPwd = findViewById(R.id.ll_verify_original_pwd);
        mLlSetNewPwdInputContainer = findViewById(R.id.ll_set_new_pwd);
        mIvStep1 = findViewById(R.id.iv_step1);
        mTvStep1 = findViewById(R.id.tv_step1);
        mIvStep2 = findViewById(R.id.iv_step2);
        mTvStep2 = findViewById(R.id.tv_step2);
        progressDialog = new EasyProgressDialog(this);
        // Not cancelable, so the user cannot dismiss the dialog while a request is running; every
        // success and error path below dismisses it.
        progressDialog.setCancelable(false);
    }

    @Override
    protected void initEvent() {

        mFlBackClickArea.setOnClickListener(this);
        mLlForgetPwd.setOnClickListener(this);
        mBtnNextStep.setOnClickListener(this);
        // Each checkbox is bound to its own field, so the three password fields can be revealed
        // separately.
        setOnShowOrHidePwdCheckedChangeListener(mCheckBoxShowOrHideOriginalPwd, mEtOldPwd);
        setOnShowOrHidePwdCheckedChangeListener(mCheckBoxShowOrHideNewPwd1, mEtInputNewPwd);
        setOnShowOrHidePwdCheckedChangeListener(mCheckBoxShowOrHideNewPwd2, mEtInputNewPwdAgain);

    }

    /**
     * Toggles whether the given field shows plain text (checked) or masked text (unchecked).
     */
    private void setOnShowOrHidePwdCheckedChangeListener(CheckBox checkBoxShowOrHidePwd, EditText etPwd) {

        checkBoxShowOrHidePwd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            etPwd.setTransformationMethod(
                isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            // Puts the cursor back at the end of the text after the display mode changes, so
            // typing goes on from the end.
            etPwd.setSelection(etPwd.length());
        });
    }

    @Override
    protected void onNonFastDoubleClick(View view, int viewId) {

        switch (viewId) {
            case R.id.fl_back_click_area:
                onBackPressed();
                break;
            case R.id.ll_forget_pwd:
                ForgetPasswordActivity.actionStart(this);
                break;

            case R.id.btn_next_step:
                // One button serves both steps; what it does depends on the current step.
                if (CURRENT_STEP == FIRST_STEP) {
                    checkOriginalPassword();
                } else if (CURRENT_STEP == SECOND_STEP) {
                    setNewPwd();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in order, and the first failure shows a toast and stops. The order is: empty
     * new password, empty repeat, mismatch, new equal to old, then length and character rules. The
     * request is sent only after the user confirms in the dialog.
     */
    private void setNewPwd() {

        String newPwd = mEtInputNewPwd.getText().toString();
        String newPwdAgain = mEtInputNewPwdAgain.getText().toString();
        String oldPwd = mEtOldPwd.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            showShortToast("请输入新密码");
            mEtInputNewPwd.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(newPwdAgain)) {
            showShortToast("请再次输入新密码");
            mEtInputNewPwdAgain.requestFocus();
            return;
        }

        if (!TextUtils.equals(newPwd, newPwdAgain)) {
            showShortToast("两次输入的密码不一致");
            return;
        }
        // Compares against the original password still held in the hidden step-one field, which is
        // the value the server verified.
        if (TextUtils.equals(oldPwd, newPwd)) {
            showShortToast("修改前后的密码一致");
            return;
        }

        // The length must be from 8 to 30, counted on the raw input including special symbols. The
        // content must also pass checkPassword: for example, "abcdefgh" fails because it has
        // letters only, while "abc12345" passes.
        if (newPwd.length() < 8 || !checkPassword(newPwd) || newPwd.length() > 30) {
            showLongToast(getString(R.string.common_password_input_fail));
            mEtInputNewPwd.requestFocus();
            return;
        }
        new ErpCommonDialog.Builder(ChangePasswordActivity.this)
                .setTitle("提示")
                .setMessage("即将修改密码，请牢记您的新密码。")
                .setLeftBtnText("我再看看")
                .setRightBtnText("立即修改")
                .setRightBtnClickListener(v -> modifyPwd(newPwd))
                .create()
                .show();

    }

    /**
     * Both passwords are sent as MD5 hashes, never as plain text. The access token identifies the
     * session whose password changes.
     */
    private void modifyPwd(String newPwd) {

        progressDialog.setMessage("正在修改密码...");
        progressDialog.show();

        // Because the step-one field cannot be edited during step two, this is the same original
        // password the server accepted in step one.
        String oldPwd = mEtOldPwd.getText().toString();
        LogUtil.i(TAG, "setNewPwd: oldPwd entered");
        String newPwdMD5 = MD5.getStringMD5(newPwd);
        LogUtil.i(TAG, "modifyPwd: newPwdMD5 computed");
        String oldPwdMD5 = MD5.getStringMD5(oldPwd);
        LogUtil.i(TAG, "modifyPwd: oldPwdMD5 computed");
        Disposable subscribe =
            mNetWorkRequestManager.getJsonRequest().modifyPassword(mErpUserInfoTemp.getAccessToken(), newPwdMD5, oldPwdMD5)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(aBoolean -> {
                    progressDialog.dismiss();
                    afterChangePwdSuccessfully();
                }, new HttpHelper.HttpErrorConsumer(message -> {
                    progressDialog.dismiss();
                    showLongToast(message);
                }));
        // Stored in mDisposables so the subscription is held together with the activity's other
        // pending requests.
        mDisposables.add(subscribe);
    }

    /**
     * Ends the server session after the change. The error consumer also calls toLogout, so local
     * logout happens whether or not the server logout succeeds.
     */
    private void afterChangePwdSuccessfully() {

        Disposable subscribe =
            mNetWorkRequestManager.getJsonRequest().logout(mErpUserInfoTemp.getAccessToken())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(aBoolean -> {
                    toLogout();
                }, new HttpHelper.HttpErrorConsumer(message -> {
                    toLogout();
                }));
        mDisposables.add(subscribe);
    }

    /**
     * The chat-client logout is asynchronous, but the rest of this method does not wait for it.
     * Its success only turns off auto-login, and its error only shows the code and text.
     */
    private void toLogout() {

        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {

                DemoHelper.getInstance().setAutoLogin(false);
            }

            @Override
            public void onError(int code, String error) {

                showLongToast(code + " " + error);
            }
        });
        showShortToast("密码已修改！");
        // Overwrites the password stored for this user name with an empty string, so the old value
        // is not reused for the next login.
        mSpUtils.put("sp_key_erp_login_pwd_" + mErpUserInfoTemp.getUserName(), "");
        ErpLogoutHelper.logout();
        //在这里手动完成登录用户信息的清理
        LoginUtil.getInstance().clearUserInfo();
        // Opens the login screen first, then finishes every other activity in the stack. The
        // result is that only the login screen remains and back cannot return into the logged-out
        // session.
        LoginPwdActivity.actionStart(this);
        ActivityStackUtil.getInstance().finishAllActivitiesExceptByClass(LoginPwdActivity.class);
    }

    /**
     * Handles step one: an empty entry is rejected locally, and otherwise the MD5 hash is sent to
     * the server for verification.
     */
    private void checkOriginalPassword() {

        String originalPassword = mEtOldPwd.getText().toString();
        if (TextUtils.isEmpty(originalPassword)) {
            mEtOldPwd.requestFocus();
            showShortToast("请输入原登录密码");
            return;
        }
        String oldPwdMD5 = MD5.getStringMD5(originalPassword);
        LogUtil.i(TAG, "checkOriginalPassword: oldPwdMD5 computed");
        progressDialog.setMessage("正在校验原密码...");
        progressDialog.show();
        Disposable subscribe =
            mNetWorkRequestManager.getJsonRequest().checkPassword(mErpUserInfoTemp.getAccessToken(), oldPwdMD5)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(isVerifySuccessfully -> {
                    progressDialog.dismiss();
                    // A false result means the server rejected the password, and the user stays on
                    // step one. Network or server errors go through the error consumer instead.
                    if (isVerifySuccessfully) {
                        startSecondStep();
                    } else {
                        showLongToast("检验原密码失败，请稍后重试");
                    }
                }, new HttpHelper.HttpErrorConsumer(message -> {
                    progressDialog.dismiss();
                    showLongToast(message);
                }));
        mDisposables.add(subscribe);
    }

    /**
     * Switches the indicators and panels to step two. The new-password fields are cleared so text
     * left from an earlier visit to step two does not carry over.
     */
    private void startSecondStep() {

        mEtInputNewPwdAgain.getText().clear();
        mEtInputNewPwd.getText().clear();
        mEtInputNewPwd.requestFocus();

        mIvStep1.setImageDrawable(getResources().getDrawable(R.drawable.number1_normal));
        mTvStep1.setTextColor(Color.parseColor("#979EA7"));

        mIvStep2.setImageDrawable(getResources().getDrawable(R.drawable.number2_highlight));
        mTvStep2.setTextColor(Color.parseColor("#3495FB"));

        mllVerifyOriginalPwd.setVisibility(View.GONE);
        mLlSetNewPwdInputContainer.setVisibility(View.VISIBLE);

        // Set last, after the panels are switched, so the next button press runs setNewPwd.
        CURRENT_STEP = SECOND_STEP;
    }

    /**
     * Reverses startSecondStep and also clears the original password. The user must therefore
     * verify again before reaching step two.
     */
    private void backFirstStep() {

        mEtOldPwd.getText().clear();
        mEtOldPwd.requestFocus();
        mIvStep1.setImageDrawable(getResources().getDrawable(R.drawable.number1_highlight));
        mTvStep1.setTextColor(Color.parseColor("#3495FB"));

        mIvStep2.setImageDrawable(getResources().getDrawable(R.drawable.number2_normal));
        mTvStep2.setTextColor(Color.parseColor("#979EA7"));

        mllVerifyOriginalPwd.setVisibility(View.VISIBLE);
        mLlSetNewPwdInputContainer.setVisibility(View.GONE);

        CURRENT_STEP = FIRST_STEP;
    }

    /**
     * 数字或英文组成(不区分大小写)、特殊符号(字符)（空格,!”#$%&'()*+,-./:;<=>?@\]\[^_`{|}~） 这三种类型和并集。
     */
    public static boolean checkPassword(String certCode) {
        //特殊字符处理
        char[] chars = certCode.toCharArray();
        // Special symbols are first turned into spaces and then all spaces are removed. What
        // remains is tested against the letter and digit patterns.
        StringBuilder strBuilder = new StringBuilder(certCode);
        boolean isSpecialSymbol = false;//是否包含特殊字符
        String replaceStr = " ";
        for (char aChar : chars) {
            // SPEC_CHARACTERS includes the space and the backslash, so both count as special
            // symbols here.
            if (SPEC_CHARACTERS.contains(String.valueOf(aChar))) {//是否包含特殊符号
                strBuilder = new StringBuilder(strBuilder.toString().replace(aChar, replaceStr.charAt(0)));
                isSpecialSymbol = true;
            }
        }
        // Example: "abc123!" becomes "abc123 " and then "abc123", with isSpecialSymbol true. Input
        // made only of symbols, such as "!!!!!!!!", leaves an empty string, which none of the
        // patterns match.
        certCode = strBuilder.toString().replace(" ", "");
        //判断是否是纯数字或纯字母或数字字母组合
        Pattern patternNum = Pattern.compile(numberic);
        Matcher matcherNum = patternNum.matcher(certCode);
        boolean isNum = matcherNum.matches();
        Pattern patternChar = Pattern.compile(character);
        Matcher matcherChar = patternChar.matcher(certCode);
        boolean isChar = matcherChar.matches();
        Pattern patternNumAndChar = Pattern.compile(number_and_character);
        Matcher matcherNumAndChar = patternNumAndChar.matcher(certCode);
        boolean isNumAndChar = matcherNumAndChar.matches();
        // Passes when the remainder mixes letters and digits, or is all digits or all letters with
        // at least one special symbol. For example, "12345678!" passes while "12345678" fails. Any
        // other character, such as a Chinese one, stays in the remainder and makes every pattern
        // fail.
        boolean flag = (isNum && isSpecialSymbol) || (isChar && isSpecialSymbol) || (isNumAndChar && isSpecialSymbol)
            || isNumAndChar;
        System.out.println("是否符合规则：" + flag);
        System.out.println("---------------");
        return flag;
    }

    /**
     * 纯数字正则表达式
     */
    public static final String numberic = "[0-9]{1,}$";
    /**
     * 纯英文（区分大小写）正则表达式
     */
    public static final String character = "[a-zA-Z]{1,}$";
    /**
     * 数字和英文必须同时存在，非数字或英文字符（空格,!”#$%&'()*+,-./:;<=>?@\]\[^_`{|}~）可以为空
     */
    public static final String number_and_character = "((^[a-zA-Z]{1,}[0-9]{1,}[a-zA-Z0-9]*)+)|((^[0-9]{1,}[a-zA-Z]{1,}[a-zA-Z0-9]*)+)$";
    /**
     * 数字或英文（区分大小写），允许数字、英文单个存在
     */
    public static final String number_or_character = "[a-zA-Z0-9]+$";
    /**
     * 单词字符(\\w+)的正则表达式
     */
    public static final String wordPattern = "\\w+$";
    /**
     * In Java source, each doubled backslash gives one literal backslash character, so the set
     * contains a backslash before "]" and again before "[".
     */
    public static final String SPEC_CHARACTERS = " !\"#$%&'()*+,-./:;<=>?@\\]\\[^_`{|}~";

    /**
     * The on-screen back area calls this too, so both kinds of back act the same way. Step one
     * closes the screen, and step two returns to step one.
     */
    @Override
    public void onBackPressed() {

        if (CURRENT_STEP == FIRST_STEP) {
            finish();
        } else if (CURRENT_STEP == SECOND_STEP) {
            backFirstStep();
        }
    }

    @Override
    protected int getContentLayout() {

        // The layout must provide every view id looked up in initView.
        return R.layout.activity_change_password;
    }

    @Override
    protected void initData() {

    }
}
