package com.hyphenate.easeui.viewholder;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * Stand-in for EaseIMKit's message row holder (the Hyphenate UI kit, not runnable here): holds an
 * EaseChatRow, binds a message to it and hands taps on its bubble to onBubbleClick.
 */
public class EaseChatRowViewHolder extends RecyclerView.ViewHolder {

    private final MessageListItemClickListener mItemClickListener;

    public EaseChatRowViewHolder(@NonNull View itemView, MessageListItemClickListener itemClickListener) {
        super(itemView);
        mItemClickListener = itemClickListener;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public void setData(EMMessage item, int position) {
        if (itemView instanceof EaseChatRow) {
            ((EaseChatRow) itemView).setUpView(item, position, mItemClickListener);
        }
        View bubble = itemView.findViewById(R.id.bubble);
        if (bubble != null) {
            bubble.setOnClickListener(v -> onBubbleClick(item));
        }
    }

    public void onBubbleClick(EMMessage message) {
        if (mItemClickListener != null) {
            mItemClickListener.onBubbleClick(message);
        }
    }
}
