/*
 * Requests login/refresh_token with a form-encoded body holding the refresh token passed to the
 * chainable setter; the token is null if the setter was never called.
 */
package com.cydalio.erp.concretecloud.erp.entity;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

public final class RefreshTokenApi implements IRequestApi, IRequestType {

    private String refresh_token;

    public RefreshTokenApi setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
        return this;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    @Override
    public String getApi() {
        return "login/refresh_token";
    }

}
