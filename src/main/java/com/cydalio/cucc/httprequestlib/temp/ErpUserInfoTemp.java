/*
 * Process-wide, in-memory holder for the signed-in user's login name, password, tokens and expiry
 * values, reached through a lazily created singleton. Callers fill it through setters. JWTDecode
 * fills tokenPayload: it splits a JWT on dots, Base64-URL-decodes the middle segment and parses
 * that JSON with fastjson into TokenPayload. clearAllTemp resets credentials, tokens, expiries and
 * payload, but leaves token and msgRingOrVibrateChanged as they were. Nothing here is persisted.
 */
package com.cydalio.cucc.httprequestlib.temp;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.netease.nim.uikit.common.util.log.LogUtil;

public class ErpUserInfoTemp {

    private static final String TAG = "ErpUserInfoTemp";

    private static ErpUserInfoTemp mInstance;

    private ErpUserInfoTemp() {
    }

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both saw null from each creating an instance.
     */
    public static ErpUserInfoTemp getInstance() {
        if (mInstance == null) {
            synchronized (ErpUserInfoTemp.class) {
                if (mInstance == null) {
                    mInstance = new ErpUserInfoTemp();
                }
            }
        }
        return mInstance;
    }

    private String userName;
    private String pwd;
    private String token;

    private String AccessToken;
    private long AccessExpire;
    private String RefreshToken;
    private long RefreshExpire;

    /**
     * Set only by JWTDecode or setTokenPayload; null before a decode, after a failed decode and
     * after clearAllTemp.
     */
    private TokenPayload tokenPayload;

    private boolean msgRingOrVibrateChanged = false;  //标识设置中提示音设置是否有更改

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getAccessExpire() {
        return AccessExpire;
    }

    public void setAccessExpire(long accessExpire) {
        AccessExpire = accessExpire;
    }

    public String getRefreshToken() {
        return RefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        RefreshToken = refreshToken;
    }

    public long getRefreshExpire() {
        return RefreshExpire;
    }

    public void setRefreshExpire(long refreshExpire) {
        RefreshExpire = refreshExpire;
    }

    public TokenPayload getTokenPayload() {
        return tokenPayload;
    }

    public void setTokenPayload(TokenPayload tokenPayload) {
        this.tokenPayload = tokenPayload;
    }

    /**
     * Description: jwt解码，获取token中payload负载内容的json字符串
     *
     * @param token jwt密文
     */
    public void JWTDecode(String token) {
        String payload = null;
        try {
            // split takes a regex, so the dot is escaped. A token with no dot yields one element,
            // and split[1] then throws into the catch below.
            final String[] split = token.split("\\.");
            payload = split[1];
            // URL_SAFE decodes the '-' and '_' alphabet used by JWT segments; the bytes then
            // become a String in the platform default charset.
            byte[] bytes = Base64.decode(payload, Base64.URL_SAFE);
            payload = new String(bytes);
            LogUtil.i(TAG, "JWTDecode: payloadStr--> " + payload);
            tokenPayload = JSON.parseObject(payload, TokenPayload.class);
            LogUtil.i(TAG, "JWTDecode: tokenPayload--> " + tokenPayload);
        } catch (Exception e) {
            LogUtil.e(TAG, "JWTDecode: jwt解码payload时发生错误：", e);
            tokenPayload = null;
        }
    }

    /**
     * Description: 将用户信息临时缓存数据清除掉
     */
    public void clearAllTemp() {
        // Strings become empty rather than null, so their getters return "" after a clear.
        userName = "";
        pwd = "";
        AccessToken = "";
        AccessExpire = 0;
        RefreshToken = "";
        RefreshExpire = 0;
        tokenPayload = null;
    }

    public boolean isMsgRingOrVibrateChanged() {
        return msgRingOrVibrateChanged;
    }

    public void setMsgRingOrVibrateChanged(boolean msgRingOrVibrateChanged) {
        this.msgRingOrVibrateChanged = msgRingOrVibrateChanged;
    }

    @Override
    public String toString() {
        return "ErpUserInfoTemp{" +
                "userName='" + userName + '\'' +
                ", pwd='" + pwd + '\'' +
                ", AccessToken='" + AccessToken + '\'' +
                ", AccessExpire=" + AccessExpire +
                ", RefreshToken='" + RefreshToken + '\'' +
                ", RefreshExpire=" + RefreshExpire +
                ", tokenPayload=" + tokenPayload +
                ", msgRingOrVibrateChanged=" + msgRingOrVibrateChanged +
                '}';
    }
}
