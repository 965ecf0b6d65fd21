/*
 * Settings screen with eleven module rows, each pairing a clickable row with a checkbox. Clicking
 * a row flips its checkbox. Any checkbox change, from the row or from a direct tap, ends in
 * onCheckedChanged, which shows a toast naming that module. The activity itself listens to every
 * row and checkbox, so one switch per callback picks the case by view id. initEvent needs initView
 * to have filled the fields first. The checked states live only in the views; nothing here reads
 * or stores them.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalio.erp.concretecloud.R;

public class SettingsActivity extends BaseActivity {

    private static final String TAG = "SettingsActivity";

    /**
     * Back arrow; its click ends the screen through onBackPressed.
     */
    private ImageView mIvBack;

    /**
     * Each mLl field is the tappable row for the CheckBox declared right after it. Keep the pairs
     * matched, because the row's id decides which checkbox onNonFastDoubleClick flips.
     */
    private LinearLayout mLlClueRegistration;
    private CheckBox mCheckBoxClueRegistration;
    private LinearLayout mLlClueTrack;
    private CheckBox mCheckBoxClueTrack;
    private LinearLayout mLlContractInformation;
    private CheckBox mCheckBoxContractInformation;
    private LinearLayout mLlCustomerManagement;
    private CheckBox mCheckBoxCustomerManagement;
    private LinearLayout mLlEngineeringInformation;
    private CheckBox mCheckBoxEngineeringInformation;
    private LinearLayout mLlContacts;
    private CheckBox mCheckBoxContacts;
    private LinearLayout mLlContractProgress;
    private CheckBox mCheckBoxContractProgress;
    private LinearLayout mLlOrderConfirmation;
    private CheckBox mCheckBoxOrderConfirmation;
    private LinearLayout mLlOversendApplication;
    private CheckBox mCheckBoxOversendApplication;
    private LinearLayout mLlMaterialStatistics;
    private CheckBox mCheckBoxMaterialStatistics;
    private LinearLayout mLlCustomerInformation;
    private CheckBox mCheckBoxCustomerInformation;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initView() {
        // Every id looked up here must exist in activity_settings. Otherwise the field stays null
        // and initEvent fails when it registers a listener on it.
        mIvBack = findViewById(R.id.iv_back);

        mLlClueRegistration = findViewById(R.id.ll_clue_registration);
        mCheckBoxClueRegistration = findViewById(R.id.checkbox_clue_registration);
        mLlClueTrack = findViewById(R.id.ll_clue_track);
        mCheckBoxClueTrack = findViewById(R.id.checkbox_clue_track);
        mLlContractInformation = findViewById(R.id.ll_contract_information);
        mCheckBoxContractInformation = findViewById(R.id.checkbox_contract_information);
        mLlCustomerManagement = findViewById(R.id.ll_customer_management);
        mCheckBoxCustomerManagement = findViewById(R.id.checkbox_customer_management);
        mLlEngineeringInformation = findViewById(R.id.ll_engineering_information);
        mCheckBoxEngineeringInformation = findViewById(R.id.checkbox_engineering_information);
        mLlContacts = findViewById(R.id.ll_contacts);
        mCheckBoxContacts = findViewById(R.id.checkbox_contacts);
        mLlContractProgress = findViewById(R.id.ll_contract_progress);
        mCheckBoxContractProgress = findViewById(R.id.checkbox_contract_progress);
        mLlOrderConfirmation = findViewById(R.id.ll_order_confirmation);
        mCheckBoxOrderConfirmation = findViewById(R.id.checkbox_order_confirmation);
        mLlOversendApplication = findViewById(R.id.ll_oversend_application);
        mCheckBoxOversendApplication = findViewById(R.id.checkbox_oversend_application);
        mLlMaterialStatistics = findViewById(R.id.ll_material_statistics);
        mCheckBoxMaterialStatistics = findViewById(R.id.checkbox_material_statistics);
        mLlCustomerInformation = findViewById(R.id.ll_customer_information);
        mCheckBoxCustomerInformation = findViewById(R.id.checkbox_customer_information);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        // Passing this works because the activity serves as both the click listener and the
        // checked-change listener. Row and back clicks are handled in onNonFastDoubleClick, and
        // check changes in onCheckedChanged.
        mIvBack.setOnClickListener(this);

        mLlClueRegistration.setOnClickListener(this);
        mCheckBoxClueRegistration.setOnCheckedChangeListener(this);
        mLlClueTrack.setOnClickListener(this);
        mCheckBoxClueTrack.setOnCheckedChangeListener(this);
        mLlContractInformation.setOnClickListener(this);
        mCheckBoxContractInformation.setOnCheckedChangeListener(this);
        mLlCustomerManagement.setOnClickListener(this);
        mCheckBoxCustomerManagement.setOnCheckedChangeListener(this);
        mLlEngineeringInformation.setOnClickListener(this);
        mCheckBoxEngineeringInformation.setOnCheckedChangeListener(this);
        mLlContacts.setOnClickListener(this);
        mCheckBoxContacts.setOnCheckedChangeListener(this);
        mLlContractProgress.setOnClickListener(this);
        mCheckBoxContractProgress.setOnCheckedChangeListener(this);
        mLlOrderConfirmation.setOnClickListener(this);
        mCheckBoxOrderConfirmation.setOnCheckedChangeListener(this);
        mLlOversendApplication.setOnClickListener(this);
        mCheckBoxOversendApplication.setOnCheckedChangeListener(this);
        mLlMaterialStatistics.setOnClickListener(this);
        mCheckBoxMaterialStatistics.setOnCheckedChangeListener(this);
        mLlCustomerInformation.setOnClickListener(this);
        mCheckBoxCustomerInformation.setOnCheckedChangeListener(this);

    }

    @Override
    protected void onNonFastDoubleClick(View v, int viewId) {
        // A row click changes no setting by itself; it only flips the matching checkbox, and the
        // resulting change is handled in onCheckedChanged.
        switch (viewId) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.ll_clue_registration:
                switchCheckBoxState(mCheckBoxClueRegistration);
                break;

            case R.id.ll_clue_track:
                switchCheckBoxState(mCheckBoxClueTrack);
                break;

            case R.id.ll_contract_information:
                switchCheckBoxState(mCheckBoxContractInformation);
                break;

            case R.id.ll_customer_management:
                switchCheckBoxState(mCheckBoxCustomerManagement);
                break;

            case R.id.ll_engineering_information:
                switchCheckBoxState(mCheckBoxEngineeringInformation);
                break;

            case R.id.ll_contacts:
                switchCheckBoxState(mCheckBoxContacts);
                break;

            case R.id.ll_contract_progress:
                switchCheckBoxState(mCheckBoxContractProgress);
                break;

            case R.id.ll_order_confirmation:
                switchCheckBoxState(mCheckBoxOrderConfirmation);
                break;

            case R.id.ll_oversend_application:
                switchCheckBoxState(mCheckBoxOversendApplication);
                break;

            case R.id.ll_material_statistics:
                switchCheckBoxState(mCheckBoxMaterialStatistics);
                break;

            case R.id.ll_customer_information:
                switchCheckBoxState(mCheckBoxCustomerInformation);
                break;

            // Ids not listed above fall through here and do nothing.
            default:
                break;
        }
    }

    /**
     * setChecked(!isChecked()) always changes the state, so the checkbox's listener fires on every
     * row click. A null checkbox is ignored.
     */
    private void switchCheckBoxState(CheckBox checkBox) {
        if (checkBox != null) {
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChecked is never read, so a box going on or off shows the same module name.
        switch (buttonView.getId()) {
            case R.id.checkbox_clue_registration:
                // Each case shows the label of its module as a short toast.
                showShortToast("线索登记");
                break;

            case R.id.checkbox_clue_track:
                showShortToast("线索跟踪");
                break;

            case R.id.checkbox_contract_information:
                showShortToast("合同信息");
                break;

            case R.id.checkbox_customer_management:
                showShortToast("客户管理");
                break;

            case R.id.checkbox_engineering_information:
                showShortToast("工程信息");
                break;

            case R.id.checkbox_contacts:
                showShortToast("联系人");
                break;

            case R.id.checkbox_contract_progress:
                showShortToast("合同进度");
                break;

            case R.id.checkbox_order_confirmation:
                showShortToast("订单信息");
                break;

            case R.id.checkbox_oversend_application:
                showShortToast("超发申请");
                break;

            case R.id.checkbox_material_statistics:
                showShortToast("用料统计");
                break;

            case R.id.checkbox_customer_information:
                showShortToast("客户信息");
                break;

            // Any other compound button is ignored.
            default:
                break;
        }
    }

    /**
     * Back, from the arrow or the system key, closes the screen with finish and skips the default
     * back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
