package com.cydalio.erp.concretecloud.erp.easeim.interfaceOrImplement;

/**
 * What a screen does with each state of a Resource (see BaseActivity.parseResource).
 */
public abstract class OnResourceParseCallback<T> {

    /**
     * True when the screen shows failures itself, so parseResource shows no toast for them.
     */
    public final boolean hideErrorMsg;

    /**
     * Failures still get the toast.
     */
    public OnResourceParseCallback() {
        this(false);
    }

    public OnResourceParseCallback(boolean hideErrorMsg) {
        this.hideErrorMsg = hideErrorMsg;
    }

    public abstract void onSuccess(T data);

    /**
     * Optional; does nothing unless overridden, like onLoading and hideLoading.
     */
    public void onError(int code, String message) {
    }

    public void onLoading(T data) {
    }

    public void hideLoading() {
    }
}
