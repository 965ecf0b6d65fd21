/*
 * Holds a login result: an access token and a refresh token, each paired with a long expiry value,
 * with getters, setters and a toString.
 */
package com.cydalio.cucc.httprequestlib.entity;

public class LoginResultDataContext {

    private String AccessToken;
    private long AccessExpire;
    private String RefreshToken;
    private long RefreshExpire;

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String AccessToken) {
        this.AccessToken = AccessToken;
    }

    public long getAccessExpire() {
        return AccessExpire;
    }

    /**
     * Takes an int that widens into the long field, so this setter covers only the int range. A
     * reflection-based parser such as Gson writes the field directly and can store larger values.
     */
    public void setAccessExpire(int AccessExpire) {
        this.AccessExpire = AccessExpire;
    }

    public String getRefreshToken() {
        return RefreshToken;
    }

    public void setRefreshToken(String RefreshToken) {
        this.RefreshToken = RefreshToken;
    }

    public long getRefreshExpire() {
        return RefreshExpire;
    }

    /**
     * Uses the same int-to-long widening as setAccessExpire.
     */
    public void setRefreshExpire(int RefreshExpire) {
        this.RefreshExpire = RefreshExpire;
    }

    @Override
    public String toString() {
        return "LoginResultDataContext{" +
                "AccessToken='" + AccessToken + '\'' +
                ", AccessExpire=" + AccessExpire +
                ", RefreshToken='" + RefreshToken + '\'' +
                ", RefreshExpire=" + RefreshExpire +
                '}';
    }
}
