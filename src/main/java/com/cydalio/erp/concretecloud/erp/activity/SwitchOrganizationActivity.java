/*
 * Shows the organizations the signed-in user can switch to and switches to the one tapped.
 * initData prepares SwitchOrganizationUtil, starts getTenantData to fetch the list with the stored
 * access token, and binds an adapter backed by allOrganizations. A tap hands the organization to
 * SwitchOrganizationUtil. On success the list is reloaded, fresh user info is fetched and stored,
 * and the screen closes with RESULT_OK. On failure it records RESULT_CANCELED and stays open so
 * another organization can be picked.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.animation.SlideInBottomAnimation;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.adapter.OrganizationListAdapter;
import com.cydalio.erp.concretecloud.erp.entity.UserInfoApi;
import com.cydalio.erp.concretecloud.erp.util.LoginUtil;
import com.cydalio.erp.concretecloud.erp.util.organization.SwitchOrganizationUtil;
import com.cydalio.erp.concretecloud.erp.widget.itemdecoration.DefaultItemDecoration;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.log.LogUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class SwitchOrganizationActivity extends BaseActivity {
    private static final String TAG = "SwitchOrganizationActiv";

    private LinearLayout mLLLoadingCover;
    private TextView mTvLoadingCoverMsg;
    private ProgressBar mLoadingCoverProgressBar;

    private FrameLayout mFlBackClickArea;
    private RecyclerView mRVOrganizations;
    private RecyclerView.LayoutManager mRVLayoutManager;
    private DefaultItemDecoration mDefaultItemDecoration;
    private SwitchOrganizationUtil mSwitchOrganizationUtil;
    private OrganizationListAdapter mOrganizationListAdapter;

    /**
     * The adapter is built on this same list instance, so updates must change its contents in
     * place rather than assign a new list, or the adapter keeps showing the old one.
     */
    private ArrayList<Organization> allOrganizations =new ArrayList<>();


    @Override
    protected int getContentLayout() {
        return R.layout.activity_switch_organization;
    }

    @Override
    protected void initView() {
        mLLLoadingCover = findViewById(R.id.ll_loading_cover);
        mTvLoadingCoverMsg = findViewById(R.id.tv_loading_cover_msg);
        mLoadingCoverProgressBar = findViewById(R.id.loading_cover_progressbar);

        mFlBackClickArea = findViewById(R.id.fl_back_click_area);
        mRVOrganizations = findViewById(R.id.recycler_view_organizations);
        mRVLayoutManager = new LinearLayoutManager(getApplicationContext());
        mDefaultItemDecoration = DefaultItemDecoration.getDefaultItemDecoration(getApplicationContext(), 0, 11f);
        mSwitchOrganizationUtil = SwitchOrganizationUtil.getInstance();
    }

    @Override
    protected void initEvent() {
        mFlBackClickArea.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mSwitchOrganizationUtil.init(mContext);

        getTenantData();

        mOrganizationListAdapter = new OrganizationListAdapter(R.layout.item_organization, allOrganizations);
        mOrganizationListAdapter.setAnimationEnable(true);
        mOrganizationListAdapter.setAnimationFirstOnly(false);
        mOrganizationListAdapter.setAdapterAnimation(new SlideInBottomAnimation());
        mOrganizationListAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The position is used straight as an index here because the adapter's data is this
            // list.
            Organization clickedOrganization = allOrganizations.get(position);
            LogUtil.i(TAG, "initData: clickedOrganization--> " + clickedOrganization);
            mSwitchOrganizationUtil.switchOrganization(clickedOrganization, new SwitchOrganizationUtil.OnSwitchOrganizationListener() {
                // After a successful switch, initData runs again: it re-inits the util, fetches
                // the list again, builds a new adapter and binds it to the RecyclerView again.
                @Override
                public void onSuccess() {
                    //重新加载组织列表
                    initData();
                    showShortToast("切换组织成功！");

                    //从接口获取最新的用户信息
                    EasyHttp.get(SwitchOrganizationActivity.this).api(new UserInfoApi()).request(new OnHttpListener<TokenPayload>() {
                        @Override
                        public void onHttpSuccess(TokenPayload result) {
                            // Both updates happen before setResult and finish, so a caller that
                            // receives RESULT_OK finds the refreshed user info already stored.
                            LoginUtil.getInstance().updateErpUserInfoTemp(null, result);
                            LoginUtil.getInstance().putUserInfo(result);
                            SwitchOrganizationActivity.this.setResult(Activity.RESULT_OK);
                            finish();
                        }

                        // Only the user-info refresh failed here, since the organization switch
                        // already succeeded, so the caller is still told RESULT_OK.
                        @Override
                        public void onHttpFail(Exception e) {
                            //请求失败时不提示用户，但组织已切换，仍告知调用方
                            SwitchOrganizationActivity.this.setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }

                @Override
                public void onFailed(String errorMsg) {
                    // The screen is not closed, so the user can try another organization; CANCELED
                    // is returned only if they then leave without a later success.
                    SwitchOrganizationActivity.this.setResult(Activity.RESULT_CANCELED);
                    showLongToast(errorMsg);
                }
            });
        });

        mRVOrganizations.setLayoutManager(mRVLayoutManager);
        // initData also runs after each successful switch, and this check keeps the decoration
        // from being added again, which would stack the spacing.
        if (mRVOrganizations.getItemDecorationCount() == 0) {
            mRVOrganizations.addItemDecoration(mDefaultItemDecoration);
        }
        mRVOrganizations.setAdapter(mOrganizationListAdapter);
    }


    private void getTenantData() {
        showLoadingCover("正在加载,请稍候");
        // Fetch results take one of three paths. An empty list leaves the screen. A non-empty list
        // replaces allOrganizations, refreshes the adapter and is passed to the util. An error
        // shows its message on the cover and in a long toast.
        Disposable disposable = NetWorkRequestManager.getInstance().getJsonRequest().getOrganization(ErpUserInfoTemp.getInstance().getAccessToken())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(organizations -> {
                    hideLoadingCover("");
                    if (organizations.isEmpty()) {
                        onNoOrganizationsFound();
                    } else {
                        allOrganizations.clear();
                        allOrganizations.addAll(organizations);
                        mOrganizationListAdapter.notifyDataSetChanged();
                        mSwitchOrganizationUtil.addAllTenant(organizations);
                    }
                }, new HttpHelper.HttpErrorConsumer(s -> {
                    hideLoadingCover(s);
                    ToastHelper.showToastLong(this, s);
                }));
        mDisposables.add(disposable);
    }

    @Override
    protected void onNonFastDoubleClick(View v, int id) {
        if (id == R.id.fl_back_click_area) {
            onBackPressed();
        }
    }


    /**
     * An empty or null message hides the cover at once. Otherwise the spinner goes away and the
     * message stays visible for 400 ms before the cover hides and its text is cleared; for
     * example, an error string from getTenantData is readable for 400 ms.
     */
    public void hideLoadingCover(String loadingFinishMsg) {
        mLoadingCoverProgressBar.setVisibility(View.GONE);
        boolean flag = TextUtils.isEmpty(loadingFinishMsg);
        mTvLoadingCoverMsg.setText(flag ? "" : loadingFinishMsg);
        mHandler.postDelayed(() -> {
            mLLLoadingCover.setVisibility(View.GONE);
            mTvLoadingCoverMsg.setText("");
        }, flag ? 0 : 400);
    }


    /**
     * A null or empty message shows the spinner with blank text.
     */
    public void showLoadingCover(String loadingMsg) {
        mLoadingCoverProgressBar.setVisibility(View.VISIBLE);
        mTvLoadingCoverMsg.setText(TextUtils.isEmpty(loadingMsg) ? "" : loadingMsg);
        mLLLoadingCover.setVisibility(View.VISIBLE);
    }



    /**
     * 当没有找到任何组织可供选择的时候调用
     */
    private void onNoOrganizationsFound() {
        // The result is set before leaving so the caller knows no switch took place.
        setResult(Activity.RESULT_CANCELED);
        showShortToast("无法获取到您的组织列表,请稍后再试");
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases the util that initData set up with init.
        mSwitchOrganizationUtil.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving only finishes, so the caller gets whichever result was last set; if none was
        // set, Activity returns RESULT_CANCELED by default.
        finish();
    }
}
