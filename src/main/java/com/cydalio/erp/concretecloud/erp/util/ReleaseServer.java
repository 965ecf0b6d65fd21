package com.cydalio.erp.concretecloud.erp.util;

import com.hjq.http.config.IRequestServer;

/**
 * Request server that all requests made through this config are sent to.
 */
public class ReleaseServer implements IRequestServer {
    @Override
    public String getHost() {
        // 线上接口引用
        return "https://api.example" + "/interfaceApi/";
    }
}
