/*
 * A password field whose right compound drawable toggles between hidden and shown text. The
 * constructor forces a password input type and starts hidden. Each touch lifted in the right-hand
 * strip flips mVisible through setPasswordVisible, which swaps the transformation method and the
 * icon together.
 */
package com.cydalio.erp.concretecloud.erp.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.cydalio.erp.concretecloud.R;

/**
 * 密码输入框：右侧图标切换显示/隐藏密码
 */
public class PasswordEditText extends AppCompatEditText {

    private final Drawable mShowDrawable;
    private final Drawable mHideDrawable;
    private boolean mVisible;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShowDrawable = ContextCompat.getDrawable(context, R.drawable.password_edit_text_show_ic);
        mHideDrawable = ContextCompat.getDrawable(context, R.drawable.password_edit_text_hide_ic);
        mShowDrawable.setBounds(0, 0, mShowDrawable.getIntrinsicWidth(), mShowDrawable.getIntrinsicHeight());
        // Both icons share one size, so swapping them does not shift the text.
        mHideDrawable.setBounds(mShowDrawable.getBounds());
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setPasswordVisible(false);
    }

    private void setPasswordVisible(boolean visible) {
        mVisible = visible;
        // A null transformation method shows the raw characters; the password one masks them.
        setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
        // The icon shows what a tap will do: an open eye while the password is hidden.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mHideDrawable : mShowDrawable, drawables[3]);
        // Keeps the cursor at the end of the text after the switch.
        setSelection(length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight covers the icon and the padding beside it. The event still goes on
        // to super, so focus and cursor handling keep working.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setPasswordVisible(!mVisible);
        }
        return super.onTouchEvent(event);
    }
}
