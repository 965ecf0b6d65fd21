package com.cydalio.erp.concretecloud.erp.widget.pop;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口基类：包裹内容大小，点击外部或返回键关闭
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(View contentView) {
        // The final true makes the window focusable, so it gets key events such as back.
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is what lets outside taps and the back key dismiss the window.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
