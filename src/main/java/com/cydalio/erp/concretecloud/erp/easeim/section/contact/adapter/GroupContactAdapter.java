/*
 * Adapts a list of EMGroup to rows of group_contact_item. The type given at construction is fixed
 * for the adapter's life and decides only whether the member count shows. The no-argument
 * constructor uses 0, which hides it. Each holder finds its views in initView and fills them in
 * setData from the group at that position.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.contact.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.util.ResourceUtils;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.adapter.EaseBaseRecyclerViewAdapter;

/**
 * Groups: an avatar made from the name, the name, and, in the group chat list (type 2), the member
 * count.
 */
public class GroupContactAdapter extends EaseBaseRecyclerViewAdapter<EMGroup> {

    public static final int TYPE_GROUP_CHAT = 2;

    private final int type;

    public GroupContactAdapter() {
        this(0);
    }

    public GroupContactAdapter(int type) {
        this.type = type;
    }

    @Override
    public ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params without adding it to the parent yet.
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_contact_item, parent, false));
    }

    private class GroupViewHolder extends ViewHolder<EMGroup> {

        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tvCount;

        GroupViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            ivAvatar = findViewById(R.id.iv_group_avatar);
            tvName = findViewById(R.id.tv_group_name);
            tvCount = findViewById(R.id.tv_group_member_count);
        }

        @Override
        public void setData(EMGroup item, int position) {
            // The avatar is always drawn from the group name, and no image is loaded. true is
            // passed in the flag slot that the contact detail screen fills from gender 1.
            ivAvatar.setImageDrawable(ResourceUtils.getDefaultIcon(item.getGroupName(), true, mContext));
            tvName.setText(item.getGroupName());
            // Only TYPE_GROUP_CHAT (2) shows the count; every other type, including the default 0,
            // hides it.
            tvCount.setVisibility(type == TYPE_GROUP_CHAT ? View.VISIBLE : View.GONE);
            // The count text is written whether or not the view is visible.
            tvCount.setText(mContext.getString(R.string.group_member_count, item.getMemberCount()));
        }
    }
}
