/*
 * Drives the messages tab of the main screen under Robolectric: IM messages are injected through
 * EMClient, and server calls are read back from the test server's log. openMessagesTab taps the
 * tab and waits for its ConversationFragment. page swipes the ViewPager and waits for that page's
 * list to fill. text and selectedTab read rows and the tab strip. imFrom sends a text as another
 * account and idles the main looper so delayed UI updates land before the caller asserts.
 * batchReads turns the logged batch-read requests into their type values. Each test opens the main
 * screen itself through the inherited openMainAs.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.adapter.FragmentPagerAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.cydalio.erp.concretecloud.erp.easeim.utils.PreferenceManager;
import com.cydalio.erp.concretecloud.erp.fragment.ConversationFragment;
import com.cydalio.erp.concretecloud.erp.fragment.WebViewFragment;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMUserInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The messages tab of a staff member's main screen: its pages, mark all read, the "+" menu, the badge. */
public class MessagesTabTest extends AppTest {

    /**
     * Titles expected on the strip in pager order: indexes 0 to 2 are IM chat pages and 3 and 4
     * are server message pages, matching the layout switch in page().
     */
    private static final String[] PAGES = {"全部", "沟通", "群组", "待办", "提醒"};

    /**
     * Taps the bottom tab, then polls until the top fragment is a ConversationFragment, so the
     * cast never sees the previously shown fragment.
     */
    static ConversationFragment openMessagesTab(MainActivity main) {
        tap(main.findViewById(R.id.rb_tab_message));
        waitFor(() -> main.getTopFragment() instanceof ConversationFragment);
        return (ConversationFragment) main.getTopFragment();
    }

    /** Swipes the pager to the page and waits until its list shows rows. */
    static RecyclerView page(ConversationFragment tab, int index) {
        ViewPager pager = tab.getView().findViewById(R.id.vp_conversation);
        pager.setCurrentItem(index);
        // One-element array so the lambda passed to waitFor can hand the found list back out,
        // since a lambda may only capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            // getItem(index) gives the page's fragment; its view stays null until the pager has
            // created that page, so the null check keeps polling instead of throwing.
            View view = ((FragmentPagerAdapter<?>) pager.getAdapter()).getItem(index).getView();
            // Pages 0 to 2 use the conversation list id and pages 3 and 4 the other list id, hence
            // the switch at index 3.
            list[0] = view == null ? null : view.findViewById(index < 3 ? R.id.rv_conversation_list : R.id.recycler_view);
            // Waiting for laid-out children, not just the list, lets callers index rows with
            // getChildAt straight away.
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the position of the first strip item whose underline is VISIBLE, or -1 when none is,
     * so a test can tell which tab the strip marks as current.
     */
    static int selectedTab(RecyclerView strip) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i).findViewById(R.id.v_circle_tab_line).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    /** Another account sends a text to the user or to a group (through the IM stand-in's service). */
    private static void imFrom(String from, String to, boolean group, String text) {
        EMMessage message = EMMessage.createTxtSendMessage(text, to);
        // setFrom makes the message arrive as if another account sent it; the chat type decides
        // whether it lands in a one-to-one or a group conversation.
        message.setFrom(from);
        message.setChatType(group ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        EMClient.getInstance().chatManager().sendMessage(message);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the badge shows 300 ms later
    }

    /**
     * Walks the server log in order and keeps the type parameter of each batch_read request,
     * joined with spaces, for example type=3 then type=1 gives "3 1". If a line has no
     * type=digits, replaceAll matches nothing and keeps the whole line.
     */
    private static String batchReads() {
        StringBuilder types = new StringBuilder();
        for (String line : server.log()) {
            if (line.contains("MessageInfo/batch_read")) {
                types.append(line.replaceAll(".*type=(\\d+).*", "$1")).append(' ');
            }
        }
        return types.toString().trim();
    }

    @Test
    public void thePagesListTheImChatsAndTheServersMessagesInStepWithTheStrip() throws Exception {
        MainActivity main = openMainAs("13800000001");
        // The group has erp_u3 as member so that account's group message shows up under the
        // group's conversation.
        EMGroup group = EMClient.getInstance().groupManager().createGroup("搅拌站群", "", new String[]{"erp_u3"}, "", null);
        imFrom("erp_u3", "erp_u1", false, "今天几点装车？");
        imFrom("erp_u3", "erp_u1", false, "在吗");
        // The short sleep gives the group message a later timestamp than the two direct ones, so
        // the group chat sorts first on the all page.
        Thread.sleep(5);
        imFrom("erp_u3", group.getGroupId(), true, "群里通知一下");
        ConversationFragment tab = openMessagesTab(main);
        View view = tab.getView();
        assertEquals("华南混凝土有限公司", text(view, R.id.tv_conversation_name));
        RecyclerView strip = view.findViewById(R.id.tab_conversation);
        for (int i = 0; i < PAGES.length; i++) {
            assertEquals(PAGES[i], text(strip.getChildAt(i), R.id.tv_circle_tab_title));
        }

        // all chats, the newest first, with their unread counts; the chat pages keep their kind
        RecyclerView all = page(tab, 0);
        assertEquals("搅拌站群", text(all.getChildAt(0), R.id.tv_conv_name));
        assertEquals("群里通知一下", text(all.getChildAt(0), R.id.tv_conv_message));
        assertEquals("王芳", text(all.getChildAt(1), R.id.tv_conv_name));
        // The two texts from the same account fold into one conversation row with an unread count
        // of 2.
        assertEquals("2", text(all.getChildAt(1), R.id.tv_conv_unread));
        RecyclerView single = page(tab, 1);
        assertEquals("在吗", text(single.getChildAt(0), R.id.tv_conv_message));
        // The single-chat page holds every conversation except the one group chat, so its count is
        // the all page's count minus one.
        assertEquals(all.getAdapter().getItemCount() - 1, single.getAdapter().getItemCount());
        RecyclerView groups = page(tab, 2);
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals("搅拌站群", text(groups.getChildAt(0), R.id.tv_conv_name));
        // Tapping the direct chat's row must start ChatActivity with the peer's IM id as
        // conversationId and chatType 1.
        tap(page(tab, 0).getChildAt(1));
        Intent chat = nextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("erp_u3", chat.getStringExtra("conversationId"));
        assertEquals(1, chat.getIntExtra("chatType", 0));

        // the strip moves the pager, and a swipe moves the strip
        ViewPager pager = view.findViewById(R.id.vp_conversation);
        // Tapping strip item 3 must move the pager and underline item 3; the idle runs the posted
        // page change before the asserts.
        tap(strip.getChildAt(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, selectedTab(strip));
        RecyclerView todo = page(tab, 3);
        assertEquals(7, todo.getAdapter().getItemCount());
        assertEquals("请审批：C30混凝土采购申请", text(todo.getChildAt(0), R.id.tv_erp_msg_title));
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, selectedTab(strip));
        RecyclerView reminders = page(tab, 4);
        assertEquals(5, reminders.getAdapter().getItemCount());
        assertEquals("系统升级通知", text(reminders.getChildAt(0), R.id.tv_erp_msg_title));
        // the to-do page is made again on the way back from the first page; its title bar stays put
        View todoBar = ((FragmentPagerAdapter<?>) pager.getAdapter()).getItem(3).getView().findViewById(R.id.ll_top_bar_container_erp_msg);
        int barTop = todoBar.getPaddingTop();
        page(tab, 0);
        page(tab, 3);
        assertEquals(barTop, todoBar.getPaddingTop());

        // a to-do opens its approval page
        tap(page(tab, 3).getChildAt(0));
        // Opening an approval puts a WebViewFragment on top and hides the bottom tab bar.
        assertTrue(main.getTopFragment() instanceof WebViewFragment);
        assertEquals(View.GONE, main.findViewById(R.id.rg_main_tabs).getVisibility());
    }

    @Test
    public void markAllReadClearsTheImChatsAndTheServerTypeOfThePage() {
        MainActivity main = openMainAs("13800000001");
        ConversationFragment tab = openMessagesTab(main);
        imFrom("erp_u4", "erp_u1", false, "对账单发你了");
        // The bottom tab's unread badge; one unread IM message is enough to show it.
        View badge = main.findViewById(R.id.tv_msg_unread);
        assertEquals(View.VISIBLE, badge.getVisibility());
        RecyclerView todo = page(tab, 3);
        assertEquals(View.VISIBLE, todo.getChildAt(0).findViewById(R.id.tv_erp_msg_unread).getVisibility());

        // Mark-all-read asks for confirmation first; btn_right on the dialog confirms.
        tap(tab.getView().findViewById(R.id.btn_message_all_read));
        assertEquals("一键清除所有消息的未读状态？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_common_dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Polls because the to-do page clears its unread dots only after the server request
        // returns; the 400 ms idle then covers the badge's delayed update.
        waitFor(() -> todo.getChildAt(0).findViewById(R.id.tv_erp_msg_unread).getVisibility() != View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(0, EMClient.getInstance().chatManager().getUnreadMessageCount());
        // the reminders page's messages are still unread
        assertEquals(View.VISIBLE, page(tab, 4).getChildAt(0).findViewById(R.id.tv_erp_msg_unread).getVisibility());
        // Exactly one batch_read was sent, with type 3, for the to-do page the pager was on, while
        // the IM unread count dropped to 0.
        assertEquals("3", batchReads());

        // page -> server type: all 80, the chat pages none, reminders 1
        ViewPager pager = tab.getView().findViewById(R.id.vp_conversation);
        // Marks all read on pages 4, 1, 2 and 0 in turn; pages 1 and 2 send no request, so the log
        // grows from "3" to "3 1 80". waitFor is needed because the requests finish
        // asynchronously.
        for (int i : new int[]{4, 1, 2, 0}) {
            pager.setCurrentItem(i);
            tap(tab.getView().findViewById(R.id.btn_message_all_read));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> batchReads().equals("3 1 80"));
    }

    @Test
    public void thePlusMenuOpensGroupCreationAndTheContactList() {
        ConversationFragment tab = openMessagesTab(openMainAs("13800000001"));
        // Each pair is a menu label and the class name of the activity it must start.
        String[][] choices = {{"添加群组", GroupCreateActivity.class.getName()}, {"发起聊天", ContactsAllActivity.class.getName()}};
        for (String[] choice : choices) {
            tap(tab.getView().findViewById(R.id.btn_message_add));
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ViewGroup rows = (ViewGroup) menu.getContentView();
            assertEquals(2, rows.getChildCount());
            // Clicks only the row whose label matches the current choice.
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (text(rows.getChildAt(i), R.id.tv_list_popup_text).equals(choice[0])) {
                    rows.getChildAt(i).performClick();
                }
            }
            // Choosing a row must dismiss the popup and start exactly the expected activity.
            assertFalse(menu.isShowing());
            assertEquals(choice[1], nextStartedActivity().getComponent().getClassName());
        }
        // After both choices no further activity was started.
        assertNull(nextStartedActivity());
    }

    @Test
    public void theBadgeCountsUnreadChatsAndTheOwnProfileIsStored() {
        // the user set a profile, and read everything, on another device
        EMClient.getInstance().login("erp_u1", "im-u1-secret", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }
        });
        EMUserInfo profile = new EMUserInfo();
        profile.setAvatarUrl("https://img.example/zw.png");
        EMClient.getInstance().userInfoManager().updateOwnInfo(profile, new EMValueCallBack<String>() {
            public void onSuccess(String value) {
            }

            public void onError(int error, String errorMsg) {
            }
        });
        EMClient.getInstance().chatManager().markAllConversationsAsRead();
        EMClient.getInstance().logout(true, null);

        MainActivity main = openMainAs("13800000001");
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the main screen must copy the account's avatar URL into PreferenceManager.
        assertEquals("https://img.example/zw.png", PreferenceManager.getInstance().getCurrentUserAvatar());
        TextView badge = main.findViewById(R.id.tv_msg_unread);
        // With nothing unread, the badge is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        imFrom("erp_u5", "erp_u1", false, "收到");
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge text counts unread messages: 1 after the first text, 2 after the second.
        assertEquals("1", badge.getText().toString());
        imFrom("erp_u5", "erp_u1", false, "好的");
        assertEquals("2", badge.getText().toString());
    }
}
