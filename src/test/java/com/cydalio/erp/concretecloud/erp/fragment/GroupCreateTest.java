/*
 * Drives group creation through the app's own screens under Robolectric, from the main screen's
 * contacts tab to a finished group. openGroupCreate taps into the creation screen, and the tests
 * tap rows of its contact list, watch the strip of picked members and the count on the complete
 * button, then confirm a name dialog. The first test follows the new group into its chat, the
 * contacts tab's group list and the member-adding screen, checking the members and options the IM
 * group manager stored. The second covers unpicking from the strip while a search hides the row.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import static com.cydalio.erp.concretecloud.erp.fragment.ContactsTabTest.names;
import static com.cydalio.erp.concretecloud.erp.fragment.ContactsTabTest.row;
import static com.cydalio.erp.concretecloud.erp.fragment.ContactsTabTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.GroupAddActivity;
import com.cydalio.erp.concretecloud.erp.activity.GroupCreateActivity;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating a group from the contacts tab's "+" menu ("添加群组"). */
public class GroupCreateTest extends AppTest {

    /**
     * True only when the row's select icon was created from the checked checkbox drawable;
     * Robolectric's drawable shadow keeps the resource id a drawable was loaded from, so the state
     * is read without pixels.
     */
    private static boolean checked(RecyclerView list, String name) {
        ImageView check = row(list, name).findViewById(R.id.iv_friend_select);
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.checkbox_checked_ic;
    }

    /** The group creation screen, from the contacts tab's "+" menu. */
    private static GroupCreateActivity openGroupCreate(MainActivity main) {
        // The address-book tab is opened first so its "+" button is on screen before it is tapped.
        tap(main.findViewById(R.id.rb_tab_address_book));
        tap(main.findViewById(R.id.btn_contacts_add));
        ContactsTabTest.tapMenu("添加群组");
        return waitForScreen(GroupCreateActivity.class);
    }

    /**
     * Pick two members, name the group, land in its chat, then add the two remaining contacts from
     * the chat.
     */
    @Test
    public void pickContactsNameTheGroupAndChatInIt() throws Exception {
        MainActivity main = openMainAs("13800000001");
        GroupCreateActivity screen = openGroupCreate(main);
        RecyclerView groups = main.findViewById(R.id.rv_contacts_group);
        RecyclerView list = screen.findViewById(R.id.rv_contacts);
        RecyclerView strip = screen.findViewById(R.id.rv_gc_header);
        TextView complete = screen.findViewById(R.id.btn_contact_complete);
        // The contact list fills asynchronously; every row lookup below needs all 18 names shown.
        waitFor(() -> names(list).size() == 18);

        // With nothing picked, complete opens no dialog: the latest dialog must still be the one
        // seen before the tap.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(complete);
        assertSame(before, ShadowDialog.getLatestDialog());
        // The logged-in user's own row refuses the pick and shows a toast instead.
        tap(row(list, "张伟"));
        assertEquals("不能选择自己", ShadowToast.getTextOfLatestToast());
        for (String name : new String[]{"王芳", "陈静", "何雪"}) {
            tap(row(list, name));
        }
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals("完成3", complete.getText().toString());
        // Tapping the strip's first item unpicks the first pick, so three picks become two, the
        // button reads "完成2", and that row's checkbox clears while the others stay checked.
        tap(strip.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals("完成2", complete.getText().toString());
        assertFalse(checked(list, "王芳"));
        assertEquals(true, checked(list, "陈静"));

        tap(complete);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        assertEquals("群名称", ((TextView) nameDialog.findViewById(R.id.tv_input_dialog_title)).getText().toString());
        // Confirming an empty name only toasts; the zero group count proves nothing was created.
        tap(nameDialog.findViewById(R.id.tv_input_dialog_confirm));
        assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DemoHelper.getInstance().getGroupManager().getAllGroups().size());
        // The dialog closed, so complete is tapped again to reopen it before entering the name.
        tap(complete);
        nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_input_dialog)).setText("销售协调群");
        tap(nameDialog.findViewById(R.id.tv_input_dialog_confirm));

        waitFor(screen::isFinishing);
        assertEquals("群组创建成功", ShadowToast.getTextOfLatestToast());
        EMGroup group = DemoHelper.getInstance().getGroupManager().getAllGroups().get(0);
        assertEquals("销售协调群", group.getGroupName());
        assertEquals("erp_u1", group.getOwner());
        // The owner's account comes first, followed by the two remaining picks.
        assertEquals(Arrays.asList("erp_u1", "erp_u4", "erp_u8"), group.getMembers());
        // The group's options are read by reflection from its private options field.
        Field field = EMGroup.class.getDeclaredField("options");
        field.setAccessible(true);
        EMGroupOptions options = (EMGroupOptions) field.get(group);
        assertEquals(200, options.maxUsers);
        assertFalse(options.inviteNeedConfirm);
        assertSame(EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite, options.style);

        ChatActivity chat = waitForScreen(ChatActivity.class);
        assertEquals("销售协调群", chat.getTitle().toString());
        // The main screen's group list refreshes on its own; the wait holds until its single row
        // has a name view.
        waitFor(() -> groups.getChildCount() == 1 && groups.getChildAt(0).findViewById(R.id.tv_group_name) != null);
        assertEquals("销售协调群", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_group_name)).getText().toString());

        // the chat's title-bar action adds members: the owner picks the two contacts not yet in it
        tap(withText(chat.getWindow().getDecorView(), "添加成员"));
        // Robolectric only records the start, so the add screen is built by hand from the intent
        // the chat asked for.
        Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
        GroupAddActivity add = Robolectric.buildActivity(GroupAddActivity.class, request).setup().get();
        RecyclerView contacts = add.findViewById(R.id.rv_contacts);
        waitFor(() -> names(contacts).size() == 4);
        tap(row(contacts, "王芳"));
        tap(row(contacts, "3号站调度"));
        tap(add.findViewById(R.id.btn_contact_complete));
        waitFor(add::isFinishing);
        // The add screen's result code is handed back to the chat as the system would; the new
        // members are appended after the existing three in the order they were picked.
        shadowOf(chat).receiveResult(request, shadowOf(add).getResultCode(), null);
        assertEquals(Arrays.asList("erp_u1", "erp_u4", "erp_u8", "erp_u3", "erp_u9"),
                DemoHelper.getInstance().getGroupManager().getGroup(group.getGroupId()).getMembers());
    }

    /** A member taken off the picked strip while a search hides its row is no longer picked when the search clears. */
    @Test
    public void aMemberRemovedWhileHiddenBySearchIsUnpicked() {
        GroupCreateActivity screen = openGroupCreate(openMainAs("13800000001"));
        RecyclerView list = screen.findViewById(R.id.rv_contacts);
        RecyclerView strip = screen.findViewById(R.id.rv_gc_header);
        EditText search = screen.findViewById(R.id.et_contact_search);
        waitFor(() -> names(list).size() == 18);
        tap(row(list, "王芳"));
        tap(row(list, "何雪"));
        // The search leaves a single row visible, hiding both picked rows.
        search.setText("陈");
        assertEquals(Arrays.asList("陈静"), names(list));
        // Lets the main looper run 50 ms of queued work so the filtered list and the strip settle
        // before the strip is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        tap(strip.findViewHolderForAdapterPosition(0).itemView);
        // Clearing the search shows the hidden rows again; their checkboxes must match the strip,
        // which now holds one pick.
        search.setText("");
        assertEquals(1, strip.getAdapter().getItemCount());
        assertFalse(checked(list, "王芳"));
        assertEquals(true, checked(list, "何雪"));
    }
}
