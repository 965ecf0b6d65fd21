/*
 * Drives a logged-in user's account flows end to end: changing the password, logging out from the
 * mine tab and from the web page's bridge, and renewing the token as time passes. Each test opens
 * the main screen through openMainAs, taps views and waits for screens or toasts. It then checks
 * the `server` log, the session string kept in the app's private preferences, and the in-memory
 * user info. The helpers read that saved session, press the right button of the latest dialog, and
 * search the view tree for the WebView.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.ChangePasswordActivity;
import com.cydalio.erp.concretecloud.erp.activity.LoginPwdActivity;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.hjq.http.EasyConfig;
import com.hyphenate.chat.EMClient;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs of a logged-in user: change password, log out, token refresh. */
public class MineAccountTest extends AppTest {

    /**
     * Runs after every test, pass or fail, so an IM session left by one test does not carry into
     * the next.
     */
    @After
    public void logOutOfIm() {
        EMClient.getInstance().logout(true, null);
    }

    /**
     * Returns "" when the key is absent, which is the value the logout checks compare against.
     */
    private static String savedSession() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CydaLioErpSP", Context.MODE_PRIVATE)
                .getString("sp_key_erp_user_info_temp", "");
    }

    /**
     * Relies on the confirmation dialog being the most recently shown one; an earlier dialog would
     * have its button pressed instead.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.btn_right));
    }

    /**
     * Depth-first search that returns the first WebView found, or null when there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test sits in the loop condition, so a plain leaf view ends the loop at
        // once and falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void changePassword() {
        MainActivity main = openMainAs("13800000003");
        tap(main.findViewById(R.id.rb_tab_my));
        tap(main.findViewById(R.id.sb_mine_security_center));
        ChangePasswordActivity screen = waitForScreen(ChangePasswordActivity.class);
        EditText old = screen.findViewById(R.id.et_input_original_pwd);
        EditText first = screen.findViewById(R.id.et_input_new_pwd);
        EditText again = screen.findViewById(R.id.et_input_new_pwd_again);
        View next = screen.findViewById(R.id.btn_next_step);

        // Nothing entered yet, so the check fails on the main thread and the toast can be asserted
        // immediately.
        tap(next);
        assertEquals("请输入原登录密码", ShadowToast.getTextOfLatestToast());
        old.setText("abc123456");
        tap(next);
        // A wrong original password is refused by the server, so its toast arrives later and needs
        // waitFor.
        waitFor(() -> "检验原密码失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        old.setText(PASSWORD);
        tap(next);
        // The right password reveals the new-password section, and the same next button now
        // submits that section.
        waitFor(() -> screen.findViewById(R.id.ll_set_new_pwd).getVisibility() == View.VISIBLE);

        // Each row is {new, repeated, expected toast}: empty, no repeat, mismatch, same as the
        // current PASSWORD, and the six-character "xyz987", whose expected text is read from the
        // string resource.
        String[][] refused = {{"", "", "请输入新密码"}, {"xyz98765", "", "请再次输入新密码"},
                {"xyz98765", "xyz98766", "两次输入的密码不一致"}, {PASSWORD, PASSWORD, "修改前后的密码一致"},
                {"xyz987", "xyz987", screen.getString(R.string.common_password_input_fail)}};
        // Each assert is immediate, so every refusal must be decided locally, without a request.
        for (String[] c : refused) {
            first.setText(c[0]);
            again.setText(c[1]);
            tap(next);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        first.setText("xyz98765");
        again.setText("xyz98765");
        tap(next);
        // The valid pair raises a confirmation dialog, and only confirming it lets the flow reach
        // the login screen.
        confirm();
        LoginPwdActivity login = waitForScreen(LoginPwdActivity.class);
        assertEquals("密码已修改！", ShadowToast.getTextOfLatestToast());
        // The change is followed by a server logout and a cleared saved session.
        assertTrue(server.log().contains("password of 13800000003 changed"));
        assertTrue(server.log().contains("POST /interfaceApi/auth/logout -> 200"));
        assertEquals("", savedSession());

        // The old password is now refused and the new one reaches the main screen, which shows the
        // server kept the change.
        logIn(login, "13800000003", PASSWORD);
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.et_login_password)).setText("xyz98765");
        tap(login.findViewById(R.id.btn_login_commit));
        waitForScreen(MainActivity.class);
    }

    @Test
    public void logOutOnTheMineTabThenTheMainScreenAgain() {
        MainActivity main = openMainAs("13800000001");
        tap(main.findViewById(R.id.rb_tab_my));
        tap(main.findViewById(R.id.btn_mine_exit));
        confirm();
        waitForScreen(LoginPwdActivity.class);
        assertTrue(server.log().contains("POST /interfaceApi/auth/logout -> 200"));
        assertEquals("", savedSession());
        // The access token is also cleared in memory, not only in the preferences.
        assertEquals("", ErpUserInfoTemp.getInstance().getAccessToken());

        // the main screen opened again (as a notification would): its web page finds no access token
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no token, the rebuilt main screen sends the user to login with the re-login toast
        // and finishes itself.
        waitForScreen(LoginPwdActivity.class);
        assertEquals("请重新登录以更新您的信息", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
        assertEquals("", ErpUserInfoTemp.getInstance().getUserName());
    }

    @Test
    public void logOutFromTheWebPage() throws Exception {
        MainActivity main = openMainAs("13800000001");
        // Looks up the JavaScript interface registered under that name, the object the page's
        // script calls.
        Object bridge = shadowOf(webView(main.getWindow().getDecorView())).getJavascriptInterface("JYTeamsNative");
        // The bridge is only typed as Object here, so its method is found and invoked
        // reflectively; setAccessible lets the call through even if the declaring class is not
        // public.
        Method jyLogout = bridge.getClass().getMethod("jyLogout");
        jyLogout.setAccessible(true);
        jyLogout.invoke(bridge);
        waitForScreen(LoginPwdActivity.class);
        assertTrue(server.log().contains("POST /interfaceApi/auth/logout -> 200"));
        assertEquals("", savedSession());
    }

    @Test
    public void tokenRefreshWhenTheAccessTokenExpires() throws Exception {
        openMainAs("13800000001");
        String token = ErpUserInfoTemp.getInstance().getToken();
        // Advances the main looper clock by 7200 seconds; the test relies on that being enough to
        // reach the scheduled refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7200));
        // The refresh is asynchronous, so this waits until the in-memory token differs from the
        // captured one.
        waitFor(() -> !token.equals(ErpUserInfoTemp.getInstance().getToken()));
        String renewed = ErpUserInfoTemp.getInstance().getToken();
        assertTrue(server.log().contains("POST /interfaceApi/login/refresh_token -> 200"));
        // The renewed token must be persisted and also set on the HTTP client's global headers, as
        // a Bearer Authorization value and as a bare token header.
        assertTrue(savedSession().contains(renewed));
        assertEquals("Bearer " + renewed, EasyConfig.getInstance().getHeaders().get("Authorization"));
        assertEquals(renewed, EasyConfig.getInstance().getHeaders().get("token"));

        // the session ends on the server (logged out elsewhere): the next refresh is refused
        HttpURLConnection logout = (HttpURLConnection) new URL(server.url() + "/interfaceApi/auth/logout").openConnection();
        // Ends the renewed session with a direct HTTP call outside the app, so the app still holds
        // a token the server no longer accepts.
        logout.setRequestMethod("POST");
        logout.setRequestProperty("Authorization", "Bearer " + renewed);
        assertEquals(200, logout.getResponseCode());
        // The next refresh is refused, and the app answers by returning to login with the re-login
        // toast and an empty access token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7200));
        waitForScreen(LoginPwdActivity.class);
        assertEquals("请重新登录以更新您的信息", ShadowToast.getTextOfLatestToast());
        assertEquals("", ErpUserInfoTemp.getInstance().getAccessToken());
    }
}
