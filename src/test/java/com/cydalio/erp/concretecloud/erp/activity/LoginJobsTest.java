/*
 * Covers the logins that do not go through the password screen. These are an SMS code on the
 * verification screen, a saved session reopened at start, and the older login screen with
 * username, password and picture code; that last test ends with a remote kick-out back to login.
 * Server log lines show which SMS, token and request traffic each step caused. requestsFail swaps
 * the HTTP config for one that throws on a chosen path. ageSavedSession rewrites the expiry times
 * in shared preferences before SplashActivity starts again.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.hjq.http.EasyConfig;
import com.hyphenate.chat.EMClient;
import com.netease.nimlib.sdk.NimCloud;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login jobs: SMS-code login, the saved session at start, the older login screen and the IM kick-out. */
public class LoginJobsTest extends AppTest {

    @After
    public void logOutOfIm() {
        // Ends the IM sessions a test opened so the next test starts with none. An account still
        // logged in to EMClient makes a later IM login fail, as LoginPwdTest shows.
        EMClient.getInstance().logout(true, null);
        NimCloud.reset();
    }

    private static long smsLines() {
        // Counts every SMS line whatever the phone or use, so any send at all would show up.
        return server.log().stream().filter(l -> l.startsWith("SMS ")).count();
    }

    @Test
    public void smsCodeLogin() {
        LoginPwdActivity pwdLogin = agreeToPrivacyNote();
        tap(pwdLogin.findViewById(R.id.btn_login_method_switch));
        LoginVerificationActivity sms = waitForScreen(LoginVerificationActivity.class);
        EditText phone = sms.findViewById(R.id.et_login_phone);
        EditText code = sms.findViewById(R.id.et_login_code);
        TextView countdown = sms.findViewById(R.id.cv_login_countdown);

        long smsBefore = smsLines();
        // Ten digits is refused with the phone-error toast before any SMS is sent.
        phone.setText("1380000000");
        tap(countdown);
        assertEquals(sms.getString(R.string.common_phone_input_error), ShadowToast.getTextOfLatestToast());
        assertEquals(smsBefore, smsLines());

        phone.setText("13800000003");
        tap(countdown);
        // The send goes through the server, so the toast is awaited. Then the countdown disables
        // the button and shows its seconds.
        waitFor(() -> sms.getString(R.string.common_code_send_hint).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(countdown.isEnabled());
        assertTrue(countdown.getText().toString().matches("\\d+ 秒"));
        // findFirst takes the earliest usage-1 SMS logged for this phone.
        String sent = server.log().stream().filter(l -> l.startsWith("SMS 13800000003 usage 1 code ")).findFirst().get();

        // The code is the last six characters of the log line. Whichever of "000000" and "111111"
        // differs from it is typed, so the code is sure to be wrong.
        code.setText("000000".equals(sent.substring(sent.length() - 6)) ? "111111" : "000000");
        tap(sms.findViewById(R.id.btn_login_commit));
        // With the agreement box unchecked, commit stops at the agreement toast before the code is
        // checked.
        assertEquals("请阅读并勾选用户协议及隐私政策", ShadowToast.getTextOfLatestToast());
        ((CheckBox) sms.findViewById(R.id.ck_login_agreement_save)).setChecked(true);
        tap(sms.findViewById(R.id.btn_login_commit));
        waitFor(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));

        code.setText(sent.substring(sent.length() - 6));
        tap(sms.findViewById(R.id.btn_login_commit));
        MainActivity main = waitForScreen(MainActivity.class);
        // The name is read from the token payload saved after login.
        assertEquals("王芳", ErpUserInfoTemp.getInstance().getTokenPayload().getName());
        assertTrue(main.getTopFragment() != null);
    }

    private static long tokensFor(String phone) {
        // Counts the log lines recorded for tokens issued to this phone.
        return server.log().stream().filter(l -> l.startsWith("token for " + phone + " ")).count();
    }

    /** From now on the app's requests to the path fail as without a network (the others go through). */
    static void requestsFail(EasyConfig working, String path) {
        // Copies the working client and adds an interceptor that throws an IOException for any
        // request whose path ends with the given path. The app reports that as a failed request.
        EasyConfig failing = EasyConfig.with(working.getClient().newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith(path)) {
                throw new IOException("network is down");
            }
            // Requests to other paths go through unchanged.
            return chain.proceed(chain.request());
        }).build()).setServer(working.getServer());
        // The server address and every header are copied so the new config otherwise behaves like
        // the working one.
        working.getHeaders().forEach(failing::addHeader);
        // into() makes the new config the one the app's requests use from here on.
        failing.into();
    }

    @Test
    public void smsCodeLoginShowsItsFailedRequests() {
        LoginPwdActivity pwdLogin = agreeToPrivacyNote();
        tap(pwdLogin.findViewById(R.id.btn_login_method_switch));
        LoginVerificationActivity sms = waitForScreen(LoginVerificationActivity.class);
        ((EditText) sms.findViewById(R.id.et_login_phone)).setText("13800000001");
        tap(sms.findViewById(R.id.cv_login_countdown));
        waitFor(() -> sms.getString(R.string.common_code_send_hint).equals(ShadowToast.getTextOfLatestToast()));
        // reduce keeps the last matching line: the code sent by this tap, not one from an earlier
        // request for the same phone.
        String sent = server.log().stream().filter(l -> l.startsWith("SMS 13800000001 usage 1 code ")).reduce((a, b) -> b).get();
        ((EditText) sms.findViewById(R.id.et_login_code)).setText(sent.substring(sent.length() - 6));
        ((CheckBox) sms.findViewById(R.id.ck_login_agreement_save)).setChecked(true);
        EasyConfig working = EasyConfig.getInstance();

        // the login request fails
        requestsFail(working, "login/business/verifycode");
        // Cleared so the awaited toast must come from this tap, not an earlier one with the same
        // text.
        ShadowToast.reset();
        tap(sms.findViewById(R.id.btn_login_commit));
        waitFor(() -> "Request failed: network is down".equals(ShadowToast.getTextOfLatestToast()));
        // the login goes through, the user's info then fails
        requestsFail(working, "auth/connect/userinfo");
        long tokens = tokensFor("13800000001");
        ShadowToast.reset();
        tap(sms.findViewById(R.id.btn_login_commit));
        waitFor(() -> "Request failed: network is down".equals(ShadowToast.getTextOfLatestToast()));
        // A token was issued, yet the failed user-info request keeps the screen open.
        assertEquals(tokens + 1, tokensFor("13800000001"));
        assertFalse(sms.isFinishing());
    }

    /** Makes the saved session as old as if it had been saved that much earlier. */
    private static void ageSavedSession(long millis) {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("CydaLioErpSP", Context.MODE_PRIVATE);
        // The session is a JSON string under this key. Both expiry fields are moved back by
        // millis, so the app sees it as saved that much earlier.
        JSONObject session = JSONObject.parseObject(sp.getString("sp_key_erp_user_info_temp", ""));
        session.put("accessExpire", session.getLongValue("accessExpire") - millis);
        session.put("refreshExpire", session.getLongValue("refreshExpire") - millis);
        // commit writes synchronously, so the SplashActivity built next reads the aged values.
        sp.edit().putString("sp_key_erp_user_info_temp", session.toJSONString()).commit();
    }

    @Test
    public void savedSessionOpensMainUntilItExpires() {
        // Logs in to save a session, then closes the main screen so only the splash decides what
        // opens.
        openMainAs("13800000003").finish();
        // saved an hour ago, its token (two hours' lifetime) still holds when the app starts again
        ageSavedSession(3600 * 1000L);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForScreen(MainActivity.class).finish();
        // saved two hours ago, it has expired
        ageSavedSession(3600 * 1000L);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForScreen(LoginPwdActivity.class);
    }

    @Test
    public void olderLoginScreenThenKickOut() {
        agreeToPrivacyNote();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The older screen requests its picture code when it starts; the test waits until the
        // server has logged that request.
        waitFor(() -> server.log().stream().anyMatch(l -> l.startsWith("GET /interfaceApi/auth/ValidateCode")));
        EditText user = login.findViewById(R.id.et_username);
        EditText pwd = login.findViewById(R.id.et_pwd);
        EditText imgCode = login.findViewById(R.id.et_verification_code);
        // Empty fields are refused in turn, username first, then password, then picture code.
        user.setText("");
        tap(login.findViewById(R.id.btn_login));
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        user.setText("13800000001");
        tap(login.findViewById(R.id.btn_login));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        pwd.setText(PASSWORD);
        tap(login.findViewById(R.id.btn_login));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        imgCode.setText("AB12");
        tap(login.findViewById(R.id.btn_login));
        waitForScreen(MainActivity.class);
        // After login, the IM account info is requested for the user name and answered with 200.
        assertTrue(server.log().contains("GET /interfaceApi/message/MessageNetease/GetRelInfo?userName=13800000001 -> 200"));
        assertTrue(login.isFinishing());

        // A kick-out from another client returns to the password login and clears the saved access
        // token.
        NimCloud.otherClientKicksOut("nim_u1", 4);
        waitForScreen(LoginPwdActivity.class);
        assertEquals("", ErpUserInfoTemp.getInstance().getAccessToken());
    }
}
