/*
 * Lists notification rows, each showing an unread dot, a type icon and label chosen from the row's
 * group code, the title rendered from HTML, and the creation time. Both private lookups handle the
 * same three group codes, and both fall back to a generic label and icon.
 */
package com.cydalio.erp.concretecloud.erp.adapter;

import android.text.Html;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.erp.concretecloud.R;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RemindMsgListAdapter extends BaseQuickAdapter<CustomNotificationResultDataContext.RowsBean, BaseViewHolder> {
    public RemindMsgListAdapter(int layoutResId, @Nullable List<CustomNotificationResultDataContext.RowsBean> msgRecords) {
        super(layoutResId, msgRecords);
    }

    public RemindMsgListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CustomNotificationResultDataContext.RowsBean data) {
        if(data==null) return;
        // The group code drives both the icon and the label.
        int msgTypeInt=data.getGroup();
        // The red dot is visible only while the row is unread. The title text is parsed as HTML,
        // so its tags format the text instead of showing literally.
        holder.setVisible(R.id.iv_red_dot, !data.isIs_read())
                .setBackgroundResource(R.id.iv_icon_msg_type, getMsgIconResIdByType(msgTypeInt))
                .setText(R.id.tv_title, getMsgDescByType(msgTypeInt))
                .setText(R.id.tv_content, Html.fromHtml(data.getTitle()))
                .setText(R.id.tv_time, data.getCreatetime());
    }

    /**
     * Codes 201, 301 and 401 get their own labels; for example, 301 yields "预警提醒". Any other code
     * keeps the default "消息通知".
     */
    private String getMsgDescByType(int msgType){
        String noticeType = "消息通知";
        switch (msgType) {
            case 301:
                noticeType = "预警提醒";
                break;
            case 201:
                noticeType = "风控通知";
                break;
            case 401:
                noticeType = "控制提醒";
                break;
        }
        return noticeType;
    }

    /**
     * Follows the same cases as getMsgDescByType: 201, 301 and 401 each pick a dedicated drawable,
     * and any other code falls back to the information icon.
     */
    private int getMsgIconResIdByType(int msgType){
        int resId=R.drawable.information;
        switch (msgType) {
            case 201:
                resId= R.drawable.fk;
                break;
            case 301:
                resId= R.drawable.warn;
                break;
            case 401:
                resId= R.drawable.control;
                break;
        }
        return resId;
    }
}
