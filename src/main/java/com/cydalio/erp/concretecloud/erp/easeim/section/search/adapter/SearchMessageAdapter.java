/*
 * Shows message search hits as list rows with the sender, time, a failed-send marker, and the
 * message text shortened and highlighted for a search keyword. Binding first shows the sender id
 * with no avatar. When a user provider is set, it then fetches the sender's profile and swaps in
 * the nickname and avatar, but only if the row still shows the same message. All rows share one
 * keyword, and each row reads it only when its posted text task runs.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.search.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMUserInfo;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseEditTextUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.adapter.AppAdapter;
import com.cydalio.erp.concretecloud.erp.adapter.BaseAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.utils.CusEaseDateUtils;
import com.cydalio.erp.concretecloud.erp.glide.GlideApp;
import com.cydalio.erp.concretecloud.erp.util.ResourceUtils;

import java.util.Date;
import java.util.Map;

public class SearchMessageAdapter extends AppAdapter<EMMessage> {

    /**
     * Null until setKeyword is called, and passed as is to the ellipsize and highlight helpers.
     * Set it before rows bind, because each posted task reads whatever value it holds at that
     * moment.
     */
    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public SearchMessageAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder();
    }


    private final class ViewHolder extends AppAdapter<?>.ViewHolder{

        private AppCompatImageView ivChatHistoryAvatar;

        private AppCompatTextView tvChatHistoryName;

        private AppCompatTextView tvChatHistoryContent;

        private ImageView msg_state;

        private AppCompatTextView tvChatHistoryDate;

        private EMMessage shown; // the message the row shows now

        public ViewHolder() {
            super(R.layout.chat_history_item);
            initView();
        }

        @Override
        public void onBindView(int position) {
            EMMessage item = getItem(position);
            shown = item;
            tvChatHistoryDate.setText(CusEaseDateUtils.getTimestampString(getContext(),new Date(item.getMsgTime())));
            // the sender's id and no avatar until a profile with a nickname or avatar comes back
            tvChatHistoryName.setText(item.getFrom());
            // Clearing the view cancels any earlier Glide load into it. A recycled row then
            // neither shows nor later receives the previous sender's picture from that load.
            GlideApp.with(getContext()).clear(ivChatHistoryAvatar);

            // fetch the sender's profile to show its nickname and avatar
            if (EaseIM.getInstance().getUserProvider() != null) {
                String[] userId = new String[]{item.getFrom()};
                // The result map is looked up by the same id placed in the one-element array.
                // onSuccess does its work through runOnUiThread after casting the context, so the
                // context must be an AppCompatActivity.
                EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(userId, new EMValueCallBack<Map<String, EMUserInfo>>() {
                    @Override
                    public void onSuccess(Map<String, EMUserInfo> userInfos) {
                        ((AppCompatActivity) getContext()).runOnUiThread(()->{
                            // the row was bound to another message while the profile was on its way
                            if (shown != item) {
                                return;
                            }
                            EMUserInfo userInfo = userInfos.get(userId[0]);
                            if (userInfo != null){
                                if (!TextUtils.isEmpty(userInfo.getNickname())){
                                    String name = userInfo.getNickname();
                                    // When the id contains a slash and the current user's id, the
                                    // second slash-separated segment is appended to the nickname.
                                    // For example, id "u1/pc" with current user "u1" and nickname
                                    // "Name" shows "Name/pc".
                                    if (userId[0].contains("/") && userId[0].contains(EMClient.getInstance().getCurrentUser())) {
                                        String suffix = "/" + userId[0].split("/")[1];
                                        name += suffix;
                                    }
                                    tvChatHistoryName.setText(name);
                                }

                                // The avatar is loaded whenever a profile exists, even one without
                                // a nickname. On failure, the default icon is built from the
                                // nickname and from whether gender equals 1.
                                GlideApp.with(getContext())
                                        .load(userInfo.getAvatarUrl())
                                        .error(ResourceUtils.getDefaultIcon(userInfo.getNickname(), userInfo.getGender() == 1,getContext()))
                                        .transform(new MultiTransformation<>(new CenterCrop(),new RoundedCorners(
                                                (int) getContext().getResources().getDimension(R.dimen.dp_10))))
                                        .into(ivChatHistoryAvatar);
                            }
                        });
                    }

                    // On error the row keeps the sender's id and no avatar.
                    @Override
                    public void onError(int error, String errorMsg) {

                    }
                });
            }

            // The marker shows only for a message this user sent whose status is FAIL. Every other
            // row hides it with GONE.
            if (item.direct() == EMMessage.Direct.SEND && item.status() == EMMessage.Status.FAIL) {
                msg_state.setVisibility(View.VISIBLE);
            } else {
                msg_state.setVisibility(View.GONE);
            }

            // get content
            String digest = EaseCommonUtils.getMessageDigest(item, getContext());
            // convert emoji codes in the digest
            final String txt = EaseSmileUtils.getSmiledText(getContext(), digest).toString();
            // Posted so it runs after layout, when getWidth returns the view's real width. The
            // helper shortens the text using that width and the keyword. When highlighting returns
            // null, the unshortened text is shown instead.
            tvChatHistoryContent.post(()->{
                String text = EaseEditTextUtils.ellipsizeString(tvChatHistoryContent, txt, keyword, tvChatHistoryContent.getWidth());
                SpannableStringBuilder builder = EaseEditTextUtils.highLightKeyword(getContext(),text, keyword);
                if (builder != null)
                    tvChatHistoryContent.setText(builder);
                else
                    tvChatHistoryContent.setText(txt);
            });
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
