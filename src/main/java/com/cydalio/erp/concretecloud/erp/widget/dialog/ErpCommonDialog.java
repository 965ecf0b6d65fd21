/*
 * Builds a full-window modal dialog with a title, a message and up to two buttons, where each
 * button's label decides whether it appears. Builder setters only store values. create inflates a
 * fresh layout, makes a new ErpCommonDialog, applies the window settings and fills the views, so
 * settings changed after create affect only the next create. Each visible button dismisses the
 * dialog before calling its listener, which receives the dialog.
 */
package com.cydalio.erp.concretecloud.erp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cydalio.erp.concretecloud.R;

/**
 * 通用dialog.
 */

public class ErpCommonDialog extends Dialog {

    /**
     * Private so that instances come only from Builder.create, always with the pure_dialog_style
     * theme.
     */
    private ErpCommonDialog(Context context) {
        super(context, R.style.pure_dialog_style);
    }

    public static class Builder {

        private TextView mTvTitle;
        private TextView mTvMessage;
        private Button mBtnLeft;
        private Button mBtnRight;
        private View mViewSpaceHolder;

        private int mDialogAnimStyleId;// 控制 弹出和退出 动画
        private boolean mCancelable;// 控制 点击外部区域和返回键 是否退出弹框
        private String mLeftBtnText;// 左侧按钮的文字
        private String mRightBtnText;// 右侧按钮的文字
        private String mMsg;// message详情区域
        private String mTitle;// 标题内容
        private float mDimAmount;// view背景遮罩的透明度

        private OnDialogRightBtnClickListener mRightBtnClickListener;
        private OnDialogLeftBtnClickListener mLeftBtnClickListener;

        private ErpCommonDialog mDialog;
        private Context mContext;

        /**
         * Defaults are the standard animation style, cancelable, empty button labels and message,
         * a fixed title and half-strength dimming, so both buttons stay hidden unless their labels
         * are set.
         */
        public Builder(Context context) {
            mDialogAnimStyleId = R.style.dialogAnimStyle;
            mCancelable = true;
            mLeftBtnText = "";
            mRightBtnText = "";
            mMsg = "";
            mTitle = "提示";
            mDimAmount = 0.5f;
            mRightBtnClickListener = null;
            mLeftBtnClickListener = null;
            mContext = context;
        }

        public Builder setLeftBtnText(String leftBtnText) {
            this.mLeftBtnText = leftBtnText;
            return this;
        }

        public Builder setLeftBtnClickListener(OnDialogLeftBtnClickListener listener) {
            this.mLeftBtnClickListener = listener;
            return this;
        }

        public Builder setRightBtnText(String rightBtnText) {
            this.mRightBtnText = rightBtnText;
            return this;
        }

        public Builder setRightBtnClickListener(OnDialogRightBtnClickListener listener) {
            this.mRightBtnClickListener = listener;
            return this;
        }

        public Builder setDialogCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.mMsg = message;
            return this;
        }

        /**
         * Passed to Window.setDimAmount, where 0 leaves the content behind undimmed and 1 darkens
         * it fully.
         */
        public Builder setDimAmount(float amount) {
            this.mDimAmount = amount;
            return this;
        }

        /**
         * Passing -1 keeps the window's default animations, because create skips
         * setWindowAnimations for that value.
         */
        public Builder setAnimStyleId(int animStyleId) {
            this.mDialogAnimStyleId = animStyleId;
            return this;
        }

        public ErpCommonDialog create() {
            // Inflated with a null parent because the dialog does not exist yet; initView must run
            // before the view fields below are used.
            View dialogContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_common_dialog, null);
            initView(dialogContentView);

            mDialog = new ErpCommonDialog(mContext);

            // content
            mDialog.setContentView(dialogContentView);

            // 设置窗口动画
            Window window = mDialog.getWindow();
            if (window != null) {
                if (mDialogAnimStyleId != -1){
                    window.setWindowAnimations(mDialogAnimStyleId);
                }
                window.setDimAmount(mDimAmount);
                // 去掉背景，不影响布局
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            //响应返回键  点击外部区域的响应 是否退出dialog
            mDialog.setCancelable(mCancelable);

            // An empty title or message leaves whatever text the layout defines instead of
            // clearing it.
            if (!TextUtils.isEmpty(mTitle)) {
                mTvTitle.setText(mTitle);
            }

            if (!TextUtils.isEmpty(mMsg)) {
                mTvMessage.setText(mMsg);
            }

            // left btn
            if (TextUtils.isEmpty(mLeftBtnText)) {
                // An empty label hides its button together with the spacer between the buttons, so
                // either button missing removes the gap; for example, setting only a right label
                // gives one button with no spacer.
                mBtnLeft.setVisibility(View.GONE);
                mViewSpaceHolder.setVisibility(View.GONE);
            } else {
                mBtnLeft.setText(mLeftBtnText);
                // Dismisses first, then calls the listener if one is set, so the listener always
                // sees a dialog that is already dismissed.
                mBtnLeft.setOnClickListener(v -> {
                    mDialog.dismiss();
                    if (mLeftBtnClickListener != null) {
                        mLeftBtnClickListener.onClick(mDialog);
                    }
                });
            }

            // right btn
            if (TextUtils.isEmpty(mRightBtnText)) {
                mBtnRight.setVisibility(View.GONE);
                mViewSpaceHolder.setVisibility(View.GONE);
            } else {
                mBtnRight.setText(mRightBtnText);
                mBtnRight.setOnClickListener(v -> {
                    mDialog.dismiss();
                    if (mRightBtnClickListener != null) {
                        mRightBtnClickListener.onClick(mDialog);
                    }
                });
            }

            // The dialog is returned without being shown; the caller must call show.
            return mDialog;
        }

        private void initView(View dialogContentView) {
            mBtnLeft = dialogContentView.findViewById(R.id.btn_left);
            mBtnRight = dialogContentView.findViewById(R.id.btn_right);
            mTvTitle = dialogContentView.findViewById(R.id.tv_common_dialog_title);
            mTvMessage = dialogContentView.findViewById(R.id.tv_common_dialog_message);
            mViewSpaceHolder = dialogContentView.findViewById(R.id.view_space_holder);
        }
    }

    /**
     * Left and right buttons use separate single-method interfaces, and both receive the
     * ErpCommonDialog.
     */
    public interface OnDialogLeftBtnClickListener {
        void onClick(ErpCommonDialog dialog);
    }

    public interface OnDialogRightBtnClickListener {
        void onClick(ErpCommonDialog dialog);
    }
}
