/*
 * Searches the message history of one chat, single or group, for the text typed into the search
 * box and lists the hits. actionStart builds the Intent. initView wires the views and listeners,
 * then initData reads the extras and opens the SDK conversation. initData may also preload a
 * keyword, whose setText goes back through the TextWatcher into searchMessages. searchMessages is
 * the one place that queries the local database, fills the adapter, updates the count and switches
 * between the empty view and the count header. Tapping a hit opens the chat history at that
 * message, and tapping the optional contact header opens the chat itself.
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
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.gson.Gson;
import com.hjq.shape.view.ShapeEditText;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatHistoryActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.search.adapter.SearchMessageAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.section.search.model.ConversationSearchBean;
import com.cydalio.erp.concretecloud.erp.util.ResourceUtils;

import java.util.Collections;
import java.util.List;

public class SearchSingleAllChatActivity extends BaseActivity {

    private static final String FROM_GROUP = "isFromGroup";
    private static final String TO_USER_NAME = "toUsername";
    private static final String SEARCH_KEYWORD = "search_keyword";
    private static final String SEARCH_CONVERSATION_DATA = "search_conversation_data";

    /**
     * 页面路由
     *
     * @param context    上下文
     * @param toUsername 聊天对象ID
     * @param isGroup    是否为群组
     */
    public static void actionStart(Context context, String toUsername, boolean isGroup) {
        // Plain entry with no keyword: initData then focuses the box, raises the keyboard and
        // starts on the empty view.
        Intent intent = new Intent(context, SearchSingleAllChatActivity.class);
        intent.putExtra(TO_USER_NAME, toUsername);
        intent.putExtra(FROM_GROUP, isGroup);
        context.startActivity(intent);
    }


    /**
     * 页面路由
     *
     * @param context              上下文
     * @param toUsername           聊天对象ID
     * @param searchConversationBean 历史会话
     * @param isGroup              是否为群组
     */
    public static void actionStart(Context context, String toUsername, String keyword, String searchConversationBean, boolean isGroup) {
        // The conversation bean travels as a JSON string that initData parses with Gson. A
        // non-empty keyword is put into the box and searched at once.
        Intent intent = new Intent(context, SearchSingleAllChatActivity.class);
        intent.putExtra(TO_USER_NAME, toUsername);
        intent.putExtra(SEARCH_KEYWORD, keyword);
        intent.putExtra(SEARCH_CONVERSATION_DATA, searchConversationBean);
        intent.putExtra(FROM_GROUP, isGroup);
        context.startActivity(intent);
    }

    private ShapeEditText etDynamicSearch;
    private AppCompatTextView tvSearchCancel;
    private LinearLayout llEmpty;
    private RecyclerView rvSearchSingleChat;
    private SearchMessageAdapter searchMessageAdapter;

    private String toUsername;
    private boolean isGroup;
    /**
     * Set in initData and used by every search, so searchMessages must not run before initData has
     * assigned it.
     */
    private EMConversation conversation;

    private LinearLayout llChatCount;
    private AppCompatTextView tvChatCount;

    private LinearLayout llUserBody;
    private AppCompatImageView ivUserAvatar;
    private AppCompatTextView tvUserName;

    /**
     * Non-null only when a JSON bean was passed and parsed; the header click checks this before
     * opening the chat.
     */
    private ConversationSearchBean searchBean;

    @Override
    protected int getContentLayout() {
        return R.layout.search_single_all_chat_activity;
    }

    @Override
    protected void initView() {

        // Reads the flag under the same key that actionStart writes. It picks the conversation
        // type here and the 1 or 2 chat type passed to the other screens.
        isGroup = getBoolean(FROM_GROUP);

        etDynamicSearch = findViewById(R.id.et_dynamic_search);
        tvSearchCancel = findViewById(R.id.tv_search_cancel);
        llChatCount = findViewById(R.id.ll_search_single_chat_count);
        tvChatCount = findViewById(R.id.tv_search_single_chat_count);
        rvSearchSingleChat = findViewById(R.id.rv_search_single_chat);
        llUserBody = findViewById(R.id.ll_search_chat_user_body);
        ivUserAvatar = findViewById(R.id.iv_search_chat_user_avatar);
        tvUserName = findViewById(R.id.tv_search_chat_user_name);
        llEmpty = findViewById(R.id.ll_empty);

        searchMessageAdapter = new SearchMessageAdapter(getContext());
        searchMessageAdapter.setOnItemClickListener((view, holder, position) -> {
            EMMessage message = searchMessageAdapter.getItem(position);
            // The type argument is 2 for a group and 1 for a single chat, matching the
            // conversation type chosen in initData. The message id lets the history screen find
            // the tapped hit.
            ChatHistoryActivity.actionStart(getContext(), toUsername, isGroup ? 2 : 1, message.getMsgId());
        });
        rvSearchSingleChat.setAdapter(searchMessageAdapter);

        etDynamicSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text that is not blank triggers a search; blank text clears the list.
                if (s.toString().trim().length() > 0) {
                    // Runs on every edit, so each keystroke queries the database again, always
                    // with the trimmed text; for example "  ab " searches "ab".
                    searchMessages(s.toString().trim());
                } else {
                    // Clearing resets the list, the empty view and the count to 0 together, so no
                    // old hits stay after the box is emptied.
                    searchMessageAdapter.clearData();
                    showEmpty();
                    tvChatCount.setText(String.format(getString(R.string.chat_search_history_count), "0"));
                }
            }
        });


        etDynamicSearch.setOnEditorActionListener((view, actionId, event) -> {
            // The keyboard search key repeats the query for the current text and always hides the
            // keyboard. Returning true consumes the action; other actions return false and keep
            // their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keyword = etDynamicSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    searchMessages(keyword);
                }
                hideKeyboard(getActivity().getCurrentFocus());
                return true;
            }
            return false;
        });


        tvSearchCancel.setOnClickListener(v -> {
            hideKeyboard(getActivity().getCurrentFocus());
            onBackPressed();
        });

        llUserBody.setOnClickListener(v -> {
            if (searchBean != null) {
                // The header is shown only when searchBean parsed, and the chat type follows the
                // same group/single rule as the history screen.
                ChatActivity.actionStart(getContext(), searchBean.getConversationId(), isGroup ? 2 : 1);
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        toUsername = getString(TO_USER_NAME);
        // Shows a count of 0 before any search. This relies on initView having run already,
        // because tvChatCount is found there.
        tvChatCount.setText(String.format(getString(R.string.chat_search_history_count), "0"));

        // conversation对象
        conversation = EMClient.getInstance().chatManager().getConversation(toUsername,
                isGroup ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);

        String keyword = getString(SEARCH_KEYWORD);
        if (!TextUtils.isEmpty(keyword)) {
            // Must come after conversation is set, because setText fires the TextWatcher, which
            // searches at once. The selection puts the cursor at the end, for example after the
            // 4th character of a 4-letter keyword.
            etDynamicSearch.setText(keyword);
            etDynamicSearch.setSelection(keyword.length());
        } else {
            etDynamicSearch.requestFocus();
            //默认弹出输入法
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            showEmpty();
        }


        String searchConversationData = getString(SEARCH_CONVERSATION_DATA);
        if (!TextUtils.isEmpty(searchConversationData)) {
            // Gson can return null, for example for the JSON literal null, hence the check before
            // the header is shown.
            searchBean = new Gson().fromJson(searchConversationData, ConversationSearchBean.class);
            if (searchBean != null) {
                llUserBody.setVisibility(View.VISIBLE);
                // If loading fails, Glide shows a default icon built from the name and the gender
                // == 0 flag. The image is centre-cropped, then its corners are rounded by the
                // dp_10 dimension in pixels.
                Glide.with(getContext()).load(searchBean.getAvatar())
                        .error(ResourceUtils.getDefaultIcon(searchBean.getName(), searchBean.getGender() == 0, getContext()))
                        .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners((int) getContext().getResources().getDimension(R.dimen.dp_10)))).into(ivUserAvatar);
                if (!TextUtils.isEmpty(searchBean.getName())) {
                    tvUserName.setText(searchBean.getName());
                }
            }
        }
    }

    public void showEmpty() {
        llEmpty.setVisibility(View.VISIBLE);
        // llChatCount is null-checked here. Both helpers keep the empty view and the count header
        // from being shown together.
        if (llChatCount != null) {
            llChatCount.setVisibility(View.GONE);
        }
    }

    public void showComplete() {
        llEmpty.setVisibility(View.GONE);
        if (llChatCount != null) {
            llChatCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 搜索消息
     */
    private void searchMessages(String search) {
        // Asks the local store for messages containing search, looking UP from the current time,
        // capped at 100, with no sender filter. A keyword matching 150 messages therefore lists
        // only 100.
        List<EMMessage> messages = conversation.searchMsgFromDB(search, System.currentTimeMillis(), 100, null,
                EMConversation.EMSearchDirection.UP);
        // Reverses, in place, the order in which the SDK returned the matches, before the list
        // reaches the adapter.
        Collections.reverse(messages);
        // The keyword is handed over before setData, so the adapter already has it when it binds
        // the new rows.
        searchMessageAdapter.setKeyword(search);

        if (messages.size() > 0) {
            showComplete();
        } else {
            showEmpty();
        }

        searchMessageAdapter.setData(messages);
        // Concatenating with "" turns the size into the string the format expects; for example, 7
        // hits show 7.
        tvChatCount.setText(String.format(getString(R.string.chat_search_history_count), "" + messages.size()));
    }
}
