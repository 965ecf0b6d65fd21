/*
 * Shows a centered, non-cancelable dialog with a captcha image fetched from the server for a given
 * guid, and collects the code typed beneath it. The constructor inflates the layout, binds the
 * views and wires click handling, then requests the first image at once. The refresh button
 * repeats that request. The request sends the image and font sizes passed through dp2px and sp2px,
 * and Glide decodes the returned bytes into the image view. Submitting passes the guid and the
 * typed code to the optional listener, and closing reports a cancel.
 */
package com.cydalio.erp.concretecloud.erp.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.shape.view.ShapeButton;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.entity.CaptchaApi;
import com.cydalio.erp.concretecloud.erp.glide.GlideApp;
import com.cydalio.erp.concretecloud.erp.widget.VerificationCodeInputView;

import java.io.IOException;

import okhttp3.ResponseBody;

public final class VerificationCodeDialog {

    /**
     * Callbacks receive the dialog itself, so the caller can still close it when auto-dismiss is
     * off; implementing onCancel is optional because its default does nothing.
     */
    public interface OnListener{

        /**
         *  验证码输入完成
         */
        void onCompleted(BaseDialog dialog, String codeKey, String value);

        /**
         * 验证取消
         */
        default void onCancel(BaseDialog dialog){
        }
    }
    
    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        /** 关闭按钮*/
        private AppCompatImageView tvVcClose;
        /**验证码id*/
        private String guid;
        /* 验证码加载主体*/
        private AppCompatImageView ivVcCoed;
        /** 刷新验证码*/
        private AppCompatTextView btnVcSwitch;
        /** 验证码输入控件*/
        private VerificationCodeInputView vcivVcView;
        /** 登录按钮*/
        private ShapeButton btnVcLoginCommit;


        /** 是否自动关闭 */
        private boolean mAutoDismiss = true;
        /** 完成监听 */
        private OnListener mListener;


        /**
         * The order matters: initView needs the layout set just before it, and getCaptcha loads
         * into ivVcCoed, which initView binds.
         */
        public Builder(Context context, String guid) {
            super(context);
            setContentView(R.layout.verification_code_dialog);
            setGravity(Gravity.CENTER);
            setCancelable(false);
            this.guid = guid;
            initView();
            getCaptcha();
        }

        /**
         * 获取验证码
         */
        private void getCaptcha() {
            // The context is cast to AppCompatActivity, so a builder created from any other kind
            // of context throws ClassCastException here.
            EasyHttp.get((AppCompatActivity) Builder.this.getContext())
                    .api(new CaptchaApi().setGuid(guid)
                            .setFontSize(sp2px(getContext(), 22))
                            .setHeight(dp2px(getContext(), 40))
                            .setWidth(dp2px(getContext(), 100))
                    )
                    .request(new OnHttpListener<ResponseBody>() {
                        @Override
                        public void onHttpSuccess(ResponseBody responseBody) {
                            // A null body is ignored without a message, which leaves the previous
                            // image in place.
                            if (responseBody != null) {
                                try {
                                    GlideApp.with(Builder.this.getContext())
                                            .asDrawable()
                                            .load(responseBody.bytes())
                                            .transition(DrawableTransitionOptions.withCrossFade(300))// 设置淡入淡出的动画，持续时间为300毫秒
                                            .into(ivVcCoed);
                                } catch (IOException e) {
                                    // If the body cannot be read, the error is shown and the old
                                    // image stays.
                                    e.printStackTrace();
                                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onHttpFail(Exception e) {
                            // A failed request only shows the exception message, and the old image
                            // stays until the user taps refresh.
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        /**
         * When false, a valid submit leaves the dialog open for the listener to close; the close
         * button dismisses either way.
         */
        public Builder setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            // Only the three views registered in initView reach this switch, and any other id
            // falls through with no action.
            switch(v.getId()){
                case R.id.tv_vc_close: // 取消弹窗
                    // The dialog is dismissed before onCancel runs, so the listener receives an
                    // already dismissed dialog.
                    dismiss();
                    if (mListener != null) {
                        mListener.onCancel(getDialog());
                    }
                    break;
                case R.id.btn_vc_login_commit: // 获取输入值提交 验证
                    String code = vcivVcView.getCode();
                    // Only exactly four characters reach the listener; anything shorter or longer
                    // shakes the input instead. A valid code closes the dialog unless auto-dismiss
                    // is off.
                    if(code.length()==4){
                        if (mAutoDismiss) {
                            dismiss();
                        }
                        if(mListener!=null){
                            // The guid is passed as codeKey so the caller can pair the typed code
                            // with the image it was read from.
                            mListener.onCompleted(getDialog(), guid, code);
                        }
                    }else{
                        vcivVcView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                    }
                    break;
                case R.id.btn_vc_switch: // 重新获取验证码
                    // A refresh reuses the same guid, so the new image is requested under the key
                    // already given to the listener.
                    getCaptcha();
                    break;
            }
        }

        /**
         * Click handling is registered only for close, refresh and submit; the image and the input
         * view get no listener here.
         */
        private void initView() {
            tvVcClose = findViewById(R.id.tv_vc_close);
            ivVcCoed = findViewById(R.id.iv_vc_coed);
            btnVcSwitch = findViewById(R.id.btn_vc_switch);
            vcivVcView = findViewById(R.id.vciv_vc_view);
            btnVcLoginCommit = findViewById(R.id.btn_vc_login_commit);
            setOnClickListener(tvVcClose, btnVcSwitch, btnVcLoginCommit);
        }
    }
}
