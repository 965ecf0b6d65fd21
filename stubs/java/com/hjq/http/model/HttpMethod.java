package com.hjq.http.model;

/**
 * Stand-in for EasyHttp: the method of a download request.
 */
public enum HttpMethod {
    GET
}
