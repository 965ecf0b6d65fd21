/*
 * Requests auth/connect/userinfo with a JSON body type; having no fields, it sends no parameters
 * of its own.
 */
package com.cydalio.erp.concretecloud.erp.entity;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

public final class UserInfoApi implements IRequestApi, IRequestType {

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @Override
    public String getApi() {
        return "auth/connect/userinfo";
    }
}
