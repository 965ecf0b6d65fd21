package com.cydalio.erp.concretecloud.erp.easeim.net;

/**
 * The state of a request that a view model hands its screen: loading, done with its data, or
 * failed with a code and a message.
 */
public class Resource<T> {

    public enum Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    public final Status status;
    public final T data;
    /**
     * 0 for success and loading too, so tell the states apart by status, not by this code.
     */
    public final int errorCode;
    private final String message;

    private Resource(Status status, T data, int errorCode, String message) {
        this.status = status;
        this.data = data;
        this.errorCode = errorCode;
        this.message = message;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, 0, null);
    }

    public static <T> Resource<T> error(int code, String message) {
        // An error carries no data.
        return new Resource<>(Status.ERROR, null, code, message);
    }

    /**
     * Loading may carry data already at hand; its code is 0 and its message null.
     */
    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, 0, null);
    }

    public String getMessage() {
        return message;
    }
}
