/*
 * Shows the contacts tab: a list of group chats above a friend list grouped by initial letter,
 * with a search box and a side letter index. Groups come from GroupContactViewModel and friends
 * from a contacts request. Both full lists are kept, so each edit of the search box filters them
 * again by name. Friends pass through sortFriendList, which works out pinyin initials on a worker
 * thread, inserts letter headers and records where each header sits in indexMap, so the letter
 * index can scroll to it. Both lists load on start, and the lists reload on group change events
 * and on the contact refresh event.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.hjq.shape.view.ShapeEditText;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseEvent;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalio.cucc.httprequestlib.entity.ContactsBean;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.ContactsAllActivity;
import com.cydalio.erp.concretecloud.erp.activity.GroupCreateActivity;
import com.cydalio.erp.concretecloud.erp.adapter.FriendAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.interfaceOrImplement.OnResourceParseCallback;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.contact.activity.ContactDetailActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.contact.adapter.GroupContactAdapter;
import com.cydalio.erp.concretecloud.erp.easeim.section.contact.viewmodels.GroupContactViewModel;
import com.cydalio.erp.concretecloud.erp.easeim.section.group.activity.GroupAllActivity;
import com.cydalio.erp.concretecloud.erp.easeim.widget.LetterIndexView;
import com.cydalio.erp.concretecloud.erp.widget.pop.BasePopupWindow;
import com.cydalio.erp.concretecloud.erp.widget.pop.ListPopup;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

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

public class ContactsFragment extends BaseFragment {

	/**
	 * Event key on LiveEventBus. Posting any Integer under it makes initData reload groups and
	 * friends.
	 */
	public static String CONTACT_FRIEND_REFRESH = "contact_friend_refresh";//默认联系人刷新
	private RecyclerView rvContactsGroup;
	private RecyclerView rvContacts;
	private GroupContactViewModel mViewModel;
	private ShapeEditText etContactsSearch;
	private AppCompatTextView tvContactsGroupMore;
	private NestedScrollView nsvBody;
	private GroupContactAdapter mAdapter;
	private FriendAdapter friendAdapter;
	private LetterIndexView liFriend;
	/**
	 * Written only on the UI thread, after a sorted friend list is posted. Read by the letter
	 * index listener, which turns a letter into an adapter position.
	 */
	private final Map<String, Integer> indexMap = new HashMap<>();//字母对位置
	/**
	 * Values of ContactsBean friend type. Header rows only label a letter group and ignore clicks.
	 */
	public static int ITEM_TYPE_HEADER = 1;//header 类型
	public static int ITEM_TYPE_CONTENT = 0;
	private View addView;
	private List<ContactsBean> allList;
	private List<EMGroup> allGroupData;
	/**
	 * Current search text, empty when the box is cleared. sortFriendList compares it with the
	 * keyword it started with, to drop outdated results.
	 */
	private String keyWord = "";

	@Override
	protected String getFragmentTag() {
		return getClass().getSimpleName();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.contacts_fragment;
	}

	@Override
	protected int getTitleBarContainerId() {
		return R.id.ll_title_bar_container;
	}

	@Override
	protected void initView() {
		View llContent = findViewById(R.id.ll_content);
		// Adds the status bar height to the existing top padding so the content starts below the
		// status bar.
		llContent.setPadding(llContent.getPaddingLeft(), llContent.getPaddingTop() + ScreenUtil.getStatusBarHeight(activity), llContent.getPaddingRight(), llContent.getPaddingBottom());
		addView = findViewById(R.id.btn_contacts_add);//加号
		tvContactsGroupMore = findViewById(R.id.tv_contacts_group_more);//更多 文本
		rvContactsGroup = findViewById(R.id.rv_contacts_group);//列表 群聊
		nsvBody = findViewById(R.id.nsv_body);//主体
		rvContacts = findViewById(R.id.rv_contacts);//列表 联系人
		liFriend = findViewById(R.id.li_friend);//右侧A B C D
		etContactsSearch = findViewById(R.id.btn_contacts_search);//搜索框
		tvContactsGroupMore.setOnClickListener(this);
		addView.setOnClickListener(this);

		rvContactsGroup.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
		// 2 = 群聊类型
		this.mAdapter = new GroupContactAdapter(2);
		rvContactsGroup.setAdapter(mAdapter);
		// Opens the group chat with chat type 2, the same type the group adapter was built with.
		mAdapter.setOnItemClickListener((view, position) -> {
			EMGroup item = mAdapter.getItem(position);
			ChatActivity.actionStart(getBaseActivity(), item.getGroupId(), 2);
		});

		friendAdapter = new FriendAdapter(getBaseActivity());
		//点击 好友的具体某一项  跳转联系人详情页面
		friendAdapter.setOnItemClickListener((parent, view, position) -> {
			ContactsBean item = friendAdapter.getItem(position);
			//传用户ID   acc 云信id
			boolean isNotHeader = item.getFriendType() != ITEM_TYPE_HEADER;//是否不是 header
			// Header rows and rows with an empty account id are ignored, so only real contacts
			// open the detail page.
			if (!isNotHeader) return;
			String contacts_accId = item.getContacts_AccId();//云信id
			boolean isNotId = TextUtils.isEmpty(contacts_accId);
			//acc ids
			if (isNotId) return;
			EaseUser easeUser = new EaseUser(item.getContacts_AccId());
			ContactDetailActivity.actionStart(getBaseActivity(), easeUser);
		});
		rvContacts.setAdapter(friendAdapter);
		mViewModel = new ViewModelProvider(this).get(GroupContactViewModel.class);
		// Keeps the loaded groups in allGroupData so that getNameContacts can filter them later.
		mViewModel.getGroupObservable().observe(this, response ->
				parseResource(response, new OnResourceParseCallback<List<EMGroup>>() {
					@Override
					public void onSuccess(List<EMGroup> data) {
						allGroupData = data;
						mAdapter.setData(data);
					}

					@Override
					public void hideLoading() {
						super.hideLoading();
					}
				}));
		liFriend.setOnStateChangeListener((choose, position, string, layout) -> {
			// Letters that have no header in the current list are missing from indexMap, so
			// nothing scrolls.
			Integer startNum = indexMap.get(string);
			//查到了
			if (startNum != null) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) rvContacts.getLayoutManager();
				// The row view exists only if it is laid out. In that case the outer
				// NestedScrollView scrolls so the header reaches the top. The list is then moved
				// to the header position as well.
				View headerView = layoutManager.findViewByPosition(startNum);
				if (headerView != null) {
					nsvBody.smoothScrollTo(0, rvContacts.getTop() + headerView.getTop());
				}
				rvContacts.scrollToPosition(startNum);
				layoutManager.scrollToPositionWithOffset(startNum, 0);
			}
		});
		// Adds "#" as the last letter, matching the "#" header that sortFriendList puts after the
		// letter groups.
		liFriend.addLetter(liFriend.getLetterCount(), "#");//添加一个#的搜索
		//输入框监听
		etContactsSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					keyWord = s.toString();
				} else {
					keyWord = "";
				}
				// Runs on every edit, including clearing the box. An empty keyword matches every
				// name, because String.contains("") is true.
				getNameContacts(keyWord);
			}
		});
	}

	/**
	 * 搜索
	 *
	 * @param name 搜索名字
	 */
	private void getNameContacts(String name) {
		if (allList != null) {
			// The match is case-sensitive and produces a new list, so the header rows that
			// sortFriendList inserts never end up in allList.
			List<ContactsBean> collect = Stream.of(allList).filter(value -> value.getUser_Name().contains(name))
					.collect(Collectors.toList());
			sortFriendList(collect);
		}
		if (allGroupData != null) {
			List<EMGroup> collect = Stream.of(allGroupData).filter(value -> value.getGroupName().contains(name))
					.collect(Collectors.toList());
			mAdapter.setData(collect);
		}
	}

	@Override
	protected void initData() {
		// Only group change or group leave events cause a reload of the group list.
		mViewModel.getMessageObservable().with("group_change", EaseEvent.class).observe(this, event -> {
			if (event == null) {
				return;
			}
			if (event.isGroupChange() || event.isGroupLeave()) {
				// To refresh group list
				mViewModel.loadGroupListFromServer(0, 2);
			}
		});
		initContacts();
		// Observed with the activity's lifecycle. Any posted value reloads both lists.
		LiveEventBus.get(CONTACT_FRIEND_REFRESH, Integer.class)
				.observe(getBaseActivity(), (s) -> {
					initContacts();
				});
	}

	private void initContacts() {
		// Reloads the groups too, so refreshData and the refresh event update both lists. A failed
		// contacts request shows its message as a long toast, and the disposable is added to
		// mDisposables.
		mViewModel.loadGroupListFromServer(0, 2);
		Disposable disposable = NetWorkRequestManager.getInstance().getJsonRequest()
				.getCommonContacts(ErpUserInfoTemp.getInstance().getAccessToken(), "")
				.compose(ResponseTransformer.handleResult())
				.compose(SchedulerProvider.getInstance().applySchedulers())
				.subscribe(list -> {
					allList = list;
					// 排序时会插入 header，故传入副本，保持 allList 为原始联系人
					sortFriendList(new ArrayList<>(list));
				}, new HttpHelper.HttpErrorConsumer(message -> ToastHelper.showToastLong(getBaseActivity(), message)));
		mDisposables.add(disposable);
	}

	@Override
	protected void initEvent() {
	}

	/**
	 * Builds the grouped friend list on a worker thread and posts it to the adapter on the UI
	 * thread. The list passed in is modified in place: header rows are inserted and rows whose
	 * name does not start with a Latin letter are moved to the end under one "#" header. Every
	 * row's friend type is reset to content first, so rows reused from an earlier pass lose any
	 * header flag. A list sorted for a keyword that is no longer the search box's is dropped.
	 */
	private void sortFriendList(List<ContactsBean> sortIdList) {
		// Captured before the thread starts. On the UI thread it is compared with the live
		// keyWord.
		String key = keyWord;
		new Thread(() -> {
			for (int i = 0; i < sortIdList.size(); i++) {
				ContactsBean contact = sortIdList.get(i);
				contact.setPinyin(converterToFirstSpell(contact.getUser_Name()));
				contact.setFriendType(ITEM_TYPE_CONTENT);//默认显示内容
			}
			List<String> searchLetters = new ArrayList<>();
			List<ContactsBean> addHeaderList = new ArrayList<>(); //字母 a-z 的 header
			List<ContactsBean> addHeaderListRight = new ArrayList<>();//# 的 header
			List<ContactsBean> addContentList = new ArrayList<>();//# 下的内容
			List<ContactsBean> addNumList = new ArrayList<>();//需从原列表移出的非英文数据
			for (ContactsBean contact : sortIdList) {
				// Takes the first character of the pinyin initials; an empty user name gives "#".
				// Digits, symbols and the "#" returned on a pinyin lookup failure all count as not
				// English.
				String spell = contact.getPinyin().isEmpty() ? "#" : contact.getPinyin().substring(0, 1).toUpperCase();
				boolean notEnglish = !isEnglish(spell);
				if (notEnglish) {
					addNumList.add(contact);
					boolean contains = searchLetters.contains("#");
					if (!contains) {
						ContactsBean contactsBean = new ContactsBean();
						contactsBean.setUser_Name("#");
						contactsBean.setFriendType(ITEM_TYPE_HEADER);//显示header，内容
						addHeaderListRight.add(contactsBean);
						searchLetters.add("#");
					}
					addContentList.add(contact);
				} else {
					// A letter header is created once, the first time its letter appears. Its
					// pinyin is the lowercase letter, so it sorts before every name that starts
					// with that letter.
					if (!searchLetters.contains(spell)) {
						ContactsBean contactsBean = new ContactsBean();
						contactsBean.setUser_Name(spell);
						contactsBean.setPinyin(spell.toLowerCase());
						contactsBean.setFriendType(ITEM_TYPE_HEADER);//显示header，内容
						addHeaderList.add(contactsBean);
						searchLetters.add(spell);
					}
				}
			}
			// Example continued: the rows without a Latin initial are removed, the headers go to
			// the front, and the sort gives [A header, 阿明, B header, Bob]. After that come "#" and
			// then 9x. The index maps A to 0, B to 2 and # to 4.
			sortIdList.removeAll(addNumList);
			sortIdList.addAll(0, addHeaderList);
			//英文 a-z 排序 (headers first, so the stable sort keeps a one-letter pinyin below its header)
			Collections.sort(sortIdList, new ContactsPinyinComparator());
			// The "#" header and its rows are added after sorting, so they stay at the end in
			// their original order.
			sortIdList.addAll(addHeaderListRight);
			sortIdList.addAll(addContentList);
			// Header positions are recorded only after the final order is fixed, because the
			// letter index scrolls to these positions. They replace the earlier list's on the UI
			// thread, together with the list.
			Map<String, Integer> index = new HashMap<>();
			for (int i = 0; i < sortIdList.size(); i++)
				if (sortIdList.get(i).getFriendType() == ITEM_TYPE_HEADER) {
					index.put(sortIdList.get(i).getUser_Name(), i);
				}
			// The adapter is set only on the UI thread. Two quick searches start two threads; the
			// one for an older keyword is dropped whenever it finishes.
			getBaseActivity().runOnUiThread(() -> {
				if (!key.equals(keyWord)) return;
				indexMap.clear();
				indexMap.putAll(index);
				friendAdapter.setData(sortIdList);
			});
		}).start();

	}

	/**
	 * 单一  汉字转拼音首字母
	 */
	public static String converterToFirstSpell(String chines) {
		StringBuilder pinyinName = new StringBuilder();
		// Works per character. Characters above 128 become the first letter of their first pinyin
		// reading. Other characters are kept as they are. Example: "张San" gives "zSan", which is
		// lowercased to "zsan".
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		// 都转换成小写
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// 不需要要声调
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		for (char c : nameChar) {
			if (c > 128) {
				try {
					// If the lookup throws for any character, the whole name becomes "#", which
					// sortFriendList puts in the "#" group.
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

	static class ContactsPinyinComparator implements Comparator<ContactsBean> {

		public int compare(ContactsBean o1, ContactsBean o2) {
			// A row with null or empty pinyin counts as equal to any other row. Other rows compare
			// by plain string order of their pinyin initials.
			if (TextUtils.isEmpty(o1.getPinyin()) || TextUtils.isEmpty(o2.getPinyin())) {
				return 0;
			} else {
				return o1.getPinyin().compareTo(o2.getPinyin());
			}
		}
	}

	private boolean isEnglish(String charaString) {
		// String.matches needs the whole string to match, so only a single ASCII letter counts.
		return charaString.matches("[a-zA-Z]");
	}

	@Override
	protected void onNonFastDoubleClick(View view, int viewId) {
		// The add button opens a popup with two entries, and the handler picks the action by
		// comparing the label text. The "more" text opens the full group list.
		if (viewId == R.id.btn_contacts_add) {
			new ListPopup.Builder(getBaseActivity(), Gravity.END)//展示在右下角
					.setList(new ListPopup.ListDataBean("添加群组", R.drawable.chat_group_add),
							new ListPopup.ListDataBean("发起聊天", R.drawable.chat_initiate))
					.setListener(new ListPopup.OnListener<String>() {
						@Override
						public void onSelected(BasePopupWindow popupWindow, int position, String data) {
							if (data.equals("添加群组")) {
								//直接创建群组
								GroupCreateActivity.actionStart(getBaseActivity());
							} else {//发起聊天 跳转选择页面
								ContactsAllActivity.actionStart(getBaseActivity());
							}
						}
					}).showAsDropDown(view);
		} else if (viewId == R.id.tv_contacts_group_more) {
			GroupAllActivity.actionStart(getBaseActivity());
		}
	}

	public void refreshData() {
		// Public entry point that reloads groups and friends in the same way initData does.
		initContacts();
	}

	@Override
	public boolean shouldShowBottomTab() {
		// The bottom tab is shown only for users who are not outer users.
		return !activity.isOuterUser();//非外部用户 具备 底部 tab
	}
}
