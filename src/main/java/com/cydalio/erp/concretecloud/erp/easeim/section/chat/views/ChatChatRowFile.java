/*
 * Shows a chat message row carrying a list of files, stored as a JSON string attribute, plus an
 * optional text note, and lets the user open or download each file. onFindViewById builds the list
 * adapter and the note dialog once, and onSetUpView refills them from whichever message the row is
 * bound to. Tapping a file opens its local URI when that still resolves. Otherwise it asks for
 * storage permissions, downloads the file into the app's external DCIM files directory and opens
 * it. The send-state callbacks switch the progress, percentage and status views, and static
 * helpers load the sender's nickname and avatar.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.chat.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.http.EasyHttp;
import com.hjq.http.lifecycle.ActivityLifecycle;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.provider.EaseUserProfileProvider;
import com.hyphenate.easeui.utils.EaseCompat;
import com.hyphenate.easeui.utils.EaseFileUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMFileHelper;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.action.MethodAction;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.adapter.DocFileAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.model.CusFileBean;
import com.cydalio.erp.concretecloud.erp.easeim.utils.CountFormater;
import com.cydalio.erp.concretecloud.erp.entity.Document;
import com.cydalio.erp.concretecloud.erp.glide.GlideApp;
import com.cydalio.erp.concretecloud.erp.util.ResourceUtils;
import com.cydalio.erp.concretecloud.erp.widget.dialog.BaseDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter and views found in onFindViewById are kept across bindings, so everything
 * onSetUpView shows has to be set or reset from the current message.
 */
public class ChatChatRowFile extends EaseChatRow implements MethodAction {
    private static final String TAG = "ChatChatRowFile";
    private EMNormalFileMessageBody fileMessageBody;
    private DocFileAdapter adapter;
    private RecyclerView rvSendFileList;
    private AppCompatTextView fileMsgView;

    public ChatChatRowFile(Context context, boolean isSender) {
        super(context, isSender);
    }

    public ChatChatRowFile(Context context, EMMessage message, int position, Object adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Both layouts must contain rv_send_file_list and tv_file_msg, since onFindViewById uses
        // them without null checks.
        inflater.inflate(!showSenderType ? R.layout.ease_row_received_file_item : R.layout.ease_row_sent_file_item,
                this);
    }

    @Override
    protected void onFindViewById() {
        rvSendFileList = findViewById(R.id.rv_send_file_list);
        fileMsgView = findViewById(R.id.tv_file_msg);
        adapter = new DocFileAdapter(getContext());
        // The position indexes the list that onSetUpView last gave the adapter, and each Document
        // carries its CusFileBean for the lookups below.
        adapter.setOnItemClickListener((recyclerView, view, position) -> {
            Document item = adapter.getItem(position);
            CusFileBean info = item.getInfo();
            // With no local URI the file can only come from the server, so this goes straight to
            // the permission-and-download path.
            if (TextUtils.isEmpty(info.getLocalUri())) {//服务器存在
                downLoad(getContext(), info);
            } else {
                // The stored string is turned into a Uri, and persistable permission is taken
                // before the existence check so a content URI stays readable.
                Uri uri = EMFileHelper.getInstance().formatInUri(info.getLocalUri());
                EaseFileUtils.takePersistableUriPermission(getContext(), uri);
                // A local copy that has been moved or deleted falls back to the same download as a
                // missing URI.
                if (EaseFileUtils.isFileExistByUri(getContext(), uri)) {//存在
                    EaseCompat.openFile(getContext(), uri);
                } else {//不存在
                    downLoad(getContext(), info);
                }
            }
        });
        rvSendFileList.setAdapter(adapter);

        // The dialog copies the note from the view at tap time, so it always matches the message
        // the row currently shows.
        fileMsgView.setOnClickListener(v -> new BaseDialog.Builder<BaseDialog.Builder<?>>(getContext())
                .setContentView(R.layout.send_file_msg_dialog)
                .setAnimStyle(R.style.BottomAnimStyle)
                .setText(R.id.tv_file_msg, fileMsgView.getText())
                .setOnClickListener(R.id.btn_file_msg_close, (dialog, view) -> dialog.dismiss())
                .show());


    }

    @Override
    protected void onSetUpView() {
        // The cast assumes this row is only used for normal file bodies, and any other body type
        // throws ClassCastException here.
        fileMessageBody = (EMNormalFileMessageBody) message.getBody();

        try {
            // A throw here is handled like an empty note: the view is hidden, so a reused row
            // never keeps the previous message's note.
            String fileMessage = message.getStringAttribute("fileMessage");
            if (TextUtils.isEmpty(fileMessage)) {
                fileMsgView.setVisibility(View.GONE);
            } else {
                fileMsgView.setVisibility(View.VISIBLE);
                fileMsgView.setText(fileMessage);
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
            fileMsgView.setVisibility(View.GONE);
        }

        // A read receipt shows only when the SDK options require acks, the layout has an acked
        // view and the current user sent the message.
        if (EMClient.getInstance().getOptions().getRequireAck() && ackedView != null && isSender()) {
            // Once acked, the delivered mark is hidden so that only the acked mark shows.
            if (message.isAcked()) {
                if (deliveredView != null) {
                    deliveredView.setVisibility(INVISIBLE);
                }
                ackedView.setVisibility(VISIBLE);
            } else {
                ackedView.setVisibility(INVISIBLE);
            }
        }

        try {
            // "fileList" must be a JSON array of CusFileBean. An empty or missing value shows no
            // files, not those of the message the row showed before.
            adapter.clearData();
            String fileList = message.getStringAttribute("fileList");
            if (!TextUtils.isEmpty(fileList)) {
                List<CusFileBean> cusFileBeans = new Gson().fromJson(fileList, new TypeToken<List<CusFileBean>>() {
                }.getType());
                if (cusFileBeans.size() > 0) {
                    List<Document> documents = new ArrayList<>();
                    for (int i = 0; i < cusFileBeans.size(); i++) {
                        // Each entry keeps its display name, its size formatted by CountFormater
                        // and its index, so the third bean gets index 2.
                        Document document = new Document(cusFileBeans.get(i).getFileName(), CountFormater.getDataSize(cusFileBeans.get(i).getFileSize()), i);

                        // The whole bean is attached so the click handler can later read its local
                        // URI, file key and MD5.
                        document.setInfo(cusFileBeans.get(i));
                        documents.add(document);
                    }
                    // Data is set only for a non-empty list, and an empty array leaves the list
                    // cleared by clearData above.
                    adapter.setData(documents);
                }

            }
        } catch (HyphenateException e) {
            // If the attribute read throws, the adapter stays empty because clearData has already
            // run.
            e.printStackTrace();
        }
    }

    @Override
    protected void onMessageCreate() {
        super.onMessageCreate();
        // Sending has started, so the spinner shows and the percentage and failure status stay
        // hidden until progress or an error arrives. percentageView and statusView may be absent
        // from the layout, but progressBar is used unchecked.
        progressBar.setVisibility(VISIBLE);
        if (percentageView != null) {
            percentageView.setVisibility(INVISIBLE);
        }
        if (statusView != null) {
            statusView.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMessageSuccess() {
        super.onMessageSuccess();
        // On success, the spinner, percentage and failure status are all hidden.
        progressBar.setVisibility(INVISIBLE);
        if (percentageView != null) {
            percentageView.setVisibility(INVISIBLE);
        }
        if (statusView != null) {
            statusView.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMessageError() {
        super.onMessageError();
        // On failure only the status view is shown.
        progressBar.setVisibility(INVISIBLE);
        if (percentageView != null) {
            percentageView.setVisibility(INVISIBLE);
        }
        if (statusView != null) {
            statusView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onMessageInProgress() {
        super.onMessageInProgress();
        // The spinner is made visible only when it is hidden, so repeated progress calls do not
        // re-set it.
        if (progressBar.getVisibility() != VISIBLE) {
            progressBar.setVisibility(VISIBLE);
        }
        if (percentageView != null) {
            percentageView.setVisibility(VISIBLE);
            // A progress of 42 is shown as "42%".
            percentageView.setText(message.progress() + "%");
        }
        if (statusView != null) {
            statusView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置头像和昵称
     */
    @Override
    protected void setAvatarAndNick() {
        // In group chats the conversation id is passed as the group id, so the nickname and avatar
        // come from the group's member profile. Otherwise they are looked up by sender id only.
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            EaseUserUtils.setUserNick(message.conversationId(), message.getFrom(), usernickView);
            setUserAvatar(context, message.conversationId(), message.getFrom(), userAvatarView);
        } else {
            EaseUserUtils.setUserNick(message.getFrom(), usernickView);
            setUserAvatar(context, message.getFrom(), userAvatarView);
        }
    }

    /**
     * set contact's avatar
     * 设置用户头像
     */
    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        // Resolves the user through the profile provider and hands off to the shared loader, which
        // shows the default avatar when the result is null.
        setUserAvatar(context, getUserInfo(username), imageView);
    }

    /**
     * 根据username获取相应user
     */
    public static EaseUser getUserInfo(String username) {
        // Returns null when no provider is registered with EaseIM or the provider knows no such
        // user, and callers must accept null.
        EaseUserProfileProvider userProvider = EaseIM.getInstance().getUserProvider();
        return userProvider == null ? null : userProvider.getUser(username);

    }

    public static void setUserAvatar(Context context, String groupId, String username, ImageView imageView) {
        setUserAvatar(context, getGroupUserInfo(groupId, username), imageView);
    }

    public static EaseUser getGroupUserInfo(String groupId, String username) {
        EaseUserProfileProvider userProvider = EaseIM.getInstance().getUserProvider();
        // This is the same as getUserInfo, but it asks the provider for the user's profile within
        // the given group.
        return userProvider == null ? null : userProvider.getGroupUser(groupId, username);
    }

    private static void setUserAvatar(Context context, EaseUser user, ImageView imageView) {
        // Without a context or a target view there is nothing to load into, so the call does
        // nothing.
        if (context == null || imageView == null) {
            return;
        }
        if (user == null) {
            // An unknown user gets the fixed default drawable, without the crop and rounding used
            // for real avatars.
            Glide.with(context).load(R.drawable.ease_default_avatar)
                    .into(imageView);
            return;
        }

        // 加载失败时显示默认头像
        GlideApp.with(context).load(user.getAvatar())
                .error(ResourceUtils.getDefaultIcon(user.getNickname(), user.getGender()==1,context))
                // 使用多重转换
                .transform(new MultiTransformation<>(
                        new CenterCrop(),
                        new RoundedCorners((int) context.getResources().getDimension(R.dimen.dp_10))))
                .into(imageView);
    }
    /**
     * Downloads go into the app's external DCIM files directory under the name from the message,
     * in a folder named by its MD5 when it has one. An existing file there is opened and not
     * downloaded again.
     */
    private void downLoad(Context context, CusFileBean params) {
        // Permission is requested on every tap. If only some permissions are granted, or all are
        // denied, the callbacks do nothing and no file is opened.
        XXPermissions.with(getContext())
                // 申请多个权限
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
                            // A file with an MD5 goes in a folder of that name, so another file of
                            // the same name is not taken for it.
                            File file = new File(TextUtils.isEmpty(params.getFileMd5()) ? dir : new File(dir, params.getFileMd5()), params.getFileName());
                            // The canonical-path check refuses a file name such as "../x" that
                            // would resolve outside dir, and logs it instead of downloading.
                            if (!isInsideDir(dir, file)) {
                                Log.e("EasyHttpdownload", "invalid file name " + params.getFileName());
                                return;
                            }
                            // An existing file is opened as it is, without comparing its size or
                            // MD5 with the message.
                            if (file.exists()) {
                                EaseCompat.openFile(getContext(), file);
                            } else {
                                try {
                                    // The bean's file key is used as the download URL.
                                    downFile(file, params.getFileKey(), params.getFileMd5());
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    Log.e("EasyHttpdownload", "FileNotFoundException " + e.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    }
                });
    }

    /**
     * Compares canonical paths and appends a trailing separator to the base. This way "/a/DCIM2/f"
     * does not count as inside "/a/DCIM", and dir itself is not inside either. If either path
     * cannot be resolved, the result is false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void downFile(File file, String url, String fileMd5) throws FileNotFoundException {
        // The context must be an Activity, or the cast throws. ActivityLifecycle ties the request
        // to that activity.
        EasyHttp.download(new ActivityLifecycle((Activity) getContext()))
                .method(HttpMethod.GET)
                .file(file)
                .md5(fileMd5)
                .url(url)
                .listener(new OnDownloadListener() {

                    @Override
                    public void onDownloadProgressChange(File file, int progress) {
                        // 下载进度回调
                        Log.e("EasyHttpdownload", "onDownloadProgressChange " + progress);
                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        // A finished download is opened right away, just like a file that already
                        // existed.
                        EaseCompat.openFile(getContext(), file);
                    }

                    @Override
                    public void onDownloadFail(File file, Exception e) {
                        // A failure is only logged and the user gets no feedback.
                        Log.e("EasyHttpdownload", "onDownloadFail " + e.getMessage());
                    }

                    @Override
                    public void onDownloadEnd(File file) {
                        OnDownloadListener.super.onDownloadEnd(file);
                        Log.e("EasyHttpdownload", "onDownloadEnd ");
                    }

                    @Override
                    public void onDownloadStart(File file) {
                        OnDownloadListener.super.onDownloadStart(file);
                        Log.e("EasyHttpdownload", "onDownloadStart");
                    }

                })
                .start();
    }
}
