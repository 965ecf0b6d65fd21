/*
 * An HttpException that also carries the parsed Response, so error handlers can read it back
 * through getHttpData; the message and optional cause go to the superclass.
 */
package com.cydalio.erp.concretecloud.erp.util;

import com.hjq.http.exception.HttpException;
import com.cydalio.cucc.httprequestlib.network.response.Response;

public final class ResultException extends HttpException {

    private final Response<?> mData;

    public ResultException(String message, Response<?> data) {
        super(message);
        mData = data;
    }

    public ResultException(String message, Throwable throwable, Response<?> data) {
        super(message, throwable);
        mData = data;
    }

    public Response<?> getHttpData() {
        return mData;
    }
}
