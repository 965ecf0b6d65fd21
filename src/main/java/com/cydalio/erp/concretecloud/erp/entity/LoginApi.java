package com.cydalio.erp.concretecloud.erp.entity;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

/**
 * Password login, sent as a form body like the other login calls. The image captcha guid and code
 * stay null until the server asks for them.
 */
public final class LoginApi implements IRequestApi, IRequestType {

    /**
     * With EasyHttp these fields become the form's keys, so their names and upper-case spelling
     * are what the server receives.
     */
    private String UserName;
    private String Password;
    private String ImgGuid = null;
    private String ImgCode = null;

    /**
     * Each setter returns this, so a request is built in one chain.
     */
    public LoginApi setUserName(String userName) {
        UserName = userName;
        return this;
    }

    public LoginApi setPassword(String password) {
        Password = password;
        return this;
    }

    public LoginApi setImgGuid(String imgGuid) {
        ImgGuid = imgGuid;
        return this;
    }

    public LoginApi setImgCode(String imgCode) {
        ImgCode = imgCode;
        return this;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    @Override
    public String getApi() {
        // A path relative to the configured server address.
        return "login/business";
    }

    /**
     * The token reply of the login calls (password, SMS code, refresh and tenant switch). On a
     * refusal, error holds the code (GO_2001 to GO_2003 ask for the image captcha) and
     * errorMessage the text; accId and token are the user's IM account and credential.
     */
    public static final class Bean {

        private String error;
        private String errorMessage;
        private String access_token;
        private String token_type;
        private String refresh_token;
        /**
         * 0 when the reply leaves it out.
         */
        private long expires_in;
        private String accId;
        private String token;
        /**
         * The only settable field, so a caller can change it after the reply is parsed.
         */
        private boolean enablePush;

        public String getError() {
            return error;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getAccess_token() {
            return access_token;
        }

        public String getToken_type() {
            return token_type;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public long getExpires_in() {
            return expires_in;
        }

        public String getAccId() {
            return accId;
        }

        public String getToken() {
            return token;
        }

        public boolean isEnablePush() {
            return enablePush;
        }

        public void setEnablePush(boolean enablePush) {
            this.enablePush = enablePush;
        }
    }
}
