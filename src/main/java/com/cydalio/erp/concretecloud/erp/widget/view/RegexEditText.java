/*
 * Adds one InputFilter after any the field already has. The filter builds the text an edit would
 * produce and rejects the edit unless that text matches the compiled pattern.
 */
package com.cydalio.erp.concretecloud.erp.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.cydalio.erp.concretecloud.R;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * 正则输入框：只接受使整段文字仍匹配正则(属性 inputRegex，默认只允许数字)的输入
 */
public class RegexEditText extends AppCompatEditText {

    public RegexEditText(Context context) {
        this(context, null);
    }

    public RegexEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public RegexEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RegexEditText);
        String regex = array.getString(R.styleable.RegexEditText_inputRegex);
        array.recycle();
        Pattern pattern = Pattern.compile(regex == null ? "[0-9]*" : regex);
        InputFilter[] filters = getFilters();
        // Copies the existing filters, such as a length limit, so they keep working alongside the
        // new one.
        filters = Arrays.copyOf(filters, filters.length + 1);
        // An edit is kept only if the whole text it would give still matches.
        filters[filters.length - 1] = (source, start, end, dest, dstart, dend) -> {
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            // Null keeps the edit; returning the replaced span leaves the text unchanged. With
            // [0-9]*, typing a after 12 gives 12a, which fails, so nothing is inserted. Deleting
            // down to empty text still matches.
            return pattern.matcher(result).matches() ? null : dest.subSequence(dstart, dend);
        };
        setFilters(filters);
    }
}
