/*
 * Exercises the IM side of the app: keyword search over contacts, chat records and groups, the
 * per-chat hit list, the search-all screen, and the contact picker that adds group members. Tests
 * first create messages and groups with the IM SDK through say, then drive screens by typing and
 * clicking. Rows are read as "|"-joined text through the texts and row helpers of ImAppTest.
 * started checks both the screen opened and one extra of its intent. typeQuickly holds a lock on
 * the IM store class so the searches of two keystrokes overlap, and the tests then check that only
 * the last text's hits are shown, each once.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.*;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatHistoryActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.search.adapter.SearchMessageAdapter;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMUserInfo;

import java.time.Duration;

import org.junit.Test;

/**
 * Builds on ImAppTest, which supplies the IM fixtures and the row, text, click and screen helpers
 * used below.
 */
public class SearchAndGroupMembersTest extends ImAppTest {

    /**
     * Works for a user id or a group id: the message becomes a group chat only when the IM client
     * already knows a group with that id. For example, say(group, ...) after createGroup sends to
     * the group, while say("erp_u3", ...) stays a single chat.
     */
    private static String say(String to, String text) {
        EMMessage message = EMMessage.createTxtSendMessage(text, to);
        if (EMClient.getInstance().groupManager().getGroup(to) != null) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        // The id is returned so a test can later match it against the msgId extra of the history
        // screen.
        return message.getMsgId();
    }

    /**
     * After setting the text, advances the main looper 250 ms so work the text change posted with
     * a delay can run.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** The single chats with hits: one hit shows the message, several their count. */
    private static void assertRecords(RecyclerView records) {
        // The exact count of 3 also proves that a chat with no hit gets no row.
        assertEquals(3, records.getChildCount());
        assertEquals("陈静|请联系调度|", texts(row(records, "陈静")));
        assertEquals("王芳|2条相关的聊天记录|", texts(row(records, "王芳")));
        assertEquals("刘洋|调度在吗|", texts(row(records, "刘洋")));
    }

    /** The screen started, whose intent has the extra. */
    private static <T extends Activity> T started(Class<T> screen, String extra, Object value) {
        // Compares with equals on the boxed extra, so an int extra must be passed as an Integer,
        // as with search_all_type 1. getExtras() must be non-null.
        T activity = waitForScreen(screen);
        assertEquals(value, activity.getIntent().getExtras().get(extra));
        return activity;
    }

    @Test
    public void keywordFindsContactsChatRecordsAndGroupsAndOpensTheHits() throws Exception {
        MainActivity main = openMainAs("13800000001");
        // The group has erp_u3 as a member and a name containing the keyword, so it is a hit in
        // the group list, and say sends to it as a group chat.
        String group = EMClient.getInstance().groupManager().createGroup("调度群", "", new String[]{"erp_u3"}, "", null).getGroupId();
        // first is kept because the hit list later opens this exact message.
        String first = say("erp_u3", "明天调度会几点");
        say("erp_u3", "调度单发你了");
        // A chat with one hit: its row must jump straight to this message.
        String only = say("erp_u4", "请联系调度");
        say("erp_u5", "调度在吗");
        // No keyword in the text; erp_u9 is expected in the contact list only, matched by name.
        say("erp_u9", "你好");
        say(group, "调度群通知");
        // The search field on the message tab opens the separate search screen rather than
        // filtering in place.
        click(tab(main, R.id.rb_tab_message).findViewById(R.id.et_contact_search));
        SearchMsgActivity search = waitForScreen(SearchMsgActivity.class);
        type(search, R.id.et_chat_search, "调度");
        // The result body turns visible only once results arrive, so this waits before any list is
        // read.
        waitFor(() -> search.findViewById(R.id.fl_search_msg_body).getVisibility() == View.VISIBLE);
        RecyclerView contacts = search.findViewById(R.id.rv_search_single_chat);
        RecyclerView records = search.findViewById(R.id.rv_search_msg_chat);
        RecyclerView groups = search.findViewById(R.id.rv_search_group_chat);
        assertEquals("3号站调度|", texts(contacts));
        assertEquals("调度群|", texts(groups));
        assertRecords(records);

        // A single-hit row opens the chat history at that message with the input bar hidden, and
        // the last shown row ends with the message text.
        click(row(records, "陈静"));
        ChatHistoryActivity history = started(ChatHistoryActivity.class, "msgId", only);
        assertEquals(View.GONE, history.findViewById(R.id.ll_chat_input).getVisibility());
        assertTrue(texts(history.findViewById(R.id.rv_chat_messages)).endsWith("|请联系调度|"));

        // A row with two hits opens the per-chat list instead, carrying the keyword.
        click(row(records, "王芳"));
        SearchSingleAllChatActivity single = started(SearchSingleAllChatActivity.class, "search_keyword", "调度");
        assertEquals("王芳|", texts(single.findViewById(R.id.tv_search_chat_user_name)));
        assertEquals("2条相关的聊天记录|", texts(single.findViewById(R.id.tv_search_single_chat_count)));
        RecyclerView hits = single.findViewById(R.id.rv_search_single_chat);
        // Lets the list lay out its rows before its children are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, hits.getChildCount());
        // Row 1 holds the earlier of the two messages, so the newer hit is listed first.
        Spanned hit = (Spanned) ((TextView) hits.getChildAt(1).findViewById(R.id.tv_chat_history_content)).getText();
        assertEquals("明天调度会几点", hit.toString());
        // Exactly one colour span, covering only the keyword's characters inside the message.
        ForegroundColorSpan[] marks = hit.getSpans(0, hit.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("调度", hit.subSequence(hit.getSpanStart(marks[0]), hit.getSpanEnd(marks[0])).toString());
        click(hits.getChildAt(1));
        started(ChatHistoryActivity.class, "msgId", first);

        // The more link opens search-all with type 1, which must list the same three chats.
        click(search.findViewById(R.id.tv_search_msg_more));
        SearchAllConversationActivity all = started(SearchAllConversationActivity.class, "search_all_type", 1);
        assertEquals("聊天记录", all.getTitle().toString());
        RecyclerView allRecords = all.findViewById(R.id.rv_search_chat);
        waitFor(() -> allRecords.getChildCount() == 3);
        assertRecords(allRecords);

        // A group row opens the chat with chatType 2, and a contact row opens it with chatType 1.
        click(groups.getChildAt(0));
        assertEquals(2, started(ChatActivity.class, "conversationId", group).getIntent().getIntExtra("chatType", 0));
        click(contacts.getChildAt(0));
        assertEquals(1, started(ChatActivity.class, "conversationId", "erp_u9").getIntent().getIntExtra("chatType", 0));

        // Clearing the text must empty all three adapters; adapter counts are summed because no
        // rows remain to lay out.
        type(search, R.id.et_chat_search, "");
        assertEquals(0, contacts.getAdapter().getItemCount() + records.getAdapter().getItemCount() + groups.getAdapter().getItemCount());
    }

    @Test
    public void aFoundMessageRowShowsItsOwnSender() throws Exception {
        // 王芳 has a nickname in her IM profile; the user has none
        imAs("erp_u3");
        // Logged in as erp_u3, it sets that account's own nickname and sends a message from it to
        // the user.
        EMUserInfo profile = new EMUserInfo();
        profile.setNickname("芳姐");
        // Both callbacks are empty, so the result of the update is not checked.
        EMClient.getInstance().userInfoManager().updateOwnInfo(profile, new EMValueCallBack<String>() {
            public void onSuccess(String value) {
            }

            public void onError(int error, String errorMsg) {
            }
        });
        say("erp_u1", "磅单几点到");
        // Ends the erp_u3 IM session before the main user's login.
        logOutOfIm();
        MainActivity main = openMainAs("13800000001");
        say("erp_u3", "磅单马上到");
        click(tab(main, R.id.rb_tab_message).findViewById(R.id.et_contact_search));
        SearchMsgActivity search = waitForScreen(SearchMsgActivity.class);
        type(search, R.id.et_chat_search, "磅单");
        waitFor(() -> search.findViewById(R.id.fl_search_msg_body).getVisibility() == View.VISIBLE);
        click(row(search.findViewById(R.id.rv_search_msg_chat), "王芳"));
        RecyclerView hits = started(SearchSingleAllChatActivity.class, "search_keyword", "磅单").findViewById(R.id.rv_search_single_chat);

        // one row bound to her message, then, recycled, to the user's
        SearchMessageAdapter adapter = (SearchMessageAdapter) hits.getAdapter();
        // Finds the position of erp_u3's message whichever order the adapter uses, so the test
        // does not depend on sorting.
        int hers = adapter.getItem(0).getFrom().equals("erp_u3") ? 0 : 1;
        // One holder is bound twice, as recycling would. The second bind must replace the nickname
        // with "erp_u1", the id of a sender without one, so a row never keeps another sender's
        // name.
        var holder = adapter.onCreateViewHolder(hits, 0);
        TextView name = holder.itemView.findViewById(R.id.tv_chat_history_name);
        adapter.onBindViewHolder(holder, hers);
        assertEquals("芳姐", name.getText().toString());
        adapter.onBindViewHolder(holder, 1 - hers);
        assertEquals("erp_u1", name.getText().toString());
    }

    /** Types the text while the IM store is held, so the searches of both keystrokes run at once, then lets them end. */
    private static void typeQuickly(Activity screen, String first, String then) throws Exception {
        // Class.forName throws if that class is absent, which surfaces through throws Exception.
        synchronized (Class.forName("com.hyphenate.chat.EMStore")) {
            type(screen, R.id.et_chat_search, first);
            type(screen, R.id.et_chat_search, then);
        }
        // Real-time sleep, since the searches run off the main thread. The looper is then idled so
        // their posted results are shown.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void searchesOfQuickKeystrokesShowTheLastTextsHitsOnce() throws Exception {
        MainActivity main = openMainAs("13800000001");
        // "收" hits every chat below, while "收到回" hits only erp_u9's message. Showing or appending
        // the first search's results would add rows.
        for (String to : new String[]{"erp_u3", "erp_u4", "erp_u5"}) {
            say(to, "收到");
        }
        say("erp_u9", "收到回复");
        say(EMClient.getInstance().groupManager().createGroup("收货群", "", new String[]{"erp_u3"}, "", null).getGroupId(), "收货");
        click(tab(main, R.id.rb_tab_message).findViewById(R.id.et_contact_search));
        SearchMsgActivity search = waitForScreen(SearchMsgActivity.class);
        RecyclerView records = search.findViewById(R.id.rv_search_msg_chat);
        typeQuickly(search, "收", "收到回");
        waitFor(() -> search.findViewById(R.id.fl_search_msg_body).getVisibility() == View.VISIBLE);
        // A single row proves the stale search of "收" was dropped.
        assertEquals("3号站调度|收到回复|", texts(records));

        // "收到" hits four single chats, which is what makes the more link visible here.
        type(search, R.id.et_chat_search, "收到");
        waitFor(() -> search.findViewById(R.id.tv_search_msg_more).getVisibility() == View.VISIBLE);
        click(search.findViewById(R.id.tv_search_msg_more));
        SearchAllConversationActivity all = started(SearchAllConversationActivity.class, "search_all_type", 1);
        RecyclerView allRecords = all.findViewById(R.id.rv_search_chat);
        // Waits until all four chats are loaded, then repeats the quick typing on this screen.
        waitFor(() -> allRecords.getAdapter().getItemCount() == 4);
        typeQuickly(all, "收", "收到回");
        // Waits for the count to drop, then checks that exactly the one row remains.
        waitFor(() -> allRecords.getAdapter().getItemCount() < 4);
        assertEquals("3号站调度|收到回复|", texts(allRecords));
    }

    /** The first text of each shown row, "/" after each: the names and the letter headers. */
    private static String names(RecyclerView list) {
        // Splits on the escaped "|" (split takes a regex) and keeps the part before the first one.
        // A letter header row gives, for example, "C/".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(texts(list.getChildAt(i)).split("\\|")[0]).append('/');
        }
        return sb.toString();
    }

    /**
     * Opens the member picker for groupId, which is null for a new group, with request code 1. It
     * waits for rows and asserts the listed names.
     */
    private static GroupAddActivity groupAdd(MainActivity main, String groupId, String names) {
        GroupAddActivity.actionStartForResult(main, groupId, true, 1);
        GroupAddActivity add = waitForScreen(GroupAddActivity.class);
        RecyclerView list = add.findViewById(R.id.rv_contacts);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(names, names(list));
        return add;
    }

    /**
     * Asserts the button label, which carries the pick count, then waits 300 ms of real time
     * before clicking.
     */
    private static void complete(Activity add, String label) throws Exception {
        assertEquals(label + "|", texts(add.findViewById(R.id.btn_contact_complete)));
        Thread.sleep(300);
        click(add.findViewById(R.id.btn_contact_complete));
    }

    @Test
    public void contactsAreSortedByPinyinAndPickedIntoAGroup() throws Exception {
        MainActivity main = openMainAs("13800000001");
        RecyclerView contacts = tab(main, R.id.rb_tab_address_book).findViewById(R.id.rv_contacts);
        waitFor(() -> contacts.getChildCount() > 0);
        // Contacts are grouped under letter headers by their pinyin initial, and a name starting
        // with a digit falls under "#" at the end.
        assertEquals("C/陈静/W/王芳/#/3号站调度/", names(contacts));

        String group = EMClient.getInstance().groupManager().createGroup("调度群", "", new String[]{"erp_u3"}, "", null).getGroupId();
        // erp_u3 is already in the group, so its row and its now empty letter header are left out.
        GroupAddActivity add = groupAdd(main, group, "C/陈静/#/3号站调度/");
        // With nothing picked, completing leaves the screen open.
        complete(add, "完成");
        assertFalse(add.isFinishing());
        click(row(add.findViewById(R.id.rv_contacts), "陈静"));
        // One pick puts the count in the label; completing adds erp_u4 to the group and returns
        // RESULT_OK.
        complete(add, "完成1");
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(EMClient.getInstance().groupManager().getGroup(group).getMembers().contains("erp_u4"));

        // With no group, every contact is listed.
        GroupAddActivity pick = groupAdd(main, null, "C/陈静/W/王芳/#/3号站调度/");
        RecyclerView all = pick.findViewById(R.id.rv_contacts);
        // The filter keeps only matching names and drops the letter headers.
        type(pick, R.id.et_contact_search, "王");
        assertEquals("王芳/", names(all));
        // Clearing the filter restores the full list so both rows can be found and picked.
        type(pick, R.id.et_contact_search, "");
        click(row(all, "王芳"));
        click(row(all, "3号站调度"));
        // The picked contacts show in the header strip; clicking the first one there unpicks it.
        RecyclerView picked = pick.findViewById(R.id.rv_gc_header);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, picked.getChildCount());
        click(picked.getChildAt(0));
        complete(pick, "完成1");
        assertTrue(pick.isFinishing());
        // Only erp_u9 remains picked, so it is the only new member returned.
        assertArrayEquals(new String[]{"erp_u9"}, shadowOf(pick).getResultIntent().getStringArrayExtra("newmembers"));
    }
}
