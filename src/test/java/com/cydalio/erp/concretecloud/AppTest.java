package com.cydalio.erp.concretecloud;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cydalio.erp.concretecloud.erp.activity.LoginPwdActivity;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.cydalio.erp.concretecloud.erp.activity.SplashActivity;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.hyphenate.chat.EMClient;
import com.netease.nimlib.sdk.NimCloud;

import java.util.function.BooleanSupplier;

import erpserver.ErpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The base of the app's tests: the app runs under Robolectric from its own start, against the ERP
 * server stand-in, which runs on a free port of this machine and is named by the erp.server
 * setting. Each test class runs in a JVM of its own (the app keeps its session in singletons).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The password of every user in the stand-in's data. */
    protected static final String PASSWORD = "abc12345";

    /**
     * Kept across the tests of the class; the null check below starts it only once.
     */
    protected static ErpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            // Port 0 takes a free port; erp.server carries the actual URL and is set before any
            // test starts the app.
            server = ErpServer.start(0);
            System.setProperty("erp.server", server.url());
        }
    }

    /**
     * The next test starts as a new process would: the IM services have nobody logged in and the
     * in-memory session is empty (what the app saved on disk goes with the test's app).
     */
    @After
    public void endProcess() {
        // IM logouts first, then the in-memory session; what the app saved on disk is left as it
        // is.
        EMClient.getInstance().logout(true, null);
        NimCloud.reset();
        ErpUserInfoTemp.getInstance().clearAllTemp();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // 30 s in all; past that the test fails instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round idles the main looper so replies posted to it are handled, then sleeps
            // briefly so other threads can deliver.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds, so work it posted runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the view as a user would: after the app's double-tap interval (300 ms), within which a
     * second tap on the same view is ignored.
     */
    protected static void tap(View view) {
        try {
            // 310 ms is just past the 300 ms interval, so even a tap right after the last one
            // counts.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /** The next screen the app started, or null; it is taken off the list. */
    protected static Intent nextStartedActivity() {
        // Each call removes the intent it returns; an intent read and not kept is lost.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts a screen of the class and opens it, as the system would. */
    protected static <T extends Activity> ActivityController<T> waitForScreenController(Class<T> screen) {
        // An array so the lambda can keep the match; intents for other screens met while waiting
        // are taken off and dropped.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent = nextStartedActivity();
            if (intent != null && intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        // Built from the app's own intent so the screen gets its extras; setup() takes it through
        // create to resume.
        return Robolectric.buildActivity(screen, started[0]).setup();
    }

    protected static <T extends Activity> T waitForScreen(Class<T> screen) {
        return waitForScreenController(screen).get();
    }

    /** Starts the app from its launcher screen and agrees to the privacy note; the login screen opens. */
    protected static LoginPwdActivity agreeToPrivacyNote() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View agree = ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm);
        if (agree != null) { // agreed before in this test: the last dialog is another one (e.g. the IM login's)
            agree.performClick();
        }
        // Returns once the app has started the login screen.
        return waitForScreen(LoginPwdActivity.class);
    }

    /** Logs in on the password login screen (agreement ticked). */
    protected static void logIn(LoginPwdActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.ck_login_agreement_save)).setChecked(true);
        // tap rather than performClick, so the login button does not treat it as a double tap.
        tap(login.findViewById(R.id.btn_login_commit));
    }

    /** Starts the app, agrees, logs in as the user and opens the main screen. */
    protected static MainActivity openMainAs(String phone) {
        logIn(agreeToPrivacyNote(), phone, PASSWORD);
        MainActivity main = waitForScreen(MainActivity.class);
        // A top fragment shows the main screen has set up its first page.
        assertNotNull(main.getTopFragment());
        return main;
    }
}
