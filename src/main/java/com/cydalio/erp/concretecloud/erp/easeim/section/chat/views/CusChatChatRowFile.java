/*
 * Shows a custom chat message that carries a list of files and an optional note, read from the
 * custom body's "fileList" and "postscript" params. onFindViewById wires the note view to open a
 * bottom dialog with its text and sets up a DocFileAdapter, and onSetUpView then fills both for
 * the bound message. Tapping a file opens its local copy when the stored URI still points at an
 * existing file. Otherwise downLoad asks for storage permissions, builds a target path under the
 * app's external DCIM folder, and either opens a file already there or fetches it with EasyHttp.
 * The onMessage callbacks switch the progress, percentage and status views as the send moves
 * along.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.chat.views;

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
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.provider.EaseUserProfileProvider;
import com.hyphenate.easeui.utils.EaseCompat;
import com.hyphenate.easeui.utils.EaseFileUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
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
import java.util.Map;

public class CusChatChatRowFile extends EaseChatRow implements MethodAction {
    private static final String TAG = "CusChatChatRowFile";

    private AppCompatTextView fileMsgView;
    private RecyclerView rvSendFileList;
    /**
     * Built once in onFindViewById and refilled by each onSetUpView call, so a recycled row reuses
     * it for the next message.
     */
    private DocFileAdapter adapter;

    public CusChatChatRowFile(Context context, boolean isSender) {
        super(context, isSender);
    }

    public CusChatChatRowFile(Context context, EMMessage message, int position, Object adapter) {
        super(context, message, position, adapter);
    }


    @Override
    protected void onInflateView() {
        inflater.inflate(!showSenderType ? R.layout.ease_row_received_file_item : R.layout.ease_row_sent_file_item, this);
    }

    @Override
    protected void onFindViewById() {
        fileMsgView = findViewById(R.id.tv_file_msg);
        // The dialog copies the note view's current text, so it shows whatever postscript
        // onSetUpView last set; its close button only dismisses it.
        fileMsgView.setOnClickListener(view -> new BaseDialog.Builder<>(getContext())
                .setContentView(R.layout.send_file_msg_dialog)
                .setAnimStyle(R.style.BottomAnimStyle)
                .setText(R.id.tv_file_msg, fileMsgView.getText())
                .setOnClickListener(R.id.btn_file_msg_close, (dialog, clickView) -> {
                    dialog.dismiss();
                })
                .show());

        rvSendFileList = findViewById(R.id.rv_send_file_list);

        adapter = new DocFileAdapter(getContext());
        adapter.setOnItemClickListener((recyclerView, itemView, position) -> {
            // Items come from onSetUpView, and each Document carries its parsed CusFileBean as
            // info, which supplies the local URI here and the name, key and MD5 for a download.
            CusFileBean info = adapter.getItem(position).getInfo();
            if (TextUtils.isEmpty(info.getLocalUri())) {
                //说明不在本地或者被删除了
                downLoad(getContext(), info);
            } else {
                // The stored URI is formatted and its persistable permission taken before the
                // existence check. If the file behind it is gone, the tap falls back to a
                // download, just as a missing URI does.
                Uri uri = EMFileHelper.getInstance().formatInUri(info.getLocalUri());
                EaseFileUtils.takePersistableUriPermission(getContext(), uri);
                if (EaseFileUtils.isFileExistByUri(getContext(), uri)) {
                    EaseCompat.openFile(getContext(), uri);
                } else {
                    downLoad(getContext(), info);
                }
            }
        });
        rvSendFileList.setAdapter(adapter);
    }

    @Override
    protected void onSetUpView() {
        EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
        // Both keys are optional: an absent or empty postscript hides the note view, and an absent
        // or empty fileList leaves the list empty.
        Map<String, String> params = body.getParams();

        String postscript = params.get("postscript");
        if (TextUtils.isEmpty(postscript)) {
            fileMsgView.setVisibility(GONE);
        } else {
            fileMsgView.setVisibility(VISIBLE);
            fileMsgView.setText(postscript);
        }

        // Read receipts change only when the SDK options require acks and this row is the
        // sender's. An acked message swaps the delivered mark for the acked mark, and an unacked
        // one hides the acked mark. Received rows, and rows without an ackedView, are left as they
        // are.
        if (EMClient.getInstance().getOptions().getRequireAck()) {
            if (ackedView != null) {
                if (isSender()) {
                    if (message.isAcked()) {
                        if (deliveredView != null) {
                            deliveredView.setVisibility(View.INVISIBLE);
                        }
                        ackedView.setVisibility(View.VISIBLE);
                    } else {
                        ackedView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        String fileList = params.get("fileList");
        // A missing or empty fileList shows no files, not those of the message the row showed
        // before.
        adapter.clearData();
        if (!TextUtils.isEmpty(fileList)) {
            // fileList holds a JSON array of CusFileBean objects parsed with Gson, and malformed
            // JSON makes Gson throw JsonSyntaxException here.
            List<CusFileBean> cusFileBeans = new Gson().fromJson(fileList, new TypeToken<List<CusFileBean>>() {
            }.getType());

            if (cusFileBeans.size() > 0) {
                List<Document> documents = new ArrayList<>();
                for (int i = 0; i < cusFileBeans.size(); i++) {
                    // Null entries are skipped, but each document keeps its original index i, so
                    // indices can have gaps, for example 0 and 2.
                    if (cusFileBeans.get(i) != null) {
                        // The size text comes from CountFormater.getDataSize applied to the raw
                        // file size, and setInfo keeps the whole bean for the click handler.
                        Document document = new Document(cusFileBeans.get(i).getFileName(), CountFormater.getDataSize(cusFileBeans.get(i).getFileSize()), i);
                        document.setInfo(cusFileBeans.get(i));
                        documents.add(document);
                    }
                }
                // Reached only for a non-empty array, so an empty array leaves the list as cleared
                // above.
                adapter.setData(documents);
            }
        }
    }

    @Override
    protected void onMessageCreate() {
        super.onMessageCreate();
        // On creation the spinner shows while the percentage and status views stay hidden.
        // progressBar is used without a null check in all four state callbacks, while
        // percentageView and statusView are checked.
        progressBar.setVisibility(View.VISIBLE);
        if (percentageView != null)
            percentageView.setVisibility(View.INVISIBLE);
        if (statusView != null)
            statusView.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onMessageSuccess() {
        super.onMessageSuccess();
        // Success hides the spinner, the percentage and the status view alike.
        progressBar.setVisibility(View.INVISIBLE);
        if (percentageView != null)
            percentageView.setVisibility(View.INVISIBLE);
        if (statusView != null)
            statusView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onMessageError() {
        super.onMessageError();
        progressBar.setVisibility(View.INVISIBLE);
        if (percentageView != null)
            percentageView.setVisibility(View.INVISIBLE);
        // Only the error state makes statusView visible; the spinner and percentage are hidden.
        if (statusView != null)
            statusView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMessageInProgress() {
        super.onMessageInProgress();

        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (percentageView != null) {
            percentageView.setVisibility(View.VISIBLE);
            // The percentage text comes straight from message.progress(), so a progress of 45
            // reads "45%".
            percentageView.setText(message.progress() + "%");
        }
        if (statusView != null)
            statusView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setAvatarAndNick() {
        // Group chats use the conversation id as the group id for both the nick and avatar
        // lookups, while other chat types look up the sender alone.
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            EaseUserUtils.setUserNick(message.conversationId(), message.getFrom(), usernickView);
            setUserAvatar(context, message.conversationId(), message.getFrom(), userAvatarView);
        }else {
            EaseUserUtils.setUserNick(message.getFrom(), usernickView);
            setUserAvatar(context, message.getFrom(), userAvatarView);
        }
    }

    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        setUserAvatar(context, getUserInfo(username), imageView);
    }

    public static EaseUser getUserInfo(String username) {
        EaseUserProfileProvider userProvider = EaseIM.getInstance().getUserProvider();
        // Null when no provider is registered, which leads to the default avatar.
        return userProvider == null ? null : userProvider.getUser(username);
    }

    public static void setUserAvatar(Context context, String groupId, String username, ImageView imageView) {
        setUserAvatar(context, getGroupUserInfo(groupId, username), imageView);
    }

    public static EaseUser getGroupUserInfo(String groupId, String username) {
        EaseUserProfileProvider userProvider = EaseIM.getInstance().getUserProvider();
        return userProvider == null ? null : userProvider.getGroupUser(groupId, username);
    }

    /**
     * Skips loading when context or imageView is null, and shows the default drawable when the
     * user is null. Otherwise the avatar is center-cropped and rounded by dp_10 in pixels,
     * truncated to an int. If loading fails, an icon built from the nickname and the
     * gender-equals-1 flag is shown.
     */
    private static void setUserAvatar(Context context, EaseUser user, ImageView imageView) {
        if (context != null && imageView != null) {
            if (user == null) {
                Glide.with(context).load(R.drawable.ease_default_avatar).into(imageView);
                return;
            }
            GlideApp.with(context).load(user.getAvatar())
                    .error(ResourceUtils.getDefaultIcon(user.getNickname(), user.getGender() == 1, context))
                    .transform(new MultiTransformation<>(new CenterCrop(),
                            new RoundedCorners((int) context.getResources().getDimension(R.dimen.dp_10))))
                    .into(imageView);
        }
    }

    /**
     * Nothing is resolved until the permission request returns: the path is built, and the file
     * opened or downloaded, only inside onGranted.
     */
    private void downLoad(Context context, CusFileBean params) {

        /*如果已经不在本地找到文件路径相关信息，尝试从云端拉取*/
        XXPermissions.with(getContext())
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .permission(Permission.READ_EXTERNAL_STORAGE).request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Proceeds only when every requested permission was granted; a partial
                        // grant does nothing.
                        if (all) {

                            // Files are stored under the app's external DCIM directory, named by
                            // the sender's file name, in a folder named by the file's MD5 when it
                            // has one, so an existing file there is that file: it is opened and
                            // not downloaded again.
                            File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
                            File file = new File(TextUtils.isEmpty(params.getFileMd5()) ? dir : new File(dir, params.getFileMd5()), params.getFileName());
                            // The sender's file name is joined as a path segment, so a name that
                            // resolves outside the DCIM folder is logged and refused before any
                            // file is opened or written.
                            if (!isInsideDir(dir, file)) {
                                Log.e("EasyHttpdownload", "invalid file name " + params.getFileName());
                                return;
                            }
                            if (file.exists()) {
                                //判断文件是否存在
                                EaseCompat.openFile(getContext(), file);
                            } else {
                                try {
                                    // The file key is passed as the download URL and the MD5 as
                                    // the checksum to verify.
                                    downFile(file, params.getFileKey(), params.getFileMd5());
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    Log.e("EasyHttpdownload", "FileNotFoundException " + e.getMessage());
                                }
                            }


                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                    }
                });

    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links, against the folder
     * path plus a separator. With a folder of /a/DCIM the base is /a/DCIM/, so the name ../x gives
     * /a/x and fails. The trailing separator also keeps a sibling path like /a/DCIM2/x from
     * passing, and a path that cannot be resolved counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The row's context is cast to Activity for the ActivityLifecycle, so it must be an Activity
     * or the cast throws ClassCastException. EasyHttp is given the MD5 to check the downloaded
     * file against, and the file is opened on success. Progress, failure, start and end are only
     * logged.
     */
    private void downFile(File file, String url, String md5) throws FileNotFoundException {
        EasyHttp.download(new ActivityLifecycle((Activity) getContext()))
                .method(HttpMethod.GET)
                .file(file)
                .md5(md5)   // 设置文件 md5 进行校验
                .url(url)
                .listener(new OnDownloadListener() {

                    @Override
                    public void onDownloadProgressChange(File file, int progress) {
                        Log.e("EasyHttpdownload", "onDownloadProgressChange " + progress);
                    }


                    @Override
                    public void onDownloadSuccess(File file) {
                        EaseCompat.openFile(getContext(), file);
                    }

                    @Override
                    public void onDownloadFail(File file, Exception e) {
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
                }).start();

    }


}
