/*
 * Shows one conversation's messages, marks them read and appends new ones as they arrive. It sends
 * text, or a custom files message built from picked documents. initView reads the conversation id
 * and chat type from the extras, and every later step uses them. initData loads the SDK
 * conversation into the adapter and registers a message listener, which onDestroy removes. Picking
 * files runs from the file button through the document picker and onActivityResult to
 * SendFileDialog, then to sendFiles. sendFiles both sends the IM message and posts the same file
 * list to the server.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.cucc.httprequestlib.entity.AddMsgToServiceBean;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.BaseActivity;
import com.cydalio.erp.concretecloud.erp.activity.GroupAddActivity;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.livedatas.LiveDataBus;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.adapter.ChatMessageAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.model.CusFileBean;
import com.cydalio.erp.concretecloud.erp.easeim.section.dialog.SendFileDialog;
import com.cydalio.erp.concretecloud.im.session.activity.ReportActivity;
import com.google.gson.Gson;
import com.hjq.bar.TitleBar;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseEvent;
import com.hyphenate.easeui.utils.EaseFileUtils;
import com.hyphenate.util.EMFileHelper;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A conversation (chat type 1 single, 2 group): its messages, read as soon as they are shown, and
 * an input bar that sends text, or files with a note (picked with the platform's document picker,
 * confirmed in SendFileDialog) as one files message whose record also goes to the server.
 */
public class ChatActivity extends BaseActivity {

    /**
     * These extra keys are shared with ChatHistoryActivity through intent(), so both screens read
     * the same extras.
     */
    static final String EXTRA_CONVERSATION_ID = "conversationId";
    static final String EXTRA_CHAT_TYPE = "chatType";
    /**
     * The two request codes tell onActivityResult which result came back; only REQUEST_PICK_FILES
     * is handled here.
     */
    static final int REQUEST_PICK_FILES = 10;
    static final int REQUEST_ADD_MEMBERS = 11;

    protected String conversationId;
    protected int chatType;
    protected EMConversation conversation;
    protected ChatMessageAdapter adapter;
    protected RecyclerView rvMessages;
    private EditText etInput;

    /**
     * The listener's work is run on the UI thread because it touches the adapter and the list.
     * Messages for other conversations are skipped. Each matching one is marked read, appended and
     * scrolled to, and then "conversation_read" is posted so unread counts elsewhere follow.
     */
    private final EMMessageListener messageListener = messages -> runOnUiThread(() -> {
        for (EMMessage message : messages) {
            if (conversationId.equals(message.conversationId())) {
                conversation.markMessageAsRead(message.getMsgId());
                adapter.addData(message);
                scrollToBottom();
                postRead();
            }
        }
    });

    public static void actionStart(Context context, String conversationId, int chatType) {
        context.startActivity(intent(context, ChatActivity.class, conversationId, chatType));
    }

    /**
     * Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, so
     * it is added only in that case.
     */
    static Intent intent(Context context, Class<?> cls, String conversationId, int chatType) {
        Intent intent = new Intent(context, cls)
                .putExtra(EXTRA_CONVERSATION_ID, conversationId)
                .putExtra(EXTRA_CHAT_TYPE, chatType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initView() {
        conversationId = getString(EXTRA_CONVERSATION_ID);
        chatType = getInt(EXTRA_CHAT_TYPE);
        rvMessages = findViewById(R.id.rv_chat_messages);
        etInput = findViewById(R.id.et_chat_input);
        rvMessages.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatMessageAdapter();
        rvMessages.setAdapter(adapter);
        // Both buttons go through BaseActivity's click handling and end up in
        // onNonFastDoubleClick.
        setOnClickListener(findViewById(R.id.btn_chat_send), findViewById(R.id.btn_chat_file));
        setTitle(chatTitle());
        ((TitleBar) findViewById(R.id.tb_chat)).setRightTitle(chatType == 2 ? R.string.chat_add_members : R.string.chat_report);
    }

    /** The title bar's action: members are added to a group; the other user of a single chat is reported. */
    @Override
    public void onRightClick(TitleBar titleBar) {
        // For a group, GroupAddActivity is told whether the current user owns it. A group missing
        // from the local group manager counts as not owned.
        if (chatType == 2) {
            EMGroup group = DemoHelper.getInstance().getGroupManager().getGroup(conversationId);
            GroupAddActivity.actionStartForResult(this, conversationId,
                    group != null && DemoHelper.getInstance().getCurrentUser().equals(group.getOwner()), REQUEST_ADD_MEMBERS);
        } else {
            ReportActivity.startActivity(this, conversationId);
        }
    }

    /**
     * Example: a group id with no cached group, or a contact with an empty nickname, gives the
     * conversation id itself as the title.
     */
    private String chatTitle() {
        String name;
        if (chatType == 2) {
            EMGroup group = DemoHelper.getInstance().getGroupManager().getGroup(conversationId);
            name = group == null ? null : group.getGroupName();
        } else {
            name = DemoHelper.getInstance().getUserInfo(conversationId).getNickname();
        }
        return TextUtils.isEmpty(name) ? conversationId : name;
    }

    @Override
    protected void initData() {
        // The trailing true asks the SDK to create the conversation when none exists yet, so
        // conversation is not null for the steps below.
        conversation = DemoHelper.getInstance().getChatManager().getConversation(conversationId,
                chatType == 2 ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        // setData copies the SDK's message list, so later changes to that list do not reach the
        // adapter unnoticed.
        adapter.setData(conversation.getAllMessages());
        scrollToBottom();
        // All loaded messages are marked read before "conversation_read" is posted, so observers
        // see the new unread count.
        conversation.markAllMessagesAsRead();
        postRead();
        // The listener is added only after the initial load, so the conversation and adapter it
        // uses already exist.
        DemoHelper.getInstance().getChatManager().addMessageListener(messageListener);
    }

    private void postRead() {
        LiveDataBus.get().with("conversation_read").postValue(EaseEvent.create("conversation_read", EaseEvent.TYPE.MESSAGE));
    }

    private void scrollToBottom() {
        // An empty list would give position -1, so scrolling is skipped.
        if (adapter.getItemCount() > 0) {
            rvMessages.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    protected void onNonFastDoubleClick(View v, int viewId) {
        if (viewId == R.id.btn_chat_send) {
            String text = etInput.getText().toString();
            // Input that is only whitespace is not sent, but a non-blank text is sent untrimmed,
            // with its spaces kept.
            if (!TextUtils.isEmpty(text.trim())) {
                send(EMMessage.createTxtSendMessage(text, conversationId));
                etInput.setText("");
            }
        } else if (viewId == R.id.btn_chat_file) {
            // The picker may return one or several documents of any type; the result arrives in
            // onActivityResult under REQUEST_PICK_FILES.
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), REQUEST_PICK_FILES);
        }
    }

    /** The picked files (one uri, or several in the clip data) go to SendFileDialog. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks, empty results and other request codes, including REQUEST_ADD_MEMBERS,
        // end here.
        if (requestCode != REQUEST_PICK_FILES || resultCode != RESULT_OK || data == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // With multiple selection the uris arrive in the clip data; a single pick may arrive only
        // as getData().
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty()) {
            return;
        }
        for (Uri uri : uris) {
            // Each uri keeps its read access past this result, since the dialog and the sending
            // steps read the files later.
            EaseFileUtils.takePersistableUriPermission(this, uri);
        }
        EaseUser user = DemoHelper.getInstance().getUserInfo(conversationId);
        // In a group chat the dialog is shown a user built from the group id, named with the chat
        // title, instead of a contact profile.
        if (chatType == 2) {
            user = new EaseUser(conversationId);
            user.setNickname(chatTitle());
        }
        new SendFileDialog.Builder(this, user, uris)
                .setListener((dialog, messages, picked) -> {
                    dialog.dismiss();
                    // The note is the "fileMessage" attribute of the dialog's first message, or ""
                    // when the dialog hands back none.
                    sendFiles(messages.isEmpty() ? "" : messages.get(0).getStringAttribute("fileMessage", ""), picked);
                })
                .show();
    }

    /** One custom "customFilesEvent" message: the note and the files as JSON; the record also goes to the server. */
    private void sendFiles(String note, List<Uri> uris) {
        List<CusFileBean> files = new ArrayList<>();
        for (Uri uri : uris) {
            // The IM stand-in has no file server to upload to: the file's own uri, which the
            // receiver opens on this device, stands for its download address (fileKey).
            files.add(new CusFileBean(EaseFileUtils.getFileNameByUri(this, uri),
                    EMFileHelper.getInstance().getFileLength(uri), uri.toString(), md5(uri), uri.toString()));
        }
        // The same JSON file list goes into the message params and into the server record, so both
        // sides carry identical entries.
        String fileList = new Gson().toJson(files);
        Map<String, String> params = new HashMap<>();
        params.put("postscript", note);
        params.put("fileList", fileList);
        EMCustomMessageBody body = new EMCustomMessageBody("customFilesEvent");
        body.setParams(params);
        // send() later sets the recipient and, for groups, the chat type on this message.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
        message.setBody(body);
        send(message);
        // The server record names the sender, the receiver and the chat type as a string, for
        // example "2" for a group. Success is ignored and failures appear as a long toast. The
        // subscription is kept in mDisposables.
        mDisposables.add(mNetWorkRequestManager.getJsonRequest()
                .addMsgToService(mErpUserInfoTemp.getAccessToken(), new AddMsgToServiceBean()
                        .setFromAccid(DemoHelper.getInstance().getCurrentUser())
                        .setToAccid(conversationId)
                        .setChatType(String.valueOf(chatType))
                        .setPostScript(note)
                        .setFileList(fileList))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> {
                }, new HttpHelper.HttpErrorConsumer(this::showLongToast)));
    }

    /**
     * The message is shown right away, before the SDK finishes sending it. Only chat type 2
     * changes the message's chat type.
     */
    private void send(EMMessage message) {
        message.setTo(conversationId);
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        DemoHelper.getInstance().getChatManager().sendMessage(message);
        adapter.addData(message);
        scrollToBottom();
    }

    /** Lowercase hex MD5 of the file's bytes, "" when it cannot be read. */
    private String md5(Uri uri) {
        // Any failure while opening or reading, such as an unreadable uri, falls to the catch and
        // gives "".
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // The file is hashed in 8 KB chunks until read() returns no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            // BigInteger(1, …) treats the digest as positive, and %032x pads with leading zeros,
            // so a digest starting with a zero byte still gives 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy so incoming messages no longer reach this
        // closed screen.
        DemoHelper.getInstance().getChatManager().removeMessageListener(messageListener);
        super.onDestroy();
    }
}
