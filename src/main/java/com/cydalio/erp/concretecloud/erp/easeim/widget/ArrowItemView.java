/*
 * A SettingBar whose left text can come from XML through the arrowItemTitle attribute, read once
 * in the constructor.
 */
package com.cydalio.erp.concretecloud.erp.easeim.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.widget.view.SettingBar;

/**
 * 带箭头的设置项：标题(属性 arrowItemTitle)和右侧箭头，即一个 SettingBar
 */
public class ArrowItemView extends SettingBar {

    public ArrowItemView(Context context) {
        this(context, null);
    }

    public ArrowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ArrowItemView);
        CharSequence title = array.getText(R.styleable.ArrowItemView_arrowItemTitle);
        // When the attribute is absent, the left text stays as SettingBar set it from the same
        // attrs.
        if (title != null) setLeftText(title);
        // Returns the TypedArray to the framework; it must not be read after this call.
        array.recycle();
    }
}
