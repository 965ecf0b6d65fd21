/*
 * Holds a phone number, the verification code entered for it and a usage value as a mutable bean
 * with a no-argument constructor and accessors whose names keep the snake_case field names, so
 * getPhone_number reads phone_number.
 */
package com.cydalio.erp.concretecloud.erp.entity;

public class CheckVerifyCodeBean {

    private String phone_number;
    private String verify_code;
    private String usage;

    public CheckVerifyCodeBean() {
    }

    /**
     * Argument order is phone number, code, usage; each is stored as given, null included.
     */
    public CheckVerifyCodeBean(String phone_number, String verify_code, String usage) {
        this.phone_number = phone_number;
        this.verify_code = verify_code;
        this.usage = usage;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }
}
