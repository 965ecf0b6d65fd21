/*
 * Lets the user pick contacts and create a chat group from them. initData registers the
 * group-creation observer and calls initContacts, which fetches contacts and hands them to
 * sortFriendList; that method groups them under letter headers by pinyin initial on a background
 * thread, fills the index map and shows the result in friendAdapter. Tapping a contact row toggles
 * the shared bean's select flag and mirrors it in gcHeaderAdapter's strip, and search text
 * refilters allList. The complete button asks for a group name and passes the strip members to
 * NewGroupViewModel.createGroup, whose result arrives through the observer set up in initData.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.content.Context;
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
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.easeui.model.EaseEvent;
import com.hyphenate.util.EMLog;
import com.cydalio.cucc.httprequestlib.entity.ContactsBean;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.adapter.FriendAdapter;
import com.cydalio.erp.concretecloud.erp.adapter.GcHeaderAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.interfaceOrImplement.OnResourceParseCallback;
import com.cydalio.erp.concretecloud.erp.easeim.livedatas.LiveDataBus;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.contact.viewmodels.NewGroupViewModel;
import com.cydalio.erp.concretecloud.erp.easeim.widget.LetterIndexView;
import com.cydalio.erp.concretecloud.erp.fragment.ContactsFragment;
import com.cydalio.erp.concretecloud.erp.widget.dialog.InputDialog;
import com.netease.nim.uikit.common.ToastHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Keeps the same ContactsBean objects in allList, friendAdapter and gcHeaderAdapter, so a select
 * flag set through one of them is seen by the others.
 */
public class GroupCreateActivity extends BaseActivity {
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
     * Holds the current search text, with "" meaning no filter; it is also sent with the contacts
     * request in initContacts.
     */
    private String keyWord = "";

    private NewGroupViewModel viewModel;

    //  字母头部在通讯录列表中的位置
    private final Map<String, Integer> indexMap = new HashMap<>();
    /**
     * Holds the full sorted list, header rows included; it stays null until the first load
     * finishes, which is why reset and search check for null.
     */
    private List<ContactsBean> allList;

    public static void actionStart(Context mContext) {
        mContext.startActivity(new Intent(mContext, GroupCreateActivity.class));
    }

    @Override
    protected void initView() {
        // Read once, so the click listener below compares against this payload; when it is null
        // the self-selection check is skipped.
        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        etContactSearch = findViewById(R.id.et_contact_search);
        rvContacts = findViewById(R.id.rv_contacts);
        rvGcHeader = findViewById(R.id.rv_gc_header);
        scrollerView = findViewById(R.id.scroller_view);
        liFriend = findViewById(R.id.li_friend);
        btnContactReset = findViewById(R.id.btn_contact_reset);
        btnContactComplete = findViewById(R.id.btn_contact_complete);
        btnContactReset.setOnClickListener(this);
        btnContactComplete.setOnClickListener(this);

        //  通讯录列表
        friendAdapter = new FriendAdapter(this, true);
        // Header rows do nothing, and the logged-in user cannot be chosen; any other row flips its
        // select flag and is added to or removed from the strip.
        friendAdapter.setOnItemClickListener(((recyclerView, itemView, position) -> {
            ContactsBean info;
            info = friendAdapter.getItem(position);

            if (info.getFriendType() == ContactsFragment.ITEM_TYPE_HEADER) {
                return;
            }

            if (tokenPayload != null && info.getUser_Id().equals(tokenPayload.getUid())){
                showLongToast("不能选择自己");
                return;
            }

            info.setSelect(!info.isSelect());
            //  更新适配器数据
            friendAdapter.notifyItemChanged(position, 0);

            //  添加到选中列表
            if (info.isSelect()) {
                gcHeaderAdapter.addItem(info);
                // Scrolls to the end so the newly added member is visible in the strip.
                rvGcHeader.scrollToPosition(gcHeaderAdapter.getItemCount());
                scrollerView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }else {
                gcHeaderAdapter.removeItem(info);
            }

            // The label carries the member count, e.g. "完成3" with three selected, and plain "完成"
            // with none.
            btnContactComplete.setText("完成" + (gcHeaderAdapter.getItemCount() == 0 ? "" : gcHeaderAdapter.getItemCount()));
        }));


        rvContacts.setAdapter(friendAdapter);

        //  选中列表
        gcHeaderAdapter = new GcHeaderAdapter(this);
        // Tapping a strip member deselects it both in the strip and in the contact list.
        gcHeaderAdapter.setOnItemClickListener(((recyclerView, itemView, position) -> {
            ContactsBean info = gcHeaderAdapter.getItem(position);
            //  更新适配器数据
            gcHeaderAdapter.removeItem(info);
            // Deselected on the shared bean too, as a search may have hidden its row.
            info.setSelect(false);

            // Stays -1 when the search has hidden the matching row; then only the shared bean's
            // flag changes and no row is refreshed. If several rows match, only the last one is
            // refreshed.
            int index = -1;
            for (int i = 0; i < friendAdapter.getItemCount(); i++){
                if (info.getUser_Id().equals(friendAdapter.getItem(i).getUser_Id())){
                    friendAdapter.getItem(i).setSelect(false);
                    index = i;
                }
            }
            if (index != -1){
                friendAdapter.notifyItemChanged(index);
            }

            btnContactComplete.setText("完成" + (gcHeaderAdapter.getItemCount() == 0 ? "" : gcHeaderAdapter.getItemCount()));
        }));
        rvGcHeader.setAdapter(gcHeaderAdapter);

        //字母change
        liFriend.setOnStateChangeListener(((touching, index, letter, previousIndex) -> {
            // Letters with no header in indexMap, for example after a search dropped the headers,
            // leave the list where it is.
            Integer headerPosition = indexMap.get(letter);
            if (headerPosition != null) {
                int intIndex = headerPosition;
                rvContacts.scrollToPosition(intIndex);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) rvContacts.getLayoutManager();
                if (mLayoutManager != null) {
                    // An offset of 0 pins the header row to the top of the list, whereas
                    // scrollToPosition only brings it into view.
                    mLayoutManager.scrollToPositionWithOffset(intIndex, 0);
                }
            }
        }));
        //手动添加#号
        liFriend.addLetter(liFriend.getLetterCount(), "#");

        //搜索联系人
        etContactSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit refilters; an empty field sets keyWord to "", and indexOf("") is 0,
                // so every row matches and the full list returns.
                if (editable.length() > 0) {
                    keyWord = editable.toString();
                }else {
                    keyWord = "";
                }
                getNameContacts(keyWord);
            }
        });
    }

    @Override
    protected void onNonFastDoubleClick(View v, int buttonId) {
        // Reset clears the search field, which refilters back to the full list through the text
        // watcher. It then clears every bean's flag and empties the strip.
        super.onNonFastDoubleClick(v, buttonId);
        switch (buttonId){
            case R.id.btn_contact_reset:
                etContactSearch.setText("");
                if (allList != null) {
                    for (int i = 0; i < allList.size(); i++){
                        allList.get(i).setSelect(false);
                    }
                }
                friendAdapter.notifyDataSetChanged();
                gcHeaderAdapter.clearData();
                btnContactComplete.setText("完成");
                break;
            case R.id.btn_contact_complete:
                // Nothing happens while the strip's count is zero, so a group is never requested
                // without members.
                if (gcHeaderAdapter.getCount() == 0) return;
                new InputDialog.Builder(this)
                        .setTitle("群名称")
                        .setHint("请输入群名称")
                        .setListener((dialog, content) -> {
                            // An empty name only shows a toast, and no request is made.
                            if (!TextUtils.isEmpty(content)) {
                                List<String> names = new ArrayList<>();
                                for (int i = 0; i < gcHeaderAdapter.getItemCount(); i++){
                                    // Members are identified by Contacts_AccId, not by User_Id,
                                    // which is used for the self check and for row matching.
                                    names.add(gcHeaderAdapter.getItem(i).getContacts_AccId());
                                }
                                String[] newmembers = new String[names.size()];
                                names.toArray(newmembers);
                                // The invite message is formatted from the current user and the
                                // entered group name.
                                String reason = getString(R.string.em_group_new_invite_join_group, DemoHelper.getInstance().getCurrentUser(), content);
                                EMGroupOptions option = new EMGroupOptions();
                                // Caps the group at 200 members, adds invitees without
                                // confirmation and makes it a private group whose members can
                                // invite others.
                                option.maxUsers = 200;
                                option.inviteNeedConfirm = false;
                                option.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
                                // The outcome is not returned here; it arrives through
                                // groupObservable, observed in initData.
                                viewModel.createGroup(content, "", newmembers, reason, option);
                            } else {
                                showLongToast("请输入群名称");
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // The view model is created here, and the complete button uses it, so initData must have
        // run before a group can be created.
        viewModel = new ViewModelProvider(this).get(NewGroupViewModel.class);
        viewModel.groupObservable().observe(this, response -> {
            // parseResource routes the response to the callbacks below: loading, success, error
            // and hiding the loading dialog.
            parseResource(response, new OnResourceParseCallback<EMGroup>(){
                @Override
                public void onSuccess(EMGroup data) {
                    showToast("群组创建成功");
                    // Tells other screens listening on "group_change" that the group list has
                    // changed.
                    LiveDataBus.get().with("group_change").postValue(EaseEvent.create("group_change", EaseEvent.TYPE.GROUP));
                    /*
                     * create group chat, 2
                     */
                    ChatActivity.actionStart(mContext, data.getGroupId(), 2);
                    // Closes this screen once the new group's chat has been opened.
                    finish();
                }

                @Override
                public void onLoading(EMGroup data) {
                    super.onLoading(data);
                    // The loading dialog shown here is dismissed in hideLoading.
                    showLoading(getString(R.string.request));
                }

                @Override
                public void hideLoading() {
                    super.hideLoading();
                    dismissLoading();

                }

                @Override
                public void onError(int code, String message) {
                    // The message is both shown and logged under the "group" tag.
                    super.onError(code, message);
                    showToast(message);
                    EMLog.e("group", message);
                }

            });
        });

        // Loads contacts only after the observer is registered.
        initContacts();
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected int getContentLayout() {
        return R.layout.group_create_activity;
    }

    /**
     * Fetches contacts with the access token and keyWord, unwraps the response and applies the
     * shared schedulers before passing the list to sortFriendList. Failures show a long toast, and
     * the subscription is kept in mDisposables.
     */
    private void initContacts() {
        Disposable disposable = NetWorkRequestManager.getInstance().getJsonRequest().getContacts(
                ErpUserInfoTemp.getInstance().getAccessToken(), "", keyWord)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(this::sortFriendList,
                        new HttpHelper.HttpErrorConsumer(error -> ToastHelper.showToastLong(this, error)));
        mDisposables.add(disposable);
    }


    /**
     * 根据名称查找联系人
     *
     * @param name 关键字
     */
    private void getNameContacts(String name) {
        // A search before the first load completes is ignored.
        if (allList == null) return;
        // Case-sensitive substring match on user name. Header rows are named by their letter or
        // "#", so a keyword such as "张" keeps the matching contacts but drops every header, which
        // leaves indexMap empty.
        List<ContactsBean> alList = Stream.of(allList).filter(contactsBean -> -1 != contactsBean.getUser_Name().indexOf(name)).collect(Collectors.toList());
        friendAdapter.setData(alList);
        // The letter index follows the headers of the list now shown.
        indexMap.clear();
        // Positions are relative to the filtered list, so the letter index keeps pointing at the
        // rows actually shown.
        for (int i = 0; i < alList.size(); i++) {
            if (alList.get(i).getFriendType() == ContactsFragment.ITEM_TYPE_HEADER) indexMap.put(alList.get(i).getUser_Name(), i);
        }
    }

    /**
     * 排序
     *
     * @param list 联系人列表
     */
    private void sortFriendList(List<ContactsBean> list) {
        // Does its sorting on a new thread and touches the adapter only through runOnUiThread. The
        // list argument is changed in place and becomes allList.
        new Thread(() -> {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                list.get(i).setPinyin(converterToFirstSpell(list.get(i).getUser_Name()));
                list.get(i).setFriendType(ContactsFragment.ITEM_TYPE_CONTENT);
            }

            // Records which headers already exist, so each initial gets exactly one header row.
            List<String> lettersHeaderList = new ArrayList<>();
            List<ContactsBean> listHeaderLetter = new ArrayList<>();
            List<ContactsBean> listFirstHeader = new ArrayList<>();

            List<ContactsBean> list_contacts = new ArrayList<>();
            // Entries that don't start with a letter go into both temList and list_contacts: the
            // first removes them from the sort, and the second appends them after the "#" header
            // in their original order. For example, pinyin "bob" gets header B, while "1h" goes
            // under "#".
            List<ContactsBean> temList = new ArrayList<>();
            //  取出 # 开头的对象
            for (ContactsBean friendDTO : list) {
                // The first character decides the group: a single ASCII letter gets a letter header,
                // and anything else, or an empty pinyin (empty user name), goes into the "#" group.
                String firstLetter = friendDTO.getPinyin().isEmpty() ? "#" : friendDTO.getPinyin().substring(0, 1).toUpperCase();
                if (!isEnglish(firstLetter)) {
                    temList.add(friendDTO);
                    if (!lettersHeaderList.contains("#")) {
                        ContactsBean contactsBean = new ContactsBean();
                        contactsBean.setUser_Name("#");
                        contactsBean.setFriendType(ContactsFragment.ITEM_TYPE_HEADER);
                        listFirstHeader.add(contactsBean);
                        lettersHeaderList.add("#");
                    }
                    list_contacts.add(friendDTO);
                    continue;
                }

                if (!lettersHeaderList.contains(firstLetter)) {
                    ContactsBean contactsBean = new ContactsBean();
                    contactsBean.setUser_Name(firstLetter);
                    contactsBean.setPinyin(firstLetter.toLowerCase());
                    contactsBean.setFriendType(ContactsFragment.ITEM_TYPE_HEADER);
                    listHeaderLetter.add(contactsBean);
                    lettersHeaderList.add(firstLetter);
                }
            }

            //  移除所有的 # 开头的对象
            list.removeAll(temList);

            //  添加字母头部对象 (first, so the stable sort keeps a one-letter pinyin below its header)
            list.addAll(0, listHeaderLetter);

            //  根据拼音排序
            Collections.sort(list, new ContactsAllActivity.ContactsPinyinComparator());

            //  添加 # 号头部对象
            list.addAll(listFirstHeader);

            //  添加 # 号开头的数据
            list.addAll(list_contacts);

            // Positions are taken from the final order, so each header key maps to the row the
            // letter index scrolls to.
            for (int i = 0; i < list.size(); i++) {
                ContactsBean friendDTO = list.get(i);
                //保存所有头部部门的角标,如果点击头部部门,通讯录recyclerview跳转到对应的角标
                if (friendDTO.getFriendType() == ContactsFragment.ITEM_TYPE_HEADER) {
                    indexMap.put(friendDTO.getUser_Name(), i);
                }
            }

            // allList and the adapter are set together on the UI thread, so searches only ever
            // filter a fully built list.
            runOnUiThread(() -> {
                allList = list;
                friendAdapter.setData(list);
            });
        }).start();

    }

    /**
     * 获取中文名称汉语拼音首字母
     *
     * @param chines 中文名称
     * @return 中文名称汉语拼音首字母
     */
    public static String converterToFirstSpell(String chines) {
        // Builds one letter per character: a character above 128 gives the first letter of its
        // first pinyin reading, and any other character is kept. For example "王a" gives "wa", and
        // "Bob" gives "bob".
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        for (char value : nameChar) {
            if (value > 128) {
                try {
                    // Only reading [0] is used, so a character with several readings takes its
                    // first one.
                    pinyinName += PinyinHelper.toHanyuPinyinStringArray(value, defaultFormat)[0].charAt(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception during a lookup makes the whole result "#", which
                    // sortFriendList then files under the "#" header.
                    return "#";
                }
            } else {
                pinyinName += value;
            }
        }
        return pinyinName.toLowerCase();
    }

    private boolean isEnglish(String input) {
        // Matches only a single ASCII letter, so "#" or a digit returns false.
        return input.matches("[a-zA-Z]");
    }
}
