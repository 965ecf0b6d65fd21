/*
 * Pairs a string key with an UploadParam, which bundles what an object-storage upload needs: host,
 * directory, temporary access key id, secret and security token, expiration, region and bucket.
 * Both classes are plain getters and setters.
 */
package com.cydalio.cucc.httprequestlib.entity;

public class OssFileConfig {

    private String key;
    private UploadParam stsToken;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public UploadParam getStsToken() {
        return stsToken;
    }

    public void setStsToken(UploadParam stsToken) {
        this.stsToken = stsToken;
    }

    /**
     * UploadParam is an inner, non-static class, so new instances must be created through an
     * enclosing OssFileConfig, as in config.new UploadParam(). Each instance holds a reference to
     * that outer object.
     */
    public class UploadParam{

        private String Host;
        private String dir;
        private String AccessKeyId;
        private String AccessKeySecret;
        private String SecurityToken;
        /**
         * Expiration is kept as the raw string, and nothing here parses or checks it.
         */
        private String Expiration;
        private String Region;
        private String Bucket;

        public String getHost() {
            return Host;
        }

        public void setHost(String Host) {
            this.Host = Host;
        }

        public String getDir() {
            return dir;
        }

        public void setDir(String dir) {
            this.dir = dir;
        }

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public void setAccessKeyId(String AccessKeyId) {
            this.AccessKeyId = AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public void setAccessKeySecret(String AccessKeySecret) {
            this.AccessKeySecret = AccessKeySecret;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public void setSecurityToken(String SecurityToken) {
            this.SecurityToken = SecurityToken;
        }

        public String getExpiration() {
            return Expiration;
        }

        public void setExpiration(String Expiration) {
            this.Expiration = Expiration;
        }

        public String getRegion() {
            return Region;
        }

        public void setRegion(String Region) {
            this.Region = Region;
        }

        public String getBucket() {
            return Bucket;
        }

        public void setBucket(String Bucket) {
            this.Bucket = Bucket;
        }
    }


}
