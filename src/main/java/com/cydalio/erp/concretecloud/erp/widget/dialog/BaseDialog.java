package com.cydalio.erp.concretecloud.erp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;

import com.cydalio.erp.concretecloud.erp.action.KeyboardAction;
import com.cydalio.erp.concretecloud.erp.action.MethodAction;
import com.cydalio.erp.concretecloud.erp.action.ResourcesAction;

/**
 * 通用 dialog: 由 Builder 设置布局、动画、重力和点击事件，show() 时才创建
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The content view is inflated at once by setContentView, so subclasses can look up their views
     * in the constructor; the dialog itself is made on the first show().
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener,
            MethodAction, ResourcesAction, KeyboardAction {

        private final Context mContext;
        private BaseDialog mDialog;
        private View mContentView;
        private int mAnimStyle = -1;
        private int mGravity = Gravity.CENTER;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(@LayoutRes int id) {
            // Inflated against a throwaway parent so the root keeps its own layout size.
            mContentView = LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false);
            return (B) this;
        }

        public B setAnimStyle(@StyleRes int id) {
            mAnimStyle = id;
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            if (mDialog != null) mDialog.setCancelable(cancelable);
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            if (mDialog != null) mDialog.setCanceledOnTouchOutside(mCancelable && cancel);
            return (B) this;
        }

        /**
         * 让该 TextView 中的链接(ClickableSpan)可以点击
         */
        public B setMovementMethod(@IdRes int viewId) {
            ((TextView) findViewById(viewId)).setMovementMethod(LinkMovementMethod.getInstance());
            return (B) this;
        }

        public B setText(@IdRes int id, CharSequence text) {
            ((TextView) findViewById(id)).setText(text);
            return (B) this;
        }

        public <V extends View> B setOnClickListener(@IdRes int id, OnClickListener<V> listener) {
            findViewById(id).setOnClickListener(v -> listener.onClick(getDialog(), (V) v));
            return (B) this;
        }

        /**
         * The clicks of these views go to {@link #onClick(View)}.
         */
        public void setOnClickListener(View... views) {
            for (View view : views) {
                view.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
        }

        public BaseDialog create() {
            // Each dialog takes the current settings; a later setCancelable also reaches it.
            mDialog = new BaseDialog(mContext);
            mDialog.setContentView(mContentView, mContentView.getLayoutParams());
            mDialog.setCancelable(mCancelable);
            // Dialog.setCanceledOnTouchOutside(true) would make a not-cancelable dialog cancelable.
            mDialog.setCanceledOnTouchOutside(mCancelable && mCanceledOnTouchOutside);
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(mGravity);
                if (mAnimStyle != -1) window.setWindowAnimations(mAnimStyle);
            }
            return mDialog;
        }

        public BaseDialog show() {
            if (mDialog == null) create();
            mDialog.show();
            return mDialog;
        }

        public void dismiss() {
            if (mDialog != null) mDialog.dismiss();
        }

        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }

        /**
         * Null until the dialog is created by create() or show().
         */
        public BaseDialog getDialog() {
            return mDialog;
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return mContentView.findViewById(id);
        }

        @Override
        public Context getContext() {
            return mContext;
        }
    }

    public interface OnClickListener<V extends View> {
        void onClick(BaseDialog dialog, V view);
    }
}
