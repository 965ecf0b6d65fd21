/*
 * Shows a horizontal strip of contact avatars. generateDefaultLayoutManager returns a horizontal
 * LinearLayoutManager, and every item uses the same holder, which binds only the avatar image from
 * each ContactsBean.
 */
package com.cydalio.erp.concretecloud.erp.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.cydalio.cucc.httprequestlib.entity.ContactsBean;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.glide.GlideApp;
import com.cydalio.erp.concretecloud.erp.util.ResourceUtils;

public class GcHeaderAdapter extends AppAdapter<ContactsBean> {

    public GcHeaderAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // Horizontal orientation lines the items up in a single scrolling row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        return linearLayoutManager;

    }

    @NonNull
    @Override
    public  BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, so viewType is ignored.
        return  new GcHeaderAdapter.ViewHolder();

    }


    private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder  {

        private AppCompatImageView ivFriendSelect;
        private AppCompatImageView ivFriendAvatar;
        private AppCompatTextView tvFriendName;
        private AppCompatTextView tvFriendSignature;

        ViewHolder() {
            super(R.layout.gc_header_item);
            initView();
        }


        @Override
        public void onBindView(int position) {
            ContactsBean item = getItem(position);

            // Uses the same avatar loading as the contact list: center crop, a corner radius from
            // dp_10, and on failure a default icon from ResourceUtils based on the name and
            // whether gender equals 1.
            GlideApp.with(getContext())
                    .load(item.getAvatarUrl())
                    .error(
                            ResourceUtils.getDefaultIcon(item.getUser_Name(), item.getUser_Gender() == 1, getContext()))
                    .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners((int) getContext().getResources().getDimension(R.dimen.dp_10))))
                    .into(ivFriendAvatar);


        }



        /**
         * Only the avatar view is looked up, since binding sets nothing else.
         */
        private void initView(){
            ivFriendAvatar = findViewById(R.id.iv_friend_avatar);

        }


    }
}
