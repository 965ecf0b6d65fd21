/*
 * Shows the messaging home screen: a header with the tenant name and logo, a strip of five tabs
 * kept in step with a ViewPager of message lists, and buttons to search, start chats or mark
 * everything read. initTab builds the pages and the tab titles in the same order. The page
 * listener and the tab listener each map a position straight across to the other side, so the two
 * lists must match index for index. readMsg clears unread state locally, then asks the server to
 * clear the type that belongs to the visible page, and refreshes that page's list on success.
 * refreshData rebuilds every page and the header.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.hjq.shape.view.ShapeTextView;
import com.hyphenate.easeui.model.EaseEvent;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.ContactsAllActivity;
import com.cydalio.erp.concretecloud.erp.activity.GroupCreateActivity;
import com.cydalio.erp.concretecloud.erp.activity.SearchMsgActivity;
import com.cydalio.erp.concretecloud.erp.adapter.CircleTabAdapter;
import com.cydalio.erp.concretecloud.erp.adapter.FragmentPagerAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.livedatas.LiveDataBus;
import com.cydalio.erp.concretecloud.erp.easeim.section.conversation.ConversationGroupListFragment;
import com.cydalio.erp.concretecloud.erp.easeim.section.conversation.ConversationListFragment;
import com.cydalio.erp.concretecloud.erp.easeim.section.conversation.ConversationSingleListFragment;
import com.cydalio.erp.concretecloud.erp.glide.GlideApp;
import com.cydalio.erp.concretecloud.erp.widget.dialog.ErpCommonDialog;
import com.cydalio.erp.concretecloud.erp.widget.pop.ListPopup;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends BaseFragment implements CircleTabAdapter.OnTabListener, ViewPager.OnPageChangeListener {
    private CircleTabAdapter mTabAdapter;
    /**
     * Tab titles in page order, cleared and refilled by each initTab call.
     */
    private List<String> mDataList = new ArrayList<>();
    private FragmentPagerAdapter<Fragment> mPagerAdapter;
    private RecyclerView tabConversation;
    private ViewPager vpConversation;
    private AppCompatImageView readView;
    private ShapeTextView etContactSearch;
    private AppCompatImageView ivConversationAvatar;
    private AppCompatTextView tvConversationName;
    private View addView;
    /**
     * Page fragments, replaced with new instances on each initTab call; readMsg refreshes them
     * through these references.
     */
    private ConversationListFragment allMessageFragment;
    private ConversationSingleListFragment conversationListFragment;
    private ConversationGroupListFragment conversationGroupFragment;
    private ERPMessagesFragment upcomingMessageFragment;
    private ERPMessagesFragment remindMessageFragment;
    private AppCompatTextView tvNoticeTip;
    private FrameLayout flMsgNoticeTip;
    private AppCompatImageView ivMsgTipClose;

    @Override
    protected String getFragmentTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.conversation_fragment;
    }

    @Override
    protected void initView() {
        View llContent = findViewById(R.id.ll_content);
        // Adds the status-bar height to the existing top padding so the header starts below the
        // status bar.
        llContent.setPadding(llContent.getPaddingLeft(), llContent.getPaddingTop() + ScreenUtil.getStatusBarHeight(activity), llContent.getPaddingRight(), llContent.getPaddingBottom());
        tabConversation= findViewById(R.id.tab_conversation);
        vpConversation= findViewById(R.id.vp_conversation);

        readView= findViewById(R.id.btn_message_all_read);
        flMsgNoticeTip = findViewById(R.id.fl_msg_notice_tip);
        tvNoticeTip = findViewById(R.id.tv_notice_tip);
        ivMsgTipClose = findViewById(R.id.iv_msg_tip_close);
        etContactSearch= findViewById(R.id.et_contact_search);
        ivConversationAvatar= findViewById(R.id.iv_conversation_avatar);
        tvConversationName= findViewById(R.id.tv_conversation_name);
        addView=  findViewById(R.id.btn_message_add);

        readView.setOnClickListener(this);
        tvNoticeTip.setOnClickListener(this);
        ivMsgTipClose.setOnClickListener(this);
        etContactSearch.setOnClickListener(this);
        addView.setOnClickListener(this);
        mTabAdapter = new CircleTabAdapter(this.getActivity(), 1, false);
        tabConversation.setAdapter(mTabAdapter);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

        // initTab runs before the header is filled, so the pages exist even when there is no token
        // payload.
        initTab();
        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        if (tokenPayload != null) {
            tvConversationName.setText(tokenPayload.getTenantName());
            if (!TextUtils.isEmpty(tokenPayload.getTenantLogo())){
                // The logo is center-cropped first and then given corners of the dp_5 radius; a
                // failed load shows msg_top_avatar instead. With an empty logo the view keeps the
                // image from its layout.
                GlideApp.with(getBaseActivity()).load(tokenPayload.getTenantLogo()).error(R.drawable.msg_top_avatar).transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners((int) getBaseActivity().getResources().getDimension(R.dimen.dp_5)))).into(ivConversationAvatar);
            }
        }
    }
    private void initTab() {
        // Each call makes a new adapter and new page fragments; the pager's current index is
        // carried over further down.
        mPagerAdapter = new FragmentPagerAdapter<>(this);
        mPagerAdapter.setLazyMode(true);
        allMessageFragment = new ConversationListFragment();
        conversationListFragment = new ConversationSingleListFragment();
        conversationGroupFragment = new ConversationGroupListFragment();
        // The constructor values 3 and 1 are the same numbers readMsg sends as the server type for
        // these two pages.
        upcomingMessageFragment = new ERPMessagesFragment(3);
        remindMessageFragment = new ERPMessagesFragment(1);
        mTabAdapter.clearData();
        // Pages and tabs are added in pairs in one fixed order: index 0 全部, 1 沟通, 2 群组, 3 待办, 4
        // 提醒. readMsg and both listeners rely on these indexes.
        mPagerAdapter.addFragment(allMessageFragment, "全部");
        mTabAdapter.addItem("全部");
        mPagerAdapter.addFragment(conversationListFragment, "沟通");
        mTabAdapter.addItem("沟通");
        mPagerAdapter.addFragment(conversationGroupFragment, "群组");
        mTabAdapter.addItem("群组");
        mPagerAdapter.addFragment(upcomingMessageFragment, "待办");
        mTabAdapter.addItem("待办");
        mPagerAdapter.addFragment(remindMessageFragment, "提醒");
        mTabAdapter.addItem("提醒");

        mDataList.clear();
        mDataList.add("全部");
        mDataList.add("沟通");
        mDataList.add("群组");
        mDataList.add("待办");
        mDataList.add("提醒");

        // A new adapter puts the pager back on page 0; the page shown is kept, so the tab strip
        // stays in step with it.
        int currentItem = vpConversation.getCurrentItem();
        vpConversation.setAdapter(mPagerAdapter);
        vpConversation.setCurrentItem(currentItem, false);
        // Swipes reach onPageScrolled and onPageSelected, and tab taps come back through
        // onTabSelected, so each side drives the other.
        vpConversation.addOnPageChangeListener(this);
        mTabAdapter.setOnTabListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the adapter and listener removed, the pager no longer references the page adapter
        // and no longer calls back into this fragment.
        vpConversation.setAdapter(null);
        vpConversation.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While a page is being dragged, position is the leftmost page on screen, so the tab strip
        // follows the drag.
        tabConversation.scrollToPosition(position);
    }

    @Override
    public void onPageSelected(int position) {
        if (mTabAdapter == null) {
            return;
        }
        mTabAdapter.setSelectedPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onTabSelected(RecyclerView recyclerView, int position) {
        // Moves the pager with its default smooth scroll; the pager then calls onPageSelected,
        // which marks this tab as selected.
        vpConversation.setCurrentItem(position);
        return true;
    }

    @Override
    protected void onNonFastDoubleClick(View view, int id) {
        switch (id) {
            case R.id.btn_message_all_read:
                // Asks for confirmation first; only the right button has an action here, and it
                // runs readMsg.
                new ErpCommonDialog.Builder(activity)
                        .setRightBtnText("确定")
                        .setMessage("一键清除所有消息的未读状态？")
                        .setRightBtnClickListener(dialog->{
                            readMsg();
                        })
                        .setLeftBtnText("取消")
                        .create()
                        .show();
                break;
            case R.id.et_contact_search:
                SearchMsgActivity.actionStart(getBaseActivity());
                break;
            case R.id.iv_msg_tip_close:
                flMsgNoticeTip.setVisibility(View.GONE);
                break;
            case R.id.btn_message_add:
                // Opens a popup under the tapped button, aligned with Gravity.END. The choice is
                // matched by its title text: 添加群组 opens group creation, and any other entry opens
                // the contact list.
                new ListPopup.Builder(getBaseActivity(), Gravity.END)
                        .setList(new ListPopup.ListDataBean("添加群组", R.drawable.chat_group_add)
                                , new ListPopup.ListDataBean("发起聊天", R.drawable.chat_initiate)
                        )
                        .setListener((popupWindow, position, string) -> {
                            if (string.equals("添加群组")){
                                GroupCreateActivity.actionStart(getBaseActivity());
                            }else {
                                ContactsAllActivity.actionStart(getBaseActivity());
                            }
                        }).showAsDropDown(view);
                break;
            default:
                break;
        }
    }

    private void readMsg() {
        // 清除红点展示
        DemoHelper.getInstance().getChatManager().markAllConversationsAsRead();
        // Tells observers of the notify_change channel that unread state changed. This runs before
        // the page check, so the 沟通 and 群组 pages get the local clearing too.
        LiveDataBus.get().with("notify_change").postValue(EaseEvent.create("notify_change", EaseEvent.TYPE.NOTIFY));
        // The server type follows the page: 全部 (0) all, 80; 待办 (3) to-do, 3; 提醒 (4) reminders, 1.
        // The chat pages 沟通 (1) and 群组 (2) have no server messages.
        int page = vpConversation.getCurrentItem();
        if (page == 1 || page == 2) {
            return;
        }
        // Any page other than 0 or 3 gets type 1 here; after the early return, that can only be
        // page 4.
        Disposable disposable = mNetWorkRequestManager.getJsonRequest()
                .batchRead(mErpUserInfoTemp.getAccessToken(), page == 0 ? 80 : page == 3 ? 3 : 1)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe((result) -> {
                    // The page is read again when the response arrives, so the refresh goes to
                    // whatever page is showing at that moment. Pages other than 0 and 3 fall
                    // through to the reminder list.
                    if (vpConversation.getCurrentItem()==0){
                        if (allMessageFragment!=null){
                            allMessageFragment.onRefresh();
                        }
                    }else if (vpConversation.getCurrentItem()==3){
                        if (upcomingMessageFragment!=null){
                            upcomingMessageFragment.refreshMessageList();
                        }
                    }else {
                        if (remindMessageFragment!=null){
                            remindMessageFragment.refreshMessageList();
                        }
                    }
                }, new HttpHelper.HttpErrorConsumer(this::showLongToast));
        // The subscription joins the fragment's other requests in mDisposables.
        mDisposables.add(disposable);
    }
    @Override
    public boolean shouldShowBottomTab() {
        // The bottom tab bar is shown for every user here, whereas FindFragment and
        // MessageFragment hide it for outer users.
        return true;
    }

    /**
     * Rebuilds all pages with fresh fragments through initTab, which keeps the selected page
     * index. It then refills the header the same way initData does.
     */
    public void refreshData() {
        initTab();
        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        if (tokenPayload != null) {
            tvConversationName.setText(tokenPayload.getTenantName());
            if (!TextUtils.isEmpty(tokenPayload.getTenantLogo())){
                GlideApp.with(getBaseActivity()).load(tokenPayload.getTenantLogo()).error(R.drawable.msg_top_avatar).transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners((int) getBaseActivity().getResources().getDimension(R.dimen.dp_5)))).into(ivConversationAvatar);
            }
        }
    }

    @Override
    protected int getTitleBarContainerId() {
        return R.id.ll_title_bar_container;
    }
}
