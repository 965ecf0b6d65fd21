package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.provider.EaseUserProfileProvider;
import com.hyphenate.easeui.utils.EaseUserUtils;

/**
 * Stand-in for EaseIMKit's message row (the Hyphenate UI kit, not runnable here). The subclass
 * inflates its layout into this vertical LinearLayout (onInflateView); the row then looks up the
 * common views by id (timestamp, iv_userhead, bubble, tv_userid, progress_bar, msg_status, tv_ack,
 * tv_delivered; any may be missing) before the subclass finds its own (onFindViewById).
 * setUpView shows a message: time, avatar and nick, the subclass's content (onSetUpView), then
 * the status hooks for the message's status, again on each later status callback while it is
 * being sent (the row then holds the message's status callback).
 */
public abstract class EaseChatRow extends LinearLayout {

    protected LayoutInflater inflater;
    protected Context context;
    protected EMMessage message;
    protected int position;
    protected Object adapter;
    protected boolean showSenderType;
    protected MessageListItemClickListener itemClickListener;

    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected View bubbleLayout;
    protected TextView usernickView;
    protected ProgressBar progressBar;
    protected ImageView statusView;
    protected TextView ackedView;
    protected TextView deliveredView;
    protected TextView percentageView;

    public EaseChatRow(Context context, boolean isSender) {
        super(context);
        this.context = context;
        showSenderType = isSender;
        init();
    }

    public EaseChatRow(Context context, EMMessage message, int position, Object adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        showSenderType = message.direct() == EMMessage.Direct.SEND;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(context);
        onInflateView();
        timeStampView = findViewById(R.id.timestamp);
        userAvatarView = findViewById(R.id.iv_userhead);
        bubbleLayout = findViewById(R.id.bubble);
        usernickView = findViewById(R.id.tv_userid);
        progressBar = findViewById(R.id.progress_bar);
        statusView = findViewById(R.id.msg_status);
        ackedView = findViewById(R.id.tv_ack);
        deliveredView = findViewById(R.id.tv_delivered);
        onFindViewById();
    }

    public boolean isSender() {
        return showSenderType;
    }

    public void setUpView(EMMessage message, int position, MessageListItemClickListener itemClickListener) {
        this.message = message;
        this.position = position;
        // The listener is only stored here and never attached to the bubble, avatar or status
        // view, unlike EaseIMKit, which routes their clicks (bubble, avatar, resend) to it.
        this.itemClickListener = itemClickListener;
        // This stub stamps every row with its message time, unlike EaseIMKit, which hides the
        // timestamp when the previous message in the adapter was sent close enough in time.
        if (timeStampView != null) {
            timeStampView.setText(DateUtils.formatDateTime(context, message.getMsgTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        }
        setAvatarAndNick();
        onSetUpView();
        EMMessage.Status status = message.status();
        if (status == EMMessage.Status.CREATE || status == EMMessage.Status.INPROGRESS) {
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    update(message);
                }

                @Override
                public void onError(int code, String error) {
                    update(message);
                }

                @Override
                public void onProgress(int progress, String status) {
                    update(message);
                }
            });
        }
        onViewUpdate(message);
    }

    private void update(EMMessage msg) {
        Runnable r = () -> {
            if (msg == message) {
                onViewUpdate(msg);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /** Runs the status hook for the message's current status. */
    protected void onViewUpdate(EMMessage msg) {
        switch (msg.status()) {
            case CREATE:
                onMessageCreate();
                break;
            case INPROGRESS:
                onMessageInProgress();
                break;
            case SUCCESS:
                onMessageSuccess();
                break;
            default:
                onMessageError();
        }
    }

    protected abstract void onInflateView();

    protected abstract void onFindViewById();

    protected abstract void onSetUpView();

    protected void onMessageCreate() {
        setVisible(progressBar, VISIBLE);
        setVisible(statusView, INVISIBLE);
    }

    protected void onMessageInProgress() {
        setVisible(progressBar, VISIBLE);
        setVisible(statusView, INVISIBLE);
    }

    protected void onMessageSuccess() {
        setVisible(progressBar, INVISIBLE);
        setVisible(statusView, INVISIBLE);
        if (isSender()) {
            setVisible(ackedView, message.isAcked() ? VISIBLE : INVISIBLE);
            setVisible(deliveredView, message.isAcked() ? INVISIBLE : VISIBLE);
        }
    }

    protected void onMessageError() {
        setVisible(progressBar, INVISIBLE);
        setVisible(statusView, VISIBLE);
    }

    private static void setVisible(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** The sender's nick, and avatar from the profile provider (the kit's default avatar without one). */
    protected void setAvatarAndNick() {
        EaseUserUtils.setUserNick(message.getFrom(), usernickView);
        if (userAvatarView != null) {
            EaseUserProfileProvider provider = EaseIM.getInstance().getUserProvider();
            EaseUser user = provider == null ? null : provider.getUser(message.getFrom());
            Glide.with(context).load(user == null ? null : user.getAvatar())
                    .error(R.drawable.ease_default_avatar).placeholder(R.drawable.ease_default_avatar).into(userAvatarView);
        }
    }
}
