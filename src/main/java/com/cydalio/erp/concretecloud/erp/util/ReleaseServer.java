/*
 * Supplies the EasyHttp base URL: the host resolved by ServerHost.of with the interface API path
 * appended.
 */
package com.cydalio.erp.concretecloud.erp.util;

import com.cydalio.cucc.httprequestlib.network.ServerHost;
import com.hjq.http.config.IRequestServer;

public class ReleaseServer implements IRequestServer {
    @Override
    public String getHost() {
        // 线上接口引用
        return ServerHost.of("https://api.example") + "/interfaceApi/";
    }
}
