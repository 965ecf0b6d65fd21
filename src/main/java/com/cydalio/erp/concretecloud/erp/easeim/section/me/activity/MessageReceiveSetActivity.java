/*
 * Shows three switches for new-message notification settings and writes each change straight to
 * UserPreferences. initView reads the stored toggles into the switches, and initEvent attaches the
 * listeners separately. If the listeners were attached first, setting the stored values would fire
 * onCheckedChanged and write them back. The activity is the single listener for all three
 * switches, and onCheckedChanged tells them apart by reference.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.me.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.BaseActivity;
import com.cydalio.erp.concretecloud.im.config.preference.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;

/**
 * New-message notification settings: receive notifications (the NIM client's notification toggle),
 * sound and vibration (the user's ring and vibrate settings, which ERP notifications follow).
 * Each switch shows the stored value and stores a change at once.
 */
public class MessageReceiveSetActivity extends BaseActivity {

    private SwitchCompat mSwitchNotify;
    private SwitchCompat mSwitchRing;
    private SwitchCompat mSwitchVibrate;

    /**
     * Opens the settings screen with a plain intent and no extras.
     */
    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, MessageReceiveSetActivity.class));
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_message_receive_set;
    }

    @Override
    protected void initView() {
        mSwitchNotify = findViewById(R.id.switch_msg_notify);
        mSwitchRing = findViewById(R.id.switch_msg_ring);
        mSwitchVibrate = findViewById(R.id.switch_msg_vibrate);
        mSwitchNotify.setChecked(UserPreferences.getNotificationToggle());
        mSwitchRing.setChecked(UserPreferences.getRingToggle());
        mSwitchVibrate.setChecked(UserPreferences.getVibrateToggle());
    }

    @Override
    protected void initEvent() {
        mSwitchNotify.setOnCheckedChangeListener(this);
        mSwitchRing.setOnCheckedChangeListener(this);
        mSwitchVibrate.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Compares references to find which switch changed; a change from any other button is
        // ignored.
        if (buttonView == mSwitchNotify) {
            UserPreferences.setNotificationToggle(isChecked);
            // The notify switch also tells the NIM SDK to turn its own notifications on or off, so
            // the stored value and the SDK state change together.
            NIMClient.toggleNotification(isChecked);
        } else if (buttonView == mSwitchRing) {
            UserPreferences.setRingToggle(isChecked);
        } else if (buttonView == mSwitchVibrate) {
            UserPreferences.setVibrateToggle(isChecked);
        }
    }
}
