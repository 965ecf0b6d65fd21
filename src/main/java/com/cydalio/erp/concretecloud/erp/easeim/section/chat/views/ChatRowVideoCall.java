/*
 * Shows a video-call message row and loads the sender's nickname and avatar. The sender's side
 * always shows a fixed invitation prompt, while the receiver's side shows the message's own text.
 * The avatar helpers resolve the user through EaseIM's profile provider, fall back to a default
 * drawable, and otherwise load a cropped, rounded image.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.chat.views;

import android.content.Context;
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

public class ChatRowVideoCall extends EaseChatRow {

    private TextView contentView;

    public ChatRowVideoCall(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    protected void onInflateView() {
        // Both the sent and the received layouts must provide a tv_chatcontent view.
        inflater.inflate(showSenderType ? R.layout.ease_row_sent_video_call : R.layout.ease_row_received_video_call, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onSetUpView() {
        // The body is cast to a text body, so the row only suits text messages.
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        // On the sender's side the message text is ignored in favour of the fixed prompt.
        contentView.setText(showSenderType ? "邀请对方进行视频通话":txtBody.getMessage());
    }

    /**
     * 设置头像和昵称
     */
    @Override
    protected void setAvatarAndNick() {
        // Group chats look up the sender's profile within the group, and other chats look it up by
        // sender id alone.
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
        // loader handles that case.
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
        // Without a context or an image view the call returns at once.
        if(context == null || imageView == null){
            return;
        }
        if (user == null){
            // An unknown user gets the default drawable as it is, without crop or rounding.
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
