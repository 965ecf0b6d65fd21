/*
 * Requests login/switch_tenant with a form-encoded body carrying a token and the target tenant id.
 * Both are set through chainable setters and stay null until set.
 */
package com.cydalio.erp.concretecloud.erp.entity;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

public final class SwitchTenantApi implements IRequestApi, IRequestType {

    private String token;
    private String tenantId;

    public SwitchTenantApi setToken(String token) {
        this.token = token;
        return this;
    }

    public SwitchTenantApi setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    @Override
    public String getApi() {
        return "login/switch_tenant";
    }

}
