/*
 * Draws a chat row for a voice-call message, using the sent or received layout depending on
 * showSenderType. The base row calls onInflateView, then onFindViewById, then onSetUpView, and the
 * last fills the single text view, so contentView must be found first. setAvatarAndNick resolves
 * the sender through EaseIM's user profile provider and loads the avatar with Glide. When no
 * profile is found it shows a default drawable instead.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.chat.views;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easecallkit.utils.EaseMsgUtils;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.provider.EaseUserProfileProvider;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.exceptions.HyphenateException;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.glide.GlideApp;
import com.cydalio.erp.concretecloud.erp.util.ResourceUtils;

public class ChatRowVoiceCall extends EaseChatRow {

    private TextView contentView;

    public ChatRowVoiceCall(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(showSenderType ? R.layout.ease_row_sent_voice_call : R.layout.ease_row_received_voice_call, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onSetUpView() {
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        // Sent rows show a fixed string from the code, and received rows show the text body. The
        // body is cast to EMTextMessageBody, so a message with any other body type throws
        // ClassCastException here.
        contentView.setText(showSenderType ? "邀请对方进行语音通话" : txtBody.getMessage());
        try {
            // Reading the call-action attribute throws HyphenateException when the attribute is
            // absent, and the exception is only printed, so setup still finishes.
            Log.e("httplogasdsad", "" + message.getStringAttribute(EaseMsgUtils.CALL_ACTION));
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setAvatarAndNick() {
        // In a group chat the conversation id serves as the group id, so the nick and avatar come
        // from the group member lookup; any other chat type uses the plain user lookup.
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            EaseUserUtils.setUserNick(message.conversationId(), message.getFrom(), usernickView);
            setUserAvatar(context, message.conversationId(), message.getFrom(), userAvatarView);
        }else {
            EaseUserUtils.setUserNick(message.getFrom(), usernickView);
            setUserAvatar(context, message.getFrom(), userAvatarView);
        }
    }

    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        setUserAvatar(context, getUserInfo(username), imageView);
    }

    public static EaseUser getUserInfo(String username) {
        EaseUserProfileProvider userProvider = EaseIM.getInstance().getUserProvider();
        // Returns null when no profile provider is registered, and the private setUserAvatar turns
        // that into the default avatar.
        return userProvider == null ? null : userProvider.getUser(username);
    }

    public static void setUserAvatar(Context context, String groupId, String username, ImageView imageView) {
        setUserAvatar(context, getGroupUserInfo(groupId, username), imageView);
    }

    public static EaseUser getGroupUserInfo(String groupId, String username) {
        EaseUserProfileProvider userProvider = EaseIM.getInstance().getUserProvider();
        return userProvider == null ? null : userProvider.getGroupUser(groupId, username);
    }

    /**
     * Does nothing if context or imageView is null. For a known user the avatar is center-cropped,
     * then rounded by dp_10 read in pixels and cut to an int, so 27.5 becomes 27. If loading
     * fails, an icon built from the nickname and from whether gender equals 1 is shown instead.
     */
    private static void setUserAvatar(Context context, EaseUser user, ImageView imageView) {
        if (context != null && imageView != null) {
            if (user == null) {
                Glide.with(context).load(R.drawable.ease_default_avatar).into(imageView);
                return;
            }
            GlideApp.with(context).load(user.getAvatar())
                    .error(ResourceUtils.getDefaultIcon(user.getNickname(), user.getGender() == 1, context))
                    .transform(new MultiTransformation<>(new CenterCrop(),
                            new RoundedCorners((int) context.getResources().getDimension(R.dimen.dp_10))))
                    .into(imageView);
        }
    }
}
