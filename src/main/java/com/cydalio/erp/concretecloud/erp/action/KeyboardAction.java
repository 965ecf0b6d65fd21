/*
 * Default soft-keyboard helpers that any class can mix in. Each one gets the InputMethodManager
 * from the given view's context and does nothing if the view or the manager is null.
 */
package com.cydalio.erp.concretecloud.erp.action;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

/**
 * [功能] 键盘相关
 */
public interface KeyboardAction {
    default void showKeyboard(@Nullable View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * 隐藏键盘
     */
    default void hideKeyboard(@Nullable View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED. The window
            // token ties the request to the window that the view is attached to.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 手动调起键盘
     */
    default void toggleSoftInput(@Nullable View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Unlike the other two helpers, the view is used only to reach the manager, so the
            // toggle is not tied to this view.
            inputMethodManager.toggleSoftInput(0, 0);
        }
    }
}
