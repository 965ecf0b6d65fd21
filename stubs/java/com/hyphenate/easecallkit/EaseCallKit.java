package com.hyphenate.easecallkit;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easecallkit.base.EaseCallKitConfig;
import com.hyphenate.easecallkit.base.EaseCallKitListener;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easecallkit.utils.EaseMsgUtils;

import java.util.UUID;

/**
 * Stand-in for EaseCallKit, the Hyphenate call kit (bound to the Hyphenate SDK and Agora, which
 * cannot run here). Invitations travel as text messages through the IM stand-in, with the
 * EaseMsgUtils attributes. Starting a call sends them and opens the registered call screen as the
 * caller; an invitation that reaches the logged-in account opens it as the callee. The screens get
 * the EaseMsgUtils extras, which EaseVideoCallActivity reads.
 */
public class EaseCallKit {

    private static final EaseCallKit INSTANCE = new EaseCallKit();

    private Context context;
    private EaseCallKitConfig config;
    private EaseCallKitListener listener;
    private Class<?> videoCallClass;
    private Class<?> multipleVideoClass;
    private final EMMessageListener inviteListener = messages -> {
        for (EMMessage m : messages) {
            onMessage(m);
        }
    };

    public static EaseCallKit getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, EaseCallKitConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
        EMClient.getInstance().chatManager().addMessageListener(inviteListener);
        return true;
    }

    public EaseCallKitConfig getCallKitConfig() {
        return config;
    }

    public void setCallKitListener(EaseCallKitListener listener) {
        this.listener = listener;
    }

    public EaseCallKitListener getCallListener() {
        return listener;
    }

    /** The activity (an EaseVideoCallActivity) that shows 1:1 calls. */
    public void registerVideoCallClass(Class<?> videoCallClass) {
        this.videoCallClass = videoCallClass;
    }

    /** The activity that shows conference calls. */
    public void registerMultipleVideoClass(Class<?> multipleVideoClass) {
        this.multipleVideoClass = multipleVideoClass;
    }

    /** SINGLE_VOICE_CALL or SINGLE_VIDEO_CALL to one user. */
    public void startSingleCall(EaseCallType type, String user) {
        String channel = UUID.randomUUID().toString();
        invite(user, type, channel, type == EaseCallType.SINGLE_VOICE_CALL ? "邀请您进行语音通话" : "邀请您进行视频通话");
        open(videoCallClass, type, user, channel, false);
    }

    public void startInviteMultipleCall(String[] users) {
        String channel = UUID.randomUUID().toString();
        for (String user : users) {
            invite(user, EaseCallType.CONFERENCE_CALL, channel, "邀请您参加多人视频通话-" + channel);
        }
        open(multipleVideoClass, EaseCallType.CONFERENCE_CALL, null, channel, false);
    }

    private static void invite(String user, EaseCallType type, String channel, String text) {
        EMMessage m = EMMessage.createTxtSendMessage(text, user);
        m.setAttribute(EaseMsgUtils.CALL_ACTION, EaseMsgUtils.CALL_INVITE);
        m.setAttribute(EaseMsgUtils.CALL_TYPE, String.valueOf(type.code));
        m.setAttribute(EaseMsgUtils.CALL_CHANNELNAME, channel);
        EMClient.getInstance().chatManager().sendMessage(m);
    }

    private void onMessage(EMMessage m) {
        if (!EaseMsgUtils.CALL_INVITE.equals(m.getStringAttribute(EaseMsgUtils.CALL_ACTION, null))) {
            return;
        }
        EaseCallType type = EaseCallType.getfrom(Integer.parseInt(m.getStringAttribute(EaseMsgUtils.CALL_TYPE, "1")));
        if (listener != null) {
            listener.onReceivedCall(type, m.getFrom());
        }
        open(type == EaseCallType.CONFERENCE_CALL ? multipleVideoClass : videoCallClass, type, m.getFrom(),
                m.getStringAttribute(EaseMsgUtils.CALL_CHANNELNAME, null), true);
    }

    private void open(Class<?> activity, EaseCallType type, String user, String channel, boolean incoming) {
        if (activity == null || context == null) {
            return;
        }
        context.startActivity(new Intent(context, activity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EaseMsgUtils.EXTRA_IS_COMING_CALL, incoming)
                .putExtra(EaseMsgUtils.CALL_TYPE, type == null ? EaseCallType.SINGLE_VIDEO_CALL.code : type.code)
                .putExtra(EaseMsgUtils.EXTRA_USERNAME, user)
                .putExtra(EaseMsgUtils.CALL_CHANNELNAME, channel));
    }
}
