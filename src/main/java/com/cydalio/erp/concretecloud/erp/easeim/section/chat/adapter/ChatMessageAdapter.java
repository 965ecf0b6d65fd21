/*
 * Chooses a delegate for each message by walking the delegates list in order. The view type
 * encodes both the delegate's index and the message's direction, so onCreateViewHolder and
 * onBindViewHolder recover the same delegate from the view type alone. The adapter keeps its own
 * list, which setData replaces and addData appends to.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.chat.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.erp.concretecloud.erp.easeim.section.chat.delegates.ChatRowAdapterDelegate;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.delegates.CusChatFileAdapterDelegate;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.views.ChatChatRowFile;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.views.ChatRowConferenceInvite;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.views.ChatRowText;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.views.ChatRowVideoCall;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.views.ChatRowVoiceCall;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.views.CusEaseChatRowImage;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easecallkit.utils.EaseMsgUtils;
import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a conversation, each shown by the first delegate that takes it: the files
 * message, images, call invitations (video, voice, conference), plain files, and text (which also
 * takes whatever is left). Each delegate has two view types: sent (even) and received (odd).
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<EaseChatRowViewHolder> {

    /**
     * Order decides the match, since the first delegate that accepts a message wins. The last
     * delegate accepts everything, so the search in getItemViewType always ends.
     */
    private final List<EaseMessageAdapterDelegate<EMMessage, EaseChatRowViewHolder>> delegates = new ArrayList<>();
    private List<EMMessage> messages = new ArrayList<>();

    public ChatMessageAdapter() {
        delegates.add(new CusChatFileAdapterDelegate());
        delegates.add(new ChatRowAdapterDelegate(m -> m.getType() == EMMessage.Type.IMAGE, CusEaseChatRowImage::new));
        // Call invitations are text messages, so these call checks sit before the text delegate
        // that would otherwise take them.
        delegates.add(new ChatRowAdapterDelegate(m -> isCall(m, EaseCallType.SINGLE_VIDEO_CALL), ChatRowVideoCall::new));
        delegates.add(new ChatRowAdapterDelegate(m -> isCall(m, EaseCallType.SINGLE_VOICE_CALL), ChatRowVoiceCall::new));
        delegates.add(new ChatRowAdapterDelegate(m -> isCall(m, EaseCallType.CONFERENCE_CALL), ChatRowConferenceInvite::new));
        delegates.add(new ChatRowAdapterDelegate(m -> m.getBody() instanceof EMNormalFileMessageBody, ChatChatRowFile::new));
        delegates.add(new ChatRowAdapterDelegate(m -> true, ChatRowText::new));
    }

    /** A text message the call kit sent as a call of this type (its CALL_ACTION and CALL_TYPE attributes). */
    private static boolean isCall(EMMessage m, EaseCallType type) {
        // Both attributes must be present, and the type attribute must equal the call type's code
        // written as a string.
        return m.getType() == EMMessage.Type.TXT && m.getStringAttribute(EaseMsgUtils.CALL_ACTION, null) != null
                && String.valueOf(type.code).equals(m.getStringAttribute(EaseMsgUtils.CALL_TYPE, null));
    }

    public void setData(List<EMMessage> data) {
        // The incoming list is copied, so appends in addData never change the caller's list.
        messages = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void addData(EMMessage message) {
        messages.add(message);
        // The new message is always the last item, so only that position is announced.
        notifyItemInserted(messages.size() - 1);
    }

    /** The position of the message with this id, or -1. */
    public int indexOf(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = messages.get(position);
        int i = 0;
        while (!delegates.get(i).isForViewType(message, position)) {
            i++;
        }
        // Example: a received image matches delegate 1, giving 1 * 2 + 1 = 3. A sent message that
        // only the text delegate takes matches index 6, giving 12.
        return i * 2 + (message.direct() == EMMessage.Direct.SEND ? 0 : 1);
    }

    @NonNull
    @Override
    public EaseChatRowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is split back into its parts: 3 gives delegate 3 / 2 = 1 and, being odd,
        // "receive".
        return delegates.get(viewType / 2).onCreateViewHolder(parent, viewType % 2 == 0 ? "send" : "receive");
    }

    @Override
    public void onBindViewHolder(@NonNull EaseChatRowViewHolder holder, int position) {
        // The holder's view type is the one it was created with, so binding uses the same delegate
        // that built it.
        delegates.get(holder.getItemViewType() / 2).onBindViewHolder(holder, position, messages.get(position));
    }
}
