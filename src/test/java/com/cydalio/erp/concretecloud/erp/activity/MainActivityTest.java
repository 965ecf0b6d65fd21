/*
 * Tests the main screen after login: which tab fragment is visible, and how organization switches
 * change the tabs. It also covers how back walks web-page history before sending the app to the
 * background, and the Mine tab's pages, cache clearing and debug page. Pages are X5 web views. The
 * helpers reach the system WebView inside and act as its engine, giving a title and full progress
 * so the screen writes the login into the page's localStorage. The last test keeps the activity
 * controller to stop and restart the screen while faking the process's importance and the location
 * setup.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.constants.ErpConstants;
import com.cydalio.erp.concretecloud.erp.fragment.ApplicationFragment;
import com.cydalio.erp.concretecloud.erp.fragment.ContactsFragment;
import com.cydalio.erp.concretecloud.erp.fragment.ConversationFragment;
import com.cydalio.erp.concretecloud.erp.fragment.FindFragment;
import com.cydalio.erp.concretecloud.erp.fragment.MineFragment;
import com.cydalio.erp.concretecloud.erp.fragment.WebViewFragment;
import com.cydalio.erp.concretecloud.erp.util.LoginUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import java.util.Collections;
import android.location.LocationManager;
import android.content.Context;
import android.app.NotificationManager;
import android.app.ActivityManager;
import android.Manifest;

/** The main screen: its tabs, web pages, the Mine tab, the back key, and a driver's app going to the background. */
public class MainActivityTest extends AppTest {

    /** The system web view inside a page's X5 web view (X5 falls back to it here). */
    static WebView page(View root, int id) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) root.findViewById(id)).getView();
    }

    static WebView page(Fragment fragment) {
        // Tab fragments and the about page hold their web view under R.id.webview.
        return page(fragment.getView(), R.id.webview);
    }

    /** Plays the web engine: the page gets its title and finishes loading. */
    static void pageLoaded(WebView page, String title) {
        WebChromeClient engine = shadowOf(page).getWebChromeClient();
        engine.onReceivedTitle(page, title);
        // Full progress ends the load. The 400 ms of main-looper time lets the screen hide its
        // loading cover and run its script afterwards, which the tab test checks.
        engine.onProgressChanged(page, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String rightText(Fragment fragment, int settingBar) {
        // Reads the right-hand text of a setting bar inside the fragment, such as the organization
        // name or the cache size.
        return ((TextView) fragment.getView().findViewById(settingBar).findViewById(R.id.tv_setting_bar_right)).getText().toString();
    }

    static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        waitFor(() -> true);
    }

    @Test
    public void tabsShowOneFragmentAtATimeAndFollowTheSwitchedOrganization() {
        MainActivity main = openMainAs("13800000001");
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_main_tabs).getVisibility());
        assertTrue(main.getTopFragment() instanceof ApplicationFragment);
        // Mine appears twice, the second time after Application, so returning to a fragment shown
        // before is checked too. It also leaves Mine on top for the switch below.
        int[] tabs = {R.id.rb_tab_message, R.id.rb_tab_address_book, R.id.rb_tab_find, R.id.rb_tab_my, R.id.rb_tab_application, R.id.rb_tab_my};
        Class<?>[] shown = {ConversationFragment.class, ContactsFragment.class, FindFragment.class, MineFragment.class, ApplicationFragment.class, MineFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tab(main, tabs[i]);
            Fragment top = main.getTopFragment();
            assertTrue(shown[i].isInstance(top));
            // Only fragments in the main container are counted, and exactly one of them may be
            // unhidden after each tap.
            long visible = main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getId() == R.id.fl_fragments_container_main_activity && !f.isHidden()).count();
            assertEquals(1, visible);
        }
        Fragment mine = main.getTopFragment();
        assertEquals("华南混凝土有限公司", rightText(mine, R.id.sb_mine_switch_organization));

        // switching to the other organization: the user stays internal, so the tabs stay
        mine.getView().findViewById(R.id.sb_mine_switch_organization).performClick();
        // The switch screen is started for a result, so the test builds it from that intent.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        SwitchOrganizationActivity switcher = Robolectric.buildActivity(SwitchOrganizationActivity.class, request).setup().get();
        RecyclerView list = switcher.findViewById(R.id.recycler_view_organizations);
        // The list is filled from the server, so both organizations must be present before the
        // second row is tapped.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(1).performClick();
        waitFor(switcher::isFinishing);
        // Robolectric does not pass results between activities itself, so the switcher's result
        // code is handed to main by hand.
        shadowOf(main).receiveResult(request, shadowOf(switcher).getResultCode(), null);
        waitFor(() -> true);
        assertEquals(Activity.RESULT_OK, shadowOf(switcher).getResultCode());
        assertEquals("华南建材贸易有限公司", rightText(mine, R.id.sb_mine_switch_organization));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_main_tabs).getVisibility());
        tab(main, R.id.rb_tab_application);
        // After the switch, the Application tab reloads, which shows as the refresh message on its
        // loading cover.
        assertEquals("正在为您刷新数据", text(main, R.id.tv_loading_cover_msg));
    }

    @Test
    public void aDriverSwitchedToAnOrganizationWhereHeIsStaffGetsWorkingTabs() {
        MainActivity main = openMainAs("13800000002");
        // This account opens with the tab bar hidden.
        assertEquals(View.GONE, main.findViewById(R.id.rg_main_tabs).getVisibility());
        // the switched organization's user info makes him staff; the switch reports success
        ErpUserInfoTemp.getInstance().getTokenPayload().setUser_Type("1");
        // Called directly, as the switch flow would, after the payload was changed.
        main.onSwitchOrganizationSuccess();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_main_tabs).getVisibility());
        tab(main, R.id.rb_tab_my);
        assertTrue(main.getTopFragment() instanceof MineFragment);
    }

    @Test
    public void aSessionWithoutItsTokenPayloadStillOpensTheTabs() {
        openMainAs("13800000001").finish();
        // The payload is removed from the saved user info before a new main screen is built; the
        // tabs still show and Application is on top.
        ErpUserInfoTemp.getInstance().setTokenPayload(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_main_tabs).getVisibility());
        assertTrue(main.getTopFragment() instanceof ApplicationFragment);
    }

    @Test
    public void backGoesThroughThePageHistoryThenMovesTheAppToTheBackground() {
        MainActivity main = openMainAs("13800000001");
        WebView page = page(main.getTopFragment());
        // the portal has not loaded its first page yet: with its history empty, back moves the app to the background
        assertNull(page.copyBackForwardList().getCurrentItem());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        // Robolectric keeps the moved-to-back flag set, so it is cleared for the next check to see
        // only new calls.
        ReflectionHelpers.setField(shadowOf(main), "isTaskMovedToBack", false); // the user brings it back

        shadowOf(page).pushEntryToHistory("https://portal.example");
        shadowOf(page).pushEntryToHistory("https://portal.example/orders/7");
        // With two entries in the history, back goes one page back and the app stays in front.
        main.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // One page is left, so back no longer goes back in the history but moves the task to the
        // background; the screen is never finished.
        main.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void tabPagesLoadTheirAddressWithTheLoginInLocalStorage() {
        MainActivity main = openMainAs("13800000001");
        WebView portal = page(main.getTopFragment());
        // The portal tab loads its address at once and registers both JavaScript interfaces.
        assertEquals("https://portal.example", shadowOf(portal).getLastLoadedUrl());
        assertTrue(shadowOf(portal).getJavascriptInterface("JYTeamsNative") != null);
        assertTrue(shadowOf(portal).getJavascriptInterface("JYExternalNative") != null);
        // A loading cover hides the page while it loads, and its message follows the progress in
        // percent.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_loading_cover).getVisibility());
        assertEquals("正在加载页面,请稍候", text(main, R.id.tv_loading_cover_msg));
        shadowOf(portal).getWebChromeClient().onProgressChanged(portal, 60);
        assertEquals("正在加载 60%", text(main, R.id.tv_loading_cover_msg));
        pageLoaded(portal, "工作台");
        assertEquals(View.GONE, main.findViewById(R.id.ll_loading_cover).getVisibility());
        String js = shadowOf(portal).getLastEvaluatedJavascript();
        // Once loaded, the page gets a script that puts the bearer token, the refresh token,
        // identity type 1 and the user info JSON into localStorage.
        assertTrue(js.contains("window.localStorage.setItem('token', 'Bearer "));
        assertTrue(js.contains("window.localStorage.setItem('refreshToken', '"));
        assertTrue(js.contains("window.localStorage.setItem('identityType', '1');"));
        assertTrue(js.contains("\"Name\":\"张伟\""));

        tab(main, R.id.rb_tab_find);
        WebView discovery = page(main.getTopFragment());
        assertEquals("https://discovery.example", shadowOf(discovery).getLastLoadedUrl());
        assertTrue(shadowOf(discovery).getJavascriptInterface("JYExternalNative") != null);
        pageLoaded(discovery, "发现");
        js = shadowOf(discovery).getLastEvaluatedJavascript();
        // The discovery page gets the tokens and the identity type but no user info.
        assertTrue(js.contains("setItem('token', 'Bearer ") && js.contains("setItem('identityType', '1')"));
        assertFalse(js.contains("userInfo"));
    }

    @Test
    public void aboutUsOpensOverTheTabsAndBackClosesItThroughItsHistory() {
        MainActivity main = openMainAs("13800000001");
        tab(main, R.id.rb_tab_my);
        Fragment mine = main.getTopFragment();
        assertEquals("当前版本V1.0.1", rightText(mine, R.id.sb_mine_about));
        mine.getView().findViewById(R.id.sb_mine_about).performClick();
        waitFor(() -> true);
        Fragment about = main.getTopFragment();
        assertTrue(about instanceof WebViewFragment);
        // The about page is a WebViewFragment shown over the tabs, with the tab bar hidden.
        assertEquals(View.GONE, main.findViewById(R.id.rg_main_tabs).getVisibility());
        assertEquals("关于我们", ((TextView) about.getView().findViewById(R.id.tv_title)).getText().toString());
        WebView page = page(about);
        assertEquals("https://mp.erp-portal.example", shadowOf(page).getLastLoadedUrl());
        pageLoaded(page, "关于");
        String js = shadowOf(page).getLastEvaluatedJavascript();
        // Pages opened from Mine get identity type 3 instead of the tabs' 1.
        assertTrue(js.contains("setItem('token', 'Bearer ") && js.contains("setItem('identityType', '3')"));

        shadowOf(page).pushEntryToHistory("https://mp.erp-portal.example");
        shadowOf(page).pushEntryToHistory("https://mp.erp-portal.example/team");
        // The title bar's back area goes one page back in the history and leaves the fragment
        // open.
        about.getView().findViewById(R.id.fl_back_click_area).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(main.getTopFragment() instanceof WebViewFragment);
        // With the history used up, back closes the fragment and brings back Mine, unhidden and
        // with the tab bar shown.
        main.onBackPressed();
        waitFor(() -> true);
        assertTrue(main.getTopFragment() instanceof MineFragment);
        assertFalse(main.getTopFragment().isHidden());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_main_tabs).getVisibility());
    }

    @Test
    public void aPageOpenedWithoutAnAccessTokenLogsOut() {
        MainActivity main = openMainAs("13800000001");
        // the stored login is cleared (as a logout elsewhere does) before the page is first opened
        LoginUtil.getInstance().clearUserInfo();
        // Opening a page without an access token shows the re-login toast, finishes main and opens
        // the password login.
        tab(main, R.id.rb_tab_find);
        assertEquals("请重新登录以更新您的信息", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        waitForScreen(LoginPwdActivity.class);
    }

    @Test
    public void mineTabShowsTheUserAndOpensItsPages() {
        MainActivity main = openMainAs("13800000001");
        tab(main, R.id.rb_tab_my);
        Fragment mine = main.getTopFragment();
        assertEquals("张伟", text(main, R.id.tv_mine_name));
        // The role names are joined by a comma, followed by a space and the station.
        assertEquals("调度员,管理员 一号搅拌站", text(main, R.id.tv_mine_position));
        // The edition badge is checked by the resource its drawable was made from.
        assertEquals(R.drawable.mine_senior_ic, shadowOf(((ImageView) main.findViewById(R.id.tv_mine_edition)).getDrawable()).getCreatedFromResId());
        // The avatar loads asynchronously, so its drawable is awaited.
        waitFor(() -> ((ImageView) main.findViewById(R.id.iv_mine_avatar)).getDrawable() != null);
        assertFalse(rightText(mine, R.id.sb_mine_cache).isEmpty());

        mine.getView().findViewById(R.id.sb_mine_agreement).performClick();
        // The agreement bar starts a WebDetailActivity, which the test builds from that intent.
        Intent agreement = nextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), agreement.getComponent().getClassName());
        WebDetailActivity detail = Robolectric.buildActivity(WebDetailActivity.class, agreement).setup().get();
        assertEquals("用户协议", detail.getTitle().toString());
        WebView page = page(detail.getWindow().getDecorView(), R.id.wv_web_detail);
        assertEquals(ErpConstants.H5_URL_AGGREEMENT, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory(ErpConstants.H5_URL_AGGREEMENT);
        shadowOf(page).pushEntryToHistory(ErpConstants.H5_URL_AGGREEMENT + "#privacy");
        // Back first steps through the page's history, then finishes the screen once nothing is
        // left to go back to.
        detail.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        mine.getView().findViewById(R.id.sb_mine_setting).performClick();
        // The settings bar opens EmMsgActivity.
        assertEquals(EmMsgActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearingTheCacheAfterItsConfirmEmptiesItAndReloadsThePages() throws Exception {
        MainActivity main = openMainAs("13800000001");
        File cached = new File(main.getCacheDir(), "page.bin");
        // Writes 200 × 1024 = 204800 zero bytes into the cache dir, which the bar shows as 204800
        // / 1024 = "200.00K".
        Files.write(cached.toPath(), new byte[200 * 1024]);
        CookieManager.getInstance().setCookie("https://portal.example", "sid=42");
        tab(main, R.id.rb_tab_my);
        Fragment mine = main.getTopFragment();
        assertEquals("200.00K", rightText(mine, R.id.sb_mine_cache));
        mine.getView().findViewById(R.id.sb_mine_cache).performClick();
        assertEquals("确认清除缓存?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_dialog_message)).getText().toString());
        // The right button confirms. The clearing is not finished when the click returns, so the
        // deleted file and "0K" are awaited.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor(() -> !cached.exists() && rightText(mine, R.id.sb_mine_cache).equals("0K"));
        // Cookies are cleared as well, and the Application tab then reloads.
        assertNull(CookieManager.getInstance().getCookie("https://portal.example"));
        tab(main, R.id.rb_tab_application);
        assertEquals("正在为您刷新数据", text(main, R.id.tv_loading_cover_msg));
    }

    @Test
    public void sixQuickTapsOnTheNameOpenTheWebDebugPage() throws Exception {
        MainActivity main = openMainAs("13800000001");
        tab(main, R.id.rb_tab_my);
        View name = main.findViewById(R.id.tv_mine_name);
        // the first tap starts the count, six quick ones follow
        for (int i = 0; i < 7; i++) {
            name.performClick();
            // The 100 ms gap between taps keeps them quick enough to count together.
            Thread.sleep(100);
        }
        // The taps turn on the X5 debug flag and start loading the debug page.
        assertTrue(ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED);
        assertEquals("正在加载页面,请稍候", text(main, R.id.tv_loading_cover_msg));
        // The debug page is on top once 2 s of main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fragment debug = main.getTopFragment();
        assertTrue(debug instanceof WebViewFragment);
        assertEquals("X5WebView调试", ((TextView) debug.getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://debugtbs.qq.com/", shadowOf(page(debug)).getLastLoadedUrl());
    }

    /** Opens the main screen as openMainAs does, keeping its controller to move it to the background and back. */
    static ActivityController<MainActivity> openMainKeepingController(String phone) {
        // Same login as openMainAs, but waitForScreenController returns the controller, which
        // pause, stop, restart and resume need.
        logIn(agreeToPrivacyNote(), phone, PASSWORD);
        return waitForScreenController(MainActivity.class);
    }

    @Test
    public void goingToTheBackgroundShowsTheTipAndTheLocationNotificationUntilTheAppIsBack() {
        Context app = RuntimeEnvironment.getApplication();
        // Location permission and an enabled GPS provider are given before this account logs in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> main = openMainKeepingController("13800000002");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's process is reported as cached, so the app counts as in the background when the
        // screen stops.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // Stopping the screen shows the background toast and posts exactly one notification.
        main.pause().stop();
        assertEquals("ERP进入后台运行", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // With the process back in the foreground, restarting the screen removes the notification.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        main.restart().resume();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
