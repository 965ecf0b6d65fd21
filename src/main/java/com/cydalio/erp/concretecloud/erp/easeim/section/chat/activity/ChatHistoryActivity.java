/*
 * Reuses ChatActivity's loading, read marking and live updates, then hides the input bar and jumps
 * to the message whose id came in the extras.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity;

import android.content.Context;
import android.view.View;

import com.cydalio.erp.concretecloud.R;

/**
 * A conversation's messages, scrolled to one of them, without the input bar.
 */
public class ChatHistoryActivity extends ChatActivity {

    private static final String EXTRA_MSG_ID = "msgId";

    /**
     * Building on intent() keeps the conversation and chat-type extras the parent reads.
     */
    public static void actionStart(Context context, String conversationId, int chatType, String msgId) {
        context.startActivity(intent(context, ChatHistoryActivity.class, conversationId, chatType).putExtra(EXTRA_MSG_ID, msgId));
    }

    @Override
    protected void initData() {
        super.initData();
        findViewById(R.id.ll_chat_input).setVisibility(View.GONE);
        // indexOf gives -1 for an id that is absent or not among the loaded messages; the list
        // then stays at the bottom, where the parent's initData scrolled it.
        int position = adapter.indexOf(getString(EXTRA_MSG_ID));
        if (position >= 0) {
            rvMessages.scrollToPosition(position);
        }
    }
}
