package com.hyphenate.easeui.domain;

import java.io.Serializable;

/**
 * Stand-in for EaseIMKit (the Hyphenate UI kit, not runnable here): a user as the kit shows it.
 */
public class EaseUser implements Serializable {

    private String username;
    private String nickname;
    private String initialLetter;
    private String avatar;
    private String email;
    private String birth;
    private String sign;
    private String ext;
    private int gender;

    public EaseUser() {
    }

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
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

    @Override
    public String toString() {
        return "EaseUser{username=" + username + ", nickname=" + nickname + ", initialLetter=" + initialLetter + "}";
    }
}
