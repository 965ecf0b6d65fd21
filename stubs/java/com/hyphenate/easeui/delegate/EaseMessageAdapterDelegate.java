package com.hyphenate.easeui.delegate;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.model.styles.EaseMessageListItemStyle;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * Stand-in for EaseIMKit's message delegate (the Hyphenate UI kit, not runnable here): rows made of
 * an EaseChatRow from the subclass, in a holder from the subclass. An adapter calls
 * onCreateViewHolder(parent, "send") for messages with direct() == SEND and "receive" for the
 * others (two view types per delegate), and onBindViewHolder to show a message. The stand-in rows
 * have one look, so the item style is not used.
 */
public abstract class EaseMessageAdapterDelegate<T, VH extends EaseChatRowViewHolder> extends EaseAdapterDelegate<T, VH> {

    private MessageListItemClickListener mItemClickListener;

    public EaseMessageAdapterDelegate() {
    }

    public EaseMessageAdapterDelegate(MessageListItemClickListener itemClickListener, EaseMessageListItemStyle itemStyle) {
        mItemClickListener = itemClickListener;
    }

    public void setListItemClickListener(MessageListItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, String tag) {
        EaseChatRow row = getEaseChatRow(parent, "send".equals(tag));
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return createViewHolder(row, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(VH holder, int position, T item) {
        holder.setData((EMMessage) item, position);
    }

    protected abstract EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender);

    protected abstract VH createViewHolder(View view, MessageListItemClickListener itemClickListener);
}
