/*
 * Drives the organization switch end to end against the test server. From the Mine tab it opens
 * the full switch screen, taps the current organization (refused without a request) and then the
 * other one. Afterwards the pop-up switches back. Each step checks the toasts, the server log
 * lines counted by lines, and that the session singleton and EasyHttp's shared headers agree,
 * through assertHeadersHoldTheSession. The pop-up half starts from the state the first half
 * leaves, so the steps must keep this order.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.popupwindow.SwitchOrganizationPopupWindow;
import com.hjq.http.EasyConfig;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Switching the organization: the full screen from the Mine tab, then the pop-up. */
public class SwitchOrganizationTest extends AppTest {

    /**
     * Waits until the adapter has the position, then lets the main looper run briefly so the row
     * gets laid out; findViewHolderForAdapterPosition gives null for a row not yet laid out, and
     * reading itemView would then fail.
     */
    private static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts every server log line that contains the text, so a count such as 2 includes lines
     * from earlier steps of the same test.
     */
    private static long lines(String text) {
        return server.log().stream().filter(l -> l.contains(text)).count();
    }

    /** The rule every switch rests on: EasyHttp's headers carry the new token, which the server takes. */
    private static void assertHeadersHoldTheSession(String tenantId) {
        ErpUserInfoTemp session = ErpUserInfoTemp.getInstance();
        assertEquals(tenantId, session.getTokenPayload().getTenantId());
        assertEquals(session.getAccessToken(), EasyConfig.getInstance().getHeaders().get("Authorization"));
        assertEquals(session.getToken(), EasyConfig.getInstance().getHeaders().get("token"));
        // The access token must be the plain token with a Bearer prefix, e.g. token abc gives
        // "Bearer abc".
        assertEquals("Bearer " + session.getToken(), session.getAccessToken());
    }

    @Test
    public void switchOnTheFullScreenThenInThePopup() {
        MainActivity main = openMainAs("13800000001");
        tap(main.findViewById(R.id.rb_tab_my));
        TextView organization = main.findViewById(R.id.sb_mine_switch_organization).findViewById(R.id.tv_setting_bar_right);
        assertEquals("华南混凝土有限公司", organization.getText().toString());
        String firstToken = ErpUserInfoTemp.getInstance().getToken();

        tap(main.findViewById(R.id.sb_mine_switch_organization));
        SwitchOrganizationActivity screen = waitForScreen(SwitchOrganizationActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view_organizations);
        View current = row(list, 0);
        View other = row(list, 1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("华南混凝土有限公司", ((TextView) current.findViewById(R.id.tv_company)).getText().toString());
        assertEquals(View.VISIBLE, current.findViewById(R.id.iv_current_organization).getVisibility());
        assertNotEquals(View.VISIBLE, other.findViewById(R.id.iv_current_organization).getVisibility());

        // Tapping the row marked current only shows a toast; zero switch_tenant lines prove that
        // no request went out.
        current.performClick();
        assertEquals("您已在该组织！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, lines("login/switch_tenant"));

        other.performClick();
        waitFor(screen::isFinishing);
        assertEquals("切换组织成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, lines("token for 13800000001 in T2"));
        assertHeadersHoldTheSession("T2");
        assertNotEquals(firstToken, ErpUserInfoTemp.getInstance().getToken());
        // Robolectric does not hand the finished screen's result back on its own, so the test
        // delivers RESULT_OK to the main screen by hand; this is what makes the Mine tab show the
        // new organization and position.
        shadowOf(main).receiveResult(new Intent(main, SwitchOrganizationActivity.class), Activity.RESULT_OK, null);
        assertEquals("华南建材贸易有限公司", organization.getText().toString());
        assertEquals("调度员,管理员 办公室", ((TextView) main.findViewById(R.id.tv_mine_position)).getText().toString());

        // the pop-up (as the message page's title opens it) lists the current organization and the other one
        SwitchOrganizationPopupWindow popup = new SwitchOrganizationPopupWindow(main);
        // The pop-up now lists the organization just switched to first and the original one
        // second.
        popup.showAsDropDown(main.findViewById(R.id.rg_main_tabs));
        RecyclerView popupList = popup.getContentView().findViewById(R.id.recycler_view_organizations_in_pop);
        assertEquals(2, popupList.getAdapter().getItemCount());
        assertEquals("华南建材贸易有限公司", ((TextView) row(popupList, 0).findViewById(R.id.tv_organization_name)).getText().toString());
        View back = row(popupList, 1);
        assertEquals("华南混凝土有限公司", ((TextView) back.findViewById(R.id.tv_organization_name)).getText().toString());
        back.performClick();
        // The pop-up closes at once on the tap, before the switch request completes, so the toast
        // is polled for afterwards.
        assertFalse(popup.isShowing());
        waitFor(() -> "切换组织成功".equals(ShadowToast.getTextOfLatestToast()));
        // The count is 2 because a T1 token was already issued before the first switch, when the
        // user started in this organization, and this switch back issues the second.
        assertEquals(2, lines("token for 13800000001 in T1"));
        assertHeadersHoldTheSession("T1");
    }
}
