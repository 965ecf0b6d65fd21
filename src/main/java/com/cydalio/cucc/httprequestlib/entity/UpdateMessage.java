/*
 * Describes an available app update: a version string, the package download URL, a description, a
 * boolean flag and an int flag. All of them are exposed through getters and setters, plus a
 * toString.
 */
package com.cydalio.cucc.httprequestlib.entity;

public class UpdateMessage {

    private String version;
    private String apk_url;
    private String description;
    private boolean is_constraint;
    private int is_update_app;

    public boolean isIs_constraint() {
        return is_constraint;
    }

    public void setIs_constraint(boolean is_constraint) {
        this.is_constraint = is_constraint;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The accessor is named ApkUrl but the field is apk_url. Gson reads fields, not accessors, so
     * the JSON key stays apk_url.
     */
    public String getApkUrl() {
        return apk_url;
    }

    public void setApkUrl(String apk_url) {
        this.apk_url = apk_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Unlike is_constraint, this flag is an int, so its accessor is a get method that returns the
     * raw number.
     */
    public int getIs_update_app() {
        return is_update_app;
    }

    public void setIs_update_app(int is_update_app) {
        this.is_update_app = is_update_app;
    }

    @Override
    public String toString() {
        return "UpdateMessage{" +
                "version='" + version + '\'' +
                ", apk_url='" + apk_url + '\'' +
                ", description='" + description + '\'' +
                ", is_constraint=" + is_constraint +
                ", is_update_app=" + is_update_app +
                '}';
    }
}
