/*
 * Describes a file upload whose host and path come from the constructor rather than being fixed;
 * they mirror the host and api held by UploadFileConfig. The HTTP library reads getHost and getApi
 * for the address. code, data_id, group_id and the file list make up the form-encoded body.
 * Setters return this for chaining.
 */
package com.cydalio.erp.concretecloud.erp.entity;

import com.hjq.http.annotation.HttpIgnore;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.model.BodyType;

import java.io.File;
import java.util.List;

public final class UploadFileApi implements IRequestApi, IRequestServer {

    @HttpIgnore
    private String api;
    @HttpIgnore
    private String host;
    //资源类别
    private String code;
    private String data_id;
    private String group_id;

    private List<File> files;

    public UploadFileApi(String host, String api) {
        this.host = host;
        this.api = api;
    }

    @Override
    public String getApi() {
        return api;
    }

    public String getCode() {
        return code;
    }

    public UploadFileApi setCode(String code) {
        this.code = code;
        return this;
    }

    public String getDataId() {
        return data_id;
    }

    /**
     * The getter and setter say DataId, but the field stays data_id, the same name as
     * UploadFileConfig.UploadParam's field.
     */
    public UploadFileApi setDataId(String data_id) {
        this.data_id = data_id;
        return this;
    }

    public String getGroupId() {
        return group_id;
    }

    public UploadFileApi setGroupId(String group_id) {
        this.group_id = group_id;
        return this;
    }

    public List<File> getFiles() {
        return files;
    }

    public UploadFileApi setFiles(List<File> files) {
        this.files = files;
        return this;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

}
