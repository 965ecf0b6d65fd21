package com.cydalio.erp.concretecloud.erp.viewholder;

import android.text.Html;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.ERPMessageCallback;
import com.cydalio.erp.concretecloud.erp.adapter.ERPMessageListAdapter;
import com.cydalio.erp.concretecloud.erp.entity.ERPMessage;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;

/**
 * A row of a server ERP message: icon by type, title, content, time and an unread dot; a tap goes
 * to the adapter's callback.
 */
public class ERPMessageViewHolder extends RecyclerViewHolder<BaseMultiItemQuickAdapter, BaseViewHolder, ERPMessage> {

    public ERPMessageViewHolder(BaseMultiItemQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, ERPMessage data, int position, boolean isScrolling) {
        CustomNotificationResultDataContext.RowsBean row = (CustomNotificationResultDataContext.RowsBean) data.getMessage();
        holder.setImageResource(R.id.iv_erp_msg_avatar, iconOf(row.getType()))
                .setText(R.id.tv_erp_msg_title, row.getTitle() == null ? "" : Html.fromHtml(row.getTitle()))
                .setText(R.id.tv_erp_msg_content, row.getContent() == null ? "" : row.getContent())
                .setText(R.id.tv_erp_msg_time, row.getCreatetime() == null ? "" : row.getCreatetime())
                .setText(R.id.tv_erp_msg_unread, "")
                .setVisible(R.id.tv_erp_msg_unread, !row.isIs_read());
        holder.itemView.setOnClickListener(v -> {
            ERPMessageCallback callback = ((ERPMessageListAdapter) getAdapter()).getCallback();
            if (callback != null) {
                callback.onItemClick(data);
            }
        });
    }

    /** 1 system, 2 copy, 3 to-do, 99 reminder; the app icon otherwise. */
    public static int iconOf(int type) {
        switch (type) {
            case 1:
                return R.drawable.system;
            case 2:
                return R.drawable.copy;
            case 3:
                return R.drawable.commission;
            case 99:
                return R.drawable.remind;
            default:
                return R.mipmap.ic_launcher;
        }
    }
}
