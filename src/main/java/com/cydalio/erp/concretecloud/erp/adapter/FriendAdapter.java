/*
 * Shows a contact list that mixes section headers and contact rows, both backed by ContactsBean.
 * getItemViewType reads each bean's friend type, and onCreateViewHolder turns type 0 into a
 * contact row and any other value into a header. Contact rows show an avatar, the name, department
 * and role, and a checkbox. The checkbox's visibility is fixed at construction by showSelect,
 * while the checked state is read from each bean.
 */
package com.cydalio.erp.concretecloud.erp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.cydalio.cucc.httprequestlib.entity.ContactsBean;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.glide.GlideApp;
import com.cydalio.erp.concretecloud.erp.util.ResourceUtils;

import java.util.List;

public class FriendAdapter extends AppAdapter<ContactsBean> {
    /**
     * While false the checkbox stays hidden; only the two-argument constructor can set it to true.
     */
    private boolean showSelect=false;
    public FriendAdapter(Context context) {
        super(context);
    }
    public FriendAdapter(Context context,boolean showSelect) {
        super(context);
        this.showSelect=showSelect;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean decides its own row kind, so headers must sit in the data list as ContactsBean
        // items with a nonzero friend type.
        return getItem(position).getFriendType();
    }

    @NonNull
    @Override
    public BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //根据类型判断 该view属于item类型 还是title标题
        return viewType==0?new FriendAdapter.ViewHolder():new FriendAdapter.HeaderViewHolder();

    }

    private final class HeaderViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final AppCompatTextView mContent;

        HeaderViewHolder() {
            super(R.layout.friend_item_header);
            mContent = findViewById(R.id.tv_friend_header);//标题
        }



        @Override
        public void onBindView(int position) {
            ContactsBean friend = getItem(position);

            // A header uses the user-name field as its title text.
            mContent.setText(""+friend.getUser_Name());


        }
    }

    private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder  {

        private AppCompatImageView ivFriendSelect;
        private AppCompatImageView ivFriendAvatar;
        private AppCompatTextView tvFriendName;
        private AppCompatTextView tvFriendSignature;

        ViewHolder() {
            super(R.layout.friend_item);
            initView();
        }

        @Override
        protected void onBindViewPayLoads(int position, @NonNull List<Object> payloads) {
            // For payload updates, only the checkbox image is reset from the bean's select flag,
            // so the name and avatar are not rebound.
            super.onBindViewPayLoads(position, payloads);
            ContactsBean item = getItem(position);
            ivFriendSelect.setImageResource(item.isSelect()?R.drawable.checkbox_checked_ic:R.drawable.compound_normal_ic);


        }

        @Override
        public void onBindView(int position) {
            ContactsBean item = getItem(position);
            ivFriendSelect.setVisibility(showSelect? View.VISIBLE:View.GONE);
            ivFriendSelect.setImageResource(item.isSelect()?R.drawable.checkbox_checked_ic:R.drawable.compound_normal_ic);
            tvFriendName.setText(""+item.getUser_Name());
            // The role is appended with a dash only when it is non-empty: department "Sales" with
            // role "Lead" gives "Sales-Lead", and with an empty role gives just "Sales".
            tvFriendSignature.setText(item.getDept_Name()+(!TextUtils.isEmpty(item.getRole_Name())?"-"+item.getRole_Name():""));

            // The avatar is center-cropped, then rounded using the dp_10 dimension as the corner
            // radius. If loading fails, Glide shows a default icon that ResourceUtils builds from
            // the user name and whether gender equals 1.
            GlideApp.with(getContext())
                    .load(item.getAvatarUrl())
                    .error(
                            ResourceUtils.getDefaultIcon(item.getUser_Name(), item.getUser_Gender() == 1, getContext()))
                    .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners((int) getContext().getResources().getDimension(R.dimen.dp_10))))
                    .into(ivFriendAvatar);


        }






        /**
         * Called from the constructor right after the layout is inflated, so the views are looked
         * up before any bind runs.
         */
        private void initView(){
            ivFriendSelect=findViewById(R.id.iv_friend_select);
            ivFriendAvatar = findViewById(R.id.iv_friend_avatar);
            tvFriendName = findViewById(R.id.tv_friend_name);
            tvFriendSignature = findViewById(R.id.tv_friend_signature);
        }


    }
}
