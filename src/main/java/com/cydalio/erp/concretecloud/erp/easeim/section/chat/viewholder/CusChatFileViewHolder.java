/*
 * Shows a file message row in the chat list and reacts to taps on it. Tapping the bubble of a
 * received one-to-one message that is not yet acknowledged sends a read receipt through the chat
 * client. Separately, downLoad asks for storage permissions. It then either opens a copy already
 * saved under the app's external DCIM folder by file name, or hands that target file, the fileKey
 * URL and the expected MD5 to downFile. downFile runs an HTTP GET download tied to the hosting
 * Activity and opens the file once it succeeds.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.chat.viewholder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.hjq.http.EasyHttp;
import com.hjq.http.lifecycle.ActivityLifecycle;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.utils.EaseCompat;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowFile;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

public class CusChatFileViewHolder extends EaseChatRowViewHolder {

    public CusChatFileViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        super(itemView, itemClickListener);
    }

    /**
     * Builds an EaseChatRowFile for the sender or receiver side, so the row layout follows
     * isSender, and wraps it in this holder.
     */
    public static EaseChatRowViewHolder create(ViewGroup parent, boolean isSender, MessageListItemClickListener itemClickListener) {
        return new CusChatFileViewHolder(new EaseChatRowFile(parent.getContext(), isSender), itemClickListener);
    }

    @Override
    public void onBubbleClick(EMMessage emMessage) {
        // The base handling runs first; the read receipt below is extra work on top of the
        // library's own click behaviour.
        super.onBubbleClick(emMessage);
        if( emMessage.direct() == EMMessage.Direct.RECEIVE) {
            // Only received one-to-one messages that are not yet acked get a receipt, so group
            // messages and already-acked ones are left alone.
            if(!emMessage.isAcked()
                    && emMessage.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(emMessage.getFrom(), emMessage.getMsgId());
                } catch (HyphenateException e) {
                    // A failed ack is only printed, so the click still completes normally.
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Expects params to hold fileName, fileKey and fileMd5; a missing key gives null from the map.
     */
    private void downLoad(Context context, Map<String, String> params) {
        XXPermissions.with(getContext())
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Nothing happens unless every requested permission was granted, so a
                        // partial grant ends silently.
                        if (all) {
                            File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath(),params.get("fileName"));
                            // A file with the same name already in the folder is opened as it is,
                            // with no MD5 check, and no download starts.
                            if (file.exists()){
                                EaseCompat.openFile(getContext(),file);
                                return;
                            }
                            try {
                                File storeFile = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath(), params.get("fileName"));
                                downFile(storeFile,params.get("fileKey"),params.get("fileMd5"));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Log.e("EasyHttpdownload", "FileNotFoundException "+e.getMessage() );
                            }
                        }
                    }

                    // A denial is ignored, so the tap gives no further response.
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                    }
                });

    }


    /**
     * 下载文件
     *
     * @param fileKey
     * @param md5
     */
    private void downFile(File storeFile, String fileKey, String md5) throws FileNotFoundException {

        // The cast requires getContext() to be an Activity, or it throws ClassCastException.
        // ActivityLifecycle ties the request to that Activity, and the result is written to
        // storeFile.
        EasyHttp.download(new ActivityLifecycle((Activity) getContext()))
                .method(HttpMethod.GET)
                .file(storeFile)
                .md5(md5)
                .url(fileKey)
                .listener(new OnDownloadListener() {
                    @Override
                    public void onDownloadStart(File file) {
                        OnDownloadListener.super.onDownloadStart(file);
                        Log.e("EasyHttpdownload", "onDownloadStart" );
                    }

                    @Override
                    public void onDownloadEnd(File file) {
                        OnDownloadListener.super.onDownloadEnd(file);
                        Log.e("EasyHttpdownload", "onDownloadEnd " );
                    }

                    @Override
                    public void onDownloadFail(File file, Exception e) {
                        // Failures are only logged; the user sees no message and the file is not
                        // opened.
                        Log.e("EasyHttpdownload", "onDownloadFail "+e.getMessage() );
                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        //下载成功，打开文件
                        EaseCompat.openFile(getContext(),file);

                    }

                    @Override
                    public void onDownloadProgressChange(File file, int progress) {
                        // The progress value is only logged; no UI shows it.
                        Log.e("EasyHttpdownload", "onDownloadProgressChange "+progress );
                    }
                })
                .start();
    }



}
