package com.sming.mingflowlib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for MingFlowLib's FlowLayout (not served by any registry): a small working replacement.
 * A view group that lays its children left to right in rows, starting a new row when the next
 * child would not fit, with the horizontal spacing between children (rows touch). setAdapter
 * replaces the children with one item view per model, inflated from the layout and handed to the
 * callback. setAlignByCenter(1) centres each row; any other value aligns rows to the start.
 */
public class FlowLayout extends ViewGroup {

    public interface ItemView<T> {
        void bind(T model, ViewHolder holder, Context context, int position);
    }

    /** One item view; its child views are looked up by id once. */
    public static class ViewHolder {
        private final View itemView;
        private final SparseArray<View> views = new SparseArray<>();

        ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        public ViewHolder setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
            return this;
        }
    }

    private int horizontalSpacing;
    private int alignByCenter;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
        requestLayout();
    }

    public void setAlignByCenter(int alignByCenter) {
        this.alignByCenter = alignByCenter;
        requestLayout();
    }

    public <T> void setAdapter(List<T> list, int layoutRes, ItemView<T> itemView) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < list.size(); i++) {
            View view = inflater.inflate(layoutRes, this, false);
            itemView.bind(list.get(i), new ViewHolder(view), getContext(), i);
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int[] extent = rows(mode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : size, false);
        int width = mode == MeasureSpec.EXACTLY ? size : extent[0];
        setMeasuredDimension(width, resolveSize(extent[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows(r - l, true);
    }

    /** Fills the rows within the width (placing the children if place); returns {width, height}. */
    private int[] rows(int width, boolean place) {
        int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int rowStart = 0;
        int maxRight = x;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + cw > right) {
                if (place) placeRow(rowStart, i, y, right - (x - horizontalSpacing));
                y += rowHeight;
                x = getPaddingLeft();
                rowHeight = 0;
                rowStart = i;
            }
            x += cw;
            maxRight = Math.max(maxRight, x);
            x += horizontalSpacing;
            rowHeight = Math.max(rowHeight, ch);
        }
        if (place) placeRow(rowStart, getChildCount(), y, right - (x - horizontalSpacing));
        return new int[]{maxRight + getPaddingRight(), y + rowHeight + getPaddingBottom()};
    }

    private void placeRow(int from, int to, int y, int free) {
        int x = getPaddingLeft() + (alignByCenter == 1 ? Math.max(0, free) / 2 : 0);
        for (int i = from; i < to; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + horizontalSpacing;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
