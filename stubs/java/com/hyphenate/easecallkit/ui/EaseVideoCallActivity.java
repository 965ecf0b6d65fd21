package com.hyphenate.easecallkit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hyphenate.easecallkit.EaseCallKit;
import com.hyphenate.easecallkit.R;
import com.hyphenate.easecallkit.base.EaseCallKitListener;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easecallkit.utils.EaseMsgUtils;

/**
 * Stand-in for EaseCallKit's 1:1 call screen (the Hyphenate call kit, bound to Agora, cannot run
 * here). It reads the EaseMsgUtils extras, shows the video or the voice part of its layout with the
 * other user's name, offers answering to the callee, and hangs up (telling the kit's listener) and
 * closes. No media flows: the RTC engine is a device that is not here.
 */
public class EaseVideoCallActivity extends AppCompatActivity {

    protected boolean isInComingCall;
    protected EaseCallType callType;
    protected String username;
    protected String channelName;
    protected RelativeLayout localSurface_layout;
    protected RelativeLayout oppositeSurface_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ease_video_call);
        Intent intent = getIntent();
        isInComingCall = intent.getBooleanExtra(EaseMsgUtils.EXTRA_IS_COMING_CALL, false);
        callType = EaseCallType.getfrom(intent.getIntExtra(EaseMsgUtils.CALL_TYPE, EaseCallType.SINGLE_VIDEO_CALL.code));
        username = intent.getStringExtra(EaseMsgUtils.EXTRA_USERNAME);
        channelName = intent.getStringExtra(EaseMsgUtils.CALL_CHANNELNAME);
        localSurface_layout = findViewById(R.id.local_surface);
        oppositeSurface_layout = findViewById(R.id.opposite_surface);
        initView();
    }

    public void initView() {
        boolean voice = callType == EaseCallType.SINGLE_VOICE_CALL;
        findViewById(R.id.ll_video_called).setVisibility(voice ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_voice_called).setVisibility(voice ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_nick)).setText(username);
        ((TextView) findViewById(R.id.tv_nick_voice)).setText(username);
        View answer = findViewById(R.id.btn_answer_call);
        answer.setVisibility(isInComingCall ? View.VISIBLE : View.GONE);
        answer.setOnClickListener(v -> {
            v.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_call_state)).setText("通话中");
            ((TextView) findViewById(R.id.tv_call_state_voice)).setText("通话中");
        });
        findViewById(R.id.btn_hangup_call).setOnClickListener(v -> {
            EaseCallKitListener listener = EaseCallKit.getInstance().getCallListener();
            if (listener != null) {
                listener.onEndCall(callType, channelName);
            }
            finish();
        });
    }
}
