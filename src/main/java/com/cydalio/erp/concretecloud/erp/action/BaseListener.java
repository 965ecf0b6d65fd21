/*
 * Outcome callback with a required success hook and an optional cancel hook.
 */
package com.cydalio.erp.concretecloud.erp.action;

public interface BaseListener {
    /**
     * 方法执行成功
     */
    void onSucceed();

    /**
     * 操作取消
     */
    default void onCancel() {
    }
}
