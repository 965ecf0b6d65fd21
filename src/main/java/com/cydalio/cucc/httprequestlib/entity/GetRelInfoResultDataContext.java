/*
 * Carries a pair of strings, an id and a token, with getters, setters and a toString that prints
 * both values in full.
 */
package com.cydalio.cucc.httprequestlib.entity;

public class GetRelInfoResultDataContext {

    /**
     * Both fields stay null until set, or until filled from JSON keys with these exact names.
     */
    private String neteaseid;
    private String neteasetoken;

    public String getNeteaseid() {
        return neteaseid;
    }

    public void setNeteaseid(String neteaseid) {
        this.neteaseid = neteaseid;
    }

    public String getNeteasetoken() {
        return neteasetoken;
    }

    public void setNeteasetoken(String neteasetoken) {
        this.neteasetoken = neteasetoken;
    }

    @Override
    public String toString() {
        return "GetRelInfoResultDataContext{" +
                "neteaseid='" + neteaseid + '\'' +
                ", neteasetoken='" + neteasetoken + '\'' +
                '}';
    }
}
