/*
 * Binds a list of EaseUser contacts into rows of friend_contact_item, in two stages for each row.
 * First setData fills the row from the item alone: a role tag for "群主" or "管理员", or otherwise a
 * letter header whenever the item's initial letter differs from the previous item's. Then it asks
 * EMClient for the user's profile and, back on the UI thread, replaces the name, header letter,
 * avatar and signature. The holder's shown field lets a late reply see that the row now shows
 * another contact. The nickname fetched is written back into the item.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.contact.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.gson.Gson;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMUserInfo;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.adapter.EaseBaseRecyclerViewAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.HanziToPinyin;
import com.hyphenate.util.EMLog;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.entity.UmengExtBean;
import com.cydalio.erp.concretecloud.erp.glide.GlideApp;
import com.cydalio.erp.concretecloud.erp.util.ResourceUtils;

import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class ContactListAdapter extends EaseBaseRecyclerViewAdapter<EaseUser> {

    /**
     * Fallback header letter returned by getLetter for empty input, a leading digit, or pinyin
     * that does not start with A–Z.
     */
    private String defaultLetter = "#";

    @Override
    public ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.friend_contact_item, parent, false));
    }


    /**
     * Maps a name to an uppercase header letter through HanziToPinyin, taking the first character
     * of the pinyin result. Any first character outside 'A'..'Z' after uppercasing yields "#".
     */
    public String getLetter(String letter) {
        if (TextUtils.isEmpty(letter)) {
            return defaultLetter;
        }

        char c = letter.toLowerCase().charAt(0);
        // A leading digit short-circuits to "#" before any pinyin conversion, so "123abc" groups
        // under "#".
        if (Character.isDigit(c)) {
            return defaultLetter;
        }

        letter = HanziToPinyin.getPinyin(letter);

        EMLog.e("pinyin", "letter: " + letter);
        if (!TextUtils.isEmpty(letter)) {
            String string = letter.substring(0, 1).toUpperCase();
            char cc = string.charAt(0);
            if (cc < 'A' || cc > 'Z') {
                return defaultLetter;
            }
            return string;
        }
        return defaultLetter;
    }

    /**
     * Builds a lowercase initials string. Characters with code above 128 become the first letter
     * of their first pinyin reading; all others are copied as they are. For example, "Li明" gives
     * "L", "i", then "m" from "ming", which lowercases to "lim".
     */
    public static String converterToFirstSpell(String chines) {
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        for (int i = 0; i < nameChar.length; i++) {
            if (nameChar[i] > 128) {
                try {
                    // An exception on any single character, such as a null reading array for a
                    // non-Chinese character, abandons the whole string and returns "#".
                    pinyinName += PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat)[0].charAt(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "#";
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        return pinyinName.toLowerCase();
    }

    /**
     * Layout the base adapter uses when there are no contacts to show.
     */
    @Override
    public int getEmptyLayoutId() {
        return R.layout.demo_layout_friends_empty_list;
    }

    /**
     * Holds the views of one contact row, which RecyclerView reuses across items.
     */
    private class MyViewHolder extends EaseBaseRecyclerViewAdapter.ViewHolder<EaseUser> {
        private TextView mHeader;//首字母标题
        private AppCompatImageView ivFriendSelect; // 是否选中
        private AppCompatImageView ivFriendAvatar; //头像
        private AppCompatTextView tvFriendName; //名字
        private AppCompatTextView tvFriendTag; //标签，群主、管理员
        private AppCompatTextView tvFriendSignature;//个性签名
        private EaseUser shown; // the contact the row shows now

        public MyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            mHeader = findViewById(R.id.header);
            ivFriendSelect = findViewById(R.id.iv_friend_select);
            ivFriendAvatar = findViewById(R.id.iv_friend_avatar);
            tvFriendName = findViewById(R.id.tv_friend_name);
            tvFriendTag = findViewById(R.id.tv_friend_tag);
            // 显示个性签名
            tvFriendSignature = findViewById(R.id.tv_friend_signature);

        }

        /**
         * The synchronous part below runs for every bind. The asynchronous fetch afterwards may
         * overwrite the header, name, avatar and signature once the profile arrives.
         */
        @Override
        public void setData(EaseUser item, int position) {

            Log.e("TAG", "item = " + item.toString());
            shown = item;
            //获取首字母

            final String initialLetter = item.getInitialLetter();
            Log.e("TAG", "position = " + position + " header = " + initialLetter);


            //隐藏首字母标题
            mHeader.setVisibility(View.GONE);

            //群主、管理员显示标签，不显示首字母标题

            if (item.getExt() != null && (item.getExt().equals("群主") || item.getExt().equals("管理员"))) {
                // Owner and admin rows show their role tag and never a letter header.
                tvFriendTag.setText(item.getExt());
                tvFriendTag.setVisibility(View.VISIBLE);
                mHeader.setVisibility(View.GONE);
            } else {
                // Resetting the tag matters because the view may be recycled from an owner or
                // admin row. The header shows for the first row, or when this initial letter
                // differs from the previous item's: previous "A" and current "B" shows "B", while
                // two "A" rows hide the second header.
                tvFriendTag.setText("");
                tvFriendTag.setVisibility(View.GONE);


                //显示第一个首字母标题
                if (position == 0 || initialLetter != null
                        && !initialLetter.equals(getItem(position - 1).getInitialLetter())
                        || item.getExt() != null && (item.getExt().equals("群主") || item.getExt().equals("管理员"))) {

                    //若首字母标题不为空
                    if (!TextUtils.isEmpty(initialLetter)) {
                        mHeader.setVisibility(View.VISIBLE);
                        mHeader.setText(initialLetter);
                    }
                }

            }

            // One-element array so the callback can read the adjusted id, and because
            // fetchUserInfoByUserId takes an array. For username "alice/2" with current user
            // "alice", the query is for "alice".
            final String[] userId = new String[]{item.getUsername()};

            // 含"/"且包含当前用户名时，按当前用户查询
            if (userId[0].contains("/")) {
                if (userId[0].contains(EMClient.getInstance().getCurrentUser())) {

                    userId[0] = EMClient.getInstance().getCurrentUser();

                }
            }

            // The fetch only happens when a user provider is registered with EaseIM. The reply is
            // posted through runOnUiThread, so mContext must be an AppCompatActivity or the cast
            // fails.
            if (EaseIM.getInstance().getUserProvider() != null) {
                EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(userId, new EMValueCallBack<Map<String, EMUserInfo>>() {
                    @Override
                    public void onSuccess(final Map<String, EMUserInfo> userInfos) {
                        ((AppCompatActivity) mContext).runOnUiThread(() -> {
                            // The row was bound to another contact while the info was on its way.
                            if (shown != item) {
                                return;
                            }

                            // The result map is looked up by the possibly adjusted id, not by the
                            // raw username.
                            EMUserInfo userInfo = userInfos.get(userId[0]);

                            if (userInfo != null) {
                                if (!TextUtils.isEmpty(userInfo.getNickname())) {

                                    String name = userInfo.getNickname();

                                    String oldNickname = item.getNickname();

                                    //设置聊天、联系人中的显示名称和昵称
                                    item.setNickname(name);

                                    // Only a changed nickname for the current user triggers a full
                                    // rebind. On that rebind the stored nickname already matches,
                                    // so the refresh does not repeat.
                                    if (userId[0].equals(EMClient.getInstance().getCurrentUser())) {
                                        if (!name.equals(oldNickname)) {
                                            // 昵称不一致，要更新
                                            notifyDataSetChanged();
                                        }
                                    }

                                    // The header is recomputed from nicknames rather than stored
                                    // initial letters. The comparison uses the previous item's
                                    // nickname, which may not have been fetched yet; an empty
                                    // nickname maps to "#" in getLetter.
                                    String fistWord = getLetter(name);

                                    //隐藏首字母标题
                                    mHeader.setVisibility(View.GONE);
                                    //显示首字母标题
                                    if ((item.getExt() == null || !item.getExt().equals("群主") && !item.getExt().equals("管理员")) && (position == 0 || !fistWord.equals(getLetter(getItem(position - 1).getNickname())))) {
                                        if (!TextUtils.isEmpty(fistWord)) {
                                            mHeader.setVisibility(View.VISIBLE);
                                            mHeader.setText(fistWord);
                                        }

                                    }

                                    //用户名含"/"时，在昵称后附加"/"后的部分

                                    if (item.getUsername().contains("/")) {
                                        // For a username that holds the current user and a slash,
                                        // the text after the first slash is appended. "alice/2"
                                        // with nickname "Alice" displays "Alice/2", and "a/b/c"
                                        // appends only "/b".
                                        if (item.getUsername().contains(EMClient.getInstance().getCurrentUser())) {
                                            String s = item.getUsername().split("/")[1];
                                            s = "/" + s;

                                            name = name + s;
                                        }
                                    }

                                    tvFriendName.setText(name);
                                }


                                // Loads the avatar center-cropped with rounded corners of dp_10.
                                // If loading fails, it uses a default icon chosen from the
                                // nickname and whether gender equals 1.
                                GlideApp.with(mContext)
                                        .load(userInfo.getAvatarUrl())
                                        .error(ResourceUtils.getDefaultIcon(userInfo.getNickname(), userInfo.getGender() == 1, mContext))
                                        .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners((int) mContext.getResources().getDimension(R.dimen.dp_10))))
                                        .into(ivFriendAvatar);

                                String ext = userInfo.getExt();

                                // A non-empty ext holds JSON read as UmengExtBean, shown as
                                // "orgname-userpost".
                                if(!TextUtils.isEmpty(ext)){
                                    UmengExtBean extBean = new Gson().fromJson(ext, UmengExtBean.class);
                                    tvFriendSignature.setText(extBean.getOrgname()+"-"+extBean.getUserpost());
                                }

                            }
                        });
                    }

                    // Fetch errors are ignored, leaving the row as the synchronous bind left it.
                    @Override
                    public void onError(int error, String errorMsg) {

                    }
                });
            }
        }
    }
}
