/*
 * Holds a user's id, account attribute, type, property, employee code, post and department name as
 * a plain bean with getters and setters and no other logic.
 */
package com.cydalio.erp.concretecloud.erp.entity;

public class UmengExtBean {

    /**
     * userid : 用户ID
     * userage : 用户帐号属性
     * usertype : 用户类型 用户登录类型-利率调整功能使用
     * userproperty : 用户属性
     * usercode : 用户编号(工号)
     * userpost : 用户岗位
     * orgname : 部门名称
     */

    private String userid;
    /**
     * The String fields here are null until set.
     */
    private String userage;
    /**
     * usertype and userproperty are primitive ints, so they read as 0 when never set, and that
     * cannot be told apart from an explicit 0.
     */
    private int usertype;
    private int userproperty;
    private String usercode;
    private String userpost;
    private String orgname;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserage() {
        return userage;
    }

    public void setUserage(String userage) {
        this.userage = userage;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public int getUserproperty() {
        return userproperty;
    }

    public void setUserproperty(int userproperty) {
        this.userproperty = userproperty;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getUserpost() {
        return userpost;
    }

    public void setUserpost(String userpost) {
        this.userpost = userpost;
    }

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }
}
