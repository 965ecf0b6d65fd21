package com.hjq.http.config;

import com.hjq.http.model.BodyType;

/**
 * Stand-in for EasyHttp: how a request's fields are sent in a POST body.
 */
public interface IRequestType {

    BodyType getBodyType();
}
