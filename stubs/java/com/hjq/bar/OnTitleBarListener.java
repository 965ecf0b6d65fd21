package com.hjq.bar;

/**
 * Stand-in for TitleBar (not served by any registry): taps on the parts of a {@link TitleBar}.
 */
public interface OnTitleBarListener {

    default void onLeftClick(TitleBar titleBar) {
    }

    default void onTitleClick(TitleBar titleBar) {
    }

    default void onRightClick(TitleBar titleBar) {
    }
}
