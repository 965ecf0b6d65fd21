package com.cydalio.erp.concretecloud.erp.easeim.db.entity;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * An IM contact as the app keeps it (DemoHelper): the IM profile of one account.
 */
public class EmUserEntity extends EaseUser {
}
