/*
 * Shows a message as one line of text: the row inflates the sent or received layout chosen by
 * showSenderType, finds the text view, and sets it to the SDK's digest of the message. onSetUpView
 * relies on contentView having been found in onFindViewById first.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.chat.views;

import android.content.Context;
import android.widget.TextView;

import com.cydalio.erp.concretecloud.R;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * Chat row for a text message; a message no other row shows gets its one-line digest here.
 */
public class ChatRowText extends EaseChatRow {

    private TextView contentView;

    public ChatRowText(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(showSenderType ? R.layout.chat_row_sent : R.layout.chat_row_received, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onSetUpView() {
        contentView.setText(EaseCommonUtils.getMessageDigest(message, context));
    }
}
