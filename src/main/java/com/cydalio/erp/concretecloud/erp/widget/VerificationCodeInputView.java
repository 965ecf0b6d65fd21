package com.cydalio.erp.concretecloud.erp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.cydalio.erp.concretecloud.R;

/**
 * 验证码输入框：一个 EditText 画成一排 N 个方框(属性 codeBoxCount，默认 4)，每框一个字符
 */
public class VerificationCodeInputView extends AppCompatEditText {

    private final int mCount;
    private final float mGap;
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerificationCodeInputView(Context context) {
        this(context, null);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeInputView);
        mCount = array.getInt(R.styleable.VerificationCodeInputView_codeBoxCount, 4);
        array.recycle();
        float density = getResources().getDisplayMetrics().density;
        mGap = 10 * density;
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mCount)});
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);
    }

    public String getCode() {
        return getText() == null ? "" : getText().toString();
    }

    /**
     * Draws the boxes instead of the normal text; the box where the next character goes is blue.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float box = Math.min(getHeight() - 2 * mBoxPaint.getStrokeWidth(), (getWidth() - mGap * (mCount - 1)) / mCount);
        float left = (getWidth() - box * mCount - mGap * (mCount - 1)) / 2;
        float top = (getHeight() - box) / 2;
        mTextPaint.setTextSize(getTextSize());
        mTextPaint.setColor(getCurrentTextColor());
        String code = getCode();
        for (int i = 0; i < mCount; i++) {
            float x = left + i * (box + mGap);
            mBoxPaint.setColor(i == code.length() && isFocused() ? Color.parseColor("#0078FB") : Color.parseColor("#CCCCCC"));
            canvas.drawRect(x, top, x + box, top + box, mBoxPaint);
            if (i < code.length()) {
                float baseline = top + box / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
                canvas.drawText(code.substring(i, i + 1), x + box / 2, baseline, mTextPaint);
            }
        }
    }
}
