/*
 * Covers one-to-one and group chat against the IM test server, moving between accounts with
 * switchUser, imAs and sendAs so that one side sends and the other reads. Messages are put in
 * place through the EaseMob client APIs or through the chat screen. They are then checked as rows
 * of the chat list, as unread counts in the conversation list and as requests in the server log.
 * The file tests check that each row opens only its own files, that a download lands in the app's
 * DCIM files folder and nothing lands above it, and that a reused row drops the files it showed
 * before. Messages stay on the server across tests, so later tests count positions from the end of
 * the chat.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import static com.cydalio.erp.concretecloud.erp.fragment.ContactsTabTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.adapter.ChatMessageAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.views.*;
import com.cydalio.erp.concretecloud.erp.easeim.section.contact.activity.ContactDetailActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.group.activity.GroupAllActivity;
import com.cydalio.erp.concretecloud.im.session.activity.ReportActivity;
import com.hyphenate.chat.*;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easecallkit.utils.EaseMsgUtils;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

import java.io.File;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ChatTest extends ImAppTest {

    /**
     * Writes the content into the app's cache folder and returns a file Uri to it, to hand to the
     * chat as if the user had picked it.
     */
    private static Uri file(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.writeString(file.toPath(), content);
        return Uri.fromFile(file);
    }

    /** From the contacts tab: the contact's detail, then 发消息. */
    private static ChatActivity chatWith(MainActivity main, String name) {
        RecyclerView contacts = tab(main, R.id.rb_tab_address_book).findViewById(R.id.rv_contacts);
        waitFor(() -> row(contacts, name) != null);
        click(row(contacts, name));
        ContactDetailActivity detail = waitForScreen(ContactDetailActivity.class);
        // The detail page must show the contact's name followed by an erp_u account before 发消息 is
        // tapped, so the chat opens with the right person.
        assertTrue(texts(detail.getWindow().getDecorView()).contains("|" + name + "|账号：erp_u"));
        click(detail.findViewById(R.id.btn_contact_send_msg));
        return waitForScreen(ChatActivity.class);
    }

    private static RecyclerView messages(Activity chat) {
        return chat.findViewById(R.id.rv_chat_messages);
    }

    /**
     * Takes the i-th child view of a row's file list, so i must be one of the entries laid out on
     * screen.
     */
    private static View file(View row, int i) {
        return ((RecyclerView) row.findViewById(R.id.rv_send_file_list)).getChildAt(i);
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText(text);
        click(chat.findViewById(R.id.btn_chat_send));
    }

    /** A file the sender put in the object store, as the "fileList" JSON of a message. */
    private static String uploaded(String name, String key, String content) throws Exception {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        // Uploads the content with a PUT to /chat/<key> on the test server and requires 200, so
        // that later GETs of the same key can fetch it.
        HttpURLConnection put = (HttpURLConnection) new URL(server.url() + "/chat/" + key).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(bytes);
        assertEquals(200, put.getResponseCode());
        // The MD5 is written as 32 lowercase hex digits; %032x pads with zeros because BigInteger
        // drops leading zero bytes, and signum 1 keeps the value positive.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        // The JSON holds one entry whose fileSize is the UTF-8 byte count, e.g. "一月" gives 6, and
        // whose fileKey is the full download URL.
        return "[{\"fileName\":\"" + name + "\",\"fileSize\":" + bytes.length + ",\"fileKey\":\""
                + server.url() + "/chat/" + key + "\",\"fileMd5\":\"" + md5 + "\"}]";
    }

    @Test
    public void textAndFilesWithANoteReachTheContactUnreadAndTheirTapAcksThem() throws Exception {
        MainActivity main = openMainAs("13800000001");
        ChatActivity chat = chatWith(main, "王芳");
        assertEquals("王芳", chat.getTitle().toString());
        // The report action passes the chat partner's account, erp_u3 for 王芳, to the report
        // screen.
        tap(withText(chat.getWindow().getDecorView(), "举报"));
        assertEquals("erp_u3", waitForScreen(ReportActivity.class).getIntent().getStringExtra("account"));
        send(chat, "你好");
        click(chat.findViewById(R.id.btn_chat_file));
        // The file button starts a document picker for a result; the test answers it itself below.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Uri quote = file("报价单.pdf", "abc");
        // Two files picked at once travel as two ClipData items, and the result intent carries no
        // data Uri, so the chat has to read the clip.
        ClipData clip = ClipData.newRawUri("files", quote);
        clip.addItem(new ClipData.Item(file("合同.docx", "0123456789")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, picked);
        // Running the main looper lets the result be handled and the confirm dialog appear before
        // it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sizes are shown in bytes: "abc" is 3B and "0123456789" is 10B.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("|报价单.pdf|3B|合同.docx|10B|"));
        ((EditText) dialog.findViewById(R.id.et_send_file_msg)).setText("请查收");
        click(dialog.findViewById(R.id.btn_send_file_send));
        // Sending closes the dialog, and the files and the note go out together as one message,
        // the second row.
        assertFalse(dialog.isShowing());
        assertTrue(texts(messages(chat).getChildAt(0)).endsWith("|你好|"));
        assertTrue(texts(messages(chat).getChildAt(1)).endsWith("|报价单.pdf|3B|合同.docx|10B|请查收|"));
        // The server log must show one inbox entry from erp_u1 to erp_u3 carrying the note and
        // both file names; it is polled because it may arrive after the row shows.
        waitFor(() -> server.log().stream().anyMatch(l -> l.startsWith("IM inbox {\"FromAccid\":\"erp_u1\",\"ToAccid\":\"erp_u3\","
                + "\"ChatType\":\"1\",\"PostScript\":\"请查收\"") && l.contains("报价单.pdf") && l.contains("合同.docx")));

        // Switches to another user, who sees the first user as 张伟, so the rest reads the chat from
        // the receiving side.
        MainActivity other = switchUser(main, "13800000003");
        RecyclerView conversations = tab(other, R.id.rb_tab_message).findViewById(R.id.rv_conversation_list);
        waitFor(() -> row(conversations, "张伟") != null);
        View conversation = row(conversations, "张伟");
        // Both messages are unread, so the badge shows 2.
        assertEquals("2", ((TextView) conversation.findViewById(R.id.tv_conv_unread)).getText().toString());
        click(conversation);
        ChatActivity received = waitForScreen(ChatActivity.class);
        assertTrue(texts(messages(received).getChildAt(0)).endsWith("|张伟|你好|"));
        View files = messages(received).getChildAt(1);
        assertTrue(texts(files).endsWith("|张伟|报价单.pdf|3B|合同.docx|10B|请查收|"));
        // Opening the chat clears the badge on the conversation row fetched before it was opened.
        assertEquals(View.GONE, conversation.findViewById(R.id.tv_conv_unread).getVisibility());
        click(file(files, 0));
        Intent open = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Tapping the first file opens a viewer on the very Uri that was picked for 报价单.pdf.
        assertEquals(quote, open.getData());
        // Tapping the bubble of the files message acknowledges it; the text message is left
        // unacknowledged.
        click(files.findViewById(R.id.bubble));

        ChatActivity sender = chatWith(switchUser(other, "13800000001"), "王芳");
        assertEquals(View.INVISIBLE, messages(sender).getChildAt(0).findViewById(R.id.tv_ack).getVisibility());
        // Back on the sender's side the files message shows the ack mark and the text message does
        // not.
        assertEquals(View.VISIBLE, messages(sender).getChildAt(1).findViewById(R.id.tv_ack).getVisibility());
    }

    @Test
    public void groupChatsOpenFromTheContactsTabAndTheGroupList() throws Exception {
        imAs("erp_u3");
        // erp_u3 makes three groups with erp_u1 as a member and posts one message in the first,
        // all before erp_u1 logs in.
        String[] groups = new String[3];
        for (int i = 0; i < 3; i++) {
            groups[i] = EMClient.getInstance().groupManager().createGroup("质检群" + (i + 1), "", new String[]{"erp_u1"}, "", null).getGroupId();
        }
        EMMessage notice = EMMessage.createTxtSendMessage("今天抽检", groups[0]);
        notice.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(notice);
        logOutOfIm();
        MainActivity main = openMainAs("13800000001");
        View contactsTab = tab(main, R.id.rb_tab_address_book);
        RecyclerView groupList = contactsTab.findViewById(R.id.rv_contacts_group);
        // The contacts tab shows only two of the three groups; the full list behind the more link
        // shows all three.
        waitFor(() -> groupList.getChildCount() == 2);
        click(row(groupList, "质检群1"));
        ChatActivity chat = waitForScreen(ChatActivity.class);
        assertEquals("质检群1", chat.getTitle().toString());
        // The group notice sent earlier shows 王芳 as its sender.
        assertTrue(texts(messages(chat).getChildAt(0)).endsWith("|王芳|今天抽检|"));
        send(chat, "收到");
        assertTrue(texts(messages(chat).getChildAt(1)).endsWith("|收到|"));
        imAs("erp_u3");
        // Logged in as erp_u3, the reply is the last message of the group's conversation and is
        // still unread there; the test then returns to erp_u1 for the group list.
        EMMessage reply = EMClient.getInstance().chatManager().getConversation(groups[0]).getLastMessage();
        assertEquals("收到", ((EMTextMessageBody) reply.getBody()).getMessage());
        assertTrue(reply.isUnread());
        imAs("erp_u1");

        click(contactsTab.findViewById(R.id.tv_contacts_group_more));
        RecyclerView all = waitForScreen(GroupAllActivity.class).findViewById(R.id.rv_group_all);
        assertEquals(3, all.getChildCount());
        click(row(all, "质检群3"));
        assertEquals("质检群3", waitForScreen(ChatActivity.class).getTitle().toString());
    }

    @Test
    public void messagesOfEachKindShowInTheirRowsAndFilesDownloadOnlyInsideTheFolder() throws Exception {
        MainActivity main = openMainAs("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both file entries share this tail: a size of 4096 bytes, shown as 4KB, and the same
        // download URL.
        String key = "\"fileSize\":4096,\"fileKey\":\"" + server.url() + "/download/erp-1.0.2.apk\"}";
        EMCustomMessageBody body = new EMCustomMessageBody("customFilesEvent");
        body.setParams(Map.of("postscript", "5月月报", "fileList",
                "[{\"fileName\":\"月报.xlsx\"," + key + ",{\"fileName\":\"../月报.xlsx\"," + key + "]"));
        EMMessage files = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
        files.setBody(body);
        sendAs("erp_u4", "erp_u1", files);
        // A plain file message carries its own fileList in an attribute, here with an entry that
        // climbs two folders up.
        EMMessage file = EMMessage.createFileSendMessage(Uri.parse("file:///sdcard/旧报表.xlsx"), null);
        file.setAttribute("fileMessage", "旧报表");
        file.setAttribute("fileList", "[{\"fileName\":\"../../旧报表.xlsx\"," + key + "]");
        sendAs("erp_u4", "erp_u1", file);
        sendAs("erp_u4", "erp_u1", EMMessage.createImageSendMessage(Uri.parse("file:///sdcard/现场.jpg"), false, null));
        // One invitation text per call type, marked by the call action and type attributes; the
        // body is 邀请- followed by the type's code.
        for (EaseCallType type : EaseCallType.values()) {
            EMMessage invite = EMMessage.createTxtSendMessage("邀请-" + type.code, null);
            invite.setAttribute(EaseMsgUtils.CALL_ACTION, EaseMsgUtils.CALL_INVITE);
            invite.setAttribute(EaseMsgUtils.CALL_TYPE, String.valueOf(type.code));
            sendAs("erp_u4", "erp_u1", invite);
        }
        // A custom message with another event gets no row of its own and is shown with a text row.
        EMMessage other = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
        other.setBody(new EMCustomMessageBody("locationEvent"));
        sendAs("erp_u4", "erp_u1", other);
        ChatActivity chat = chatWith(main, "陈静");
        send(chat, "好的");

        ChatMessageAdapter adapter = (ChatMessageAdapter) messages(chat).getAdapter();
        // Expected row classes in message order: the files message, the file message, the image,
        // the three call invitations, the other custom message, and the user's own reply 好的.
        List<Class<?>> rows = List.of(CusChatChatRowFile.class, ChatChatRowFile.class, CusEaseChatRowImage.class,
                ChatRowVoiceCall.class, ChatRowVideoCall.class, ChatRowConferenceInvite.class, ChatRowText.class, ChatRowText.class);
        assertEquals(rows.size(), adapter.getItemCount());
        for (int i = 0; i < rows.size(); i++) {
            // Holders are created and bound directly through the adapter, so each position is
            // checked whether or not it is on screen.
            EaseChatRowViewHolder holder = adapter.onCreateViewHolder(messages(chat), adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            assertEquals(rows.get(i), holder.itemView.getClass());
            // Only position 7, the reply typed in this chat, counts as sent by the user.
            assertEquals(i == 7, ((EaseChatRow) holder.itemView).isSender());
        }
        // The conference row shows its body with a line break after the dash.
        assertTrue(texts(shown(messages(chat), 5)).endsWith("|邀请-\n2|"));

        // Downloads belong in the app's external DCIM files folder; the checks below look one and
        // two levels above it.
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        View filesRow = shown(messages(chat), 0);
        assertTrue(texts(filesRow).endsWith("|陈静|月报.xlsx|4KB|../月报.xlsx|4KB|5月月报|"));
        forgetStarted();
        click(file(filesRow, 0));
        Intent[] open = new Intent[1];
        // The viewer may start later than the tap, so it is polled for; the array lets the lambda
        // hand back the intent it found.
        waitFor(() -> (open[0] = nextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, open[0].getAction());
        // All 4096 bytes are written under the plain name 月报.xlsx inside the folder.
        assertEquals(4096, new File(folder, "月报.xlsx").length());
        // The ../月报.xlsx entry and the file message's ../../旧报表.xlsx entry are tapped too; neither
        // may start a viewer or write a file above the folder.
        click(file(filesRow, 1));
        click(file(shown(messages(chat), 1), 0));
        // The pause and the idle give any late work from these taps time to happen before the test
        // asserts that nothing did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStartedActivity());
        assertFalse(new File(folder.getParentFile(), "月报.xlsx").exists());
        assertFalse(new File(folder.getParentFile().getParentFile(), "旧报表.xlsx").exists());
        // Only the one allowed download reached the server; the other two names were never
        // fetched.
        assertEquals(1, server.log().stream().filter(l -> l.startsWith("GET /download/")).count());
    }

    @Test
    public void fileRowsShowAndOpenTheFilesOfTheirOwnMessageOnly() throws Exception {
        MainActivity main = openMainAs("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // two reports of one name, a files message with a note alone, a file message with and one
        // without its list
        for (String params : new String[]{uploaded("月报.xlsx", "m1.xlsx", "一月"), uploaded("月报.xlsx", "m2.xlsx", "二月"), null}) {
            // Two files messages carry uploads with the same name 月报.xlsx but different content
            // under keys m1 and m2, and the third carries only a note.
            EMCustomMessageBody body = new EMCustomMessageBody("customFilesEvent");
            body.setParams(params == null ? Map.of("postscript", "附件另发") : Map.of("fileList", params));
            EMMessage files = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
            files.setBody(body);
            sendAs("erp_u4", "erp_u1", files);
        }
        // A file message with its own fileList pointing at w1, followed by one with no list.
        EMMessage listed = EMMessage.createFileSendMessage(Uri.parse("file:///sdcard/周报.xlsx"), null);
        listed.setAttribute("fileList", uploaded("周报.xlsx", "w1.xlsx", "周报"));
        sendAs("erp_u4", "erp_u1", listed);
        sendAs("erp_u4", "erp_u1", EMMessage.createFileSendMessage(Uri.parse("file:///sdcard/旧周报.xlsx"), null));
        ChatActivity chat = chatWith(main, "陈静");
        ChatMessageAdapter adapter = (ChatMessageAdapter) messages(chat).getAdapter();
        // The five messages sent above are the last five positions, so first is the report stored
        // under m1.
        int first = adapter.getItemCount() - 5; // after what the other tests sent

        click(file(shown(messages(chat), first), 0));
        waitFor(() -> server.log().contains("GET /chat/m1.xlsx -> 200"));
        // the second report is fetched, not the first one opened in its place
        click(file(shown(messages(chat), first + 1), 0));
        waitFor(() -> server.log().contains("GET /chat/m2.xlsx -> 200"));

        // a row that showed a message's files, bound again to a message without them, shows none
        for (int[] rows : new int[][]{{first, first + 2}, {first + 3, first + 4}}) {
            // The pairs are a files message with a list and the note-only one, then the file
            // message with its list and the one without; one holder is bound to the first of each
            // pair and then rebound to the second.
            EaseChatRowViewHolder holder = adapter.onCreateViewHolder(messages(chat), adapter.getItemViewType(rows[0]));
            RecyclerView files = holder.itemView.findViewById(R.id.rv_send_file_list);
            adapter.onBindViewHolder(holder, rows[0]);
            assertEquals(1, files.getAdapter().getItemCount());
            adapter.onBindViewHolder(holder, rows[1]);
            // After rebinding, the file list must be empty rather than keep the entry of the
            // earlier message.
            assertEquals(0, files.getAdapter().getItemCount());
        }
    }
}
