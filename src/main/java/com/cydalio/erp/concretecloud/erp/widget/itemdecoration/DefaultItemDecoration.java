/*
 * Adds a gap of mHeight pixels under each RecyclerView row except the last, and paints that gap
 * with mPaint. getItemOffsets reserves the space and onDraw fills it; both use the same position
 * test, so paint lands only where space was reserved.
 */
package com.cydalio.erp.concretecloud.erp.widget.itemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线：行与行之间一条指定颜色和高度的线(颜色 0 时只留空白)
 */
public final class DefaultItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;

    private DefaultItemDecoration(@ColorInt int color, int heightPx) {
        mPaint.setColor(color);
        mHeight = heightPx;
    }

    /**
     * @param heightDp the divider's height in dp
     */
    public static DefaultItemDecoration getDefaultItemDecoration(Context context, @ColorInt int color, float heightDp) {
        // Rounds dp to whole pixels: 1 dp at density 2.75 gives 2.75 + 0.5 = 3.25, which is cast
        // to 3 px.
        return new DefaultItemDecoration(color, (int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5f));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Below every row but the last one.
        int position = parent.getChildAdapterPosition(view);
        // Rows with no adapter position, such as ones on their way out, get no gap.
        outRect.set(0, 0, 0, position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1 ? mHeight : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) continue;
            int top = child.getBottom();
            // The bar starts at the row's bottom edge and stays inside the parent's left and right
            // padding.
            canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mHeight, mPaint);
        }
    }
}
