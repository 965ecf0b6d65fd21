/*
 * Tests the staff member's web page bridge. Each test opens the main screen as STAFF and invokes a
 * named bridge method through DriverBridgeTest.call. It then checks the intent started, the
 * toasts, views and cookies, the session state, or the script sent back to the page, read through
 * js. The cases cover phone calls, the bottom bar, reload, link routing, logout, tenant switching,
 * opening chats and creating groups.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import static com.cydalio.erp.concretecloud.erp.fragment.DriverBridgeTest.call;
import static com.cydalio.erp.concretecloud.erp.fragment.DriverBridgeTest.js;
import static com.cydalio.erp.concretecloud.erp.fragment.DriverBridgeTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.LoginPwdActivity;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A staff member's page jobs through the web bridge: calls, the bottom bar, reload, logout, tenants and IM. */
public class StaffBridgeTest extends AppTest {

    /**
     * The login used by every test in this class.
     */
    static final String STAFF = "13800000001";

    /**
     * Takes the next started intent and fails unless it targets ChatActivity.
     */
    static Intent nextChat() {
        Intent chat = nextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return chat;
    }

    @Test
    public void aPhoneCallDialsThePagesNumber() throws Exception {
        // Granted before the screen opens, so a valid number leads straight to an ACTION_CALL
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = openMainAs(STAFF);
        call(main, "jyMakePhoneCall", "{\"parameters\":\"13800000003\"}");
        Intent dial = nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800000003", dial.getDataString());

        // An empty number and a missing key both give the same toast. The count of 2 shows the
        // "{}" call raised its own toast rather than leaving the previous one.
        call(main, "jyMakePhoneCall", "{\"parameters\":\"\"}");
        assertEquals("无法拨打电话，因为电话号码为空！", ShadowToast.getTextOfLatestToast());
        call(main, "jyMakePhoneCall", "{}");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("无法拨打电话，因为电话号码为空！", ShadowToast.getTextOfLatestToast());
        // An empty payload gives a different toast, and no case starts an activity.
        call(main, "jyMakePhoneCall", "");
        assertEquals("无法拨打电话，因为页面传入的电话号码信息为空！", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());
    }

    @Test
    public void pushViewHidesTheBottomBarAndToHomeShowsItAgain() throws Exception {
        MainActivity main = openMainAs(STAFF);
        call(main, "JYPushView");
        assertEquals(View.GONE, main.findViewById(R.id.rg_main_tabs).getVisibility());
        call(main, "JYToHome");
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_main_tabs).getVisibility());
    }

    @Test
    public void reloadClearsTheCookiesAndLoadsThePageAgain() throws Exception {
        MainActivity main = openMainAs(STAFF);
        // A cookie is set and a blank page loaded, so the last loaded URL changes and reload must
        // bring back the portal address.
        CookieManager.getInstance().setCookie("https://portal.example", "sid=42");
        page(main).loadUrl("about:blank");

        call(main, "reloadWebView");
        // Reload removes the cookie, shows the loading cover with its refresh message, and loads
        // the portal again.
        assertNull(CookieManager.getInstance().getCookie("https://portal.example"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_loading_cover).getVisibility());
        assertEquals("正在为您刷新数据", ((TextView) main.findViewById(R.id.tv_loading_cover_msg)).getText().toString());
        assertEquals("https://portal.example", shadowOf(page(main)).getLastLoadedUrl());
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndThePortalsOwnLinksStayInThePage() throws Exception {
        MainActivity main = openMainAs(STAFF);
        WebViewClient client = shadowOf(page(main)).getWebViewClient();
        // A link inside the portal returns false, so the WebView loads it itself and no intent is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(page(main), "https://portal.example/#/orders"));
        assertNull(nextStartedActivity());
        // A link to another host is claimed and handed to an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(page(main), "https://news.example/today"));
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/today", browser.getDataString());
    }

    @Test
    public void logoutFromThePageEndsTheSessionAndOpensTheLogin() throws Exception {
        MainActivity main = openMainAs(STAFF);
        call(main, "jyLogout");
        waitForScreen(LoginPwdActivity.class);
        // The logout request can land after the screen change, so the log is polled.
        waitFor(() -> server.log().contains("POST /interfaceApi/auth/logout -> 200"));
        // Accepts null or empty as a cleared access token.
        assertTrue(ErpUserInfoTemp.getInstance().getAccessToken() == null || ErpUserInfoTemp.getInstance().getAccessToken().isEmpty());
        // The IM client is logged out as well.
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void switchTenantMovesToThePagesOrganization() throws Exception {
        MainActivity main = openMainAs(STAFF);
        // The switch requests a new token and then reloads the page, so both the tenant in the
        // token payload and the cover message are awaited.
        call(main, "jySwitchTenant", "T2");
        waitFor(() -> "T2".equals(ErpUserInfoTemp.getInstance().getTokenPayload().getTenantId())
                && "正在为您刷新数据".equals(((TextView) main.findViewById(R.id.tv_loading_cover_msg)).getText().toString()));
        assertTrue(ShadowToast.showedToast("切换组织成功！"));
        // The server log shows a token issued for STAFF in the new tenant.
        assertTrue(server.log().contains("token for " + STAFF + " in T2"));
        assertEquals("华南建材贸易有限公司", ErpUserInfoTemp.getInstance().getTokenPayload().getTenantName());

        // Asking for the current tenant again, or for an unknown one, is refused with its own
        // toast, and immediately.
        call(main, "jySwitchTenant", "T2");
        assertEquals("您已在该组织！", ShadowToast.getTextOfLatestToast());
        call(main, "jySwitchTenant", "T9");
        assertEquals("选择的组织数据为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aConversationFromThePageOpensTheSingleOrGroupChat() throws Exception {
        MainActivity main = openMainAs(STAFF);
        // Type "0" opens a single chat (chatType 1), type "1" a group chat (chatType 2), and any
        // other type opens nothing.
        call(main, "GetConversationInfo", "{\"parameters\":{\"conversationId\":\"erp_u3\",\"type\":\"0\"}}");
        Intent chat = nextChat();
        assertEquals("erp_u3", chat.getStringExtra("conversationId"));
        assertEquals(1, chat.getIntExtra("chatType", 0));
        call(main, "GetConversationInfo", "{\"parameters\":{\"conversationId\":\"G100\",\"type\":\"1\"}}");
        chat = nextChat();
        assertEquals("G100", chat.getStringExtra("conversationId"));
        assertEquals(2, chat.getIntExtra("chatType", 0));
        call(main, "GetConversationInfo", "{\"parameters\":{\"conversationId\":\"G100\",\"type\":\"5\"}}");
        assertNull(nextStartedActivity());
    }

    @Test
    public void aContractGroupIsCreatedInTheImAndSentToThePage() throws Exception {
        MainActivity main = openMainAs(STAFF);
        // Template payload; the three refused calls below are derived from it by emptying the
        // contract id, emptying the member list, or passing no payload at all.
        String group = "{\"parameters\":{\"contractId\":\"C2024-001\",\"uids\":[\"erp_u3\",\"erp_u9\"],\"groupName\":\"C30合同群\",\"type\":\"1\"}}";
        call(main, "jyCreatedGroupWithContractInfo", group.replace("C2024-001", ""));
        assertEquals("无法创建群组，因为合同id为空", ShadowToast.getTextOfLatestToast());
        call(main, "jyCreatedGroupWithContractInfo", group.replace("\"erp_u3\",\"erp_u9\"", ""));
        assertEquals("无法创建群组，因为成员id为空", ShadowToast.getTextOfLatestToast());
        call(main, "jyCreatedGroupWithContractInfo", "");
        assertEquals("无法创建群组，因为群组信息为空", ShadowToast.getTextOfLatestToast());

        call(main, "jyCreatedGroupWithContractInfo", group);
        // On success the app sends the callback_GetTeamsListInfo script to the page, so its
        // arrival marks completion.
        waitFor(() -> js(main).contains("callback_GetTeamsListInfo"));
        assertEquals("群组创建成功", ShadowToast.getTextOfLatestToast());
        String teams = js(main);
        // memberNumber "3" counts the two listed uids plus the creating user.
        assertTrue(teams, teams.contains("\"teamName\":\"C30合同群\"") && teams.contains("\"memberNumber\":\"3\"")
                && teams.contains("\"contractId\":\"C2024-001\""));
        // Parses the JSON between the script's first "{" and last "}" and reads teams[0].teamid,
        // so the IM group can be checked for erp_u9.
        String id = com.alibaba.fastjson.JSONObject.parseObject(teams.substring(teams.indexOf('{'), teams.lastIndexOf('}') + 1))
                .getJSONArray("teams").getJSONObject(0).getString("teamid");
        EMGroup created = EMClient.getInstance().groupManager().getGroup(id);
        assertTrue(created.getMembers().contains("erp_u9"));
    }

    @Test
    public void teamsOfTheNimAccountAreListedAndCreatedFromThePage() throws Exception {
        // the login logged into the user's NIM account (the server's rel_info account, nim_u1)
        MainActivity main = openMainAs(STAFF);
        // Creating a team from member ids opens its group chat, and the listing that follows must
        // contain that team's id with 3 members.
        call(main, "CreatedTeamMembersInfo", "{\"parameters\":[\"nim_u3\",\"nim_u9\"]}");
        waitFor(() -> "群组创建成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent chat = nextChat();
        assertEquals(2, chat.getIntExtra("chatType", 0));

        call(main, "GetTeamsListInfo");
        waitFor(() -> js(main).contains("callback_GetTeamsListInfo"));
        String teams = js(main);
        assertTrue(teams, teams.contains("\"teamid\":\"" + chat.getStringExtra("conversationId") + "\"")
                && teams.contains("\"memberNumber\":\"3\""));
    }
}
