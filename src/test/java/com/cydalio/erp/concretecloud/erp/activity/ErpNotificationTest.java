/*
 * Exercises the ERP side of notifications, with the app logged in against the ERP test server and
 * the NIM test service. push sends a custom NIM notification, and the app turns its JSON into a
 * system notice posted under the hash of the message id; the notice's icon follows the message
 * type and its channel follows the ring and vibrate settings. Other tests open messages by type
 * into the portal web page and check the local storage the app writes once a title arrives. They
 * also walk from the portal's bridge into the messages and reminders pages, and check that NIM
 * notification and call extras on MainActivity's intents start ChatActivity with the right
 * conversation and type.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import static com.cydalio.erp.concretecloud.erp.activity.MessagesTabTest.openMessagesTab;
import static com.cydalio.erp.concretecloud.erp.activity.MessagesTabTest.page;
import static com.cydalio.erp.concretecloud.erp.activity.MessagesTabTest.selectedTab;
import static com.cydalio.erp.concretecloud.erp.activity.MessagesTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext.RowsBean;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.constants.ErpConstants;
import com.cydalio.erp.concretecloud.erp.fragment.ApplicationFragment;
import com.cydalio.erp.concretecloud.erp.fragment.ConversationFragment;
import com.cydalio.erp.concretecloud.erp.fragment.ERPMessagesFragment;
import com.cydalio.erp.concretecloud.erp.fragment.RemindMessageFragment;
import com.cydalio.erp.concretecloud.erp.fragment.WebViewFragment;
import com.cydalio.erp.concretecloud.im.CUCCApplication;
import com.cydalio.erp.concretecloud.im.config.preference.UserPreferences;
import com.netease.nim.avchatkit.constant.AVChatExtras;
import com.netease.nim.uikit.common.badger.BadgeUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The ERP messages the NIM service pushes, how a message opens, the reminders page, NIM notification taps. */
public class ErpNotificationTest extends AppTest {

    /** The ERP server pushes a message to the NIM account (through the NIM stand-in's service). */
    private static void push(String account, String id, int type, String url, String sound) {
        // The content holds the fields the test asserts the app uses: id, title, body, type, time,
        // an optional page query or URL and an optional sound name.
        JSONObject content = new JSONObject();
        content.put("message_id", id);
        content.put("message", "消息 " + id);
        content.put("content", "内容 " + id);
        content.put("type", type);
        content.put("message_time", "2024-05-21 10:00:00");
        content.put("url", url);
        content.put("custom_sound", sound);
        CustomNotification notification = new CustomNotification();
        // The session id is the NIM account the push is meant for.
        notification.setSessionId(account);
        notification.setContent(content.toJSONString());
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
        // Idling delivers the notification on the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification posted(String id) {
        // Notices are looked up by the hash of the message id, so a repeated id lands on the same
        // notice.
        return shadowOf(notifications()).getNotification(id.hashCode());
    }

    /** The notice of the message has the icon and the channel (ring and vibration) given. */
    private static void assertNotice(String id, int icon, String channel) {
        assertEquals(icon, posted(id).getSmallIcon().getResId());
        // Channel ids are the package name plus a suffix: empty, OnlyVibrate, OnlyRing or Silent.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + channel, posted(id).getChannelId());
    }

    private static int count(String logged) {
        // Counts the server log lines that contain the text, to tell how many times a request was
        // made.
        return (int) server.log().stream().filter(line -> line.contains(logged)).count();
    }

    private static android.webkit.WebView webView(Fragment page) {
        // The page's view wraps a platform WebView, which getView returns so that Robolectric's
        // shadow can report what it loaded and ran.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) page.getView().findViewById(R.id.webview)).getView();
    }

    private static RowsBean row(int type, String id, String url) {
        RowsBean row = new RowsBean();
        row.setType(type);
        row.setId(id);
        row.setM_url(url);
        return row;
    }

    /** The page the message opened loads; once it has its title, the app fills its local storage. */
    private static android.webkit.WebView loaded(MainActivity main) {
        android.webkit.WebView page = webView(main.getTopFragment());
        // Robolectric's WebView loads nothing, so the title callback is called by hand, as a
        // loaded page would call it.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "消息");
        return page;
    }

    @Test
    public void aPushRefreshesTheTabAndPostsANoticeByTypeAndSettings() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each media player the app creates is recorded, so the one that plays a message's own
        // sound can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String sound = ErpConstants.H5_BASEURL_PROTOCOL + "alarm.mp3";
        // Registering the sound's source with a 1000 ms duration lets the shadow player prepare
        // the sound and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = openMainAs("13800000001");
        ConversationFragment tab = openMessagesTab(main);
        page(tab, 3);
        // This counts the loads of the Type=3 list made so far, so the reload after the push can
        // be told apart.
        int todoLoads = count("get_page?Type=3&");

        push("nim_u1", "M900", 3, "m_id=30&a=1", null);
        // The title is the message text followed by its time in the app's own format, and the body
        // is the content.
        assertEquals("消息 M900 [发送于:2024年5月21日]", shadowOf(posted("M900")).getContentTitle());
        assertEquals("内容 M900", shadowOf(posted("M900")).getContentText());
        assertNotice("M900", R.drawable.commission, ""); // rings and vibrates
        // Each ERP message posted adds one to the launcher badge.
        assertEquals(1, BadgeUtils.getCount());
        // the tab is rebuilt on the page the user is on, which loads again
        assertEquals(3, ((ViewPager) tab.getView().findViewById(R.id.vp_conversation)).getCurrentItem());
        assertEquals(3, selectedTab(tab.getView().findViewById(R.id.tab_conversation)));
        // The reload's reply arrives on another thread, hence the wait.
        waitFor(() -> count("get_page?Type=3&") > todoLoads);

        // the icon follows the type; ring and vibration follow the settings, and the message's own
        // sound replaces the ring
        UserPreferences.setRingToggle(false);
        push("nim_u1", "M901", 1, null, null);
        assertNotice("M901", R.drawable.system, "OnlyVibrate");
        // With both off, the channel is Silent, and type 2 gets the copy icon.
        UserPreferences.setVibrateToggle(false);
        push("nim_u1", "M902", 2, null, null);
        assertNotice("M902", R.drawable.copy, "Silent");
        // Ring is on again, but the message's own sound plays through a media player instead, so
        // the notice itself is Silent. Type 99 gets the reminder icon.
        UserPreferences.setRingToggle(true);
        push("nim_u1", "M903", 99, null, "alarm.mp3");
        assertNotice("M903", R.drawable.remind, "Silent");
        assertEquals(DataSource.toDataSource(sound), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // With ring on and vibrate still off, the channel is OnlyRing. Type 7 has no icon of its
        // own and gets the launcher's.
        push("nim_u1", "M904", 7, null, null);
        assertNotice("M904", R.mipmap.ic_launcher, "OnlyRing");
        // Five messages, M900 to M904, were posted, so the badge reads 5.
        assertEquals(5, BadgeUtils.getCount());
        // a notice the user swiped away is posted again when its message comes again
        notifications().cancel("M904".hashCode());
        push("nim_u1", "M904", 7, null, null);
        assertNotice("M904", R.mipmap.ic_launcher, "OnlyRing");
        // a push for another account does not come here
        push("nim_u3", "M905", 3, null, null);
        // nim_u3 is not the logged-in user's account, so no notice appears.
        assertNull(posted("M905"));
    }

    @Test
    public void afterARestartWithASavedSessionAPushStillPostsItsNotice() {
        // The login saves the session that the relaunch below reuses.
        openMainAs("13800000003");
        // a new process: NIM has nobody logged in, the in-memory session is empty (the other IM
        // SDK logs itself back in); the Application starts, then the launcher opens the saved session
        NimCloud.reset();
        ErpUserInfoTemp.getInstance().clearAllTemp();
        // The Application's onCreate runs again, as at a process start, before the launcher screen
        // restores the session and opens the main screen.
        CUCCApplication.getInstance().onCreate();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForScreen(MainActivity.class);
        push("nim_u3", "M300", 3, null, null);
        // A notice after the restart shows that the app receives pushes for the restored user
        // again.
        assertNotice("M300", R.drawable.commission, "");
    }

    @Test
    public void aMessageOpensThePageOfItsType() {
        MainActivity main = openMainAs("13800000001");
        // This is the token the login got, which the page must receive in its storage.
        String token = main.mErpUserInfoTemp.getAccessToken();
        // Type 3 with a query: m_id goes to its own key and the other pairs go under data, so
        // m_id=12&a=1&b=2 becomes {"data":{"a":"1","b":"2"},"m_id":"12"}, with identityType 5.
        main.onCustomNotificationClick(row(3, "M101", "m_id=12&a=1&b=2"));
        android.webkit.WebView page = loaded(main);
        assertEquals("https://mp.erp-portal.example", shadowOf(page).getLastLoadedUrl());
        String storage = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(storage, storage.contains("setItem('identityType', '5')"));
        assertTrue(storage, storage.contains("setItem('approvalProcess', '{\"data\":{\"a\":\"1\",\"b\":\"2\"},\"m_id\":\"12\"}')"));
        assertTrue(storage, storage.contains("setItem('token', '" + token + "')"));

        // Type 1 opens the same portal with identityType 4 and the message id as systemMessageId.
        main.onCustomNotificationClick(row(1, "M104", null));
        page = loaded(main);
        assertEquals("https://mp.erp-portal.example", shadowOf(page).getLastLoadedUrl());
        storage = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(storage, storage.contains("setItem('identityType', '4')") && storage.contains("setItem('systemMessageId', 'M104')"));

        // Type 2 with a full URL loads that URL itself and writes no storage.
        main.onCustomNotificationClick(row(2, "M106", "https://portal.example/copy/7"));
        page = loaded(main);
        assertEquals("https://portal.example/copy/7", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        Fragment top = main.getTopFragment();
        // Type 2 with an empty URL opens nothing, so the top fragment stays the same.
        main.onCustomNotificationClick(row(2, "M107", ""));
        assertSame(top, main.getTopFragment());
    }

    @Test
    public void theRemindersPageOpensFromAReminderInTheMessagesPage() throws Exception {
        MainActivity main = openMainAs("13800000002");
        // A reminder (type 99) for this user's account, which the messages page then counts as
        // unread.
        push("nim_u2", "M202", 99, null, null);
        assertNotice("M202", R.drawable.remind, "");
        // the portal page asks for the messages page
        Object bridge = shadowOf(webView(main.getTopFragment())).getJavascriptInterface("JYExternalNative");
        // The bridge's class need not be public, so the method is made accessible before it is
        // invoked as the page's script would invoke it.
        Method open = bridge.getClass().getMethod("jyNavigationChatMessageClick");
        open.setAccessible(true);
        open.invoke(bridge);
        waitFor(() -> main.getTopFragment() instanceof ERPMessagesFragment);
        Fragment messages = main.getTopFragment();
        RecyclerView list = messages.getView().findViewById(R.id.recycler_view);
        // The messages page lists three categories. The second is the reminders, marked unread
        // because of the push.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tv_erp_msg_unread).getVisibility());
        tap(list.getChildAt(1));

        assertTrue(main.getTopFragment() instanceof RemindMessageFragment);
        Fragment reminders = main.getTopFragment();
        RecyclerView rows = reminders.getView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
        // One reminder row shows the server's title, content and time, still marked by a red dot.
        View row = rows.getChildAt(0);
        assertEquals("消息通知", text(row, R.id.tv_title));
        assertEquals("车辆年检提醒：粤A12345", text(row, R.id.tv_content));
        assertEquals("2024-05-15 08:00:00", text(row, R.id.tv_time));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_red_dot).getVisibility());
        // listing marks them read: a refresh shows it; the next page is empty
        RefreshLayout refresh = reminders.getView().findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        waitFor(() -> rows.getChildAt(0).findViewById(R.id.iv_red_dot).getVisibility() != View.VISIBLE);
        refresh.autoLoadMore();
        // The second page is requested exactly once.
        waitFor(() -> count("Type=99&Keyword=&DateRange=0&IsSign=0&pageindex=2") == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The empty second page adds no rows.
        assertEquals(1, rows.getAdapter().getItemCount());
        // opening it clears its notice (a reminder has no page of its own)
        tap(rows.getChildAt(0));
        assertNull(posted("M202"));
        assertSame(reminders, main.getTopFragment());

        tap(reminders.getView().findViewById(R.id.fl_back_click_area));
        // Back returns to the same messages page instance.
        assertSame(messages, main.getTopFragment());
        // Once the user is back, the reminders category no longer shows as unread.
        waitFor(() -> list.getChildAt(1).findViewById(R.id.tv_erp_msg_unread).getVisibility() != View.VISIBLE);
        // While the messages page is on top, the main tab bar stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.rg_main_tabs).getVisibility());
    }

    /** A NIM message as the NIM service puts it in its notification's intent. */
    private static IMMessage message(SessionTypeEnum type, String session) {
        // Only the session type and id are given, and the asserts show that the app picks the chat
        // from these two.
        return new IMMessage() {
            public SessionTypeEnum getSessionType() {
                return type;
            }

            public String getSessionId() {
                return session;
            }
        };
    }

    private static void assertChat(String id, int type) {
        Intent chat = nextStartedActivity();
        // chatType 1 is a one-to-one chat and 2 a team chat, as SessionHelper passes them.
        assertEquals("com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity", chat.getComponent().getClassName());
        assertEquals(id, chat.getStringExtra("conversationId"));
        assertEquals(type, chat.getIntExtra("chatType", 0));
    }

    @Test
    public void nimNotificationTapsAndCallExtrasOpenTheirChats() {
        openMainAs("13800000001");
        // This drains the screens the login started, so the next one read is the chat.
        while (nextStartedActivity() != null) {
            // what the login started
        }
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", message(SessionTypeEnum.P2P, "erp_u3"));
        // A cold start: the tapped notification's message arrives in the launching intent.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, tapped).setup();
        assertChat("erp_u3", 1);
        // the app is running: the next taps come as new intents
        screen.newIntent(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", message(SessionTypeEnum.Team, "team-7")));
        assertChat("team-7", 2);
        // A call notification's extras open a one-to-one chat with the caller's account.
        screen.newIntent(new Intent().putExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION, true).putExtra(AVChatExtras.EXTRA_ACCOUNT, "erp_u4"));
        assertChat("erp_u4", 1);
        // no call is on: the call extra opens nothing
        screen.newIntent(new Intent().putExtra("INTENT_ACTION_AVCHAT", true));
        assertNull(nextStartedActivity());
    }
}
