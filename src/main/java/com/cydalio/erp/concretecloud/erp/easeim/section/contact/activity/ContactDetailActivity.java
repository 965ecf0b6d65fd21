/*
 * Shows one IM contact and offers three actions. actionStart passes the EaseUser as a serializable
 * extra, but initView keeps only its username. It then looks up the stored profile in DemoHelper
 * to fill the nickname, account line and avatar, and registers the three buttons. Clicks arrive
 * through onNonFastDoubleClick, which uses the saved username to open the chat or start a call.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.BaseActivity;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.cydalio.erp.concretecloud.erp.util.ResourceUtils;
import com.hyphenate.easecallkit.EaseCallKit;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * A contact: avatar, nickname and IM account; opens a single chat or starts a voice or video call.
 */
public class ContactDetailActivity extends BaseActivity {

    private static final String EXTRA_USER = "user";

    private String username;

    public static void actionStart(Context context, EaseUser user) {
        context.startActivity(new Intent(context, ContactDetailActivity.class).putExtra(EXTRA_USER, user));
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_contact_detail;
    }

    @Override
    protected void initView() {
        // Without the extra this line throws, so the screen must be opened through actionStart.
        // Only the username is kept, and the profile shown is DemoHelper's, not the passed object.
        username = ((EaseUser) getIntent().getSerializableExtra(EXTRA_USER)).getUsername();
        EaseUser user = DemoHelper.getInstance().getUserInfo(username);
        // An empty or null nickname falls back to the account id. For example, a user with no
        // nickname shows their username as the title, and the default avatar is built from it.
        String nickname = TextUtils.isEmpty(user.getNickname()) ? username : user.getNickname();
        ((TextView) findViewById(R.id.tv_contact_nickname)).setText(nickname);
        ((TextView) findViewById(R.id.tv_contact_id)).setText(getString(R.string.contact_detail_id, username));
        // If the avatar URL fails to load, Glide shows a default icon built from the nickname,
        // with gender 1 passed as the flag.
        Glide.with(this).load(user.getAvatar())
                .error(ResourceUtils.getDefaultIcon(nickname, user.getGender() == 1, this))
                .into((ImageView) findViewById(R.id.iv_contact_avatar));
        setOnClickListener(findViewById(R.id.btn_contact_send_msg), findViewById(R.id.btn_contact_voice_call),
                findViewById(R.id.btn_contact_video_call));
    }

    @Override
    protected void onNonFastDoubleClick(View v, int viewId) {
        if (viewId == R.id.btn_contact_send_msg) {
            // Chat type 1 opens a single chat, while the conversation list and GroupAllActivity
            // pass 2 for groups.
            ChatActivity.actionStart(this, username, 1);
        } else if (viewId == R.id.btn_contact_voice_call) {
            EaseCallKit.getInstance().startSingleCall(EaseCallType.SINGLE_VOICE_CALL, username);
        } else if (viewId == R.id.btn_contact_video_call) {
            EaseCallKit.getInstance().startSingleCall(EaseCallType.SINGLE_VIDEO_CALL, username);
        }
    }

    @Override
    protected void initData() {
    }
}
