/*
 * Requests auth/ValidateCode for a verification code image; callers chain the setters, which each
 * return this, to fill the identifier, width, height and font size before handing the object to
 * the HTTP library.
 */
package com.cydalio.erp.concretecloud.erp.entity;

import com.hjq.http.config.IRequestApi;

/**
 *  描述 验证码接口
 */
public final class CaptchaApi implements IRequestApi {

    //验证码的唯一标识
    private String guid;
    private int width;
    private int height;
    private int fontSize;

    public CaptchaApi setGuid(String guid) {
        this.guid = guid;
        return this;
    }

    public CaptchaApi setWidth(int width) {
        this.width = width;
        return this;
    }

    public CaptchaApi setHeight(int height) {
        this.height = height;
        return this;
    }

    public CaptchaApi setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    @Override
    public String getApi() {
        return "auth/ValidateCode";
    }

    /**
     * Empty nested class that declares no fields.
     */
    public static class Bean {
    }
}
