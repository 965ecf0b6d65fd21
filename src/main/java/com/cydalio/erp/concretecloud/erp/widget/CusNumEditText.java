package com.cydalio.erp.concretecloud.erp.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalio.erp.concretecloud.R;

/**
 * 多行输入框，下方显示字数 "n/200"
 */
public class CusNumEditText extends LinearLayout {

    private static final int MAX_COUNT = 200;

    private final EditText mEditText;
    private final TextView mCountView;

    public CusNumEditText(Context context) {
        this(context, null);
    }

    public CusNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mEditText = new EditText(context);
        mEditText.setBackground(null);
        mEditText.setGravity(Gravity.TOP | Gravity.START);
        mEditText.setMinLines(5);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_COUNT)});
        mCountView = new TextView(context);
        mCountView.setGravity(Gravity.END);
        mCountView.setTextColor(Color.parseColor("#999999"));
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mCountView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
        updateCount();
    }

    private void updateCount() {
        mCountView.setText(getContext().getString(R.string.cus_num_edit_text_count, mEditText.length(), MAX_COUNT));
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public EditText getETView() {
        return mEditText;
    }

    /**
     * Taps on the text field reach the listener too.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        mEditText.setOnClickListener(listener == null ? null : v -> performClick());
    }
}
