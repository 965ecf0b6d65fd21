/*
 * Exercises SettingsActivity, MsgSettingsActivity and ReportActivity directly through Robolectric.
 * The tests check checkbox state, toasts, finishing, and for message settings the NIM status-bar
 * notification config and UserPreferences. The local tap clicks a view through its shadow and then
 * idles the main looper, so work posted by the click has run before the next assert; checked reads
 * a CheckBox's state by id.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.widget.CusNumEditText;
import com.cydalio.erp.concretecloud.im.config.preference.UserPreferences;
import com.cydalio.erp.concretecloud.im.session.activity.ReportActivity;
import com.netease.nimlib.sdk.NIMClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The screens nothing in the live app starts: module toggles, ring/vibrate, reporting a user. */
public class SettingsScreensTest extends AppTest {

    private static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        // checkedPerformClick is Robolectric's checked click, which refuses a view the user could
        // not tap, so a hidden or disabled control fails the test.
        shadowOf(view).checkedPerformClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(Activity screen, int id) {
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    @Test
    public void moduleRowsToggleTheirBoxes() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Both the whole row and the box itself toggle a module. Each toggle toasts the module's
        // label.
        assertFalse(checked(settings, R.id.checkbox_clue_registration));
        tap(settings, R.id.ll_clue_registration);
        assertTrue(checked(settings, R.id.checkbox_clue_registration));
        assertEquals("线索登记", ShadowToast.getTextOfLatestToast());
        tap(settings, R.id.checkbox_contacts);
        assertTrue(checked(settings, R.id.checkbox_contacts));
        assertEquals("联系人", ShadowToast.getTextOfLatestToast());
        tap(settings, R.id.ll_customer_information);
        assertEquals("客户信息", ShadowToast.getTextOfLatestToast());
        // The back button finishes the screen.
        tap(settings, R.id.iv_back);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void ringAndVibrateUpdateTheNotificationConfig() {
        MsgSettingsActivity msg = Robolectric.buildActivity(MsgSettingsActivity.class).setup().get();
        // Ring and vibrate both start checked on a fresh install.
        assertTrue(checked(msg, R.id.checkbox_msg_ring));
        assertTrue(checked(msg, R.id.checkbox_msg_vibrate));
        // Tapping the ring row turns ring off in the NIM config while vibrate stays on, so the two
        // toggles are independent.
        tap(msg, R.id.ll_msg_ring);
        assertFalse(checked(msg, R.id.checkbox_msg_ring));
        assertFalse(NIMClient.getStatusBarNotificationConfig().ring);
        assertTrue(NIMClient.getStatusBarNotificationConfig().vibrate);
        tap(msg, R.id.checkbox_msg_vibrate);
        assertFalse(NIMClient.getStatusBarNotificationConfig().vibrate);
        assertFalse(NIMClient.getStatusBarNotificationConfig().ring);
        // With both off, the choice must also be saved in UserPreferences, and the saved status
        // config must mirror it.
        assertFalse(UserPreferences.getRingToggle());
        assertFalse(UserPreferences.getVibrateToggle());
        assertFalse(UserPreferences.getStatusConfig().ring || UserPreferences.getStatusConfig().vibrate);
        tap(msg, R.id.iv_back);
        assertTrue(msg.isFinishing());

        // A new screen reads the saved state, so ring starts unchecked. Turning ring back on must
        // leave vibrate off.
        msg = Robolectric.buildActivity(MsgSettingsActivity.class).setup().get();
        assertFalse(checked(msg, R.id.checkbox_msg_ring));
        tap(msg, R.id.checkbox_msg_ring);
        assertTrue(NIMClient.getStatusBarNotificationConfig().ring);
        assertFalse(NIMClient.getStatusBarNotificationConfig().vibrate);
    }

    @Test
    public void reportNeedsText() {
        // nothing in the live app starts it: any screen may
        ReportActivity.startActivity(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        ReportActivity report = waitForScreen(ReportActivity.class);
        // An empty report is refused with a toast and the screen stays open. With text entered,
        // the report succeeds and the screen finishes.
        tap(report, R.id.btn_report);
        assertEquals("举报内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        ((CusNumEditText) report.findViewById(R.id.et_report)).getETView().setText("发送广告");
        tap(report, R.id.btn_report);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }
}
