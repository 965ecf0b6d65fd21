/*
 * Holds one contact as delivered in JSON, with @SerializedName mapping the server's capitalised
 * keys onto fields. Three more fields hold pinyin, a friend type and a selection flag that a list
 * can toggle, and plain getters and setters expose every field.
 */
package com.cydalio.cucc.httprequestlib.entity;

import com.google.gson.annotations.SerializedName;

public class ContactsBean {
    @SerializedName("User_Id")
    private String user_Id;
    @SerializedName("User_Name")
    private String user_Name;
    @SerializedName("User_Gender")
    private int user_Gender;
    @SerializedName("Contacts_AccId")
    private String contacts_AccId;
    @SerializedName("Is_Friend")
    private boolean is_Friend;
    @SerializedName("AvatarUrl")
    private String avatarUrl;
    @SerializedName("Email")
    private String email;
    /**
     * The JSON key "Mobile" lands in the field moble, which getMoble and setMoble read and write.
     */
    @SerializedName("Mobile")
    private String moble;
    @SerializedName("User_Code")
    private String userCode;
    /**
     * Age arrives as a string, not a number, so any arithmetic on it needs parsing first.
     */
    @SerializedName("User_Age")
    private String userAge;
    @SerializedName("User_Post")
    private String userPost;
    @SerializedName("Role_Name")
    private String role_Name;
    @SerializedName("Dept_Name")
    private String dept_Name;

    /**
     * Without an annotation, Gson looks for a JSON key named exactly pinyin. If that key is
     * absent, the field stays null until setPinyin is called.
     */
    private String pinyin;

    /**
     * When the JSON has no matching key, this stays 0 and select stays false.
     */
    private int friendType;
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getUser_Id() {
        return user_Id;
    }

    public void setUser_Id(String user_Id) {
        this.user_Id = user_Id;
    }

    public String getUser_Name() {
        return user_Name;
    }

    public void setUser_Name(String user_Name) {
        this.user_Name = user_Name;
    }

    public String getRole_Name() {
        return role_Name;
    }

    public void setRole_Name(String role_Name) {
        this.role_Name = role_Name;
    }

    public String getDept_Name() {
        return dept_Name;
    }

    public void setDept_Name(String dept_Name) {
        this.dept_Name = dept_Name;
    }

    public int getUser_Gender() {
        return user_Gender;
    }

    public void setUser_Gender(int user_Gender) {
        this.user_Gender = user_Gender;
    }

    public String getContacts_AccId() {
        return contacts_AccId;
    }

    public void setContacts_AccId(String contacts_AccId) {
        this.contacts_AccId = contacts_AccId;
    }

    public boolean isIs_Friend() {
        return is_Friend;
    }

    public void setIs_Friend(boolean is_Friend) {
        this.is_Friend = is_Friend;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMoble() {
        return moble;
    }

    public void setMoble(String moble) {
        this.moble = moble;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public String getUserPost() {
        return userPost;
    }

    public void setUserPost(String userPost) {
        this.userPost = userPost;
    }

    public int getFriendType() {
        return friendType;
    }

    public void setFriendType(int friendType) {
        this.friendType = friendType;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
