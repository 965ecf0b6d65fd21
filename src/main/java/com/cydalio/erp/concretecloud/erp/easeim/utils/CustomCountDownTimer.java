/*
 * Runs a resend-code countdown on one TextView. Each tick disables the view and shows the whole
 * seconds left in gray, and finishing restores the prompt text, a fixed color and clickability.
 * Nothing happens until the inherited start() is called.
 */
package com.cydalio.erp.concretecloud.erp.easeim.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cydalio.erp.concretecloud.R;

/**
 * @Description: 验证码倒计时工具类
 */
public class CustomCountDownTimer extends CountDownTimer {
    private TextView mTextView;

    /**
     * 构造方法
     *
     * @param textView          TextView
     * @param millisInFuture    总计时时间（毫秒）
     * @param countDownInterval 计时间隔（毫秒）
     */
    public CustomCountDownTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Milliseconds are truncated to whole seconds, so 4,999 ms left shows 4.
        mTextView.setText(mTextView.getContext().getString(R.string.em_login_get_code_again_time,(int) (millisUntilFinished / 1000)));
        mTextView.setTextColor(ContextCompat.getColor(mTextView.getContext(), R.color.em_color_common_text_gray));
    }

    @Override
    public void onFinish() {
        mTextView.setText(mTextView.getContext().getString(R.string.em_login_get_code_again));
        mTextView.setTextColor(Color.parseColor("#fe009FFF"));
        mTextView.setClickable(true);
    }
}
