package com.cydalio.erp.concretecloud.erp.easeim.section.chat.delegates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * Delegate for the chat rows that need no holder of their own: the messages the test accepts
 * are shown by the row the factory makes (sent or received layout).
 */
public class ChatRowAdapterDelegate extends EaseMessageAdapterDelegate<EMMessage, EaseChatRowViewHolder> {

    /**
     * Decides which messages this delegate draws; it sees only the message, never its position.
     */
    public interface Test {
        boolean accepts(EMMessage message);
    }

    /**
     * Builds the row for the sent side (isSender true) or the received side.
     */
    public interface RowFactory {
        EaseChatRow create(Context context, boolean isSender);
    }

    private final Test test;
    private final RowFactory factory;

    public ChatRowAdapterDelegate(Test test, RowFactory factory) {
        this.test = test;
        this.factory = factory;
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        return test.accepts(item);
    }

    @Override
    protected EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        // The row is built with the list's own context.
        return factory.create(parent.getContext(), isSender);
    }

    @Override
    protected EaseChatRowViewHolder createViewHolder(View view, MessageListItemClickListener itemClickListener) {
        // The plain holder is enough, because the row inflates and fills its own views.
        return new EaseChatRowViewHolder(view, itemClickListener);
    }
}
