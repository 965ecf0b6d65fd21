/*
 * Sets a new password at the end of the recovery flow, using the phone number and verification
 * code passed in as extras by actionStart. The user types the password twice. The next button
 * checks the length, checkPassword's composition rule and that both entries are equal, and on any
 * failure it shakes the field and shows a toast. resetPwd then posts the phone, the code and the
 * MD5 hash of the password, and on success shows a toast and closes the screen.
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
import com.cydalio.erp.concretecloud.erp.entity.FindPwdBean;
import com.cydalio.erp.concretecloud.erp.util.AppConfig;
import com.cydalio.erp.concretecloud.erp.util.InputTextManager;
import com.cydalio.erp.concretecloud.erp.widget.view.PasswordEditText;
import com.netease.nim.uikit.common.util.string.MD5;

import io.reactivex.disposables.Disposable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPwdActivity extends BaseActivity {

    /**
     * Extra keys shared by actionStart and resetPwd; the extras are read only when the reset
     * request is built.
     */
    private static final String FIND_PWD_PHONE = "find_pwd_phone";
    private static final String FIND_PWD_CODE = "find_pwd_code";
    private AppCompatImageView viewBack;
    private PasswordEditText etForgetPwd;
    private PasswordEditText etForgetPwdAgain;
    private ShapeButton nextView;

    public static void actionStart(Context context, String phone, String code) {
        Intent intent = new Intent(context, FindPwdActivity.class);
        intent.putExtra(FIND_PWD_PHONE, phone);
        intent.putExtra(FIND_PWD_CODE, code);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.find_pwd_activity;
    }

    @Override
    protected void initView() {
        viewBack = findViewById(R.id.view_back);
        etForgetPwd = findViewById(R.id.et_forget_pwd);
        etForgetPwdAgain = findViewById(R.id.et_forget_pwd_again);
        nextView = findViewById(R.id.btn_forget_pwd_next);
        setOnClickListener(viewBack, nextView);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        InputTextManager.with(this)
                .addView(etForgetPwd)
                .addView(etForgetPwdAgain)
                .setMain(nextView)
                .build();
        if (AppConfig.isDebug()) etForgetPwd.setText("123456");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_back:
                onBackPressed();
                break;
            case R.id.btn_forget_pwd_next:
                // Length is counted on the raw text before checkPassword removes special
                // characters, so "abc1234" (7 characters) fails here even though its mix of
                // characters would pass.
                if (etForgetPwd.getText().toString().length() < 8 || !checkPassword(etForgetPwd.getText().toString())) {
                    etForgetPwd.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                    showLongToast(getString(R.string.common_password_input_fail));
                    return;
                }
                // Only the first field is validated above; the second field only has to equal it.
                if (!etForgetPwd.getText().toString().equals(etForgetPwdAgain.getText().toString())) {
                    etForgetPwd.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                    etForgetPwdAgain.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                    showLongToast(getString(R.string.common_password_input_unlike));
                    return;
                }
                resetPwd();
                break;
        }
    }

    private void resetPwd() {
        // Both extras are null if the activity was started without them, and they go to
        // FindPwdBean as they are.
        Intent intent = getIntent();
        String phone = intent.getStringExtra(FIND_PWD_PHONE);
        String code = intent.getStringExtra(FIND_PWD_CODE);
        FindPwdBean findPwdBean = new FindPwdBean(phone, code, MD5.getStringMD5(etForgetPwd.getText().toString()));
        Disposable subscribe =
                mNetWorkRequestManager
                        .getJsonRequest()
                        .resetPassWord(mNetWorkRequestManager.getJsonRequestBody(findPwdBean))
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(
                                o -> {
                                    showLongToast("重置密码成功");
                                    finish();
                                },
                                new HttpHelper.HttpErrorConsumer(s -> this.showLongToast(s)));
        mDisposables.add(subscribe);
    }

    /**
     * Characters that count as special. The set includes the space, the backslash and both square
     * brackets.
     */
    public static final String SPEC_CHARACTERS = " !\"#$%&'()*+,-./:;<=>?@\\]\\[^_`{|}~";
    public static final String numberic = "[0-9]{1,}$";
    public static final String character = "[a-zA-Z]{1,}$";
    public static final String ncw = "\\w+$";
    public static final String number_and_character = "((^[a-zA-Z]{1,}[0-9]{1,}[a-zA-Z0-9]*)+)|((^[0-9]{1,}[a-zA-Z]{1,}[a-zA-Z0-9]*)+)$";
    public static final String number_or_character = "[a-zA-Z0-9]+$";

    /**
     * Accepts a password made only of ASCII letters, digits and SPEC_CHARACTERS that uses at least
     * two of these three kinds. Special characters are removed first. What remains must then be
     * all digits with a special present, all letters with a special present, or letters and digits
     * mixed. For example, "abc12345" and "12345678!" pass, while "abcdefgh" and "12345678" fail. A
     * string of specials alone leaves nothing behind and fails.
     */
    public static boolean checkPassword(String targetString) {
        boolean isNumberic = false;
        boolean isCharacter = false;
        boolean isLetterAndNumber = false;
        boolean isNumbericOrCharacter = false;
        boolean isNumbericOrWordCharacter = false;
        boolean isLetterAndCharacter = false;
        boolean isNumbericAndCharacterAndWordCharacter = false;
        boolean isContainSpecialCharacter = false;
        String password = targetString;
        //先判断该字符串中是否有特殊字符，有就拿出来，没有就使用原来的字符串！
        char[] chars = targetString.toCharArray();
        for (char aChar : chars) {
            if (SPEC_CHARACTERS.contains(String.valueOf(aChar))) {
                // Each special character becomes a space, and all spaces are removed below, so
                // only letters, digits and any other characters remain.
                password = password.replace(aChar, ' ');
                isContainSpecialCharacter = true;
            }
        }
        //将空格去掉
        password = password.replace(" ", "");

        Pattern numbericPattern = Pattern.compile(numberic);
        Matcher numbericMatcher = numbericPattern.matcher(password);
        isNumberic = numbericMatcher.matches();

        Pattern characterPattern = Pattern.compile(character);
        Matcher characterMatcher = characterPattern.matcher(password);
        isCharacter = characterMatcher.matches();

        Pattern letterAndNumberPattern = Pattern.compile(number_and_character);
        Matcher letterAndNumberMatcher = letterAndNumberPattern.matcher(password);
        // Matches only when the remainder is ASCII letters and digits with at least one of each,
        // in any order, e.g. "a1b" or "1ab".
        isLetterAndNumber = letterAndNumberMatcher.matches();

        //包含数字的同时，又包含了特殊字符
        if (isNumberic && isContainSpecialCharacter) isNumbericOrCharacter = true;
        //包含字母的同时，又包含了特殊字符
        if (isCharacter && isContainSpecialCharacter) isNumbericOrWordCharacter = true;

        if (isLetterAndNumber && isContainSpecialCharacter) isLetterAndCharacter = true;

        // A letter-and-digit remainder passes whether or not specials were present.
        if (isLetterAndNumber) isNumbericAndCharacterAndWordCharacter = true;


        boolean finalResule = isNumbericOrCharacter || isNumbericOrWordCharacter || isLetterAndCharacter
                || isNumbericAndCharacterAndWordCharacter;

        System.out.println("是否符合规则：" + finalResule);
        System.out.println("---------------");
        return finalResule;
    }

}
