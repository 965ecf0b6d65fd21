/*
 * A horizontal row built from the setting_bar layout, with its left and right text views filled
 * from three XML attributes. The constructor sets size and padding defaults, inflates the children
 * into this bar, then reads the attributes.
 */
package com.cydalio.erp.concretecloud.erp.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalio.erp.concretecloud.R;

/**
 * 设置栏：左侧文字(可带图标)、右侧文字和箭头。
 * 属性：settingLeftText、settingLeftIcon、settingRightText
 */
public class SettingBar extends LinearLayout {

    private final TextView mLeftView;
    private final TextView mRightView;

    public SettingBar(Context context) {
        this(context, null);
    }

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // Pixel sizes are truncated, not rounded: 50 dp at density 2.75 is 137.5, giving 137 px.
        setMinimumHeight((int) (50 * density));
        // The 15 dp side padding applies only when the XML gave neither left nor right padding.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding((int) (15 * density), 0, (int) (15 * density), 0);
        }
        LayoutInflater.from(context).inflate(R.layout.setting_bar, this, true);
        mLeftView = findViewById(R.id.tv_setting_bar_left);
        mRightView = findViewById(R.id.tv_setting_bar_right);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingBar);
        setLeftText(array.getText(R.styleable.SettingBar_settingLeftText));
        setRightText(array.getText(R.styleable.SettingBar_settingRightText));
        // With no settingLeftIcon the drawable is null and no icon is shown; relative placement
        // puts it at the start edge.
        mLeftView.setCompoundDrawablesRelativeWithIntrinsicBounds(array.getDrawable(R.styleable.SettingBar_settingLeftIcon), null, null, null);
        array.recycle();
    }

    public void setLeftText(CharSequence text) {
        mLeftView.setText(text);
    }

    public void setRightText(CharSequence text) {
        mRightView.setText(text);
    }
}
