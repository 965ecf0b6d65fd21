/*
 * Holds where and with what parameters to upload: a host, an api path and an UploadParam with
 * code, data_id and group_id. These are the same values UploadFileApi takes in its constructor and
 * setters.
 */
package com.cydalio.erp.concretecloud.erp.entity;

public class UploadFileConfig {

    private String host;
    private String api;
    private UploadParam param;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public UploadParam getParam() {
        return param;
    }

    public void setParam(UploadParam param) {
        this.param = param;
    }

    /**
     * As a non-static inner class, each UploadParam instance is tied to an enclosing
     * UploadFileConfig and must be created through one.
     */
    public class UploadParam {
        private String code;
        private String data_id;
        private String group_id;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getData_id() {
            return data_id;
        }

        public void setData_id(String data_id) {
            this.data_id = data_id;
        }

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }
    }
}
