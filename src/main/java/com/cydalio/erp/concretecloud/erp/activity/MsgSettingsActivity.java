/*
 * Lets the user switch the ring and vibrate options for message notifications. initView loads both
 * checkboxes from UserPreferences; tapping a row flips its checkbox, and onCheckedChanged saves
 * the new value to its own preference and to the stored StatusBarNotificationConfig, hands that
 * config to NIMClient, and marks in ErpUserInfoTemp that ring or vibrate changed. Rows and
 * checkboxes share that single save path, and every back control just finishes the screen.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.im.config.preference.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 消息通知设置
 */
public class MsgSettingsActivity extends BaseActivity {
    private static final String TAG = "MsgSettingsActivity";
    //自定义标题栏
    private FrameLayout mFlBackClickArea;
    private ImageView mIvBack;

    private LinearLayout mLlMsgRing;
    private CheckBox mCheckBoxMsgRing;
    private LinearLayout mLlMsgVibrate;
    private CheckBox mCheckBoxMsgVibrate;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_msg_settings;
    }

    @Override
    protected void initView() {
        mFlBackClickArea = findViewById(R.id.fl_back_click_area);
        mIvBack = findViewById(R.id.iv_back);
        mLlMsgRing = findViewById(R.id.ll_msg_ring);
        mCheckBoxMsgRing = findViewById(R.id.checkbox_msg_ring);
        mLlMsgVibrate = findViewById(R.id.ll_msg_vibrate);
        mCheckBoxMsgVibrate = findViewById(R.id.checkbox_msg_vibrate);
        // Setting the boxes here does not reach onCheckedChanged as long as initEvent registers
        // the listeners afterwards.
        mCheckBoxMsgRing.setChecked(UserPreferences.getRingToggle());
        mCheckBoxMsgVibrate.setChecked(UserPreferences.getVibrateToggle());
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        mFlBackClickArea.setOnClickListener(this);
        mIvBack.setOnClickListener(this);

        mLlMsgRing.setOnClickListener(this);
        // A direct tap on the checkbox saves through onCheckedChanged, the same path a row tap
        // reaches.
        mCheckBoxMsgRing.setOnCheckedChangeListener(this);

        mLlMsgVibrate.setOnClickListener(this);
        mCheckBoxMsgVibrate.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onNonFastDoubleClick(View view, int viewId) {
        switch (viewId) {
            case R.id.fl_back_click_area:
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_msg_ring:
                // Flipping the box fires onCheckedChanged, so a row tap is saved exactly like a
                // tap on the checkbox.
                switchCheckBoxState(mCheckBoxMsgRing);
                break;
            case R.id.ll_msg_vibrate:
                switchCheckBoxState(mCheckBoxMsgVibrate);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()){
            case R.id.checkbox_msg_ring:
                // Raises the shared changed flag before saving, for either option and either new
                // value.
                ErpUserInfoTemp.getInstance().setMsgRingOrVibrateChanged(true);
                UserPreferences.setRingToggle(isChecked);
                // The full stored config is read, one field changed and written back, so the
                // vibrate setting it holds is kept.
                StatusBarNotificationConfig statusConfig = UserPreferences.getStatusConfig();
                statusConfig.ring = isChecked;
                UserPreferences.setStatusConfig(statusConfig);
                // The same edited config is pushed to NIMClient so the running SDK uses the new
                // ring setting.
                NIMClient.updateStatusBarNotificationConfig(statusConfig);
                break;
            case R.id.checkbox_msg_vibrate:
                ErpUserInfoTemp.getInstance().setMsgRingOrVibrateChanged(true);
                UserPreferences.setVibrateToggle(isChecked);
                // Same read-modify-write as for ring, so the ring setting in the stored config is
                // kept.
                StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
                config.vibrate = isChecked;
                UserPreferences.setStatusConfig(config);
                NIMClient.updateStatusBarNotificationConfig(config);
                break;
            default:
                break;
        }
    }

    private void switchCheckBoxState(CheckBox checkBox) {
        // A null checkbox is ignored rather than toggled.
        if (checkBox != null) {
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly; settings are already saved on each change, so nothing is left to do
        // on exit.
        finish();
    }
}
