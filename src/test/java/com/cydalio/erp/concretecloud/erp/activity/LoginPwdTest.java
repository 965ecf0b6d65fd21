/*
 * Tests password login on LoginPwdActivity. A good login saves the session, remembers the phone
 * and password when asked, and opens the main screen. An account still logged in to the IM service
 * is reported, and bad input is refused before any request. After three wrong passwords the server
 * asks for a picture code in a dialog; the test reads the drawn code from the server log, and a
 * wrong code brings a fresh dialog.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.util.SPUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Password login: phone and password, token, user info, IM login, the main screen; and its checks.
 */
public class LoginPwdTest extends AppTest {

    private static String text(LoginPwdActivity login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }

    @Test
    public void loggingInSavesTheSessionAndRemembersThePhoneAndPassword() {
        LoginPwdActivity login = agreeToPrivacyNote();
        ((CheckBox) login.findViewById(R.id.ck_login_pwd_save)).setChecked(true);
        logIn(login, "13800000001", PASSWORD);
        waitForScreen(MainActivity.class);

        SPUtils sp = SPUtils.getInstance("CydaLioErpSP", Context.MODE_PRIVATE);
        // The session is saved as JSON that includes the phone as userName, and the user info is
        // saved under its own key.
        assertTrue(sp.getString("sp_key_erp_user_info_temp").contains("\"userName\":\"13800000001\""));
        assertTrue(sp.getString("user_info").contains("\"TenantName\""));
        // A fresh login screen reads the remembered phone and password back into its fields.
        LoginPwdActivity next = Robolectric.buildActivity(LoginPwdActivity.class).setup().get();
        assertEquals("13800000001", text(next, R.id.et_login_phone));
        assertEquals(PASSWORD, text(next, R.id.et_login_password));
    }

    @Test
    public void anotherAccountStillInTheImServiceIsReported() {
        LoginPwdActivity login = agreeToPrivacyNote();
        // the IM service on this phone still has another account logged in
        EMClient.getInstance().login("erp_u3", "im-u3-secret", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }
        });
        logIn(login, "13800000001", PASSWORD);
        // The IM error is shown in the toast, and the login screen stays open.
        waitFor(() -> "环信登录失败：200 User is already login".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    private static int requests(String path) {
        // Counts every log line that contains the path, so several endpoints under one prefix
        // count together.
        return (int) server.log().stream().filter(line -> line.contains(path)).count();
    }

    private static String latestCaptchaCode() {
        List<String> log = server.log();
        // Scans from the end so the most recently drawn picture is used; its code is the text
        // after the line's last space.
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("captcha ")) {
                return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
            }
        }
        throw new AssertionError("no captcha drawn");
    }

    private static Dialog newCaptchaDialog(Dialog previous) {
        // Waits for a showing dialog other than previous, so a dialog that has just been replaced
        // is never returned.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> server.log().stream().anyMatch(line -> line.startsWith("captcha ")));
        return dialog;
    }

    private static void enterCaptcha(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.vciv_vc_view)).setText(code);
        tap(dialog.findViewById(R.id.btn_vc_login_commit));
    }

    @Test
    public void badInputIsRefusedAndRepeatedFailuresAskForThePictureCode() {
        LoginPwdActivity login = agreeToPrivacyNote();
        // Counted before the two refused tries, to prove that neither sends a login request.
        int logins = requests("login/business");
        logIn(login, "1380000000", PASSWORD);
        assertEquals(login.getString(R.string.common_phone_input_error), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000003");
        ((CheckBox) login.findViewById(R.id.ck_login_agreement_save)).setChecked(false);
        tap(login.findViewById(R.id.btn_login_commit));
        assertEquals("请阅读并勾选用户协议及隐私政策", ShadowToast.getTextOfLatestToast());
        assertEquals(logins, requests("login/business"));

        for (int attempt = 1; attempt <= 3; attempt++) {
            // Every failure shows the same toast, so it is cleared first and the new one awaited.
            ShadowToast.reset();
            logIn(login, "13800000003", "wrong-password");
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        }
        // The server now wants the picture's code: the dialog asks for it.
        logIn(login, "13800000003", PASSWORD);
        Dialog captcha = newCaptchaDialog(null);
        String code = latestCaptchaCode();
        // Whichever of "0000" and "1111" differs from the drawn code is entered, so it is sure to
        // be wrong.
        enterCaptcha(captcha, "0000".equals(code) ? "1111" : "0000");
        // A wrong code brings a new dialog along with its error toast.
        Dialog again = newCaptchaDialog(captcha);
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        // The new dialog drew a new picture, so the latest logged code is the one to enter.
        enterCaptcha(again, latestCaptchaCode());
        waitForScreen(MainActivity.class);
        assertFalse(again.isShowing());
    }
}
