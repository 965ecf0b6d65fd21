/*
 * Shows a contact list with a search box, a department filter and a letter side index. Typing in
 * the search box or confirming a department in the dialog stores the new keyWord or deptId and
 * calls initContacts, which fetches contacts for those values. sortFriendList then turns names
 * into pinyin initials on a worker thread, adds letter headers and a trailing "#" group, and posts
 * the list and a letter-to-position map back to the UI thread. The side index scrolls to a header
 * using that map, indexMap. The department tree is loaded once in initData, and the right title
 * button does nothing until it has arrived.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.TitleBar;
import com.hjq.shape.view.ShapeEditText;
import com.hyphenate.easeui.domain.EaseUser;
import com.cydalio.cucc.httprequestlib.entity.ContactsBean;
import com.cydalio.cucc.httprequestlib.entity.ContactsDepartmentBean;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.adapter.FriendAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.section.contact.activity.ContactDetailActivity;
import com.cydalio.erp.concretecloud.erp.easeim.widget.LetterIndexView;
import com.cydalio.erp.concretecloud.erp.fragment.ContactsFragment;
import com.cydalio.erp.concretecloud.erp.widget.dialog.ContactDepartmentDialog;
import com.netease.nim.uikit.common.ToastHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class ContactsAllActivity extends BaseActivity {

    private ShapeEditText etContactSearch;
    private RecyclerView rvContacts;
    private LetterIndexView liFriend;
    private FriendAdapter friendAdapter;

    /**
     * Current search text and selected department id. Both start empty and are sent as they are
     * with every contacts request, and sortFriendList compares against them to drop stale lists.
     */
    private String keyWord = "";
    private String deptId = "";
    /**
     * Maps a header's name (an upper-case letter or "#") to its adapter position. It is written
     * only on the UI thread and is replaced whole with each list that is accepted.
     */
    private final Map<String, Integer> indexMap = new HashMap<>();
    /**
     * Department tree from the server. It stays null until the department request succeeds, so the
     * right title button does nothing before then or after a failed request.
     */
    private List<ContactsDepartmentBean> departmentBeanList;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ContactsAllActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.contacts_all_activity;
    }

    @Override
    protected void initView() {
        etContactSearch = findViewById(R.id.et_contact_search);
        rvContacts = findViewById(R.id.rv_contacts);
        liFriend = findViewById(R.id.li_friend);

        friendAdapter = new FriendAdapter(this);
        friendAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            ContactsBean contactsBean = friendAdapter.getItem(position);
            // Header rows and contacts with no account id are not clickable; the EaseUser is built
            // from the account id alone.
            if (contactsBean.getFriendType() != ContactsFragment.ITEM_TYPE_HEADER && !TextUtils.isEmpty(contactsBean.getContacts_AccId())) {
                ContactDetailActivity.actionStart(ContactsAllActivity.this, new EaseUser(contactsBean.getContacts_AccId()));
            }
        });

        rvContacts.setAdapter(friendAdapter);

        liFriend.setOnStateChangeListener((touching, index, letter, previousIndex) -> {
            // Letters that have no header in the current list, because no contact starts with
            // them, are ignored.
            Integer integer = indexMap.get(letter);
            if (integer == null) return;
            rvContacts.scrollToPosition(integer);
            // scrollToPosition only brings the header into view; the offset call then pins it to
            // the top. The cast requires the RecyclerView's layout manager to be a
            // LinearLayoutManager, otherwise it throws ClassCastException.
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvContacts.getLayoutManager();
            if (layoutManager != null) layoutManager.scrollToPositionWithOffset(integer, 0);
        });

        // Appends "#" to the end of the side index so that it can reach the "#" header, which
        // sortFriendList always puts last.
        liFriend.addLetter(liFriend.getLetterCount(), "#");

        etContactSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the box, starts a new contacts request. Earlier
                // requests are not cancelled; their lists are dropped in sortFriendList if the
                // text has changed since they were sent.
                if (s.length() > 0) {
                    keyWord = s.toString();
                } else {
                    keyWord = "";
                }
                initContacts();
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        // The two requests run independently; the contact list does not wait for the departments.
        initContacts();
        initContactDepartment();
    }

    @Override
    public void onRightClick(TitleBar titleBar) {
        if (departmentBeanList == null) return;
        ContactDepartmentDialog.Builder contactDepartmentDialog = new ContactDepartmentDialog.Builder(getContext(), departmentBeanList).setListener(dialog -> {
            deptId = "";
            // The last selected child across all departments wins. For example, with one selected
            // child in the first department and one in the third, the third one's id is used; with
            // none selected, deptId stays empty. Only children are checked, and each department's
            // getChild() must not be null.
            for (int i = 0; i < departmentBeanList.size(); i++) {
                for (int j = 0; j < departmentBeanList.get(i).getChild().size(); j++) {
                    if (departmentBeanList.get(i).getChild().get(j).isSelect()) {
                        deptId = departmentBeanList.get(i).getChild().get(j).getId();
                    }
                }
            }

            initContacts();
            dialog.dismiss();
        });
        contactDepartmentDialog.show();
    }

    /**
     * 通讯录部门
     */
    private void initContactDepartment() {
        Disposable subscribe =
                NetWorkRequestManager.getInstance()
                        .getJsonRequest()
                        .getContactDepartment(ErpUserInfoTemp.getInstance().getAccessToken(), "")
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(
                                contactsBeans -> this.departmentBeanList = contactsBeans,
                                new HttpHelper.HttpErrorConsumer(s -> ToastHelper.showToastLong(this, s)));
        mDisposables.add(subscribe);
    }

    /**
     * 通讯录列表
     */
    private void initContacts() {
        // Captures the values this request is made for, so sortFriendList can later tell whether
        // they are still current. The request itself reads the same fields at this moment on the
        // UI thread.
        String key = keyWord, dept = deptId;
        Disposable subscribe =
                NetWorkRequestManager.getInstance()
                        .getJsonRequest()
                        .getContacts(ErpUserInfoTemp.getInstance().getAccessToken(), deptId, keyWord)
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(
                                beans -> sortFriendList(beans, key, dept),
                                new HttpHelper.HttpErrorConsumer(s -> ToastHelper.showToastLong(this, s)));
        mDisposables.add(subscribe);
    }

    /**
     * Sorts on a background thread and hands the result to the adapter on the UI thread. Letters A
     * to Z get header rows sorted in among their contacts; everything else goes under one "#"
     * header appended at the end. For example, "Li", "Wang", "3D" become [L header, Li, W header,
     * Wang, # header, 3D]. A list for a keyword or department that is no longer the current one
     * (a reply or a sort that finished late) is dropped.
     */
    private void sortFriendList(List<ContactsBean> beans, String key, String dept) {
        // Runs off the UI thread and changes the beans list in place; that same list object is
        // then handed to the adapter.
        new Thread(() -> {
            ContactsBean header;
            for (int i = 0; i < beans.size(); i++) {
                ContactsBean friend = beans.get(i);
                // Every bean is marked as a content row before headers are added, so only the rows
                // created below count as headers.
                friend.setPinyin(converterToFirstSpell(friend.getUser_Name()));
                friend.setFriendType(ContactsFragment.ITEM_TYPE_CONTENT);
            }
            //将所有INDEX存起来
            List<String> letters = new ArrayList<>();
            List<ContactsBean> letterHeaders = new ArrayList<>();
            List<ContactsBean> symbolHeaders = new ArrayList<>();
            List<ContactsBean> symbolBeans = new ArrayList<>();
            List<ContactsBean> removeBeans = new ArrayList<>();
            //找出所有的索引和对应的头部
            for (ContactsBean bean : beans) {
                // Takes the first pinyin character; an empty user name gives an empty pinyin and
                // goes under "#".
                String letter = bean.getPinyin().isEmpty() ? "#" : bean.getPinyin().substring(0, 1).toUpperCase();
                // A pinyin that starts with anything other than an ASCII letter goes to the symbol
                // group, in server order and unsorted. This includes digits and the "#" returned
                // by a failed conversion.
                if (!isEnglish(letter)) {
                    //非英文的数据
                    removeBeans.add(bean);
                    //添加#的头部
                    if (!letters.contains("#")) {
                        // The single "#" header has no pinyin. It is never sorted, because it is
                        // appended after the sort.
                        header = new ContactsBean();
                        header.setUser_Name("#");
                        header.setFriendType(ContactsFragment.ITEM_TYPE_HEADER);
                        symbolHeaders.add(header);
                        letters.add("#");
                    }
                    symbolBeans.add(bean);
                    continue;
                }
                //收集index,只要首字母开头的
                if (!letters.contains(letter)) {
                    // A letter header gets the lower-case letter as its pinyin, so it sorts just
                    // before the contacts whose pinyin starts with it, e.g. "l" < "li".
                    header = new ContactsBean();
                    header.setUser_Name(letter);
                    header.setPinyin(letter.toLowerCase());
                    header.setFriendType(ContactsFragment.ITEM_TYPE_HEADER);
                    letterHeaders.add(header);
                    letters.add(letter);
                }
            }
            //去掉非英文
            beans.removeAll(removeBeans);
            // Headers go in first: the sort is stable, so a contact whose pinyin is the letter alone
            // stays below its header.
            beans.addAll(0, letterHeaders);
            //排序
            Collections.sort(beans, new ContactsPinyinComparator());
            //重新排序 #头部放在最后
            beans.addAll(symbolHeaders);
            beans.addAll(symbolBeans);
            //建立索引
            Map<String, Integer> index = new HashMap<>();
            // Only header rows are indexed, keyed by their name. For example, [L header, Li, W
            // header, Wang] gives L→0 and W→2.
            for (int i = 0; i < beans.size(); i++) {
                ContactsBean friend = beans.get(i);
                if (friend.getFriendType() != ContactsFragment.ITEM_TYPE_HEADER) continue;
                index.put(friend.getUser_Name(), i);
            }
            runOnUiThread(() -> {
                if (!TextUtils.equals(key, keyWord) || !TextUtils.equals(dept, deptId)) return;
                // The letters of this list replace the earlier list's, together with the list.
                indexMap.clear();
                indexMap.putAll(index);
                friendAdapter.setData(beans);
            });
        }).start();
    }

    /**
     * 将汉字转换为拼音首字母
     */
    public static String converterToFirstSpell(String chines) {
        StringBuilder pinyinName = new StringBuilder();
        // The name must not be null, or toCharArray throws NullPointerException.
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        // Characters above 128 are replaced by the first letter of their first pinyin reading, all
        // other characters are kept, and the result is lower-cased, e.g. "Li 3D" gives "li 3d". If
        // looking up any single character throws, the whole name becomes "#".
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

    private boolean isEnglish(String charaString) {
        // True only for a string that is exactly one ASCII letter. Callers pass one upper-cased
        // character, so "L" is true and "#" or "3" is false.
        return charaString.matches("[a-zA-Z]");
    }

    /**
     * Orders beans by pinyin with String.compareTo; a bean with an empty or null pinyin compares
     * equal to anything. In sortFriendList every sorted bean has a pinyin that starts with a
     * letter, since empty ones were moved to the "#" group.
     */
    static class ContactsPinyinComparator implements Comparator<ContactsBean> {

        @Override
        public int compare(ContactsBean lhs, ContactsBean rhs) {
            if (!TextUtils.isEmpty(lhs.getPinyin()) && !TextUtils.isEmpty(rhs.getPinyin())) {
                return lhs.getPinyin().compareTo(rhs.getPinyin());
            }
            return 0;
        }
    }

}
