/*
 * Searches a list of chat conversations, passed in as JSON, by a typed keyword, and lists either
 * contacts (type 0) or conversations holding matching messages (type 1). actionStart packs the
 * JSON, the type and a starting keyword into the Intent. initData decodes the list and copies the
 * keyword into the search box, whose text watcher then starts the first search. searchMessages
 * works on an IO thread, builds fresh ConversationSearchBean lists and posts them to the adapter
 * on the UI thread. Tapping a row opens a chat, a single message in history, or a per-conversation
 * list of hits.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatHistoryActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.search.adapter.SearchConversationAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.section.search.model.ConversationSearchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索所有会话
 */
public class SearchAllConversationActivity extends BaseActivity {
    /**
     * Intent extra keys shared by actionStart and the reads in initView and initData.
     */
    private static final String SEARCH_ALL_DATA = "search_all_data";
    private static final String SEARCH_ALL_TYPE = "search_all_type";
    private static final String SEARCH_ALL_KEYWORD = "search_all_keyword";
    /**
     * Conversations decoded from SEARCH_ALL_DATA; it stays null when that extra is empty, and
     * every search then returns at once without touching the list.
     */
    private List<EMConversation> mData;
    private ShapeEditText etSearch;
    private AppCompatTextView cancleView;
    private AppCompatTextView rvSearchAllTitle;
    private RecyclerView rvSearchChat;
    private SearchConversationAdapter adapter;
    /**
     * 0 matches contacts by id or nickname, 1 matches message text; the title, the adapter and the
     * click handling all branch on it.
     */
    private int type;

    @Override
    protected int getContentLayout() {
        return R.layout.search_all_conversation_activity;
    }

    /**
     * searchAllData must be JSON that Gson can read as a list of EMConversation; a non-empty
     * searchName fills the box and starts a search at once.
     */
    public static void actionStart(Context context, String searchAllData,int type,String searchName) {
        Intent intent = new Intent(context, SearchAllConversationActivity.class);
        intent.putExtra(SEARCH_ALL_DATA, searchAllData);
        intent.putExtra(SEARCH_ALL_TYPE,type);
        intent.putExtra(SEARCH_ALL_KEYWORD,searchName);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        type = getInt(SEARCH_ALL_TYPE);
        etSearch = findViewById(R.id.et_chat_search);
        cancleView = findViewById(R.id.tv_search_cancel);
        rvSearchAllTitle = findViewById(R.id.rv_search_all_title);
        rvSearchChat = findViewById(R.id.rv_search_chat);
        setTitle(type == 0 ?"联系人":"聊天记录");
        adapter = new SearchConversationAdapter(getContext(),type);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            ConversationSearchBean item = adapter.getItem(position);
            if(type == 0){//联系人
                ChatActivity.actionStart(getContext(), item.getConversationId(), 1);
            }else if(type == 1){//聊天记录
                // The count decides the screen: exactly one hit opens the history at that
                // message's id, more hits open SearchSingleAllChatActivity with the trimmed
                // keyword and the whole bean as JSON.
                if(item.getMsgCount() == 1){//单条
                    ChatHistoryActivity.actionStart(getContext(),item.getConversationId(),1,item.getMsgId());
                }else { //多条
                    SearchSingleAllChatActivity.actionStart(getContext(), item.getConversationId(),etSearch.getText().toString().trim(),new Gson().toJson(item),false);
                }
            }
        });
        rvSearchChat.setAdapter(adapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit that leaves non-blank text runs a new search; blank text clears the
                // list here, so searchMessages never gets an empty key.
                if (s.toString().trim().length()>0){
                    searchMessages(s.toString().trim());
                }else{
                    adapter.clearData();
                }
            }
        });

        // 点击搜索的事件处理
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard's search key repeats the search for the current text and hides the
            // keyboard; returning true marks the action handled, and other actions fall through.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String searchString = etSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(searchString)) {
                    searchMessages(searchString);
                }
                //隐藏键盘
                hideKeyboard(getActivity().getCurrentFocus());
                return true;
            }
            return false;
        });

        cancleView.setOnClickListener(v -> onBackPressed());

    }


    @Override
    protected void initData() {
        // mData must be filled before the keyword is set below, because setText fires the text
        // watcher and searchMessages returns early while mData is null.
        String conversationsJson = getString(SEARCH_ALL_DATA);
        if (!TextUtils.isEmpty(conversationsJson)) {
            mData = new Gson().fromJson(conversationsJson,
                    new TypeToken<List<EMConversation>>() {
                    }.getType());
        }
        String searchKeyWord = getString(SEARCH_ALL_KEYWORD);
        if(!TextUtils.isEmpty(searchKeyWord)){
            etSearch.setText(searchKeyWord);
            // Puts the cursor after the prefilled keyword.
            etSearch.setSelection(searchKeyWord.length());
        }
    }

    @Override
    protected void initEvent() {

    }

    private void searchMessages(String searchKey) {
        // Nothing to search, so the shown list is left as it is.
        if (mData == null || mData.isEmpty()) {
            return;
        }
        // Each search fills lists of its own, so searches that overlap while typing do not mix.
        List<Object> result = new ArrayList<>();
        List<EMConversation> conversations = new ArrayList<>();
        List<ConversationSearchBean> msglist = new ArrayList<>();
        // The loop, the database lookups and the profile calls run off the UI thread; only the
        // adapter update is posted back.
        EaseThreadManager.getInstance().runOnIOThread(() -> {
            for (Object value : mData) {
                if (value instanceof EMConversation) {
                    final EMConversation conversation = (EMConversation) value;
                    String conversationId = conversation.conversationId();
                    // Group conversations match on the locally known group name, or on the
                    // conversation id when the group is not found; they go into result and build
                    // no bean.
                    if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                        EMGroup group = DemoHelper.getInstance().getGroupManager().getGroup(conversationId);
                        if (group != null) {
                            if (group.getGroupName().contains(searchKey)) {
                                result.add(value);
                            }
                        } else if (conversationId.contains(searchKey)) {
                            result.add(value);
                        }
                    } else if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                        // Chat rooms follow the same rule with the room name.
                        EMChatRoom chatRoom = DemoHelper.getInstance().getChatroomManager().getChatRoom(conversationId);
                        if (chatRoom != null) {
                            if (chatRoom.getName().contains(searchKey)) {
                                result.add(value);
                            }
                        } else if (conversationId.contains(searchKey)) {
                            result.add(value);
                        }
                    } else {
                        // Defaults kept when no profile provider or user is found, so the bean
                        // still gets an empty avatar and gender 0.
                        String nickname = "";
                        String avatar = "";
                        int gender = 0;
                        if (type == 0){
                            EaseUserProfileProvider userProvider = EaseIM.getInstance().getUserProvider();
                            if (userProvider != null) {
                                final EaseUser user = userProvider.getUser(conversation.conversationId());
                                if (user != null) {

                                    if (!TextUtils.isEmpty(user.getNickname())) {
                                        nickname = user.getNickname();
                                    }
                                    if (!TextUtils.isEmpty(user.getAvatar())) {
                                        avatar = user.getAvatar();
                                    }
                                    gender = user.getGender();
                                }
                            }
                            // Example: id u123 with nickname Alice matches the key Ali through the
                            // nickname and is named Alice; the key u12 matches through the id and
                            // the row is named u123.
                            if (conversationId.contains(searchKey) || (!TextUtils.isEmpty(nickname) && nickname.contains(searchKey))) {
                                result.add(value);
                                ConversationSearchBean bean = new ConversationSearchBean();
                                // The nickname when it matched, as in the search page's preview.
                                bean.setName(!TextUtils.isEmpty(nickname) && nickname.contains(searchKey) ? nickname : conversationId);
                                bean.setAvatar(avatar);
                                bean.setGender(gender);
                                bean.setConversationId(conversation.conversationId());
                                msglist.add(bean);
                            }
                        }else {
                            // In message mode the remaining conversations are only collected here;
                            // their messages are searched after the loop.
                            conversations.add(conversation);
                        }
                    }
                }
            }
            if (type == 1 && conversations != null && conversations.size() > 0) {
                for (int i = 0; i < conversations.size(); i++) {
                    // Up to 100 messages containing the key, searched from the current time
                    // backwards; a null or empty list adds no row.
                    List<EMMessage> list = conversations.get(i).searchMsgFromDB(searchKey, System.currentTimeMillis(),
                            100, null, EMConversation.EMSearchDirection.UP);
                    if (list!=null&&list.size()>0) {
                        ConversationSearchBean bean = new ConversationSearchBean();
                        bean.setMsgCount(list.size());
                        bean.setConversationId(conversations.get(i).conversationId());
                        // Only a single hit keeps its message id and a preview, built from the
                        // message digest with emoji markup turned into smileys; for several hits
                        // only the count is stored.
                        if (list.size() == 1){
                            bean.setMsgId(list.get(0).getMsgId());
                            bean.setMsg(EaseSmileUtils.getSmiledText(getContext(),EaseCommonUtils.getMessageDigest(list.get(0), getContext())).toString());
                        }

                        // Unlike contact mode, the name stays unset when the user has no nickname
                        // or no profile is found.
                        EaseUserProfileProvider userProvider = EaseIM.getInstance().getUserProvider();
                        if (userProvider != null) {
                            final EaseUser user = userProvider.getUser(conversations.get(i).conversationId());
                            if (user != null) {
                                if (!TextUtils.isEmpty(user.getNickname())) {
                                    bean.setName(user.getNickname());
                                }
                                if (!TextUtils.isEmpty(user.getAvatar())) {
                                    bean.setAvatar(user.getAvatar());
                                }
                                bean.setGender(user.getGender());
                            }
                        }
                        msglist.add(bean);
                    }
                }
            }
            // The adapter gets the whole new list at once, replacing what was shown.
            runOnUiThread(() -> {
                // The results of a search whose text has since changed in the box are dropped.
                if (searchKey.equals(etSearch.getText().toString().trim())) adapter.setData(msglist);
            });
        });
    }

}
