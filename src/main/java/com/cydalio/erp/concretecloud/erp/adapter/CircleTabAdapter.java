/*
 * Horizontal tab strip over a list of titles. The selected position is drawn blue and bold with an
 * indicator below it, and the other tabs are grey with the indicator invisible. A tap asks the
 * OnTabListener, and only a true answer moves the selection, which rebinds just the old row and
 * the new row. The indicator's shape, a dot or a rounded bar, is set once per holder from the type
 * given to the constructor.
 */
package com.cydalio.erp.concretecloud.erp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.erp.concretecloud.R;

/**
 * 横向标签栏：选中项文字变蓝并在下方显示指示器
 */
public final class CircleTabAdapter extends AppAdapter<String> {

    /** 指示器为小圆点 */
    public static final int TYPE_CIRCLE = 1;

    private static final int COLOR_SELECTED = Color.parseColor("#0078FB");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    private final int mType;
    private final boolean mFixed;
    /**
     * Starts at 0, so the first tab is selected before any call; the value is not checked against
     * the item count.
     */
    private int mSelectedPosition;
    private OnTabListener mListener;

    /**
     * @param type  TYPE_CIRCLE gives a dot under the selected tab, any other value a short bar
     * @param fixed true makes the tabs share the strip's width equally
     */
    public CircleTabAdapter(Context context, int type, boolean fixed) {
        super(context);
        mType = type;
        mFixed = fixed;
        setOnItemClickListener((recyclerView, itemView, position) -> {
            // With no listener set, taps never change the selection.
            if (mListener != null && mListener.onTabSelected(recyclerView, position)) {
                setSelectedPosition(position);
            }
        });
    }

    public void setSelectedPosition(int position) {
        // Selecting the tab that is already selected does nothing, so no row is rebound.
        if (position == mSelectedPosition) return;
        int old = mSelectedPosition;
        mSelectedPosition = position;
        // The old row is rebound to clear its highlight and the new row to draw it. Neither call
        // carries a payload, so onBindView runs in full.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    public void setOnTabListener(OnTabListener listener) {
        mListener = listener;
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This ViewHolder is the private class below, which shadows the one in BaseAdapter.
        ViewHolder holder = new ViewHolder();
        if (mFixed && getCount() > 0) {
            // The width is set once, when the holder is created. Integer division drops the
            // remainder: a 1080 px strip with 7 tabs gives 154 px each, leaving 2 px unused.
            holder.getItemView().getLayoutParams().width = parent.getWidth() / getCount();
        }
        return holder;
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final TextView mTitleView;
        private final View mLineView;

        ViewHolder() {
            super(R.layout.circle_tab_item);
            mTitleView = findViewById(R.id.tv_circle_tab_title);
            mLineView = findViewById(R.id.v_circle_tab_line);
            // Each holder gets its own drawable in the selected blue, because the indicator only
            // shows on the selected tab.
            GradientDrawable line = new GradientDrawable();
            line.setColor(COLOR_SELECTED);
            if (mType == TYPE_CIRCLE) {
                line.setShape(GradientDrawable.OVAL);
                // Copying the height into the width makes the view square, so the oval is drawn as
                // a circle.
                mLineView.getLayoutParams().width = mLineView.getLayoutParams().height;
            } else {
                // A 2 dp corner radius rounds the ends of the bar.
                line.setCornerRadius(dp2px(getContext(), 2));
            }
            mLineView.setBackground(line);
        }

        @Override
        public void onBindView(int position) {
            boolean selected = position == mSelectedPosition;
            mTitleView.setText(getItem(position));
            mTitleView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            mTitleView.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // INVISIBLE rather than GONE keeps the indicator's space, so a tab is the same height
            // whether or not it is selected.
            mLineView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public interface OnTabListener {

        /**
         * @return true to select the tapped tab
         */
        boolean onTabSelected(RecyclerView recyclerView, int position);
    }
}
