package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.format.Formatter;
import android.view.Gravity;
import android.widget.TextView;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

/**
 * Stand-in for EaseIMKit's file message row (the Hyphenate UI kit, not runnable here): the file's
 * name and size, and the send progress in percent. Sent rows are the received layout mirrored.
 */
public class EaseChatRowFile extends EaseChatRow {

    protected TextView fileNameView;
    protected TextView fileSizeView;

    public EaseChatRowFile(Context context, boolean isSender) {
        super(context, isSender);
    }

    public EaseChatRowFile(Context context, EMMessage message, int position, Object adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // One layout serves both directions in this stub, mirrored right-to-left for sent rows,
        // unlike EaseIMKit, which inflates separate sent and received file-row layouts.
        inflater.inflate(R.layout.ease_row_file, this);
        if (showSenderType) {
            setGravity(Gravity.END);
            findViewById(R.id.ease_row_content).setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onFindViewById() {
        fileNameView = findViewById(R.id.tv_file_name);
        fileSizeView = findViewById(R.id.tv_file_size);
        percentageView = findViewById(R.id.percentage);
    }

    @Override
    protected void onSetUpView() {
        if (message.getBody() instanceof EMFileMessageBody && fileNameView != null && fileSizeView != null) {
            EMFileMessageBody body = (EMFileMessageBody) message.getBody();
            fileNameView.setText(body.getFileName());
            fileSizeView.setText(Formatter.formatFileSize(context, body.getFileSize()));
        }
    }

    @Override
    protected void onMessageCreate() {
        super.onMessageCreate();
        showPercentage(false);
    }

    @Override
    protected void onMessageInProgress() {
        super.onMessageInProgress();
        showPercentage(true);
    }

    @Override
    protected void onMessageSuccess() {
        super.onMessageSuccess();
        showPercentage(false);
    }

    @Override
    protected void onMessageError() {
        super.onMessageError();
        showPercentage(false);
    }

    private void showPercentage(boolean show) {
        if (percentageView != null) {
            percentageView.setVisibility(show ? VISIBLE : INVISIBLE);
            percentageView.setText(message.progress() + "%");
        }
    }
}
