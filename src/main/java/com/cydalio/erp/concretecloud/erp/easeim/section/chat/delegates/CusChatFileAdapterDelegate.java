/*
 * Gives the EaseUI message list a row for custom messages whose event is "customFilesEvent". The
 * list adapter calls isForViewType to pick the delegate that owns a message. For a match, this
 * delegate builds a CusChatChatRowFile view and wraps it in a CusChatFileViewHolder that carries
 * the click listener.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.chat.delegates;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.model.styles.EaseMessageListItemStyle;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.viewholder.CusChatFileViewHolder;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.views.CusChatChatRowFile;

public class CusChatFileAdapterDelegate extends EaseMessageAdapterDelegate<EMMessage , EaseChatRowViewHolder> {

    public CusChatFileAdapterDelegate() {
    }

    /**
     * Hands the click listener and item style to the base delegate unchanged.
     */
    public CusChatFileAdapterDelegate(MessageListItemClickListener itemClickListener, EaseMessageListItemStyle itemShowType) {
        super(itemClickListener, itemShowType);
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        // The cast to EMCustomMessageBody is made only after this CUSTOM check, and every other
        // message type returns false.
        if(item.getType() == EMMessage.Type.CUSTOM){
            return ((EMCustomMessageBody) item.getBody()).event().equals("customFilesEvent");
        }
        return false;
    }

    @Override
    protected EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        // The sender flag from the base class goes to the row unchanged.
        return new CusChatChatRowFile(parent.getContext(), isSender);
    }

    @Override
    protected EaseChatRowViewHolder createViewHolder(View view, MessageListItemClickListener itemClickListener) {
        return new CusChatFileViewHolder(view, itemClickListener);
    }
}
