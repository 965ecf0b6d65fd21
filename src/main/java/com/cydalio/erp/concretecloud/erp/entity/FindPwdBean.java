/*
 * Carries the three values of a password reset by phone: the phone number, a verification code and
 * the new password. It is a mutable bean with a no-argument constructor and accessors.
 */
package com.cydalio.erp.concretecloud.erp.entity;

public class FindPwdBean {

    private String phone_number;
    private String verify_code;
    private String newpassword;

    public FindPwdBean() {
    }

    /**
     * Stores the arguments as given, in phone, code, new password order.
     */
    public FindPwdBean(String phone_number, String verify_code, String newpassword) {
        this.phone_number = phone_number;
        this.verify_code = verify_code;
        this.newpassword = newpassword;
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

    public String getNewpassword() {
        return newpassword;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }
}
