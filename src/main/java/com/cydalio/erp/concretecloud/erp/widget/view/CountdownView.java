/*
 * Disables the view for a 60-second countdown, driven by a CustomCountDownTimer subclass made anew
 * on each start(). Its onTick and onFinish run the base behaviour first. Then, unless mCustomText
 * is set, they overwrite the text with the seconds left, and at the end restore the saved text and
 * colours.
 */
package com.cydalio.erp.concretecloud.erp.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.easeim.utils.CustomCountDownTimer;

/**
 * 验证码倒计时按钮：start() 后 60 秒内不可点击，计时由 CustomCountDownTimer 完成。
 * 默认显示 "N 秒"，结束后恢复原文字；setCustomText(true) 时使用 CustomCountDownTimer 自己的文字
 * ("N 秒后重发"，结束时 "重新获取")。
 */
public class CountdownView extends AppCompatTextView {

    private static final long TOTAL_TIME = 60 * 1000;

    private CustomCountDownTimer mTimer;
    private boolean mCustomText;
    private CharSequence mOriginalText;
    private ColorStateList mOriginalColors;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCustomText(boolean customText) {
        mCustomText = customText;
    }

    public void start() {
        if (mTimer == null) {
            // Kept from before the first countdown, since CustomCountDownTimer changes both.
            mOriginalText = getText();
            mOriginalColors = getTextColors();
        } else {
            // A restart drops the running timer but keeps the text and colours saved before the
            // first start.
            mTimer.cancel();
        }
        setEnabled(false);
        mTimer = new CustomCountDownTimer(this, TOTAL_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);
                // mCustomText is read on each tick, so changing it mid-count takes effect at the
                // next one.
                if (!mCustomText) {
                    // Shows whole seconds left, rounded down: 59,400 ms shows as 59.
                    setText(getContext().getString(R.string.countdown_view_time, (int) (millisUntilFinished / 1000)));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                setEnabled(true);
                if (!mCustomText) {
                    setText(mOriginalText);
                    setTextColor(mOriginalColors);
                }
            }
        };
        mTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks once the view leaves the window.
        if (mTimer != null) mTimer.cancel();
        super.onDetachedFromWindow();
    }
}
