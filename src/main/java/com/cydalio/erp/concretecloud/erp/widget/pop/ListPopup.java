/*
 * Builds a drop-down popup of icon-and-text rows. The Builder collects rows and a listener.
 * showAsDropDown then lays the rows in a rounded white vertical box inside a BasePopupWindow,
 * shows it under the anchor and returns it. A tapped row first dismisses the popup, then reports
 * its index and text.
 */
package com.cydalio.erp.concretecloud.erp.widget.pop;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.action.MethodAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表弹窗：每行一个图标和文字，选中后关闭并回调
 */
public final class ListPopup {

    public static final class Builder implements MethodAction {

        private final Context mContext;
        private final int mGravity;
        private final List<ListDataBean> mList = new ArrayList<>();
        private OnListener<String> mListener;

        /**
         * @param gravity how the popup lines up under its anchor, e.g. Gravity.END for its right edge
         */
        public Builder(Context context, int gravity) {
            mContext = context;
            mGravity = gravity;
        }

        /**
         * Appends to the rows already set, so calling it twice keeps both sets.
         */
        public Builder setList(ListDataBean... list) {
            mList.addAll(Arrays.asList(list));
            return this;
        }

        public Builder setListener(OnListener<String> listener) {
            mListener = listener;
            return this;
        }

        public BasePopupWindow showAsDropDown(View anchor) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFFFFFFFF);
            background.setCornerRadius(dp2px(mContext, 6));
            layout.setBackground(background);
            BasePopupWindow popup = new BasePopupWindow(layout);
            for (int i = 0; i < mList.size(); i++) {
                ListDataBean bean = mList.get(i);
                // Inflated against the box so its layout params apply, but attached only by the
                // addView below.
                View row = LayoutInflater.from(mContext).inflate(R.layout.list_popup_item, layout, false);
                ((ImageView) row.findViewById(R.id.iv_list_popup_icon)).setImageResource(bean.drawableRes);
                ((TextView) row.findViewById(R.id.tv_list_popup_text)).setText(bean.text);
                // A final copy of the loop index lets the click lambda capture it; the first row
                // reports 0.
                final int position = i;
                row.setOnClickListener(v -> {
                    popup.dismiss();
                    // The listener is read at click time, so one set after showing still gets the
                    // call. With none set, the tap only closes the popup.
                    if (mListener != null) mListener.onSelected(popup, position, bean.text);
                });
                layout.addView(row);
            }
            // Offsets are zero; mGravity decides which edge of the anchor the popup lines up with.
            popup.showAsDropDown(anchor, 0, 0, mGravity);
            return popup;
        }
    }

    public static final class ListDataBean {

        private final String text;
        private final int drawableRes;

        public ListDataBean(String text, @DrawableRes int drawableRes) {
            this.text = text;
            this.drawableRes = drawableRes;
        }
    }

    public interface OnListener<T> {

        /**
         * 选中某一项(弹窗已关闭)
         */
        void onSelected(BasePopupWindow popupWindow, int position, T data);
    }
}
