/*
 * Shows a paged reminder-notification list with pull-to-refresh and pull-up load-more, fetched
 * from the ERP notification endpoint with the current access token. requestListData fetches a page
 * and merges the rows into mListData, and refreshList builds the adapter once around that same
 * list, later only notifying it. The host activity must implement
 * OnErpMessageFragmentEventListener, which receives item clicks and cancels the matching
 * notification. The back area, or the back key, always removes this fragment.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.animation.SlideInBottomAnimation;
import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.myinterface.OnErpMessageFragmentEventListener;
import com.cydalio.erp.concretecloud.erp.adapter.RemindMsgListAdapter;
import com.cydalio.erp.concretecloud.erp.widget.itemdecoration.DefaultItemDecoration;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Page state is kept in pageIndexRequest and currentTotalPages, and every page request reads and
 * updates both.
 */
public class RemindMessageFragment extends BaseFragment {
    private static final String TAG = "RemindMessageFragment";
    private FrameLayout mFlBackClickArea;
    private RecyclerView mRecyclerView;
    private RemindMsgListAdapter remindMsgListAdapter;
    private List<CustomNotificationResultDataContext.RowsBean> mListData;
    private RecyclerView.LayoutManager mRVLayoutManager;
    private DefaultItemDecoration mDefaultItemDecoration;
    private RefreshLayout mRefreshLayout;
    /**
     * 当前请求的页码数，从1开始
     */
    private int pageIndexRequest = 1;
    private static final int OPERATION_TYPE_REFRESH = 0;
    private static final int OPERATION_TYPE_LOAD_MORE = 1;
    /**
     * Highest page that has returned rows; load-more requests the page after it.
     */
    private int currentTotalPages = 0;
    private OnErpMessageFragmentEventListener mOnErpMessageFragmentEventListener;
    /**
     * Empty-state background, made visible whenever mListData has no rows.
     */
    private View empty;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mOnErpMessageFragmentEventListener = (OnErpMessageFragmentEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + "activity must implement OnErpMessageFragmentEventListener");
        }
    }

    @Override
    protected String getFragmentTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_remind_message;
    }

    @Override
    protected int getTitleBarContainerId() {
        return R.id.ll_top_bar_container_remind_msg_act;
    }

    @Override
    protected void initView() {
        this.empty = findViewById(R.id.emptyBg);
        this.mFlBackClickArea = findViewById(R.id.fl_back_click_area);
        mRecyclerView = findViewById(R.id.recycler_view);
        // The layout manager and decoration are created here but attached only when refreshList
        // first builds the adapter.
        mRVLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
        mDefaultItemDecoration = DefaultItemDecoration.getDefaultItemDecoration(activity, 0, 15);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(activity).setSpinnerStyle(SpinnerStyle.Scale).setDrawableArrowSize(0));
        // Both gestures go through requestListData, which picks the page from the operation type.
        mRefreshLayout.setOnRefreshListener(refreshLayout ->
                requestListData(OPERATION_TYPE_REFRESH)
        );
        mRefreshLayout.setOnLoadMoreListener(refreshLayout ->
                requestListData(OPERATION_TYPE_LOAD_MORE)
        );
    }

    @Override
    protected void initEvent() {
        this.mFlBackClickArea.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The list must exist before autoRefresh, which starts the refresh gesture and so the
        // first request whose callback fills this list.
        this.mListData = new ArrayList<>();
        this.mRefreshLayout.autoRefresh();
    }

    @SuppressLint("CheckResult")
    private void requestListData(int operationType) {
        boolean isLoadMore = false;
        if (operationType == OPERATION_TYPE_LOAD_MORE) {
            isLoadMore = true;
        }
        if (isLoadMore) {
            pageIndexRequest = currentTotalPages + 1;
            LogUtil.i(TAG, "changeListDisplayType: pageIndexRequest--> " + pageIndexRequest);
        } else {
            pageIndexRequest = 1;
        }
        // Copied into a final local so the asynchronous success callback can see whether this was
        // a load-more.
        final boolean isLoadMoreCallback = isLoadMore;
        Disposable subscribe = NetWorkRequestManager.getInstance().getJsonRequest().getPage(
                ErpUserInfoTemp.getInstance().getAccessToken(),
                99,
                "",
                0,
                0,
                pageIndexRequest,
                20,
                true
        )
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe((CustomNotificationResultDataContext customNotificationResultDataContext) -> {
                    List<CustomNotificationResultDataContext.RowsBean> rowsBeans = customNotificationResultDataContext.getRows();
                    // A null row list from the server is treated like an empty page.
                    if (rowsBeans == null) {
                        rowsBeans = new ArrayList<>();
                        LogUtil.e(TAG, "requestListData: RowsBeans From server is null");
                    }
                    if (!rowsBeans.isEmpty()) {
                        // Only a non-empty page advances the count, so after an empty page the
                        // next load-more asks for the same page number again.
                        currentTotalPages = pageIndexRequest;
                    }
                    // The old rows are dropped only once a refresh succeeds, so a failed refresh
                    // keeps the list on screen.
                    if (!isLoadMoreCallback) {
                        mListData.clear();
                    }
                    mListData.addAll(rowsBeans);
                    this.refreshList();
                    // An empty page ends both gestures with no-more-data; both finish calls are
                    // made because only one gesture is active at a time.
                    if (rowsBeans.isEmpty()) {
                        mRefreshLayout.finishRefreshWithNoMoreData();
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                        LogUtil.i(TAG, "requestListData: RowsBeans From server is empty");
                    } else {
                        mRefreshLayout.finishRefresh(true);
                        mRefreshLayout.finishLoadMore(true);
                    }
                }, new HttpHelper.HttpErrorConsumer (
                        (String message) -> {
                            // On error the list and page counters stay unchanged, and both
                            // gestures end in a failed state after the message is shown.
                            ToastHelper.showToastLong(activity, message);
                            //隐藏上拉刷新的布局 加载完毕
                            mRefreshLayout.finishLoadMore(false);
                            mRefreshLayout.finishRefresh(false);
                        }
                ) );
        // The subscription is kept in mDisposables.
        mDisposables.add( subscribe );
    }

    /**
     * Builds and attaches the adapter on the first call, later only notifying it; this works
     * because the adapter holds mListData itself, which requestListData edits in place.
     */
    private void refreshList() {
        if (this.remindMsgListAdapter == null) {
            this.remindMsgListAdapter = new RemindMsgListAdapter(R.layout.item_rv_remind_msg_list, this.mListData);
            this.remindMsgListAdapter.setAnimationEnable(true);
            this.remindMsgListAdapter.setAnimationFirstOnly(false);
            this.remindMsgListAdapter.setAdapterAnimation(new SlideInBottomAnimation());
            this.remindMsgListAdapter.setOnItemClickListener((BaseQuickAdapter<?, ?> adapter, View view, int position) -> {
                // The click position indexes mListData, which backs the adapter, so the tapped row
                // and the forwarded bean match.
                CustomNotificationResultDataContext.RowsBean rowsBean = this.mListData.get(position);
                if (rowsBean != null) {
                    if(mOnErpMessageFragmentEventListener != null) {
                        mOnErpMessageFragmentEventListener.onCustomNotificationClick(rowsBean);
                        mOnErpMessageFragmentEventListener.cancelNotification(rowsBean);
                    }
                } else {
                    LogUtil.e(TAG, "refreshList: rowsBean == null");
                }
            });
            this.mRecyclerView.setLayoutManager(mRVLayoutManager);
            // Adds the decoration only when none is present, so the list never gets duplicate
            // spacing.
            if(this.mRecyclerView.getItemDecorationCount() == 0){
                this.mRecyclerView.addItemDecoration(mDefaultItemDecoration);
            }
            this.mRecyclerView.setAdapter(remindMsgListAdapter);
        } else {
            this.remindMsgListAdapter.notifyDataSetChanged();
        }
        // Runs on every call, so the empty background follows the list after each refresh or
        // load-more.
        this.empty.setVisibility(this.mListData.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onNonFastDoubleClick(View v, int id) {
        switch (id) {
            case R.id.fl_back_click_area:
                this.onBackPressed();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // MainActivity.onFragmentRemoved shows the bottom tab bar again if the page now on top has it.
        activity.removeFragment(this);
        return true;
    }
}
