/*
 * Shows a popup that lists the user's organizations and switches to the one that is tapped. The
 * constructor inflates the list view before it loads data, because initData binds the adapter to
 * that view. The organizations come from the shared SwitchOrganizationUtil after it refreshes its
 * temp copy. A successful switch is passed to the optional listener, and onDestroy hands cleanup
 * back to the util.
 */
package com.cydalio.erp.concretecloud.erp.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.animation.SlideInBottomAnimation;
import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.adapter.OrganizationListInPopupAdapter;
import com.cydalio.erp.concretecloud.erp.util.organization.SwitchOrganizationUtil;
import com.cydalio.erp.concretecloud.erp.widget.itemdecoration.DefaultItemDecoration;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.ArrayList;

public class SwitchOrganizationPopupWindow extends PopupWindow {
    private static final String TAG = "SwitchOrganizationPopup";

    private RecyclerView mRVOrganizations;
    private Context mContext;

    /**
     * This is null if initData was never reached, so onDestroy checks it before use.
     */
    private SwitchOrganizationUtil switchOrganizationUtil;

    private LinearLayoutManager mLinearLayoutManager;
    private DefaultItemDecoration mDefaultItemDecoration;

    private OrganizationListInPopupAdapter mOrganizationListInPopupAdapter;

    /**
     * This is optional. A switch that succeeds with no listener only shows a toast.
     */
    private OnSwitchOrganizationSuccessListener mOnSwitchOrganizationSuccessListener;

    public SwitchOrganizationPopupWindow(Context context) {
        super(context);
        this.mContext = context;

        // Each divider is one dp high in a light grey.
        mDefaultItemDecoration = DefaultItemDecoration.getDefaultItemDecoration(mContext, Color.parseColor("#f2f2f2"), 1f);
        mLinearLayoutManager = new LinearLayoutManager(mContext);

        // This must run before initData, because it assigns mRVOrganizations, which initData uses.
        setContentView(initView());

        setFocusable(true);
        // A transparent background drawable is set here along with focusable, so the popup takes
        // key and touch events.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(false);
        setAnimationStyle(R.style.popAnimStyle);

        initData();
    }

    public void initData() {
        switchOrganizationUtil = SwitchOrganizationUtil.getInstance();
        switchOrganizationUtil.init(mContext);
        // The util refreshes its temp organization data first, so the list read next matches the
        // latest stored state.
        switchOrganizationUtil.refreshTempOrganization();
        ArrayList<Organization> allOrganizations = switchOrganizationUtil.getAllOrganizations();

        // With no organizations, the popup dismisses itself and no adapter is attached.
        if (allOrganizations.isEmpty()) {
            ToastHelper.showToastLong(mContext, "无法获取到您的组织列表,请稍后再试");
            dismiss();              // 隐藏当前的popupWindow
            return;
        }
        mOrganizationListInPopupAdapter = new OrganizationListInPopupAdapter(R.layout.item_organization_in_pop, allOrganizations);
        mOrganizationListInPopupAdapter.setAnimationEnable(true);
        mOrganizationListInPopupAdapter.setAnimationFirstOnly(false);
        mOrganizationListInPopupAdapter.setAdapterAnimation(new SlideInBottomAnimation());
        mOrganizationListInPopupAdapter.setOnItemClickListener((adapter, view, position) -> {

            // The tapped position indexes the same list that was handed to the adapter.
            Organization organization = allOrganizations.get(position);
            LogUtil.i(TAG, "initData: clickedOrganization--> " + organization);
            switchOrganizationUtil.switchOrganization(organization, new SwitchOrganizationUtil.OnSwitchOrganizationListener() {
                @Override
                public void onSuccess() {
                    if (mOnSwitchOrganizationSuccessListener != null)
                        mOnSwitchOrganizationSuccessListener.OnSwitchOrganizationSuccess();
                    ToastHelper.showToast(mContext, "切换组织成功");
                }

                @Override
                public void onFailed(String errorMsg) {
                    ToastHelper.showToastLong(mContext, errorMsg);
                }
            });
            // The popup closes as soon as the switch starts. The success or failure callbacks run
            // later and show toasts through mContext.
            dismiss();              // 隐藏当前的popupWindow
        });

        mRVOrganizations.setLayoutManager(mLinearLayoutManager);
        // Adding the divider only when none exists means that calling initData again does not
        // stack extra dividers.
        if (mRVOrganizations.getItemDecorationCount() == 0)
            mRVOrganizations.addItemDecoration(mDefaultItemDecoration);
        mRVOrganizations.setAdapter(mOrganizationListInPopupAdapter);
    }

    private View initView() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_switch_organization, null);
        mRVOrganizations = view.findViewById(R.id.recycler_view_organizations_in_pop);

        return view;
    }

    public void setOnSwitchOrganizationSuccessListener(OnSwitchOrganizationSuccessListener listener) {
        mOnSwitchOrganizationSuccessListener = listener;
    }

    public interface OnSwitchOrganizationSuccessListener {
        void OnSwitchOrganizationSuccess();
    }

    public void onDestroy() {
        if (switchOrganizationUtil != null)
            switchOrganizationUtil.onDestroy();
    }
}
