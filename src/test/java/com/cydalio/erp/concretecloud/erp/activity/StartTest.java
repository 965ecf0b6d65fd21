/*
 * Checks what SplashActivity does at start. On a first start it shows a privacy note that needs
 * the test server; the note's links open WebDetailActivity, and its buttons either go on to login
 * or close the app. With a saved session and IM login it opens MainActivity and restores the HTTP
 * auth headers. MainActivity's bottom tabs depend on the account. privacyNote builds a splash
 * screen and waits for its dialog.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.constants.ErpConstants;
import com.cydalio.erp.concretecloud.erp.fragment.ApplicationFragment;
import com.cydalio.erp.concretecloud.im.CUCCApplication;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.hjq.http.EasyConfig;
import com.hyphenate.chat.EMClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URI;

import erpserver.ErpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: the privacy note on the first start, the routing by the saved session, and the
 * main screen by user type.
 */
public class StartTest extends AppTest {

    private static Dialog privacyNote() {
        // setup runs the splash through create, start and resume; waitFor then gives the note time
        // to arrive before the latest dialog is read.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theServersNoteIsAgreedToOnceAndItsLinksOpenTheirPages() {
        Dialog note = privacyNote();
        assertTrue(((TextView) note.findViewById(R.id.tv_privacy_note_content)).getText().toString().contains("欢迎使用ERP移动端"));
        TextView hint = note.findViewById(R.id.tv_privacynote_hint);
        // The hint must hold exactly two ClickableSpans, privacy first and agreement second. Each
        // click must open a web screen with the matching title that loads the matching URL
        // constant.
        ClickableSpan[] links = ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[][] pages = {{ErpConstants.H5_URL_PRIVACY, "隐私政策"}, {ErpConstants.H5_URL_AGGREEMENT, "用户协议"}};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(hint);
            WebDetailActivity page = waitForScreen(WebDetailActivity.class);
            assertEquals(pages[i][1], page.getTitle().toString());
            WebView webView = page.findViewById(R.id.wv_web_detail);
            // The web screen's WebView exposes a platform WebView through getView, whose shadow
            // records the last URL loaded.
            assertEquals(pages[i][0], shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl());
        }

        // Confirming the note leads to login. The next start skips the note, so the latest dialog
        // is still the old, dismissed one.
        note.findViewById(R.id.tv_ui_confirm).performClick();
        waitForScreen(LoginPwdActivity.class);
        // The next start goes straight on.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForScreen(LoginPwdActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancellingTheNoteClosesTheAppAndSetsUpNothing() {
        Dialog note = privacyNote();
        note.findViewById(R.id.tv_ui_cancel).performClick();
        // Cancelling starts no activity and leaves the web core in its initializing state.
        assertNull(nextStartedActivity());
        // The services that need consent were not started (agreeing starts the web core at once).
        assertEquals(CUCCApplication.X5WEBVIEW_INITIALIZING, CUCCApplication.getInstance().getX5WebViewInitStatus());
    }

    @Test
    public void aNoteThatCannotBeFetchedClosesTheAppAndSetsUpNothing() throws Exception {
        // no connection: the server is down while the app starts
        int port = URI.create(server.url()).getPort();
        server.stop();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(splash::isFinishing);
        } finally {
            server = ErpServer.start(port);
        }
        // Without the note the app shows a toast, starts no screen and leaves the web core
        // untouched.
        assertTrue(ShadowToast.shownToastCount() > 0);
        assertNull(nextStartedActivity());
        assertEquals(CUCCApplication.X5WEBVIEW_INITIALIZING, CUCCApplication.getInstance().getX5WebViewInitStatus());
    }

    @Test
    public void aSavedSessionOpensTheMainScreenWhileItsImLoginHolds() {
        openMainAs("13800000001");
        String authorization = ErpUserInfoTemp.getInstance().getAccessToken();
        // Clears the headers so the asserts below prove the splash restores them from the saved
        // session.
        EasyConfig.getInstance().getHeaders().clear();

        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForScreen(MainActivity.class);
        assertEquals(authorization, EasyConfig.getInstance().getHeaders().get("Authorization"));
        // The token header is the Authorization value without its "Bearer " prefix; for example,
        // "Bearer abc" gives "abc".
        assertEquals(authorization.substring("Bearer ".length()), EasyConfig.getInstance().getHeaders().get("token"));

        // After an IM logout the saved ERP session alone is not enough, and the splash routes to
        // login.
        EMClient.getInstance().logout(true, null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForScreen(LoginPwdActivity.class);
    }

    @Test
    public void staffGetFiveTabsAndDriversTheApplicationPageAlone() {
        MainActivity staff = openMainAs("13800000001");
        assertEquals(View.VISIBLE, staff.findViewById(R.id.rg_main_tabs).getVisibility());
        int[] tabs = {R.id.rb_tab_application, R.id.rb_tab_message, R.id.rb_tab_address_book, R.id.rb_tab_find, R.id.rb_tab_my};
        for (int tab : tabs) {
            assertEquals(View.VISIBLE, staff.findViewById(tab).getVisibility());
        }
        // Ends the process between the two logins so the driver's main screen starts fresh.
        endProcess();

        MainActivity driver = openMainAs("13800000002");
        // A driver account gets no bottom tab bar, only the application page on top.
        assertEquals(View.GONE, driver.findViewById(R.id.rg_main_tabs).getVisibility());
        assertTrue(driver.getTopFragment() instanceof ApplicationFragment);
    }
}
