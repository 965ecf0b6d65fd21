/*
 * Callbacks that report logout, a change in the unread count, and the cancelling, raising or
 * clicking of a custom notification row to whoever implements them.
 */
package com.cydalio.erp.concretecloud.erp.activity.myinterface;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;

public interface OnErpMessageFragmentEventListener {
    /**
     * 退出登录
     */
    void onLogout();

    /**
     * 未读消息数变化
     *
     * @param unreadCount
     */
    void onUnreadCountChanged(int unreadCount);


    void cancelNotification(CustomNotificationResultDataContext.RowsBean data);

    void makeNotification(CustomNotificationResultDataContext.RowsBean data);

    void onCustomNotificationClick(CustomNotificationResultDataContext.RowsBean data);
}
