/*
 * Shows an image chat message in a row without a bubble background, extending the SDK file row so
 * its send states drive the progress views. onSetUpView draws sent images at once, while for
 * received messages it only sizes the image view from EaseImageUtils' computed show size. Received
 * images are drawn when onMessageSuccess runs. The avatar and nick use the EaseIM user profile
 * provider, with a default drawable when no profile is found.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.chat.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.provider.EaseUserProfileProvider;
import com.hyphenate.easeui.utils.EaseImageUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowFile;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.glide.GlideApp;
import com.cydalio.erp.concretecloud.erp.util.ResourceUtils;

public class CusEaseChatRowImage extends EaseChatRowFile {

    protected ImageView imageView;


    private EMImageMessageBody imgBody;

    public CusEaseChatRowImage(Context context, boolean isSender) {
        super(context, isSender);
    }

    public CusEaseChatRowImage(Context context, EMMessage message, int position, Object adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(!showSenderType ? R.layout.ease_row_received_picture : R.layout.ease_row_sent_picture, this);
    }

    @Override
    protected void onFindViewById() {
        // percentageView is assigned here because onMessageInProgress hides it for received
        // images; it stays null if the layout has no R.id.percentage view, hence the null checks.
        percentageView = findViewById(R.id.percentage);
        imageView = findViewById(R.id.image);
    }

    @Override
    protected void onSetUpView() {
        if(bubbleLayout != null) {
            // Clearing the bubble background lets the picture stand alone in the row.
            bubbleLayout.setBackground(null);
        }
        imgBody = (EMImageMessageBody) message.getBody();
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            //接收方向的消息
            ViewGroup.LayoutParams params = EaseImageUtils.getImageShowSize(context, message);
            // Width and height are written into the view's existing LayoutParams, so the inflated
            // layout must already give it some; the picture itself is loaded later, in
            // onMessageSuccess.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = params.width;
            layoutParams.height = params.height;
        } else {
            //发送的消息
            showImageView(message);
        }
    }

    @Override
    protected void onViewUpdate(EMMessage msg) {
        super.onViewUpdate(msg);
    }

    @Override
    protected void onMessageSuccess() {
        super.onMessageSuccess();
        // Runs on each success, and for received messages this is where the image is drawn at all.
        showImageView(message);
    }

    @Override
    protected void onMessageInProgress() {
        // Sent images report progress through the superclass. For received ones, the spinner and
        // percentage are hidden when thumbnails are not downloaded automatically, and otherwise
        // the views are left unchanged.
        if(message.direct() == EMMessage.Direct.SEND) {
            super.onMessageInProgress();
        }else {
            if(!EMClient.getInstance().getOptions().getAutodownloadThumbnail()) {
                progressBar.setVisibility(View.INVISIBLE);
                if(percentageView != null) {
                    percentageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void showImageView(final EMMessage message){
        EaseImageUtils.showImage(context, imageView, message);
    }

    @Override
    protected void setAvatarAndNick() {
        // Group chats use the conversation id as the group id for both the nick and avatar
        // lookups, while other chat types look up the sender alone.
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            EaseUserUtils.setUserNick(message.conversationId(), message.getFrom(), usernickView);
            setUserAvatar(context,message.conversationId(), message.getFrom(), userAvatarView);
        }else {
            EaseUserUtils.setUserNick(message.getFrom(), usernickView);
            setUserAvatar(context, message.getFrom(), userAvatarView);
        }
    }

    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        setUserAvatar(context, getUserInfo(username), imageView);
    }

    public static EaseUser getUserInfo(String username) {
        // Null without a registered provider, which makes the private setUserAvatar load the
        // default drawable.
        EaseUserProfileProvider userProvider = EaseIM.getInstance().getUserProvider();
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
     * Skips loading when context or imageView is null. A known user's avatar is center-cropped and
     * rounded by the dp_10 dimension in pixels, and an icon built from the nickname and the
     * gender-equals-1 flag is shown if loading fails.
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
