package com.hjq.http.config;

/**
 * Stand-in for EasyHttp (not served by any registry): a request names its path on the server.
 */
public interface IRequestApi {

    String getApi();
}
