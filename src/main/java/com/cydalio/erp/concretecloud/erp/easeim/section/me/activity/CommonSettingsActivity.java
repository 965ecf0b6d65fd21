/*
 * Two switches backed by the em_msg_settings preferences and the IM SDK options. initView sets
 * each switch from its stored value, and falls back to the SDK's current option when nothing is
 * stored. Listeners are attached in initEvent, not in initView, so the initial setChecked does not
 * write back as long as initView runs first. onCheckedChanged tells the switches apart by identity
 * and writes to both stores.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.me.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.BaseActivity;
import com.hyphenate.chat.EMClient;

/**
 * Common chat settings: send read receipts and download image thumbnails by themselves. Each
 * switch shows the stored value, and a change is stored at once and handed to the IM SDK's
 * options, which the chat rows read.
 */
public class CommonSettingsActivity extends BaseActivity {

    /**
     * Any code that reads these settings must use the same file name and keys.
     */
    public static final String PREFS = "em_msg_settings";
    public static final String KEY_READ_ACK = "require_read_ack";
    public static final String KEY_AUTO_THUMBNAIL = "auto_download_thumbnail";

    private SwitchCompat mSwitchReadAck;
    private SwitchCompat mSwitchThumbnail;

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, CommonSettingsActivity.class));
    }

    private SharedPreferences prefs() {
        // MODE_PRIVATE limits the file to this app.
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_common_settings;
    }

    @Override
    protected void initView() {
        mSwitchReadAck = findViewById(R.id.switch_read_ack);
        mSwitchThumbnail = findViewById(R.id.switch_auto_thumbnail);
        // The default is the SDK's current option, so before the first change the switch matches
        // what the SDK already uses.
        mSwitchReadAck.setChecked(prefs().getBoolean(KEY_READ_ACK, EMClient.getInstance().getOptions().getRequireAck()));
        mSwitchThumbnail.setChecked(prefs().getBoolean(KEY_AUTO_THUMBNAIL, EMClient.getInstance().getOptions().getAutodownloadThumbnail()));
    }

    @Override
    protected void initEvent() {
        mSwitchReadAck.setOnCheckedChangeListener(this);
        mSwitchThumbnail.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mSwitchReadAck) {
            // apply writes to disk in the background, and the SDK option is updated right after
            // without waiting for it.
            prefs().edit().putBoolean(KEY_READ_ACK, isChecked).apply();
            EMClient.getInstance().getOptions().setRequireAck(isChecked);
        } else if (buttonView == mSwitchThumbnail) {
            prefs().edit().putBoolean(KEY_AUTO_THUMBNAIL, isChecked).apply();
            EMClient.getInstance().getOptions().setAutodownloadThumbnail(isChecked);
        }
    }
}
