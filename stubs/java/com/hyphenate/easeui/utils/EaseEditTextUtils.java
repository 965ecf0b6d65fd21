package com.hyphenate.easeui.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Stand-in for EaseIMKit's text helpers (the Hyphenate UI kit, not runnable here): fitting a
 * search hit into one line so the keyword shows, and colouring the keyword.
 */
public class EaseEditTextUtils {

    /**
     * The content when it fits the width (or the width is not known yet); else cut at the end, or,
     * when the keyword would fall in the cut part, "…" followed by the text from the keyword on.
     */
    public static String ellipsizeString(TextView textView, String content, String keyword, int width) {
        TextPaint paint = textView.getPaint();
        if (content == null || width <= 0 || paint.measureText(content) <= width) {
            return content;
        }
        int index = TextUtils.isEmpty(keyword) ? -1 : content.indexOf(keyword);
        if (index > 0 && paint.measureText(content, 0, index + keyword.length()) > width) {
            content = "…" + content.substring(index);
        }
        return TextUtils.ellipsize(content, paint, width, TextUtils.TruncateAt.END).toString();
    }

    public static SpannableStringBuilder highLightKeyword(Context context, String text, String keyword) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (TextUtils.isEmpty(keyword) || text == null) {
            return builder;
        }
        for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
            builder.setSpan(new ForegroundColorSpan(Color.rgb(0x40, 0x8A, 0xFF)), i, i + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
