/*
 * Profiles are plain mutable holders. copy(userId) gives the store and the user-info manager a
 * separate object under the chosen id, so later setter calls on one do not change the other.
 */
package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK (the SDK cannot run here): a user's public profile.
 */
public class EMUserInfo {

    private String userId;
    private String nickname;
    private String avatarUrl;
    private String email;
    private String birth;
    private String signature;
    private String ext;
    private int gender;

    public EMUserInfo() {
    }

    public EMUserInfo(String userId) {
        this.userId = userId;
    }

    EMUserInfo copy(String userId) {
        EMUserInfo c = new EMUserInfo(userId);
        c.nickname = nickname;
        c.avatarUrl = avatarUrl;
        c.email = email;
        c.birth = birth;
        c.signature = signature;
        c.ext = ext;
        c.gender = gender;
        return c;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    /** Older name of getNickname(). */
    public String getNickName() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
