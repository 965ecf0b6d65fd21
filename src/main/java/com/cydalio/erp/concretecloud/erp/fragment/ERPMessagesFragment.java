/*
 * Lists ERP messages fetched page by page from the server inside a SmartRefresh layout.
 * requestListData is the only loading path. A refresh clears mListData and restarts at page 1,
 * while load more asks for the page after mLoadedPages. Each reply fills the list and ends the
 * pull animations. Clicks come back from the adapter through the ERPMessageCallback methods and go
 * to the host activity's OnErpMessageFragmentEventListener, which also receives unread-count
 * changes. mType selects the type for every request and changes through changeListDisplayType.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.ERPCommonUtil;
import com.cydalio.erp.concretecloud.erp.ERPMessageCallback;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.cydalio.erp.concretecloud.erp.activity.myinterface.OnErpMessageFragmentEventListener;
import com.cydalio.erp.concretecloud.erp.adapter.ERPMessageListAdapter;
import com.cydalio.erp.concretecloud.erp.entity.ERPMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's ERP messages of one type (80 all, 1 reminders, 2 copies, 3 to-do, 4 communication),
 * 20 a page: pull to refresh, pull up for the next page. A tap opens the message as the host
 * (MainActivity) does for a notification and clears its notification; a reminder (type 99) opens
 * the reminders page. With the argument SHOW_TOP_BAR the page stands alone with a top bar whose
 * back area removes it.
 */
public class ERPMessagesFragment extends BaseFragment implements ERPMessageCallback {

    /**
     * Values for requestListData's operationType; anything other than LOAD_MORE is treated as a
     * refresh.
     */
    public static final int OPERATION_TYPE_REFRESH = 0;
    public static final int OPERATION_TYPE_LOAD_MORE = 1;
    private static final String ARG_TYPE = "TYPE";
    private static final String ARG_SHOW_TOP_BAR = "SHOW_TOP_BAR";

    /**
     * Passed to the adapter in initView and then changed in place, each change followed by
     * notifyDataSetChanged.
     */
    private final List<ERPMessage> mListData = new ArrayList<>();
    /**
     * Used when no type argument was given.
     */
    private int mType = 80;
    /**
     * The highest page that returned rows since the last refresh, and 0 after a refresh that
     * returned none.
     */
    private int mLoadedPages;
    private RefreshLayout mRefreshLayout;
    private ERPMessageListAdapter mAdapter;
    private View mEmptyView;
    private OnErpMessageFragmentEventListener mListener;

    public ERPMessagesFragment() {
    }

    /**
     * Keeps the type in the arguments Bundle rather than only a field, so it survives when the
     * system re-creates the fragment through the no-argument constructor.
     */
    public ERPMessagesFragment(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional; without it, clicks and unread counts are dropped.
        if (context instanceof OnErpMessageFragmentEventListener) {
            mListener = (OnErpMessageFragmentEventListener) context;
        }
        if (getArguments() != null) {
            // Falls back to the current mType, 80, when the key is missing.
            mType = getArguments().getInt(ARG_TYPE, mType);
        }
    }

    @Override
    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.erp_messages_fragment;
    }

    @Override
    protected int getTitleBarContainerId() {
        return R.id.ll_top_bar_container_erp_msg;
    }

    private boolean showTopBar() {
        return getArguments() != null && getArguments().getBoolean(ARG_SHOW_TOP_BAR);
    }

    @Override
    protected void initView() {
        // The top bar container shows only when SHOW_TOP_BAR is true; otherwise it is gone.
        findViewById(R.id.ll_top_bar_container_erp_msg).setVisibility(showTopBar() ? View.VISIBLE : View.GONE);
        mEmptyView = findViewById(R.id.emptyBg);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new ERPMessageListAdapter(recyclerView, mListData);
        mAdapter.setCallback(this);
        recyclerView.setAdapter(mAdapter);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        // A zero arrow size hides the footer's arrow.
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(activity).setSpinnerStyle(SpinnerStyle.Scale).setDrawableArrowSize(0));
        // Both pull gestures go through requestListData, so the same reply handling ends their
        // animations.
        mRefreshLayout.setOnRefreshListener(layout -> requestListData(OPERATION_TYPE_REFRESH));
        mRefreshLayout.setOnLoadMoreListener(layout -> requestListData(OPERATION_TYPE_LOAD_MORE));
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fl_back_click_area).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        requestListData(OPERATION_TYPE_REFRESH);
    }

    /** Reloads the first page. */
    public void refreshMessageList() {
        requestListData(OPERATION_TYPE_REFRESH);
    }

    /** Lists the messages of the type, from the first page (refresh) or the next one (load more). */
    public void changeListDisplayType(int type, int operationType) {
        mType = type;
        requestListData(operationType);
    }

    private void requestListData(int operationType) {
        if (mRefreshLayout == null || mDisposables == null) {
            return; // not shown yet: initData loads the list
        }
        // With mLoadedPages at 2, load more requests page 3; a refresh always requests page 1.
        boolean loadMore = operationType == OPERATION_TYPE_LOAD_MORE;
        // An empty page leaves mLoadedPages as it is, so the next load-more asks for it again.
        int pageIndex = loadMore ? mLoadedPages + 1 : 1;
        // Requests 20 messages of mType with the saved access token. ResponseTransformer unwraps
        // the server result, SchedulerProvider applies its schedulers, and the subscription is
        // kept in mDisposables.
        mDisposables.add(mNetWorkRequestManager.getJsonRequest()
                .getPage(mErpUserInfoTemp.getAccessToken(), mType, "", 0, 0, pageIndex, 20, false)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe((CustomNotificationResultDataContext page) -> {
                    // A null rows list is handled the same as an empty page.
                    List<CustomNotificationResultDataContext.RowsBean> rows = page.getRows() == null ? new ArrayList<>() : page.getRows();
                    // The list is cleared only when the reply arrives, so old rows stay visible
                    // during a refresh and remain if the refresh fails.
                    if (!loadMore) {
                        mListData.clear();
                        mLoadedPages = 0;
                    }
                    if (!rows.isEmpty()) {
                        // Only a page that has rows advances the counter.
                        mLoadedPages = pageIndex;
                    }
                    for (CustomNotificationResultDataContext.RowsBean row : rows) {
                        ERPMessage<CustomNotificationResultDataContext.RowsBean> message = new ERPMessage<>();
                        message.setMessage(row);
                        message.setId(row.getId());
                        // The time comes from createtime, parsed into a Date and stored in
                        // milliseconds.
                        message.setTime(ERPCommonUtil.getDateFromFormatString(row.getCreatetime()).getTime());
                        message.setTag(row.getType());
                        mListData.add(message);
                    }
                    // Redraws the whole list, because rows may have been both cleared and
                    // appended.
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(mListData.isEmpty() ? View.VISIBLE : View.GONE);
                    // An empty page ends both animations in the no-more-data state.
                    if (rows.isEmpty()) {
                        mRefreshLayout.finishRefreshWithNoMoreData();
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        mRefreshLayout.finishRefresh(true);
                        mRefreshLayout.finishLoadMore(true);
                    }
                }, new HttpHelper.HttpErrorConsumer(message -> {
                    showLongToast(message);
                    mRefreshLayout.finishRefresh(false);
                    mRefreshLayout.finishLoadMore(false);
                })));
    }

    @Override
    public void onItemClick(ERPMessage message) {
        // Only server rows are handled; a message with another payload, or a click when no
        // listener is attached, does nothing.
        if (mListener != null && message.getMessage() instanceof CustomNotificationResultDataContext.RowsBean) {
            CustomNotificationResultDataContext.RowsBean rowsBean = (CustomNotificationResultDataContext.RowsBean) message.getMessage();
            if (rowsBean.getType() == 99 && activity instanceof MainActivity) {
                // Reminders (type 99) have their own page.
                ((MainActivity) activity).showRemindMessageFragment();
                return;
            }
            // Opens the message first and then cancels its notification.
            mListener.onCustomNotificationClick(rowsBean);
            mListener.cancelNotification(rowsBean);
        }
    }

    @Override
    public void onERPMessagesLoaded() {
    }

    @Override
    public void onUnreadCountChange(int unreadCount) {
        // Passes the adapter's unread count on to the host.
        if (mListener != null) {
            mListener.onUnreadCountChanged(unreadCount);
        }
    }

    /** Digests are for NIM recent-contact rows, which no list of this app shows. */
    @Override
    public String getDigestOfTipMsg(ERPMessage message) {
        return null;
    }

    @Override
    public String getDigestOfAttachment(ERPMessage message, MsgAttachment attachment) {
        return null;
    }

    @Override
    protected void onNonFastDoubleClick(View v, int id) {
        if (id == R.id.fl_back_click_area) {
            // Reuses onBackPressed, which removes the fragment only in stand-alone mode.
            onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when embedded, so the host handles back itself.
        if (!showTopBar()) {
            return false;
        }
        activity.removeFragment(this);
        return true;
    }
}
