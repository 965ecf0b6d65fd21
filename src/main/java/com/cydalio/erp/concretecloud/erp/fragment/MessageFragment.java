/*
 * Shows the message screen: a title with the current tenant name, a drop-down for switching
 * organization, and a radio group that filters one embedded ERPMessagesFragment by message type.
 * The list fragment is added as a child into the recent-contacts card, or reused by its tag when
 * it already exists. Ticking the drop-down checkbox opens the organization popup. A successful
 * switch updates the title and tells the host activity, which must implement
 * OnMessageFragmentEventListener. refreshData reloads both the title and the list.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.cydalio.erp.concretecloud.erp.popupwindow.SwitchOrganizationPopupWindow;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class MessageFragment extends BaseFragment{
    private static final String TAG = "MessageFragment";

    private LinearLayout mLlTitleSwitch;
    private TextView mTvTitleCurrentOrg;
    private CheckBox mCheckSwitchOrg;
    private RadioGroup mRadioGroupSwitchMsgType;
    /**
     * Built on the first open and reused afterwards, so its listeners are set only once.
     */
    private SwitchOrganizationPopupWindow mSwitchOrganizationPopupWindow = null;
    private ERPMessagesFragment mErpMessagesFragment;
    private CardView mCardViewRecentContactsContainer;

    private OnMessageFragmentEventListener mOnMessageFragmentEventListener;
    /**
     * Cached x offset for the popup; 0 means it has not been computed yet.
     */
    private int mPopupWindowXOff = 0;

    @Override
    protected String getFragmentTag() {
       return this.getClass().getSimpleName();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initView() {
        View llContent = findViewById(R.id.ll_content);
        // Adds the status-bar height to the existing top padding so the title starts below the
        // status bar.
        llContent.setPadding(llContent.getPaddingLeft(),llContent.getPaddingTop()+ ScreenUtil.getStatusBarHeight(activity),llContent.getPaddingRight(),llContent.getPaddingBottom());
        mLlTitleSwitch = findViewById(R.id.ll_title_switch);
        mTvTitleCurrentOrg = findViewById(R.id.tv_current_org);
        mCheckSwitchOrg = findViewById(R.id.checkbox_drop_down);
        mRadioGroupSwitchMsgType = findViewById(R.id.radio_group_switch_msg_type);
        mCardViewRecentContactsContainer = findViewById(R.id.cardview_recent_contacts);
        // Preselects the all-messages button, which the radio listener maps to type 80.
        mRadioGroupSwitchMsgType.check(R.id.rb_all_msg);
        addRecentContactsFragment();
    }

    private void initCurrentOrgTitleName(){
        LogUtil.i(TAG,"initCurrentOrgTitleName: ");
        // Cleared first, so a missing payload or an empty name leaves the title blank instead of
        // showing the previous tenant.
        mTvTitleCurrentOrg.setText("");
       TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        if (null != tokenPayload) {
            String currentOrg = tokenPayload.getTenantName();
            if (!TextUtils.isEmpty(currentOrg)) {
                mTvTitleCurrentOrg.setText(currentOrg);
            }
        }
    }

    @Override
    protected void initEvent() {
        mLlTitleSwitch.setOnClickListener(this);
        // Only the change to checked does any work. The popup's dismiss listener unchecks the box,
        // so the next tap opens the popup again.
        mCheckSwitchOrg.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                if (null == mSwitchOrganizationPopupWindow){
                    mSwitchOrganizationPopupWindow = new SwitchOrganizationPopupWindow(activity);
                    mSwitchOrganizationPopupWindow.setOnSwitchOrganizationSuccessListener(() -> {
                        // 切换组织成功，更改title的组织名称,刷新消息列表
                        initCurrentOrgTitleName();
                        if (null != mOnMessageFragmentEventListener){
                            mOnMessageFragmentEventListener.onSwitchOrganizationSuccess();
                        }
                    });
                    mSwitchOrganizationPopupWindow.setOnDismissListener(() -> {
                        if (buttonView.isChecked()){
                            buttonView.setChecked(false);
                        }
                    });
                }else {
                    // Reopening reloads the existing popup's data instead of building a new popup.
                    mSwitchOrganizationPopupWindow.initData();
                }
                mSwitchOrganizationPopupWindow.showAsDropDown(mCheckSwitchOrg,getPopupWindowXOff(),0);
            }
        });

        mRadioGroupSwitchMsgType.setOnCheckedChangeListener((group, checkedId) -> {
            // Each button sets one type value (80 all, 2 cc, 3 to-do, 1 reminder, 4 communication,
            // as the button ids name them); the second argument is always 0 here.
            switch (checkedId) {
                case R.id.rb_all_msg:
                    mErpMessagesFragment.changeListDisplayType(80, 0);
                    break;
                case R.id.rb_cc_msg:
                    mErpMessagesFragment.changeListDisplayType(2, 0);
                    break;
                case R.id.rb_upcoming_msg:
                    mErpMessagesFragment.changeListDisplayType(3, 0);
                    break;
                case R.id.rb_remind_msg:
                    mErpMessagesFragment.changeListDisplayType(1, 0);
                    break;
                case R.id.rb_communication_msg:
                    mErpMessagesFragment.changeListDisplayType(4, 0);
                    break;
                default:
                    break;
            }
        });
    }
    @Override
    protected void initData() {
        initCurrentOrgTitleName();
    }

    @Override
    protected void onNonFastDoubleClick(View view, int id) {
        switch (id){
            case R.id.ll_title_switch:
                // Tapping the title row flips the checkbox, which runs the same checked listener
                // as tapping the box itself.
                mCheckSwitchOrg.setChecked(!mCheckSwitchOrg.isChecked());
                break;
            default:break;
        }
    }

    /**
     * 添加最近联系人Fragment到本容器中
     */
    private void addRecentContactsFragment(){
        // The cast throws ClassCastException if the host is not MainActivity. With a null activity
        // the method only logs, and mErpMessagesFragment keeps its previous value.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (null != mainActivity) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction ft = childFragmentManager.beginTransaction();
            // Looking up by tag reuses a child that already exists, such as one restored after
            // recreation, instead of adding a second list into the card.
            Fragment fragmentByTag = childFragmentManager.findFragmentByTag("ERPMessagesFragment");
            if (null != fragmentByTag){
                mErpMessagesFragment = (ERPMessagesFragment) fragmentByTag;
                ft.show(mErpMessagesFragment);
            }else {
                mErpMessagesFragment = new ERPMessagesFragment();
                ft.add(R.id.cardview_recent_contacts,mErpMessagesFragment,"ERPMessagesFragment");
            }
            // commitAllowingStateLoss lets the commit run even after the state has been saved; in
            // that case the change can be lost when the state is restored.
            ft.commitAllowingStateLoss();
        }else {
            LogUtil.e(TAG,"addRecentContactsFragment: Can't add fragment,activity is null");
        }
    }

    public void refreshData() {
        initCurrentOrgTitleName();
        // Relies on addRecentContactsFragment having set mErpMessagesFragment.
        mErpMessagesFragment.refreshMessageList();
    }

    @Override
    public boolean shouldShowBottomTab() {
        return !activity.isOuterUser();
    }

    @Override
    protected int getTitleBarContainerId() {
        return R.id.ll_title_bar_container;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement the listener; otherwise attaching fails with a
            // ClassCastException whose message names the context.
            mOnMessageFragmentEventListener = (OnMessageFragmentEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnMessageFragmentEventListener");
        }
    }

    @Override
    public void onDestroy() {
        // Releases the popup and drops the host reference before the base teardown runs.
        if (null != mSwitchOrganizationPopupWindow){
            mSwitchOrganizationPopupWindow.onDestroy();
        }
        mOnMessageFragmentEventListener = null;
        super.onDestroy();
    }

    private int getPopupWindowXOff(){
        if (0 == mPopupWindowXOff){
            float popupWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 120, getResources()
                            .getDisplayMetrics());
            // At density 3, 120dp is 360px, and 360 × 0.15873016 is about 57.1, so the offset is
            // -57 and the popup shifts left of its anchor. Because 0 means not yet computed, a
            // result of 0 would be recomputed on every call.
            mPopupWindowXOff = - (int) (popupWidth * 0.15873016f);
        }
        return mPopupWindowXOff;
    }

    /**
     * Implemented by the host activity so it hears when an organization switch succeeds.
     */
    public interface OnMessageFragmentEventListener {
        void onSwitchOrganizationSuccess();
    }
}
