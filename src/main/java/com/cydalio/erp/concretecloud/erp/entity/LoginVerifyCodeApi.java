/*
 * Builds a form-encoded request to login/business/verifycode that sends a phone number and
 * verification code, with an optional graphic captcha id and answer. Each setter returns this, so
 * a request can be filled in one chained call.
 */
package com.cydalio.erp.concretecloud.erp.entity;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

public final class LoginVerifyCodeApi implements IRequestApi, IRequestType {

    private String phone_number;// 手机号码
    private String verify_code;//验证码
    /**
     * Both captcha fields start null and stay null unless their setters are called.
     */
    private String ImgGuid = null;// 图形验证码id
    private String ImgCode = null;//图形验证码

    public LoginVerifyCodeApi setPhone_number(String phone_number) {
        this.phone_number = phone_number;
        return this;
    }

    public LoginVerifyCodeApi setVerify_code(String verify_code) {
        this.verify_code = verify_code;
        return this;
    }

    public LoginVerifyCodeApi setImgGuid(String imgGuid) {
        ImgGuid = imgGuid;
        return this;
    }

    public LoginVerifyCodeApi setImgCode(String imgCode) {
        ImgCode = imgCode;
        return this;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    @Override
    public String getApi() {
        return "login/business/verifycode";
    }
}
