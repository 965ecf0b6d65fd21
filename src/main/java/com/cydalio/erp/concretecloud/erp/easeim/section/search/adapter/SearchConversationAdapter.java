/*
 * Binds ConversationSearchBean search results to list rows in one of two layouts. The type given
 * to the constructor fixes the layout: CONVERSATION_TYPE_USER builds contact-style rows with a
 * name and avatar. Any other value builds message-style rows, which also show either the single
 * matching message or a count of matches. Both holders read their item through getItem at bind
 * time. Both load the avatar with Glide and fall back to a generated default icon when the load
 * fails.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.cydalio.erp.concretecloud.erp.glide.GlideApp;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.adapter.AppAdapter;
import com.cydalio.erp.concretecloud.erp.adapter.BaseAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.section.search.model.ConversationSearchBean;
import com.cydalio.erp.concretecloud.erp.util.ResourceUtils;

public class SearchConversationAdapter extends AppAdapter<ConversationSearchBean> {

    public static final int CONVERSATION_TYPE_USER = 0;
    public static final int CONVERSATION_TYPE_MSG = 1;

    /**
     * Set once in the constructor and read for every row, so all rows of one adapter share one
     * layout. Showing the other kind of result needs a new adapter.
     */
    private int type;

    public SearchConversationAdapter(@NonNull Context context,int type) {
        super(context);
        this.type = type;
    }

    @NonNull
    @Override
    public BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The viewType argument is ignored. Any type other than CONVERSATION_TYPE_USER gets the
        // message-style row.
        return type == CONVERSATION_TYPE_USER ? new FriendViewHolder() :new MsgViewHolder();
    }

    private final class FriendViewHolder extends AppAdapter<?>.ViewHolder{

        private AppCompatImageView ivChatHistoryAvatar;

        private AppCompatTextView tvChatHistoryName;

        public FriendViewHolder() {
            super(R.layout.conversation_search_item);
            initView();
        }

        @Override
        public void onBindView(int position) {
            ConversationSearchBean item = getItem(position);
            // An empty or null name is cleared explicitly, so a recycled row does not keep the
            // previous item's name.
            if (!TextUtils.isEmpty(item.getName()))
                tvChatHistoryName.setText(item.getName());
            else
                tvChatHistoryName.setText("");

            // The image is center-cropped first, then its corners are rounded with a radius of
            // dp_10 converted to pixels and truncated to an int. If the load fails, the icon from
            // ResourceUtils.getDefaultIcon is shown, built from the name and from whether the
            // gender value equals 0.
            GlideApp.with(getContext())
                    .load(item.getAvatar())
                    .transform(new MultiTransformation<>(new CenterCrop(),new RoundedCorners(
                            (int) getContext().getResources().getDimension(R.dimen.dp_10))))
                    .error(ResourceUtils.getDefaultIcon(item.getName(), item.getGender()==0,getContext()))
                    .into(ivChatHistoryAvatar);
        }

        private void initView() {
            ivChatHistoryAvatar = findViewById(R.id.iv_chat_history_avatar);
            tvChatHistoryName = findViewById(R.id.tv_chat_history_name);
        }
    }

    private final class MsgViewHolder extends AppAdapter<?>.ViewHolder{

        private AppCompatImageView ivChatHistoryAvatar;

        private AppCompatTextView tvChatHistoryName;

        private AppCompatTextView tvChatHistoryContent;

        private ImageView msg_state;

        private AppCompatTextView tvChatHistoryDate;

        public MsgViewHolder() {
            super(R.layout.chat_history_item);
            initView();
        }

        @Override
        public void onBindView(int position) {
            // INVISIBLE rather than GONE, so the shared row layout keeps the date's space but
            // shows nothing there.
            tvChatHistoryDate.setVisibility(View.INVISIBLE);

            ConversationSearchBean item = getItem(position);
            if (!TextUtils.isEmpty(item.getName()))
                tvChatHistoryName.setText(item.getName());
            else
                tvChatHistoryName.setText("");

            GlideApp.with(getContext())
                    .load(item.getAvatar())
                    .transform(new MultiTransformation<>(new CenterCrop(),new RoundedCorners(
                            (int) getContext().getResources().getDimension(R.dimen.dp_10))))
                    .error(ResourceUtils.getDefaultIcon(item.getName(), item.getGender()==0,getContext()))
                    .into(ivChatHistoryAvatar);

            // Exactly one hit shows that message's text. Any other count, including 0, fills the
            // count string with the number as text, so a count of 3 inserts "3".
            if (item.getMsgCount() == 1)
                tvChatHistoryContent.setText(item.getMsg());
            else
                tvChatHistoryContent.setText(String.format(getString(R.string.chat_search_history_count),""+item.getMsgCount()));
        }

        private void initView() {
            ivChatHistoryAvatar = findViewById(R.id.iv_chat_history_avatar);
            msg_state = findViewById(R.id.msg_state);
            tvChatHistoryName = findViewById(R.id.tv_chat_history_name);

            tvChatHistoryContent = findViewById(R.id.tv_chat_history_content);
            tvChatHistoryDate = findViewById(R.id.tv_chat_history_date);
        }
    }

}
