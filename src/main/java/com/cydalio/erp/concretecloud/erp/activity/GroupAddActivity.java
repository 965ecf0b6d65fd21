/*
 * Contact picker used both to start a new group and to add members to an existing one. It loads
 * the common contact list; when a groupId is given, it first drops people already in that group. A
 * background thread then sorts the rest by the first letter of their pinyin, adds letter header
 * rows and fills indexMap for the side letter bar. Tapping rows toggles a select flag on the
 * shared ContactsBean objects and mirrors the choice in the horizontal header strip. The complete
 * button either returns the picked account ids to the caller as "newmembers" or, with a groupId,
 * asks GroupPickContactsViewModel to add them and finishes once that succeeds.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.hjq.shape.view.ShapeEditText;
import com.hjq.shape.view.ShapeTextView;
import com.hyphenate.easeui.domain.EaseUser;
import com.cydalio.cucc.httprequestlib.entity.ContactsBean;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.adapter.FriendAdapter;
import com.cydalio.erp.concretecloud.erp.adapter.GcHeaderAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.interfaceOrImplement.OnResourceParseCallback;
import com.cydalio.erp.concretecloud.erp.easeim.section.group.viewmodels.GroupPickContactsViewModel;
import com.cydalio.erp.concretecloud.erp.easeim.widget.LetterIndexView;
import com.cydalio.erp.concretecloud.erp.fragment.ContactsFragment;
import com.netease.nim.uikit.common.ToastHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Des: 新建群，添加群成员
 */
public class GroupAddActivity extends BaseActivity {

    private ShapeEditText etContactSearch;
    private RecyclerView rvContacts;
    private RecyclerView rvGcHeader;
    private HorizontalScrollView scrollerView;
    private LetterIndexView liFriend;
    private ShapeTextView btnContactReset;
    private ShapeTextView btnContactComplete;

    private FriendAdapter friendAdapter;
    private GcHeaderAdapter gcHeaderAdapter;

    /**
     * The last search text; an empty string shows the whole list.
     */
    private String keyWord = "";
    private String groupId;
    private boolean isOwner;
    /**
     * 通过这个map中存储的下标，在点击右侧index时定位到内容的list
     */
    private final Map<String, Integer> indexMap = new HashMap<>();
    /**
     * Raw server list before sorting; initContacts replaces it, and the group-member filter
     * removes entries from it in place.
     */
    private List<ContactsBean> noSortList = new ArrayList<>();
    /**
     * Full sorted list with header rows, set on the UI thread once sorting ends; it stays null
     * until then, so searching before that does nothing.
     */
    private List<ContactsBean> allList;
    private GroupPickContactsViewModel viewModel;

    /**
     * @param activity   当前Activity
     * @param groupId    群组id
     * @param isOwner    是否为群主
     * @param requestCode 跳转请求码
     */
    public static void actionStartForResult(Activity activity, String groupId, boolean isOwner, int requestCode) {
        Intent intent = new Intent(activity, GroupAddActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isOwner", isOwner);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.group_add_activity;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        isOwner = intent.getBooleanExtra("isOwner", false);

        etContactSearch = findViewById(R.id.et_contact_search);
        rvContacts = findViewById(R.id.rv_contacts);
        rvGcHeader = findViewById(R.id.rv_gc_header);
        scrollerView = findViewById(R.id.scroller_view);
        liFriend = findViewById(R.id.li_friend);
        btnContactReset = findViewById(R.id.btn_contact_reset);
        btnContactComplete = findViewById(R.id.btn_contact_complete);
        btnContactReset.setOnClickListener(this);
        btnContactComplete.setOnClickListener(this);

        friendAdapter = new FriendAdapter(this, true);
        friendAdapter.setOnItemClickListener((helper, itemView, position) -> {
            ContactsBean bean = friendAdapter.getItem(position);
            // Header rows only split the list by letter and cannot be picked.
            if (bean.getFriendType() == ContactsFragment.ITEM_TYPE_HEADER) {
                return;
            }
            // The flag lives on the bean shared with allList, so a pick survives when a search
            // filters the list and later restores it.
            bean.setSelect(!bean.isSelect());
            friendAdapter.notifyItemChanged(position, 0);
            if (bean.isSelect()) {
                gcHeaderAdapter.addItem(bean);
                // After an add, the strip scrolls to its right end so the new avatar is visible.
                rvGcHeader.scrollToPosition(gcHeaderAdapter.getItemCount());
                scrollerView.fullScroll(View.FOCUS_RIGHT);
            } else {
                gcHeaderAdapter.removeItem(bean);
            }
            // The button shows the number picked, for example "完成3" for three picks, and just "完成"
            // for none.
            btnContactComplete.setText("完成" + (gcHeaderAdapter.getItemCount() == 0 ? "" : gcHeaderAdapter.getItemCount()));
        });
        rvContacts.setAdapter(friendAdapter);

        gcHeaderAdapter = new GcHeaderAdapter(this);
        gcHeaderAdapter.setOnItemClickListener((helper, itemView, position) -> {
            ContactsBean bean = gcHeaderAdapter.getItem(position);
            gcHeaderAdapter.removeItem(bean);
            // Deselected on the shared bean too, as a search may have hidden its row.
            bean.setSelect(false);
            // The whole visible list is scanned and matched by user id; only the last matching row
            // is refreshed, and a row hidden by the search is not touched.
            int updPosition = -1;
            for (int i = 0; i < friendAdapter.getItemCount(); i++) {
                if (bean.getUser_Id().equals(friendAdapter.getItem(i).getUser_Id())) {
                    friendAdapter.getItem(i).setSelect(false);
                    updPosition = i;
                }
            }
            if (updPosition != -1) {
                friendAdapter.notifyItemChanged(updPosition);
            }
            btnContactComplete.setText("完成" + (gcHeaderAdapter.getItemCount() == 0 ? "" : gcHeaderAdapter.getItemCount()));
        });
        rvGcHeader.setAdapter(gcHeaderAdapter);

        // A letter with no header row in indexMap is ignored; otherwise the header is scrolled to
        // the top of the list with zero offset.
        liFriend.setOnStateChangeListener((touching, index, letter, previousIndex) -> {
            Integer indexPosition = indexMap.get(letter);
            if (indexPosition != null) {
                rvContacts.scrollToPosition(indexPosition);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) rvContacts.getLayoutManager();
                if (mLayoutManager != null) {
                    mLayoutManager.scrollToPositionWithOffset(indexPosition, 0);
                }
            }
        });
        // "#" is appended as the last letter on the bar, matching the "#" group that
        // sortFriendList places at the end.
        liFriend.addLetter(liFriend.getLetterCount(), "#");
        etContactSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                // Each edit filters again at once; an empty box gives "", which every name
                // contains, so the full list comes back.
                if (text.length() > 0) {
                    keyWord = text.toString();
                } else {
                    keyWord = "";
                }
                getNameContacts(keyWord);
            }
        });
    }

    @Override
    protected void onNonFastDoubleClick(View v, int viewId) {
        super.onNonFastDoubleClick(v, viewId);
        switch (viewId) {
            case R.id.btn_contact_reset:
                // Clearing the box runs afterTextChanged, which restores the full list before the
                // flags are reset.
                etContactSearch.setText("");
                if (allList != null) {
                    for (int i = 0; i < allList.size(); i++) {
                        allList.get(i).setSelect(false);
                    }
                }
                friendAdapter.notifyDataSetChanged();
                gcHeaderAdapter.clearData();
                btnContactComplete.setText("完成");
                break;
            case R.id.btn_contact_complete:
                // With nothing picked, the button does nothing.
                if (gcHeaderAdapter.getCount() == 0) {
                    return;
                }
                List<String> accIds = new ArrayList<>();
                for (int i = 0; i < gcHeaderAdapter.getItemCount(); i++) {
                    accIds.add(gcHeaderAdapter.getItem(i).getContacts_AccId());
                }
                if (accIds.isEmpty()) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                String[] members = new String[accIds.size()];
                accIds.toArray(members);
                // Without a groupId the ids go back to the caller in the starting intent. With
                // one, the page stays open until the add-members observer below sees success.
                if (TextUtils.isEmpty(groupId)) {
                    setResult(RESULT_OK, getIntent().putExtra("newmembers", members));
                    finish();
                } else {
                    viewModel.addGroupMembers(isOwner, groupId, members);
                }
                break;
        }
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(GroupPickContactsViewModel.class);

        viewModel.getContacts().observe(this, listResource ->
                parseResource(listResource, new OnResourceParseCallback<List<EaseUser>>() {
                    @Override
                    public void onSuccess(List<EaseUser> data) {

                    }

                    @Override
                    public void hideLoading() {
                        super.hideLoading();
                    }
                }));
        // 从通讯录中去掉已在群内的成员
        viewModel.getGroupMembersObservable().observe(this, listResource ->
                parseResource(listResource, new OnResourceParseCallback<List<String>>() {
                    @Override
                    public void onSuccess(List<String> data) {
                        // Every contact whose account id equals any current member id is removed.
                        // For example, members [a1, a3] against contacts a1, a2, a3 leave only a2
                        // to be sorted.
                        Iterator<ContactsBean> it = noSortList.iterator();
                        while (it.hasNext()) {
                            ContactsBean next = it.next();
                            for (int i = 0; i < data.size(); i++) {
                                if (next.getContacts_AccId().equals(data.get(i))) {
                                    it.remove();
                                }
                            }
                        }
                        sortFriendList(noSortList);
                    }
                }));

        viewModel.getAddMembersObservable().observe(this, booleanResource ->
                parseResource(booleanResource, new OnResourceParseCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }));

        initContacts();
    }

    /**
     * 获取通讯录
     */
    private void initContacts() {
        Disposable disposable = NetWorkRequestManager.getInstance().getJsonRequest().
                getCommonContacts(ErpUserInfoTemp.getInstance().getAccessToken(), "")
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(listData -> {
                    // With a groupId, sorting waits for the member list so that current members
                    // never appear; without one, the list is sorted right away.
                    noSortList = listData;
                    if (!TextUtils.isEmpty(groupId)) {
                        viewModel.getGroupMembers(groupId);
                    } else {
                        sortFriendList(noSortList);
                    }
                }, new HttpHelper.HttpErrorConsumer(msg -> ToastHelper.showToastLong(getActivity(), msg)));
        mDisposables.add(disposable);
    }

    private void getNameContacts(String name) {
        if (allList == null) {
            return;
        }
        // Header rows are filtered by name too: a header such as "A" stays only if its letter
        // contains the keyword, so a Chinese keyword drops every header.
        List<ContactsBean> searchList = Stream.of(allList).filter(
                bean -> bean.getUser_Name().contains(name))
                .collect(Collectors.toList());
        friendAdapter.setData(searchList);
        // The letter index follows the headers of the list now shown.
        indexMap.clear();
        for (int i = 0; i < searchList.size(); i++) {
            if (searchList.get(i).getFriendType() == ContactsFragment.ITEM_TYPE_HEADER) indexMap.put(searchList.get(i).getUser_Name(), i);
        }
    }

    private void sortFriendList(List<ContactsBean> data) {
        // The passed list is changed in place on a worker thread. The result is letter headers
        // each followed by their contacts in comparator order, then one "#" header, then every
        // contact whose name does not start with A–Z, in input order.
        new Thread(() -> {
            //遍历 进行拼音标准化
            for (int i = 0; i < data.size(); i++) {
                ContactsBean bean = data.get(i);
                // Each bean's pinyin becomes the initials of its name, for example "张三" gives
                // "zs", and every bean is reset to a content row first.
                bean.setPinyin(converterToFirstSpell(bean.getUser_Name()));
                bean.setFriendType(ContactsFragment.ITEM_TYPE_CONTENT);
            }
            List<String> listHeader = new ArrayList<>();  //要展示的分组
            List<ContactsBean> headList = new ArrayList<>();
            List<ContactsBean> cutList = new ArrayList<>();
            List<ContactsBean> otherList = new ArrayList<>();
            List<ContactsBean> removeList = new ArrayList<>();
            for (ContactsBean bean : data) {
                //所有的名字 拼音第一个字母
                String section = bean.getPinyin().isEmpty() ? "#" : bean.getPinyin().substring(0, 1).toUpperCase();
                // Names whose first pinyin letter is not A–Z (or that are empty) are pulled from the
                // sort and appended after a single "#" header.
                if (!isEnglish(section)) {     //不是a-zA-Z,就放到#
                    removeList.add(bean);
                    if (!listHeader.contains("#")) {  //设置"#" 列表
                        // The "#" header is kept out of the sort and only added after it, so it
                        // always sits at the end.
                        ContactsBean friendsBean = new ContactsBean();
                        friendsBean.setUser_Name("#");
                        friendsBean.setFriendType(ContactsFragment.ITEM_TYPE_HEADER);
                        otherList.add(friendsBean);
                        listHeader.add("#");
                    }
                    cutList.add(bean);
                } else {
                    if (!listHeader.contains(section)) {  //设置其他首字母分组
                        ContactsBean friendsBean = new ContactsBean();
                        friendsBean.setUser_Name(section);
                        friendsBean.setPinyin(section.toLowerCase());
                        friendsBean.setFriendType(ContactsFragment.ITEM_TYPE_HEADER);
                        headList.add(friendsBean);
                        listHeader.add(section);
                    }
                }
            }
            //移除
            data.removeAll(removeList);
            //将字母分组头添加到集合中一起排序
            data.addAll(0, headList);
            // Headers carry lowercase letter pinyin and go in first, so the stable sort keeps them
            // just ahead of the contacts that share their letter.
            Collections.sort(data, new ContactsAllActivity.ContactsPinyinComparator());
            //将 # 分组 添加到 最后
            data.addAll(otherList);
            //将拼音第一个字母无法转成 a-zA-Z  的添加最后
            data.addAll(cutList);

            // Header positions are recorded against the final order, so the letter bar scrolls to
            // the right row of the full list.
            for (int i = 0; i < data.size(); i++) {
                ContactsBean bean = data.get(i);
                if (bean.getFriendType() == ContactsFragment.ITEM_TYPE_HEADER) {
                    indexMap.put(bean.getUser_Name(), i);
                }
            }
            // The adapter and allList are replaced only on the UI thread, and both point at the
            // same sorted list.
            runOnUiThread(() -> {
                allList = data;
                friendAdapter.setData(data);
            });
        }).start();
    }

    /**
     * 将传入的汉字 转成首字母
     *
     * @param chines 汉字
     */
    public static String converterToFirstSpell(String chines) {
        StringBuilder pinyinName = new StringBuilder();
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        for (char c : nameChar) {
            if (c > 128) {
                try {
                    pinyinName.append(PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat)[0].charAt(0));
                } catch (Exception e) {
                    e.printStackTrace();
                    return "#";
                }
            } else {
                pinyinName.append(c);
            }
        }
        return pinyinName.toString().toLowerCase();
    }

    /**
     * 是否是英文
     */
    private boolean isEnglish(String str) {
        // True only for a string made of exactly one ASCII letter; "#", digits and longer strings
        // give false.
        return str.matches("[a-zA-Z]");
    }
}
