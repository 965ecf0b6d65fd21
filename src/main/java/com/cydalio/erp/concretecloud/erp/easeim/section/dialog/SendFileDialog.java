/*
 * Builds a centered dialog that confirms sending one or more picked files to a chat user. The
 * Builder constructor inflates the layout, binds the views, loads the recipient's avatar and lists
 * each Uri with its file name, formatted size and position. Pressing send turns every Uri into a
 * file message addressed to the user's username, copies any typed text onto each message,
 * optionally dismisses the dialog, and then passes the messages and their Uris to the listener.
 * Pressing cancel just dismisses the dialog.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.dialog;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.hjq.shape.view.ShapeEditText;
import com.hjq.shape.view.ShapeTextView;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseFileUtils;
import com.hyphenate.util.EMFileHelper;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.adapter.DocFileAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.utils.CountFormater;
import com.cydalio.erp.concretecloud.erp.entity.Document;
import com.cydalio.erp.concretecloud.erp.glide.GlideApp;
import com.cydalio.erp.concretecloud.erp.util.ResourceUtils;
import com.cydalio.erp.concretecloud.erp.widget.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public final class SendFileDialog {

    /**
     * Both callbacks receive the dialog itself, so a caller that turns auto-dismiss off can still
     * close it. Only onCompleted must be implemented, because onCancel has an empty default.
     */
    public interface OnListener {

        /**
         * 点击确定
         *
         * @param messageList 消息列表
         */
        void onCompleted(BaseDialog dialog, List<EMMessage> messageList, List<Uri> uris);

        /**
         * 点击取消
         */
        default void onCancel(BaseDialog dialog) {
        }
    }

    public static final class Builder
            extends BaseDialog.Builder<Builder> {


        // 是否自动关闭
        private boolean mAutoDismiss = true;

        //view
        private AppCompatImageView ivSendFileAvatar;//头像
        private RecyclerView rvSendFileList;//附件列表
        private ShapeEditText etSendFileMsg;//信息
        private ShapeTextView btnSendFileCancel;
        private AppCompatTextView btnSendFileSend;//发送
        private DocFileAdapter adapter;//适配器

        private OnListener mListener;

        /**
         * These Uris come from the constructor. The same list drives both the displayed rows and
         * the messages built on send, so the rows and the messages keep the same order.
         */
        private List<Uri> uri;
        private EaseUser user;

        /**
         * initView must run before the Glide call and before adapter.setData, because both use the
         * views and the adapter that it assigns. If the avatar fails to load, a default icon
         * picked from the nickname and from whether gender equals 1 is shown instead.
         */
        public Builder(Context context, EaseUser user, List<Uri> uris) {
            super(context);
            this.uri = uris;
            this.user = user;
            setContentView(R.layout.send_file_dialog);
            setGravity(Gravity.CENTER);
            initView();
            GlideApp.with(getContext())
                    .load(user.getAvatar())
                    .error(ResourceUtils.getDefaultIcon(user.getNickname(), user.getGender() == 1, getContext()))
                    .transform(new MultiTransformation<>(
                            new CenterCrop(),
                            new RoundedCorners((int) getContext().getResources().getDimension(R.dimen.dp_10))
                    ))
                    .into(ivSendFileAvatar);
            List<Document> documentList = new ArrayList<>();
            // Each Document gets the loop index as its last argument. For example, three Uris
            // produce rows numbered 0, 1 and 2 in the order given.
            for (int i = 0; i < uris.size(); i++) {
                documentList.add(new Document(EaseFileUtils.getFileNameByUri(getContext(), uris.get(i)), CountFormater.getDataSize(EMFileHelper.getInstance().getFileLength(uris.get(i))), i));
            }
            adapter.setData(documentList);
        }

        /**
         * 设置是否自动关闭
         */
        public Builder setAutoDismiss(boolean dismiss) {
            // This flag is read only by the send branch; the cancel button dismisses the dialog
            // whatever its value.
            mAutoDismiss = dismiss;
            return this;
        }

        /**
         * 设置监听
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        private void initView() {
            ivSendFileAvatar = findViewById(R.id.iv_send_file_avatar);
            rvSendFileList = findViewById(R.id.rv_send_file_list);
            etSendFileMsg = findViewById(R.id.et_send_file_msg);
            btnSendFileCancel = findViewById(R.id.btn_send_file_cancel);
            btnSendFileSend = findViewById(R.id.btn_send_file_send);
            adapter = new DocFileAdapter(getContext());
            rvSendFileList.setAdapter(adapter);
            // Both buttons are routed to onClick below, which tells them apart by view id.
            setOnClickListener(btnSendFileCancel, btnSendFileSend);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_send_file_send:
                    String msg = etSendFileMsg.getText().toString();
                    List<EMMessage> list = new ArrayList<>();
                    // The listener receives a new list holding the same Uris, so adding or
                    // removing entries there leaves the dialog's own list unchanged.
                    List<Uri> uris = new ArrayList<>();
                    for (int i = 0; i < uri.size(); i++) {
                        EMMessage message = EMMessage.createFileSendMessage(uri.get(i), user.getUsername());
                        // TextUtils.isEmpty checks only for null or zero length, so text made only
                        // of spaces is still attached. The same text goes on every message in the
                        // batch.
                        if (!TextUtils.isEmpty(msg)) {
                            message.setAttribute("fileMessage", msg);
                        }
                        list.add(message);
                        uris.add(uri.get(i));
                    }
                    // Without a listener the send button builds the messages and drops them.
                    if (mAutoDismiss) {
                        dismiss();
                    }
                    if (mListener != null) {
                        mListener.onCompleted(getDialog(), list, uris);
                    }
                    break;
                case R.id.btn_send_file_cancel:
                    // Cancel reaches neither listener callback; it only closes the dialog.
                    dismiss();
                    break;
            }
        }
    }
}
