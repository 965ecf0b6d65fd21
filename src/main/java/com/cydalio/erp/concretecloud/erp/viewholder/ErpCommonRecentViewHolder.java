package com.cydalio.erp.concretecloud.erp.viewholder;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.ERPMessageCallback;
import com.cydalio.erp.concretecloud.erp.adapter.ERPMessageListAdapter;
import com.cydalio.erp.concretecloud.erp.entity.ERPMessage;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * A row of a NIM recent contact: its id as the name (teams marked by the subclasses); a tap goes to
 * the adapter's callback. No list of this app feeds recent contacts.
 */
public class ErpCommonRecentViewHolder extends RecyclerViewHolder<BaseMultiItemQuickAdapter, BaseViewHolder, ERPMessage> {

    public ErpCommonRecentViewHolder(BaseMultiItemQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, ERPMessage data, int position, boolean isScrolling) {
        String id = data.getMessage() instanceof RecentContact ? ((RecentContact) data.getMessage()).getContactId() : "";
        holder.setImageResource(R.id.iv_erp_msg_avatar, R.drawable.head_portrait_default)
                .setText(R.id.tv_erp_msg_title, isTeam() ? holder.getContext().getString(R.string.lists_team_marker) + id : id)
                .setText(R.id.tv_erp_msg_content, "")
                .setText(R.id.tv_erp_msg_time, "")
                .setVisible(R.id.tv_erp_msg_unread, false);
        holder.itemView.setOnClickListener(v -> {
            ERPMessageCallback callback = ((ERPMessageListAdapter) getAdapter()).getCallback();
            if (callback != null) {
                callback.onItemClick(data);
            }
        });
    }

    protected boolean isTeam() {
        return false;
    }
}
