/*
 * Drives the forgotten-password flow through the screens. The phone screen sends a reset SMS code,
 * the verify screen checks it, and the new-password screen applies the password rule before the
 * new password logs in. Sent codes are read back from the server log with codes(). Each test
 * counts them first, so the code it needs is the first one sent after that count. The captcha
 * tests wait out the resend countdown on the main-looper clock, then drag the slider onto the gap
 * or away from it.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ForgetPasswordTest extends AppTest {

    private static final String PHONE = "13800000003";

    /** The password-reset SMS codes the stand-in has sent to PHONE, oldest first. */
    private static List<String> codes() {
        // Only usage-2 lines for PHONE are kept. The greedy pattern strips everything up to the
        // last " code ", so "SMS 13800000003 usage 2 code 482913" yields "482913".
        return server.log().stream().filter(l -> l.startsWith("SMS " + PHONE + " usage 2 code "))
                .map(l -> l.replaceAll(".* code ", "")).toList();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        // checkedPerformClick fails the test if the view is not shown or not enabled, so a tap on
        // a disabled button is caught instead of being silently ignored.
        shadowOf(view).checkedPerformClick();
        // Runs the main-looper tasks the click posted, so the next assertion sees their effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the login screen to the verify screen of PHONE (an SMS code sent). */
    private ForgetPwdVerifyActivity openVerifyScreen() {
        click(agreeToPrivacyNote(), R.id.tv_login_forget);
        ForgetPasswordActivity forget = waitForScreen(ForgetPasswordActivity.class);
        type(forget, R.id.et_forget_pwd_phone, PHONE);
        click(forget, R.id.btn_forget_pwd_next);
        return waitForScreen(ForgetPwdVerifyActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws InterruptedException {
        LoginPwdActivity login = agreeToPrivacyNote();
        click(login, R.id.tv_login_forget);
        ForgetPasswordActivity forget = waitForScreen(ForgetPasswordActivity.class);
        // Codes sent before this point belong to earlier steps; codes().get(sent) below is the
        // first one sent after it.
        int sent = codes().size();
        // Ten digits, one short of a phone number: the screen refuses it with a toast, and the
        // unchanged count shows no SMS went out.
        type(forget, R.id.et_forget_pwd_phone, "1380000000");
        click(forget, R.id.btn_forget_pwd_next);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, codes().size());

        type(forget, R.id.et_forget_pwd_phone, PHONE);
        click(forget, R.id.btn_forget_pwd_next);
        ForgetPwdVerifyActivity verify = waitForScreen(ForgetPwdVerifyActivity.class);
        // Moving on to the verify screen finishes the phone screen.
        assertTrue(forget.isFinishing());
        String code = codes().get(sent);
        // Only the first five of the six digits: commit must do nothing, so no screen is started.
        type(verify, R.id.vciv_vc_view, code.substring(0, 5));
        click(verify, R.id.btn_vc_login_commit);
        assertNull(nextStartedActivity());
        // Picks a six-digit code that is sure to differ from the real one, whatever it is.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(verify, R.id.vciv_vc_view, wrong);
        click(verify, R.id.btn_vc_login_commit);
        // The wrong code is rejected by the server, so the toast is awaited rather than read at
        // once.
        waitFor(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        type(verify, R.id.vciv_vc_view, code);
        click(verify, R.id.btn_vc_login_commit);
        FindPwdActivity find = waitForScreen(FindPwdActivity.class);
        assertTrue(verify.isFinishing());

        // Entries that differ by one character get the mismatch toast.
        type(find, R.id.et_forget_pwd, "new12345");
        type(find, R.id.et_forget_pwd_again, "new12346");
        click(find, R.id.btn_forget_pwd_next);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // Letters only, then seven characters only: both break the rule, and the screen stays
        // open.
        type(find, R.id.et_forget_pwd, "newpassword");
        type(find, R.id.et_forget_pwd_again, "newpassword");
        click(find, R.id.btn_forget_pwd_next);
        assertEquals("密码需为8到30位，由字母、数字、符号中至少两种组成", ShadowToast.getTextOfLatestToast());
        type(find, R.id.et_forget_pwd, "new1234");
        type(find, R.id.et_forget_pwd_again, "new1234");
        click(find, R.id.btn_forget_pwd_next);
        assertEquals("密码需为8到30位，由字母、数字、符号中至少两种组成", ShadowToast.getTextOfLatestToast());
        assertFalse(find.isFinishing());

        type(find, R.id.et_forget_pwd, "new12345");
        type(find, R.id.et_forget_pwd_again, "new12345");
        click(find, R.id.btn_forget_pwd_next);
        // The reset goes through the server, so the finish is awaited before the success toast is
        // read.
        waitFor(find::isFinishing);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());

        // Once the reset is done, the old password is refused.
        logIn(login, PHONE, PASSWORD);
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStartedActivity());
        Thread.sleep(300); // a second tap within 300 ms is taken for a double tap
        logIn(login, PHONE, "new12345");
        waitForScreen(MainActivity.class);
    }

    @Test
    public void passwordRule() {
        // letters and digits mixed, or one kind with a special character (a space counts)
        for (String ok : new String[]{"abc12345", "12ab34cd", "abcdefg!", "1234567#", "ab12!@#$", "abcd efg"}) {
            // checkPassword is static, so the rule is checked without a screen.
            assertTrue(ok, FindPwdActivity.checkPassword(ok));
        }
        // Rejected: a single kind of character, non-ASCII characters even beside letters and
        // digits, and the empty string.
        for (String bad : new String[]{"abcdefgh", "12345678", "!@#$%^&*", "abc中文123", ""}) {
            assertFalse(bad, FindPwdActivity.checkPassword(bad));
        }
    }

    /** Opens the captcha from the verify screen once the resend countdown is over. */
    private static View[] openCaptcha(ForgetPwdVerifyActivity verify) {
        View resend = verify.findViewById(R.id.tv_forget_pwd_resend);
        // The countdown started by the first send keeps resend disabled.
        assertFalse(resend.isEnabled());
        // Moves the main-looper clock 61 s ahead so the countdown ends and resend can be tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click(verify, R.id.tv_forget_pwd_resend);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        // The gap and the slider are found by their view tags in the dialog's window, gap first;
        // slide() relies on that order.
        return new View[]{root.findViewWithTag("captcha_gap"), root.findViewWithTag("captcha_slider")};
    }

    /** Drags the slider to the progress that puts the piece on the gap, or as far from it as it goes. */
    private static void slide(View[] captcha, boolean onGap) {
        View gap = captcha[0];
        SeekBar slider = (SeekBar) captcha[1];
        View area = (View) gap.getParent();
        // Turns the gap's left edge into 0–100 progress over the distance the piece can travel.
        // For example, a gap at left 120 in a 400-wide area with an 80-wide gap gives 120*100/320
        // = 37.5, rounded to 38.
        int progress = Math.round(gap.getLeft() * 100f / (area.getWidth() - gap.getWidth()));
        // Off the gap, the slider goes to the far end: 38 is at most 50, so it is set to 100; a
        // gap past 50 sends it to 0.
        slider.setProgress(onGap ? progress : progress > 50 ? 0 : 100);
        // Setting progress does not end a drag, so the stop-tracking callback is called by hand to
        // make the captcha check the position.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void captchaPassResendsTheCode() {
        ForgetPwdVerifyActivity verify = openVerifyScreen();
        int sent = codes().size();
        View[] captcha = openCaptcha(verify);
        Dialog dialog = ShadowDialog.getLatestDialog();
        slide(captcha, true);
        // At 1.4 s after a pass, no new code has been requested; by 1.5 s the dialog has closed.
        // The resend therefore runs after a delay that ends in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(sent, codes().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(dialog.isShowing());
        waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one new code is sent, and the new countdown disables resend again.
        assertEquals(sent + 1, codes().size());
        assertFalse(verify.findViewById(R.id.tv_forget_pwd_resend).isEnabled());
        assertFalse(verify.isFinishing());
    }

    @Test
    public void threeCaptchaFailuresCloseTheScreen() {
        ForgetPwdVerifyActivity verify = openVerifyScreen();
        View[] captcha = openCaptcha(verify);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first two failures keep both the dialog and the verify screen open.
        for (int i = 0; i < 2; i++) {
            slide(captcha, false);
            assertTrue(dialog.isShowing());
            assertFalse(verify.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // The third failure closes the dialog, shows the too-many-tries toast and finishes the
        // verify screen.
        slide(captcha, false);
        assertFalse(dialog.isShowing());
        assertEquals("超过验证次数，请重新操作", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isFinishing());
    }
}
