package com.cydalio.erp.concretecloud.erp.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.cydalio.erp.concretecloud.R;

/**
 * 输入对话框：标题、输入框、取消/确定
 */
public final class InputDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final EditText mInputView;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.input_dialog);
            setGravity(Gravity.CENTER);
            mInputView = findViewById(R.id.et_input_dialog);
            setOnClickListener(findViewById(R.id.tv_input_dialog_cancel), findViewById(R.id.tv_input_dialog_confirm));
        }

        public Builder setTitle(String title) {
            return setText(R.id.tv_input_dialog_title, title);
        }

        public Builder setHint(String hint) {
            mInputView.setHint(hint);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public BaseDialog show() {
            BaseDialog dialog = super.show();
            mInputView.requestFocus();
            mInputView.post(() -> showKeyboard(mInputView));
            return dialog;
        }

        @Override
        public void onClick(View view) {
            // Both buttons close the dialog; 确定 then hands over the text, even when it is empty.
            hideKeyboard(mInputView);
            dismiss();
            if (mListener == null) return;
            if (view.getId() == R.id.tv_input_dialog_confirm) {
                mListener.onConfirm(getDialog(), mInputView.getText().toString());
            } else {
                mListener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener {

        /**
         * 点击确定
         */
        void onConfirm(BaseDialog dialog, String content);

        /**
         * 点击取消
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
