/*
 * Lists two kinds of entries in one RecyclerView: chat sessions held as RecentContact, and
 * notification rows of CustomNotificationResultDataContext.RowsBean, each wrapped in an
 * ERPMessage. For each item, the base multi-item adapter calls getViewType to choose a view holder
 * class registered in the constructor, and calls getItemKey for a string that identifies the item.
 * A callback can be attached and read back by other code.
 */
package com.cydalio.erp.concretecloud.erp.adapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.ERPMessageCallback;
import com.cydalio.erp.concretecloud.erp.entity.ERPMessage;
import com.cydalio.erp.concretecloud.erp.viewholder.ERPMessageViewHolder;
import com.cydalio.erp.concretecloud.erp.viewholder.ErpCommonRecentViewHolder;
import com.cydalio.erp.concretecloud.erp.viewholder.ErpSuperErpTeamRecentViewHolder;
import com.cydalio.erp.concretecloud.erp.viewholder.ErpTeamRecentViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class ERPMessageListAdapter extends BaseMultiItemQuickAdapter<ERPMessage, BaseViewHolder> {
    /**
     * Integer codes passed to addItemType and returned from getViewType; each code maps to exactly
     * one view holder class.
     */
    interface ViewType {

        //        定义多 itemType，1 普通消息列表 item
        int VIEW_TYPE_COMMON = 1;

        //        自定义群聊 item
        int VIEW_TYPE_TEAM = 2;

        //        自定义高级群 item
        int VIEW_TYPE_SUPER_TEAM = 3;

        //        自定义通知 Item
        int VIEW_TYPE_CUSTOM_NOTIFICATION = 4;
    }

    /**
     * Stored only so it can be read through getCallback; nothing in this class invokes it.
     */
    private ERPMessageCallback callback;

    public ERPMessageListAdapter(RecyclerView recyclerView, @Nullable List<ERPMessage> data) {
        super(recyclerView, data);

        // All four types inflate the same erp_message_list_item layout, so they differ only in
        // which holder class binds it.
        addItemType(ViewType.VIEW_TYPE_COMMON, R.layout.erp_message_list_item,
                ErpCommonRecentViewHolder.class);
        addItemType(ViewType.VIEW_TYPE_TEAM, R.layout.erp_message_list_item,
                ErpTeamRecentViewHolder.class);
        addItemType(ViewType.VIEW_TYPE_SUPER_TEAM, R.layout.erp_message_list_item,
                ErpSuperErpTeamRecentViewHolder.class);
        addItemType(ViewType.VIEW_TYPE_CUSTOM_NOTIFICATION, R.layout.erp_message_list_item,
                ERPMessageViewHolder.class);

    }

    @Override
    protected int getViewType(ERPMessage data) {
        // Team sessions get type 2, every other RecentContact gets type 1, and notification rows
        // get type 4. Any other payload falls back to type 1.
        if(data.getMessage() instanceof RecentContact){
            RecentContact recent = (RecentContact) data.getMessage();
            if (recent.getSessionType() == SessionTypeEnum.Team) {
                return ViewType.VIEW_TYPE_TEAM;
            }
            else {
                return ViewType.VIEW_TYPE_COMMON;
            }
        }else if(data.getMessage() instanceof CustomNotificationResultDataContext.RowsBean){
            return ViewType.VIEW_TYPE_CUSTOM_NOTIFICATION;
        }
        return ViewType.VIEW_TYPE_COMMON;
    }

    @Override
    protected String getItemKey(ERPMessage data) {
        Object message = data.getMessage();
        StringBuilder builder = new StringBuilder();
        // Keys join a type and an id with an underscore; for example, a notification row with type
        // 3 and id 42 gives "3_42". A payload of neither class yields an empty key.
        if(message instanceof RecentContact){
            RecentContact contact = (RecentContact) message;
            builder.append(contact.getSessionType().getValue()).append("_").append(contact.getContactId());
        }else if(message instanceof CustomNotificationResultDataContext.RowsBean){

            CustomNotificationResultDataContext.RowsBean rowsBean = (CustomNotificationResultDataContext.RowsBean) message;
            builder.append(rowsBean.getType()).append("_").append(rowsBean.getId());
        }
        return builder.toString();
    }

    public ERPMessageCallback getCallback() {
        return callback;
    }

    public void setCallback(ERPMessageCallback callback) {
        this.callback = callback;
    }

}
