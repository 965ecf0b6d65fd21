package com.hjq.http.config;

import com.hjq.http.model.BodyType;

/**
 * Stand-in for EasyHttp: the server that relative request paths are resolved against.
 */
public interface IRequestServer extends IRequestType {

    String getHost();

    @Override
    default BodyType getBodyType() {
        return BodyType.FORM;
    }
}
