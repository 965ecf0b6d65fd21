/*
 * Gathers the input for a login: user name, password, an identifier, an image verification code
 * and a client type, each behind a getter and setter.
 */
package com.cydalio.cucc.httprequestlib.entity;

public class LoginRequestInput {
    /**
     * 用户名
     */
    private String UserName;
    /**
     * 密码
     */
    private String Password;
    /**
     * 标识符
     */
    private String Guid = null;
    /**
     * 图形验证码
     */
    private String ImgCode = null;
    /**
     * 登录类型
     */
    private int ClientType = 1;

    /**
     * ClientType starts at 1 unless setClientType changes it. Guid and ImgCode start as null, and
     * a default Gson such as mGson leaves null fields out of the JSON it writes.
     */
    public int getClientType() {
        return ClientType;
    }

    public void setClientType(int clientType) {
        ClientType = clientType;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String guid) {
        Guid = guid;
    }

    public String getImgCode() {
        return ImgCode;
    }

    public void setImgCode(String imgCode) {
        ImgCode = imgCode;
    }

    @Override
    public String toString() {
        // Lists every field except ClientType, and shows the password in plain text.
        return "LoginRequestInput{" +
                "UserName='" + UserName + '\'' +
                ", Password='" + Password + '\'' +
                ", Guid='" + Guid + '\'' +
                ", ImgCode='" + ImgCode + '\'' +
                '}';
    }
}
