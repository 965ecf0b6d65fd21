/*
 * Shows a conference-invitation text message, with the text broken onto a second line after its
 * first hyphen, and loads the sender's nickname and avatar. The avatar helpers work like those in
 * the other chat rows: they look the user up through EaseIM's profile provider, fall back to a
 * default drawable, and otherwise load a cropped, rounded image.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.chat.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.provider.EaseUserProfileProvider;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.glide.GlideApp;
import com.cydalio.erp.concretecloud.erp.util.ResourceUtils;

public class ChatRowConferenceInvite extends EaseChatRow {

    private TextView contentView;

    public ChatRowConferenceInvite(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    protected void onInflateView() {
        // showSenderType selects the sent layout when true, and both layouts need a tv_chatcontent
        // view.
        inflater.inflate(showSenderType ? R.layout.demo_row_sent_conference_invite : R.layout.demo_row_received_conference_invite, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onSetUpView() {
        // The cast assumes the invitation arrives as a text body.
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        String content = txtBody.getMessage();
        // Only the first hyphen is used: "abc-def-g" becomes "abc-" plus a newline plus "def-g".
        // Text without a hyphen is shown unchanged.
        if(!TextUtils.isEmpty(content) && content.contains("-")){
            content = content.substring(0, content.indexOf("-")+1)+"\n"+content.substring(content.indexOf("-")+1);
        }
        contentView.setText(content);
    }

    /**
     * 设置头像和昵称
     */
    @Override
    protected void setAvatarAndNick() {
        // Group chats resolve the sender within the conversation's group, and one-to-one chats
        // resolve by sender id alone.
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            EaseUserUtils.setUserNick(message.conversationId(),message.getFrom(), usernickView);
            setUserAvatar(context,message.conversationId(), message.getFrom(), userAvatarView);
        } else {
            EaseUserUtils.setUserNick(message.getFrom(), usernickView);
            setUserAvatar(context,message.getFrom(), userAvatarView);
        }
    }

    /**
     * set contact's avatar
     * 设置用户头像
     */
    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        setUserAvatar(context, getUserInfo(username), imageView);
    }

    /**
     * 根据username获取相应user
     */
    public static EaseUser getUserInfo(String username){
        EaseUserProfileProvider userProvider = EaseIM.getInstance().getUserProvider();
        // Returns null when no provider is registered or the user is unknown, and the shared
        // loader then shows the default avatar.
        return userProvider == null ? null : userProvider.getUser(username);

    }

    public static void setUserAvatar(Context context, String groupId, String username, ImageView imageView) {
        setUserAvatar(context, getGroupUserInfo(groupId, username), imageView);
    }

    public static EaseUser getGroupUserInfo(String groupId, String username){
        EaseUserProfileProvider userProvider = EaseIM.getInstance().getUserProvider();
        return userProvider == null ? null : userProvider.getGroupUser(groupId, username);
    }
    private static void setUserAvatar(Context context, EaseUser user, ImageView imageView) {
        // Nothing is loaded without a context or a view to load into.
        if(context == null || imageView == null){
            return;
        }
        if (user == null){
            // With no profile, the plain default drawable is shown without crop or rounding.
            Glide.with(context).load(R.drawable.ease_default_avatar)
                    .into(imageView);
            return;
        }

        // 加载失败时显示默认头像
        GlideApp.with(context).load(user.getAvatar())
                                        .error(ResourceUtils.getDefaultIcon(user.getNickname(), user.getGender()==1,context))
                                        // 使用多重转换
                                        .transform(new MultiTransformation<>(
                                                new CenterCrop(),
                                                new RoundedCorners((int) context.getResources().getDimension(R.dimen.dp_10))))
                                        .into(imageView);
    }
}
