/*
 * A custom view that draws a vertical column of index letters and reports touches on them to one
 * listener. The column starts with A to Z and can be extended with addLetter. onMeasure sizes the
 * view from the text size and the letter count. onDraw splits the content height evenly into rows
 * and highlights the touched row. onTouchEvent maps the finger's y position to a row. mIndex is
 * the state that drawing and touch share.
 */
package com.cydalio.erp.concretecloud.erp.easeim.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖排字母索引 A–Z，按下或滑动到某个字母时回调
 */
public class LetterIndexView extends View {

    /**
     * The letters in display order; each index is a row, and the listener receives indices into
     * this list.
     */
    private final List<String> mLetters = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 while no finger is down; otherwise the highlighted row.
     */
    private int mIndex = -1;
    private OnStateChangeListener mListener;

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (char c = 'A'; c <= 'Z'; c++) {
            mLetters.add(String.valueOf(c));
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 11sp converted to pixels for the screen density, which is the base for the measured
        // width and the row height.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * The index follows List.add rules, so it must be in 0..size. requestLayout is needed because
     * the wanted height grows with each letter.
     */
    public void addLetter(int index, String letter) {
        mLetters.add(index, letter);
        requestLayout();
        invalidate();
    }

    public int getLetterCount() {
        return mLetters.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float size = mPaint.getTextSize();
        // Asks for a width of twice the text size and 1.6 text sizes of height per letter; 26
        // letters at 33px want 1372px plus padding, and resolveSize fits both to the parent's
        // spec.
        setMeasuredDimension(resolveSize((int) (size * 2) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (size * 1.6f * mLetters.size()) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mIndex ? Color.parseColor("#0078FB") : Color.parseColor("#666666"));
            // Centres the glyph in row i by taking the row's middle minus half of (descent +
            // ascent), where ascent is negative.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(mLetters.get(i), x, y, mPaint);
        }
    }

    private float getItemHeight() {
        // Math.max(1, ...) keeps the division from dividing by zero if the list were ever empty.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) Math.max(1, mLetters.size());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamps the row so that touches above or below the column still pick the first or last
        // letter; with a height of 520, no padding and 26 letters, y=45 gives 45/20=2, which is
        // "C".
        int index = Math.max(0, Math.min(mLetters.size() - 1, (int) ((event.getY() - getPaddingTop()) / getItemHeight())));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Reported only when the finger reaches another letter.
                if (index != mIndex) {
                    int previous = mIndex;
                    mIndex = index;
                    invalidate();
                    // On the first touch, previous is -1.
                    if (mListener != null) mListener.onStateChange(true, index, mLetters.get(index), previous);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int last = mIndex;
                mIndex = -1;
                invalidate();
                // A release is reported only when a letter was touched, and it passes the same
                // index as both index and previousIndex.
                if (mListener != null && last != -1) mListener.onStateChange(false, last, mLetters.get(last), last);
                return true;
            default:
                // Consumes every event so that the rest of the gesture keeps coming to this view.
                return true;
        }
    }

    public interface OnStateChangeListener {

        /**
         * @param touching      false once the finger is lifted (then index is the last letter)
         * @param index         the letter's index
         * @param letter        the letter, e.g. "A" or "#"
         * @param previousIndex the letter touched before, -1 on a new touch
         */
        void onStateChange(boolean touching, int index, String letter, int previousIndex);
    }
}
