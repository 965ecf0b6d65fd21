/*
 * Searches the user's conversation list for typed text and shows three result sections: matching
 * one-to-one contacts, conversations whose stored messages contain the text, and matching groups.
 * initData loads the conversation list through a view model into mData. A keystroke (after a 220
 * ms delay) or the keyboard's search key calls searchMessages. That method scans mData and each
 * conversation's local message store on an IO thread, then fills three adapters and switches the
 * section and empty views on the UI thread. Nothing is searched until the conversation list has
 * arrived, and results are dropped if the box no longer holds the text they were searched for.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hjq.shape.view.ShapeEditText;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.manager.EaseThreadManager;
import com.hyphenate.easeui.provider.EaseUserProfileProvider;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.interfaceOrImplement.OnResourceParseCallback;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatHistoryActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.contact.adapter.GroupContactAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.section.conversation.viewmodel.ConversationListViewModel;
import com.cydalio.erp.concretecloud.erp.easeim.section.search.adapter.SearchConversationAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.section.search.model.ConversationSearchBean;

import java.util.ArrayList;
import java.util.List;

public class SearchMsgActivity extends BaseActivity {

    /**
     * Intent extra key for a boolean; when it reads true through getBoolean after a search, the
     * message section stays hidden whatever matched.
     */
    private static final String SEARCH_HIDE_MSG = "search_hide_msg";
    private AppCompatTextView tvSearchCancel;
    private ShapeEditText etSearch;
    private FrameLayout flMsgBody, flFriendBody, flSearchGroupBody;
    private AppCompatTextView tvMsgMore, tvUserMore, tvSearchGroupMore;
    private RecyclerView rvSearchUser;
    private RecyclerView rvSearchMsg;
    private RecyclerView rvSearchGroupChat;
    /**
     * Conversation list from the view model, null until the first successful load; searchMessages
     * reads it from the IO thread, and the contact and message "more" buttons serialize it with
     * Gson.
     */
    private List<Object> mData;

    private LinearLayout llEmpty;

    private SearchConversationAdapter userAdapter;
    private SearchConversationAdapter msgAdapter;
    private GroupContactAdapter groupAdapter;


    /**
     * Opens the search screen and stores hidMessage under SEARCH_HIDE_MSG, so true suppresses the
     * message results section.
     */
    public static void actionStart(Context context, boolean hidMessage) {
        Intent intent = new Intent(context, SearchMsgActivity.class);
        intent.putExtra(SEARCH_HIDE_MSG, hidMessage);
        context.startActivity(intent);
    }


    /**
     * Opens the search screen without putting the hide-message extra.
     */
    public static void actionStart(Context mContext) {
        mContext.startActivity(new Intent(mContext, SearchMsgActivity.class));
    }


    @Override
    protected int getContentLayout() {
        return R.layout.search_msg_activity;
    }


    @Override
    protected void initView() {
        etSearch = findViewById(R.id.et_chat_search);

        tvSearchCancel = findViewById(R.id.tv_search_cancel);

        rvSearchUser = findViewById(R.id.rv_search_single_chat);
        rvSearchMsg = findViewById(R.id.rv_search_msg_chat);

        flFriendBody = findViewById(R.id.fl_search_friend_body);
        flMsgBody = findViewById(R.id.fl_search_msg_body);

        tvUserMore = findViewById(R.id.tl_search_friend_more);
        tvMsgMore = findViewById(R.id.tv_search_msg_more);

        flSearchGroupBody = findViewById(R.id.fl_search_group_body);
        tvSearchGroupMore = findViewById(R.id.tv_search_group_more);
        rvSearchGroupChat = findViewById(R.id.rv_search_group_chat);

        llEmpty = findViewById(R.id.ll_empty);

        // Contact results; a tap opens the chat with chat type 1, the value this file passes for
        // one-to-one chats where groups pass 2.
        userAdapter = new SearchConversationAdapter(getContext(), 0);
        userAdapter.setOnItemClickListener((view, itemView, position) -> {
            ChatActivity.actionStart(getContext(), userAdapter.getItem(position).getConversationId(), 1);
        });
        rvSearchUser.setAdapter(userAdapter);

        msgAdapter = new SearchConversationAdapter(getContext(), 1);
        msgAdapter.setOnItemClickListener((view, itemView, position) -> {
            ConversationSearchBean item = msgAdapter.getItem(position);
            // The bean carries a message id only when exactly one message matched, so that case
            // opens the history at that message; two or more matches (count can be at most 100)
            // open a full list for the conversation, passing the current trimmed text and the bean
            // as JSON.
            if (item.getMsgCount() == 1) {
                ChatHistoryActivity.actionStart(getContext(), item.getConversationId(), item.isGroup() ? 2 : 1, item.getMsgId());
            } else {
                SearchSingleAllChatActivity.actionStart(getContext(), item.getConversationId(), etSearch.getText().toString().trim(), new Gson().toJson(item), item.isGroup());
            }
        });
        rvSearchMsg.setAdapter(msgAdapter);

        // Only the group list gets a layout manager set in code here.
        rvSearchGroupChat.setLayoutManager(new LinearLayoutManager(this));
        groupAdapter = new GroupContactAdapter();
        rvSearchGroupChat.setAdapter(groupAdapter);
        // Group rows open the group chat with chat type 2.
        groupAdapter.setOnItemClickListener((view, position) -> ChatActivity.actionStart(SearchMsgActivity.this, groupAdapter.getItem(position).getGroupId(), 2));

        etSearch.requestFocus();

        // Asks for the soft keyboard to be shown so the focused box can be typed into right away.
        SearchMsgActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit schedules its own delayed run and none is cancelled, so fast typing
                // queues several runs; because s is the live Editable, each run reads the text as
                // it is when it fires, not when the key was pressed.
                postDelayed(() -> {
                    // Whitespace-only input counts as empty.
                    if (s.toString().trim().length() > 0) {
                        searchMessages(s.toString().trim());
                    } else {
                        // Empty or blank text resets all three adapters and hides every section,
                        // so stale results don't linger after the box is cleared.
                        msgAdapter.clearData();
                        userAdapter.clearData();
                        groupAdapter.clearData();
                        flFriendBody.setVisibility(View.GONE);
                        flMsgBody.setVisibility(View.GONE);
                        flSearchGroupBody.setVisibility(View.GONE);
                        rvSearchMsg.setVisibility(View.GONE);
                        rvSearchUser.setVisibility(View.GONE);
                        rvSearchGroupChat.setVisibility(View.GONE);
                    }
                }, 220);
            }
        });
        // The search key runs a search at once, skipping the typing delay, when the trimmed text
        // is non-empty, and always hides the keyboard; returning true consumes the action, while
        // any other action returns false and is left to the default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String trim = etSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(trim)) {
                    searchMessages(trim);
                }
                hideKeyboard(getActivity().getCurrentFocus());
                return true;
            }
            return false;
        });
        setOnClickListener(tvSearchCancel, tvUserMore, tvMsgMore, tvSearchGroupMore);
    }


    @Override
    protected void initData() {
        // The view model is scoped to this activity; the observer is attached first and
        // loadConversationList then requests the list, whose successful result replaces mData.
        ConversationListViewModel viewModel = new ViewModelProvider(this).get(ConversationListViewModel.class);
        viewModel.getConversationObservable().observe(this, response -> parseResource(response, new OnResourceParseCallback<List<Object>>() {
            @Override
            public void onSuccess(List<Object> data) {
                mData = data;
            }
        }));
        viewModel.loadConversationList();
    }


    /**
     * Matches content case-sensitively with String.contains against names and ids, and searches
     * message text through the SDK's local database query. Work runs on an IO thread and the
     * results are applied in one UI-thread pass.
     */
    private void searchMessages(String content) {
        // Returns quietly before the conversation list has loaded or when it is empty, so an early
        // search shows nothing and leaves the views as they were.
        if (mData == null || mData.isEmpty()) {
            return;
        }
        // Each search fills lists of its own, so searches that overlap while typing do not mix.
        List<Object> result = new ArrayList<>();
        List<EMConversation> groupConversations = new ArrayList<>(); //群组会话
        List<EMConversation> conversations = new ArrayList<>(); //单人会话
        List<ConversationSearchBean> friendList = new ArrayList<>();
        List<ConversationSearchBean> msglist = new ArrayList<>();
        List<EMGroup> groupList = new ArrayList<>();
        // Everything up to runOnUiThread runs off the main thread; views are touched only inside
        // the posted UI block.
        EaseThreadManager.getInstance().runOnIOThread(() -> {
            for (Object resultObject : mData) {
                if (resultObject instanceof EMConversation) {
                    EMConversation resultConversation = (EMConversation) resultObject;
                    String name = resultConversation.conversationId();
                    // Every group conversation is kept for the message search below, whether or
                    // not its name matches. For the group section a known group is matched by its
                    // group name; an unknown one is matched only by its conversation id and never
                    // reaches groupList.
                    if (resultConversation.getType() == EMConversation.EMConversationType.GroupChat) {
                        //群聊
                        groupConversations.add(resultConversation);
                        EMGroup group = DemoHelper.getInstance().getGroupManager().getGroup(name);
                        if (group != null) {
                            if(group.getGroupName().contains(content)){
                                result.add(resultObject);
                                groupList.add(group);
                            }
                        } else {
                            if (name.contains(content)) {
                                result.add(resultObject);
                            }
                        }

                    } else if (resultConversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                        //聊天室
                        EMChatRoom chatRoom = DemoHelper.getInstance().getChatroomManager().getChatRoom(name);
                        // Chat rooms are name-matched like groups but feed none of the displayed
                        // lists and are not searched for messages.
                        if (chatRoom != null) {
                            if (chatRoom.getName().contains(content)) {
                                result.add(resultObject);
                            }
                        } else {
                            if (name.contains(content)) {
                                result.add(resultObject);
                            }
                        }

                    } else {
                        //单人
                        conversations.add(resultConversation);
                        // Without a profile provider or a profile for this id, the name and avatar
                        // stay empty and gender stays 0.
                        EaseUserProfileProvider userProvider = EaseIM.getInstance().getUserProvider();
                        String userName = "", userHeader = "";
                        int gender = 0;
                        if (userProvider != null) {
                            EaseUser easeUser = userProvider.getUser(resultConversation.conversationId());
                            if (easeUser != null) {
                                userName = !TextUtils.isEmpty(easeUser.getNickname()) ? easeUser.getNickname() : "";
                                userHeader = !TextUtils.isEmpty(easeUser.getAvatar()) ? easeUser.getAvatar() : "";
                                gender = easeUser.getGender();
                            }
                        }

                        // A contact matches on conversation id or nickname. Example: with text
                        // "ann", id "u7" and nickname "Anna", the match comes from the nickname
                        // and the row shows "Anna". With id "ann01" and nickname "Bob", the id
                        // matches and the row shows "ann01".
                        if (name.contains(content) || (!TextUtils.isEmpty(userName) && userName.contains(content))) {
                            result.add(resultObject);
                            ConversationSearchBean searchBean = new ConversationSearchBean();
                            // prefer the nickname when it matches, otherwise show the conversation id
                            String nickName = name;
                            if (!TextUtils.isEmpty(userName) && userName.contains(content)) {
                                nickName = userName;
                            }
                            searchBean.setName(nickName);
                            searchBean.setGender(gender);
                            searchBean.setAvatar(userHeader);
                            searchBean.setConversationId(resultConversation.conversationId());
                            friendList.add(searchBean);
                        }
                    }
                }
            }

            //单聊消息
            if (conversations != null && conversations.size() > 0) {
                // Each one-to-one conversation is searched in the local store for messages
                // containing content, going older from the current time and returning at most 100,
                // so msgCount never exceeds 100.
                for (int i = 0; i < conversations.size(); i++) {
                    List<EMMessage> messages = conversations.get(i).searchMsgFromDB(content, System.currentTimeMillis()
                            , 100, null,
                            EMConversation.EMSearchDirection.UP);
                    if (messages != null && messages.size() > 0) {
                        ConversationSearchBean searchBean = new ConversationSearchBean();
                        searchBean.setMsgCount(messages.size());
                        searchBean.setConversationId(conversations.get(i).conversationId());
                        // The message id and its digest (with emoji text expanded) are filled only
                        // for a single hit, which is the case the message click handler opens
                        // directly.
                        if (messages.size() == 1) {
                            searchBean.setMsgId(messages.get(0).getMsgId());
                            searchBean.setMsg(EaseSmileUtils.getSmiledText(getContext(), EaseCommonUtils.getMessageDigest(messages.get(0), getContext())).toString());
                        }
                        // Name and avatar are set only when the profile has non-empty values;
                        // otherwise they stay as the new bean left them.
                        EaseUserProfileProvider userProvider = EaseIM.getInstance().getUserProvider();
                        if (userProvider != null) {
                            EaseUser easeUser = userProvider.getUser(conversations.get(i).conversationId());
                            if (easeUser != null) {
                                if (!TextUtils.isEmpty(easeUser.getNickname())) {
                                    searchBean.setName(easeUser.getNickname());
                                }
                                if (!TextUtils.isEmpty(easeUser.getAvatar())) {
                                    searchBean.setAvatar(easeUser.getAvatar());
                                }
                                searchBean.setGender(easeUser.getGender());
                            }
                        }
                        msglist.add(searchBean);
                    }
                }
            }
            //群聊消息
            if (groupConversations != null && groupConversations.size() > 0) {
                for (int i = 0; i < groupConversations.size(); i++) {
                    // Same message query as for one-to-one chats: up to 100 matches, searching
                    // back from now.
                    List<EMMessage> messages = groupConversations.get(i).searchMsgFromDB(content, System.currentTimeMillis()
                            , 100, null,
                            EMConversation.EMSearchDirection.UP);
                    if (messages != null && messages.size() > 0) {
                        ConversationSearchBean searchBean = new ConversationSearchBean();
                        searchBean.setMsgCount(messages.size());
                        searchBean.setConversationId(groupConversations.get(i).conversationId());
                        if (messages.size() == 1) {
                            searchBean.setMsgId(messages.get(0).getMsgId());
                            searchBean.setMsg(EaseSmileUtils.getSmiledText(getContext(), EaseCommonUtils.getMessageDigest(messages.get(0), getContext())).toString());
                        }
                        // Only a group found locally sets the name, gender 1 and the group flag;
                        // for an unknown group the bean stays unflagged, so a tap on it passes the
                        // one-to-one chat type.
                        EMGroup group = DemoHelper.getInstance().getGroupManager().getGroup(groupConversations.get(i).conversationId());
                        if (group != null) {
                            if (!TextUtils.isEmpty(group.getGroupName())) {
                                searchBean.setName(group.getGroupName());
                            }
                            searchBean.setGender(1);
                            searchBean.setGroup(true);
                        }
                        msglist.add(searchBean);
                    }
                }
            }


            runOnUiThread(() -> {
                // The results of a search whose text has since changed in the box are dropped.
                if (!content.equals(etSearch.getText().toString().trim())) return;
                // Each section is shown only when its list has entries and is set to GONE
                // otherwise, which the empty-view check at the end relies on.
                if (friendList != null && friendList.size() != 0) {
                    flFriendBody.setVisibility(View.VISIBLE);
                    rvSearchUser.setVisibility(View.VISIBLE);
                    // The preview shows at most three rows; with four or more the "more" link
                    // appears, otherwise it is INVISIBLE so it still holds its layout space.
                    if (friendList.size() > 3) {
                        userAdapter.setData(friendList.subList(0, 3));
                        tvUserMore.setVisibility(View.VISIBLE);
                    } else {
                        userAdapter.setData(friendList);
                        tvUserMore.setVisibility(View.INVISIBLE);
                    }
                } else {
                    flFriendBody.setVisibility(View.GONE);
                    rvSearchUser.setVisibility(View.GONE);
                }

                // With the hide flag set, message matches are computed but never shown.
                boolean hideMessages = getBoolean(SEARCH_HIDE_MSG);
                if (hideMessages) {
                    flMsgBody.setVisibility(View.GONE);
                    rvSearchMsg.setVisibility(View.GONE);
                } else{
                    if (msglist != null && msglist.size() != 0) {
                        flMsgBody.setVisibility(View.VISIBLE);
                        rvSearchMsg.setVisibility(View.VISIBLE);
                        if (msglist.size() > 3) {
                            msgAdapter.setData(msglist.subList(0, 3));
                            tvMsgMore.setVisibility(View.VISIBLE);
                        } else {
                            msgAdapter.setData(msglist);
                            tvMsgMore.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        flMsgBody.setVisibility(View.GONE);
                        rvSearchMsg.setVisibility(View.GONE);
                    }
                }

                //搜索群聊
                if (groupList != null && groupList.size() != 0) {
                    flSearchGroupBody.setVisibility(View.VISIBLE);
                    rvSearchGroupChat.setVisibility(View.VISIBLE);
                    //群无搜索引导
                    groupAdapter.setData(groupList);
                    tvSearchGroupMore.setVisibility(View.INVISIBLE);
                } else {
                    flSearchGroupBody.setVisibility(View.GONE);
                    rvSearchGroupChat.setVisibility(View.GONE);
                }

                // The empty placeholder appears only when all three sections ended up GONE in this
                // pass.
                if (flSearchGroupBody.getVisibility() == View.GONE && flMsgBody.getVisibility() == View.GONE && flFriendBody.getVisibility() == View.GONE) {
                    llEmpty.setVisibility(View.VISIBLE);
                } else {
                    llEmpty.setVisibility(View.GONE);
                }

            });
        });

    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Cancel hides the keyboard before leaving the screen.
        if (viewId == R.id.tv_search_cancel) {
            hideKeyboard(getActivity().getCurrentFocus());
            onBackPressed();

        } else if (viewId == R.id.tl_search_friend_more) {
            // Both "more" links pass the whole conversation list as JSON with the current trimmed
            // text; mode 0 asks for contacts and 1 for messages. The group "more" view is
            // registered for clicks but has no branch here, so tapping it does nothing.
            SearchAllConversationActivity.actionStart(getContext(), new Gson().toJson(mData), 0, etSearch.getText().toString().trim());

        } else if (viewId == R.id.tv_search_msg_more) {
            SearchAllConversationActivity.actionStart(getContext(), new Gson().toJson(mData), 1, etSearch.getText().toString().trim());
        }
    }

    /**
     * No extra listeners are registered here; all of them are set up in initView.
     */
    @Override
    protected void initEvent() {

    }
}
