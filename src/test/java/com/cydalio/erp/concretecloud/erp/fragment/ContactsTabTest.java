/*
 * Robolectric tests of the main screen's contacts tab, driven through its real views. Static
 * helpers read the FriendAdapter's items (header rows included), find rows and text views, and
 * send taps to the letter index and the "+" popup; the other test classes in this package can
 * reuse them. Each test logs in with AppTest's openMainAs and opens the tab through
 * openContactsTab, which returns once the contact adapter holds items. The tests then check the
 * group strip, search filtering, letter-index scrolling and the screens that rows and menu entries
 * start. Before a view is read, the main looper is idled so that RecyclerView has laid out the
 * rows.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.ContactsAllActivity;
import com.cydalio.erp.concretecloud.erp.activity.GroupAddActivity;
import com.cydalio.erp.concretecloud.erp.activity.GroupCreateActivity;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.cydalio.erp.concretecloud.erp.adapter.FriendAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.contact.activity.ContactDetailActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.group.activity.GroupAllActivity;
import com.cydalio.erp.concretecloud.erp.easeim.widget.LetterIndexView;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupOptions;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The contacts tab: the user's IM groups and frequent contacts, letter index, search, detail. */
public class ContactsTabTest extends AppTest {

    /** The names the contact list shows, headers included, in order. */
    static List<String> names(RecyclerView list) {
        // Reads the adapter's model instead of the laid-out children, so rows that are scrolled
        // out of view still count, and each header row is an item whose user name is its letter.
        // The cast throws if the list holds another adapter type.
        FriendAdapter adapter = (FriendAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItem(i).getUser_Name());
        }
        return names;
    }

    /** The contact list's row (scrolled into view) that shows the name. */
    static View row(RecyclerView list, String name) {
        // With duplicate names, indexOf picks the first match. A name that is not listed gives -1,
        // no view holder is found for it, and reading itemView then throws a NullPointerException.
        int position = names(list).indexOf(name);
        list.scrollToPosition(position);
        // scrollToPosition only requests a scroll. Idling the main looper for 50 ms lets the
        // layout pass run, so a holder exists for the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view within root that shows the text. */
    static View withText(View root, String text) {
        // Depth-first and pre-order: the root is checked before its children, and children are
        // checked in index order. The first view whose whole text equals the text is returned, and
        // null means no view matched.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof test sits in the loop condition, so a leaf view that is not a ViewGroup
        // ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the letter (A to Z, or "#" after them) on the letter index, as a finger would. */
    static void tapLetter(LetterIndexView index, String letter) {
        // The index's height is split into getLetterCount() equal bands, and y is the middle of
        // the letter's band; "#" takes band 26, just after Z. Example: with height 540 and 27
        // letters, "C" gives 540 * 2.5 / 27 = 50 and "#" gives 540 * 26.5 / 27 = 530. Only
        // upper-case A to Z map onto the bands.
        float y = index.getHeight() * ("#".equals(letter) ? 26.5f : letter.charAt(0) - 'A' + 0.5f) / index.getLetterCount();
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and one point, with x = 5 near the left edge. Dispatching
        // straight to the index skips hit-testing by its parents.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        // A second of looper time lets the scroll and any delayed callbacks that the tap started
        // finish before the caller measures positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the row of the "+" menu that is showing. */
    static void tapMenu(String label) {
        // Uses the most recently shown popup, so the "+" button must be tapped first. The tap goes
        // to the parent of the label's view, the row that contains it.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap((View) withText(menu, label).getParent());
    }

    /**
     * Unlike names, this reads only laid-out children, so a group scrolled out of view is missed.
     * Children without a group-name view are skipped.
     */
    private static List<String> groupNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_group_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * The wait lambda calls getAdapter() on the list, so the adapter must already be attached when
     * the tab opens.
     */
    private static RecyclerView openContactsTab(MainActivity main) {
        tap(main.findViewById(R.id.rb_tab_address_book));
        RecyclerView contacts = main.findViewById(R.id.rv_contacts);
        waitFor(() -> contacts.getAdapter().getItemCount() > 0);
        return contacts;
    }

    @Test
    public void groupsAndFrequentContacts() throws Exception {
        MainActivity main = openMainAs("13800000001");
        List<EMGroup> groups = new ArrayList<>();
        // Three groups, each with one invited member. They are created before the tab opens, so
        // its first load already sees them.
        for (String[] g : new String[][]{{"质检群", "erp_u3"}, {"销售群", "erp_u4"}, {"调度群", "erp_u9"}}) {
            groups.add(DemoHelper.getInstance().getGroupManager().createGroup(g[0], "", new String[]{g[1]}, "", new EMGroupOptions()));
        }
        RecyclerView contacts = openContactsTab(main);
        RecyclerView groupList = main.findViewById(R.id.rv_contacts_group);
        // The tab shows only the first two groups, in creation order; "more" below reaches all
        // three. A member count of two is the creator plus the one invited member.
        waitFor(() -> groupNames(groupList).size() == 2);
        assertEquals(Arrays.asList("质检群", "销售群"), groupNames(groupList));
        assertEquals("2人", ((TextView) groupList.getChildAt(0).findViewById(R.id.tv_group_member_count)).getText().toString());
        // A header row goes before each letter's contacts, and "#" collects the name that starts
        // with a digit, after the letters.
        assertEquals(Arrays.asList("C", "陈静", "W", "王芳", "#", "3号站调度"), names(contacts));

        // Tapping a group starts the chat screen with the group's id as conversationId and a
        // chatType extra of 2.
        tap(groupList.getChildAt(groupNames(groupList).indexOf("销售群")));
        Intent chat = nextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(groups.get(1).getGroupId(), chat.getStringExtra("conversationId"));
        assertEquals(2, chat.getIntExtra("chatType", 0));

        tap(main.findViewById(R.id.tv_contacts_group_more));
        GroupAllActivity all = waitForScreen(GroupAllActivity.class);
        assertEquals(Arrays.asList("质检群", "销售群", "调度群"), groupNames(all.findViewById(R.id.rv_group_all)));

        EditText search = main.findViewById(R.id.btn_contacts_search);
        // The one search box filters both lists. A contact name leaves no groups, and a group name
        // leaves no contacts (headers included). Clearing the box gives back the six rows and the
        // two groups.
        search.setText("王");
        waitFor(() -> names(contacts).equals(Arrays.asList("W", "王芳")));
        assertEquals(Arrays.asList(), groupNames(groupList));
        search.setText("销售");
        waitFor(() -> names(contacts).isEmpty());
        assertEquals(Arrays.asList("销售群"), groupNames(groupList));
        search.setText("");
        waitFor(() -> names(contacts).size() == 6);
        assertEquals(2, groupNames(groupList).size());

        // The detail screen shows the tapped contact's account. The main screen's list still takes
        // taps afterwards, and tapping a header row starts nothing.
        tap(row(contacts, "陈静"));
        ContactDetailActivity detail = waitForScreen(ContactDetailActivity.class);
        assertEquals("账号：erp_u4", ((TextView) detail.findViewById(R.id.tv_contact_id)).getText().toString());
        tap(row(contacts, "C"));
        assertEquals(null, nextStartedActivity());
    }

    @Test
    public void theLetterIndexScrollsItsHeaderToTheTop() {
        MainActivity main = openMainAs("13800000001");
        RecyclerView contacts = openContactsTab(main);
        NestedScrollView body = main.findViewById(R.id.nsv_body);
        LetterIndexView index = main.findViewById(R.id.li_friend);
        // Idling first gives the views their heights, so maxScroll is measured after layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The largest scroll offset of the body is its content height minus its own height. A
        // header nearer the end than that can only reach this offset.
        int maxScroll = body.getChildAt(0).getHeight() - body.getHeight();
        // "#" first, then "C", then "W": the body has to scroll up as well as down.
        for (String letter : new String[]{"#", "C", "W"}) {
            tapLetter(index, letter);
            // The header's top within the scroll content is the list's top inside the body plus
            // the row's top inside the list.
            int header = contacts.getTop() + row(contacts, letter).getTop();
            assertEquals(letter, Math.min(header, maxScroll), body.getScrollY());
        }
    }

    /** 13800000007's organization (T2) has a contact with an empty name: each contact list shows it under "#". */
    @Test
    public void aContactWithAnEmptyNameIsListedUnderHash() {
        MainActivity main = openMainAs("13800000007");
        RecyclerView contacts = openContactsTab(main);
        // This account's only contact has an empty name, so it sits alone under "#".
        assertEquals(Arrays.asList("#", ""), names(contacts));

        // The full contact list of this organization, which the chat and group-creation screens
        // both show.
        List<String> all = Arrays.asList("M", "马超", "S", "孙丽", "Z", "张伟", "#", "");
        tap(main.findViewById(R.id.btn_contacts_add));
        tapMenu("发起聊天");
        RecyclerView allContacts = waitForScreen(ContactsAllActivity.class).findViewById(R.id.rv_contacts);
        waitFor(() -> names(allContacts).equals(all));
        tap(main.findViewById(R.id.btn_contacts_add));
        tapMenu("添加群组");
        RecyclerView groupContacts = waitForScreen(GroupCreateActivity.class).findViewById(R.id.rv_contacts);
        waitFor(() -> names(groupContacts).equals(all));
        // The group-add screen is started directly here, not through the menu. It lists only the
        // frequent contact.
        GroupAddActivity.actionStartForResult(main, null, true, 1);
        RecyclerView friends = waitForScreen(GroupAddActivity.class).findViewById(R.id.rv_contacts);
        waitFor(() -> names(friends).equals(Arrays.asList("#", "")));
    }
}
