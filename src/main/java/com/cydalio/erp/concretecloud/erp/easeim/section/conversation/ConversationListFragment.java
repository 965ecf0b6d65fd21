/*
 * Lists IM conversations in a RecyclerView whose adapter reads straight from mConversations. Every
 * reload goes through ConversationListViewModel: onResume, onRefresh and four bus events all call
 * loadConversationList. Its result arrives in show, which filters the list through keep and
 * redraws all rows. bind fills one row from DemoHelper's group or user data and wires the tap to
 * ChatActivity. Subclasses change only keep.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.conversation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.livedatas.LiveDataBus;
import com.cydalio.erp.concretecloud.erp.easeim.net.Resource;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.conversation.viewmodel.ConversationListViewModel;
import com.cydalio.erp.concretecloud.erp.easeim.utils.CusEaseDateUtils;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseEvent;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The messages tab's page of all IM conversations, the newest first: avatar, name, last message,
 * time and unread count; a tap opens the chat. The single-chat and group pages keep only their
 * kind (keep). Reloads when shown, on onRefresh and on the bus's message, read, notify and group
 * events.
 */
public class ConversationListFragment extends Fragment {

    /**
     * Each name is observed on LiveDataBus as an EaseEvent, and any of them triggers a full reload
     * whatever the event carries.
     */
    private static final String[] EVENTS = {"message_change", "conversation_read", "notify_change", "group_change"};

    /**
     * Rewritten by show and read by the adapter, so every change must happen on the main thread
     * and be followed by notifyDataSetChanged.
     */
    private final List<EMConversation> mConversations = new ArrayList<>();
    private ConversationListViewModel mViewModel;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private View mEmptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.conversation_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        mEmptyView = view.findViewById(R.id.tv_conversation_empty);
        RecyclerView recyclerView = view.findViewById(R.id.rv_conversation_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Uses a single view type, and each row is bound anew from its conversation, click
        // listener included.
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // inflated row.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_list_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                bind(holder.itemView, mConversations.get(position));
            }

            @Override
            public int getItemCount() {
                return mConversations.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
        // The view model is scoped to this fragment, so each page subclass gets its own instance.
        mViewModel = new ViewModelProvider(this).get(ConversationListViewModel.class);
        // Tied to the view lifecycle, so observers from a destroyed view stop before they can
        // touch views that are gone.
        mViewModel.getConversationObservable().observe(getViewLifecycleOwner(), this::show);
        for (String event : EVENTS) {
            LiveDataBus.get().with(event, EaseEvent.class).observe(getViewLifecycleOwner(), e -> onRefresh());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the page comes back into view, so unread counts changed elsewhere show
        // up here.
        onRefresh();
    }

    public void onRefresh() {
        // Before onViewCreated, mViewModel is still null and the call does nothing.
        if (mViewModel != null) {
            mViewModel.loadConversationList();
        }
    }

    /** Whether this page lists the conversation. */
    protected boolean keep(EMConversation conversation) {
        // The base page lists every conversation.
        return true;
    }

    private void show(Resource<List<Object>> resource) {
        // A missing result or payload leaves the current list as it is rather than clearing it.
        if (resource == null || resource.data == null) {
            return;
        }
        mConversations.clear();
        for (Object item : resource.data) {
            // Items that are not EMConversation are dropped. The view model's order, newest first,
            // is kept.
            if (item instanceof EMConversation && keep((EMConversation) item)) {
                mConversations.add((EMConversation) item);
            }
        }
        mAdapter.notifyDataSetChanged();
        // The empty view shows whenever the filter leaves nothing, for example on the group page
        // of a user who has only single chats.
        mEmptyView.setVisibility(mConversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void bind(View row, EMConversation conversation) {
        String id = conversation.conversationId();
        String name = null;
        String avatar = null;
        // Groups take their name from the group manager and get no avatar URL, so they show the
        // default head. Single chats take the nickname and avatar from DemoHelper.
        if (conversation.isGroup()) {
            EMGroup group = DemoHelper.getInstance().getGroupManager().getGroup(id);
            name = group == null ? null : group.getGroupName();
        } else {
            EaseUser user = DemoHelper.getInstance().getUserInfo(id);
            name = user.getNickname();
            avatar = user.getAvatar();
        }
        ((TextView) row.findViewById(R.id.tv_conv_name)).setText(TextUtils.isEmpty(name) ? id : name);
        // A null or failing avatar URL ends on the default head, which also serves as the
        // placeholder.
        Glide.with(row).load(avatar).placeholder(R.drawable.head_portrait_default).error(R.drawable.head_portrait_default)
                .into((ImageView) row.findViewById(R.id.iv_conv_avatar));
        // A conversation with no message gets empty message and time texts.
        EMMessage last = conversation.getLastMessage();
        ((TextView) row.findViewById(R.id.tv_conv_message)).setText(last == null ? "" : EaseCommonUtils.getMessageDigest(last, row.getContext()));
        ((TextView) row.findViewById(R.id.tv_conv_time)).setText(last == null ? "" : CusEaseDateUtils.getTimestampString(row.getContext(), new Date(last.getMsgTime())));
        int unread = conversation.getUnreadMsgCount();
        TextView unreadView = row.findViewById(R.id.tv_conv_unread);
        unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // Counts above 99 show as "99+", so 150 shows "99+" and 7 shows "7". The text is set even
        // when the view is hidden.
        unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        // Chat type 2 is used for groups and 1 otherwise, matching what the other screens pass to
        // ChatActivity.
        row.setOnClickListener(v -> ChatActivity.actionStart(v.getContext(), id, conversation.isGroup() ? 2 : 1));
    }
}
