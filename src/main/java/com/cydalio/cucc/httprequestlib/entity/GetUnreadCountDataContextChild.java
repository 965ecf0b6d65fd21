package com.cydalio.cucc.httprequestlib.entity;

/**
 * One entry of the message centre's unread counts.
 */
public class GetUnreadCountDataContextChild {
}
