/*
 * Opens the all-contacts screen from the messages tab's + menu and checks its list, which
 * interleaves letter headers with names. The three tests cover a typed search, picking a
 * department in the filter dialog and resetting it, and tapping the letter index on a searched
 * list. Helpers from ContactsTabTest read names and rows and tap menu entries and index letters.
 * picked walks the dialog's view tree to find which tags are marked. List contents are polled for,
 * because they come from the test server after each change.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import static com.cydalio.erp.concretecloud.erp.fragment.ContactsTabTest.names;
import static com.cydalio.erp.concretecloud.erp.fragment.ContactsTabTest.row;
import static com.cydalio.erp.concretecloud.erp.fragment.ContactsTabTest.tapLetter;
import static com.cydalio.erp.concretecloud.erp.fragment.ContactsTabTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.ContactsAllActivity;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.contact.activity.ContactDetailActivity;
import com.cydalio.erp.concretecloud.erp.easeim.widget.LetterIndexView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** All contacts ("发起聊天" in the messages tab's "+" menu): pinyin groups, search, department filter. */
public class ContactsAllTest extends AppTest {

    /**
     * Each letter is followed by its names in pinyin order, e.g. 李强 and 刘洋 both under L; 3号站调度,
     * which starts with a digit, sits under # at the end.
     */
    private static final List<String> ALL = Arrays.asList("C", "陈静", "H", "何雪", "L", "李强", "刘洋", "M", "马超",
            "O", "欧阳敏", "W", "王芳", "Z", "赵磊", "张伟", "#", "3号站调度");

    /**
     * Logs in, opens the messages tab, the + menu and its 发起聊天 entry, then waits until the list
     * has any item, so each test starts from loaded data.
     */
    private static ContactsAllActivity openAllContacts() {
        MainActivity main = openMainAs("13800000001");
        tap(main.findViewById(R.id.rb_tab_message));
        tap(main.findViewById(R.id.btn_message_add));
        ContactsTabTest.tapMenu("发起聊天");
        ContactsAllActivity screen = waitForScreen(ContactsAllActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_contacts);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return screen;
    }

    /** The department tags of the dialog that show as picked (white on blue). */
    private static List<String> picked(View view, List<String> tags) {
        // A tag counts as picked only if it is a tv_text view whose text colour is exactly white.
        if (view.getId() == R.id.tv_text && ((TextView) view).getCurrentTextColor() == Color.WHITE) {
            tags.add(((TextView) view).getText().toString());
        }
        // Walks all children depth-first, so tags come back in layout order; the list passed in
        // collects them.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            picked(((ViewGroup) view).getChildAt(i), tags);
        }
        return tags;
    }

    private static void tapTag(Dialog dialog, String name) {
        tap(withText(dialog.getWindow().getDecorView(), name));
        // Lets the dialog redraw the tags' colours before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static Dialog openDepartments(ContactsAllActivity screen) {
        tap(withText(screen.getWindow().getDecorView(), "部门"));
        // The latest dialog is fetched right after the tap, so it is the one that tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return dialog;
    }

    @Test
    public void allContactsGroupedByPinyinAndSearched() {
        ContactsAllActivity screen = openAllContacts();
        RecyclerView list = screen.findViewById(R.id.rv_contacts);
        assertEquals(ALL, names(list));

        ((EditText) screen.findViewById(R.id.et_contact_search)).setText("王");
        waitFor(() -> names(list).equals(Arrays.asList("W", "王芳")));
        tap(row(list, "王芳"));
        ContactDetailActivity detail = waitForScreen(ContactDetailActivity.class);
        assertEquals("账号：erp_u3", ((TextView) detail.findViewById(R.id.tv_contact_id)).getText().toString());
    }

    @Test
    public void oneDepartmentPickedAcrossTheDialogThenReset() {
        ContactsAllActivity screen = openAllContacts();
        RecyclerView list = screen.findViewById(R.id.rv_contacts);
        // Waits until the department tree has loaded before opening the dialog, so its tags are
        // there to tap.
        waitFor(() -> server.log().contains("GET /interfaceApi/basicplatform/depts/tree/list?deptId= -> 200"));
        Dialog dialog = openDepartments(screen);
        assertEquals(Arrays.asList(), picked(dialog.getWindow().getDecorView(), new ArrayList<>()));
        // Each tap replaces the previous pick, so only one tag is ever marked.
        tapTag(dialog, "生产部");
        assertEquals(Arrays.asList("生产部"), picked(dialog.getWindow().getDecorView(), new ArrayList<>()));
        tapTag(dialog, "湛江站");
        assertEquals(Arrays.asList("湛江站"), picked(dialog.getWindow().getDecorView(), new ArrayList<>()));
        tapTag(dialog, "销售部");
        assertEquals(Arrays.asList("销售部"), picked(dialog.getWindow().getDecorView(), new ArrayList<>()));
        tap(dialog.findViewById(R.id.btn_contact_complete));
        assertFalse(dialog.isShowing());
        // Filtering by 销售部 leaves three contacts, each under its own letter.
        waitFor(() -> names(list).equals(Arrays.asList("C", "陈静", "H", "何雪", "M", "马超")));
        // The filter reaches the server as exactly one request with deptId=D12 and an empty
        // search.
        assertEquals(1, server.log().stream().filter(l -> l.contains("all_contacts?deptId=D12&search= -> 200")).count());

        dialog = openDepartments(screen);
        // Reopened, the dialog still marks the department chosen before.
        assertEquals(Arrays.asList("销售部"), picked(dialog.getWindow().getDecorView(), new ArrayList<>()));
        tap(dialog.findViewById(R.id.btn_contact_reset));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Reset clears the mark at once, but the list changes only after the complete button,
        // which brings back ALL.
        assertEquals(Arrays.asList(), picked(dialog.getWindow().getDecorView(), new ArrayList<>()));
        tap(dialog.findViewById(R.id.btn_contact_complete));
        waitFor(() -> names(list).equals(ALL));
    }

    /** After a search, the letter index scrolls within the list found; a letter the list lacks does nothing. */
    @Test
    public void theLetterIndexFollowsTheSearchedList() {
        ContactsAllActivity screen = openAllContacts();
        RecyclerView list = screen.findViewById(R.id.rv_contacts);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        LetterIndexView index = screen.findViewById(R.id.li_friend);
        ((EditText) screen.findViewById(R.id.et_contact_search)).setText("1380000000"); // the phones 13800000001 to 9
        // The phone search drops 马超 and 欧阳敏, and with them the M and O headers.
        waitFor(() -> names(list).equals(Arrays.asList("C", "陈静", "H", "何雪", "L", "李强", "刘洋", "W", "王芳", "Z", "赵磊", "张伟", "#", "3号站调度")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        // O has no entry in the searched list, so the list stays at position 0.
        tapLetter(index, "O");
        assertEquals(0, layout.findFirstVisibleItemPosition());
        tapLetter(index, "L");
        // In the found list C is 0, 陈静 is 1, H is 2 and 何雪 is 3, so the L header sits at position
        // 4 and becomes the first visible row.
        assertEquals(4, layout.findFirstVisibleItemPosition());
    }
}
