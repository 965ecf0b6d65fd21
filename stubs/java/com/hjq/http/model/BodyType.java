package com.hjq.http.model;

/**
 * Stand-in for EasyHttp: a form-encoded or a JSON body.
 */
public enum BodyType {
    FORM,
    JSON
}
