/*
 * Shows who sent an incoming conference invite and offers a hang-up button. The inviter's account
 * comes from the intent extras, and DemoHelper's kept profiles turn it into a display name.
 * Hang-up reports the call's channel to the call kit's listener, when one is set, and then closes
 * the screen.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.av;

import android.text.TextUtils;
import android.widget.TextView;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.BaseActivity;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.hyphenate.easecallkit.EaseCallKit;
import com.hyphenate.easecallkit.base.EaseCallKitListener;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easecallkit.utils.EaseMsgUtils;

/**
 * The conference call screen the call kit opens: who invited the user (for an incoming call) and
 * a hang-up button, which tells the kit's listener and closes. No media flows here.
 */
public class MultipleVideoActivity extends BaseActivity {

    @Override
    protected int getContentLayout() {
        return R.layout.activity_multiple_video;
    }

    @Override
    protected void initView() {
        String inviter = getString(EaseMsgUtils.EXTRA_USERNAME);
        // The inviter line is filled only for an incoming call with a non-empty inviter; otherwise
        // the layout's own text stays.
        if (getBoolean(EaseMsgUtils.EXTRA_IS_COMING_CALL) && !TextUtils.isEmpty(inviter)) {
            // getUserInfo never returns null because it builds a bare profile for unknown
            // accounts, but that nickname can be empty, so the account name is shown instead.
            String nickname = DemoHelper.getInstance().getUserInfo(inviter).getNickname();
            ((TextView) findViewById(R.id.tv_multiple_video_inviter)).setText(
                    getString(R.string.multiple_video_invite, TextUtils.isEmpty(nickname) ? inviter : nickname));
        }
        findViewById(R.id.btn_multiple_video_hangup).setOnClickListener(v -> {
            // No listener may be registered; the end of the call is then not reported, but the
            // screen still closes.
            EaseCallKitListener listener = EaseCallKit.getInstance().getCallListener();
            if (listener != null) {
                listener.onEndCall(EaseCallType.CONFERENCE_CALL, getString(EaseMsgUtils.CALL_CHANNELNAME));
            }
            finish();
        });
    }

    @Override
    protected void initData() {
    }
}
