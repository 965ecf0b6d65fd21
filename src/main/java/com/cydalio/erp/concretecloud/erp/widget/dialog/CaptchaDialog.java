/*
 * Shows a centred slider-captcha dialog over one of five background images picked at random, and
 * reports each outcome to an optional OnListener with a numeric code. The constructor inflates the
 * layout, binds the views, picks the image and installs the captcha callbacks. The callbacks read
 * mListener only when they fire, so a listener set after construction is still used. After a
 * failed attempt the puzzle resets itself two seconds later if the dialog is still open.
 */
package com.cydalio.erp.concretecloud.erp.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.cydalio.erp.concretecloud.R;
import com.luozm.captcha.Captcha;

import java.util.Random;

public final class CaptchaDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        private View backView;
        private Captcha ccView;
        private boolean mAutoDismiss = true;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.capecha_dialog);
            setGravity(Gravity.CENTER);
            initView();

            // nextInt(5) gives 0 to 4, and the pre-increment shifts it to 1 to 5, matching the
            // cases in getBgImage; for example 3 becomes 4 and selects the fourth background.
            int i = new Random().nextInt(5);
            ccView.setBitmap(getBgImage(++i));
            ccView.setCaptchaListener(new Captcha.CaptchaListener() {
                @Override
                public String onAccess(long time) {
                    if (mListener != null) mListener.onCompleted(getDialog(), 0);
                    return "验证通过，耗时" + (int) (time / 1000) + "秒";
                }
                @Override
                public String onFailed(int failCount) {
                    if (mListener != null) mListener.onCompleted(getDialog(), 1);
                    // The no-argument Handler posts to the looper of the thread running this
                    // callback; the delayed task checks that the dialog is still showing before
                    // resetting.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        if (getDialog() != null
                                && getContext() != null
                                && getDialog().isShowing()
                                && ccView != null) ccView.reset(false);
                    }, 2000);
                    return "验证失败，已失败" + failCount + "次";
                }
                @Override
                public String onMaxFailed() {
                    if (mListener != null) mListener.onCompleted(getDialog(), 2);
                    return "验证超过次数";
                }
            });
        }

        public Builder setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        private void initView() {
            backView = findViewById(R.id.view_back);
            ccView = findViewById(R.id.cc_view);
            backView.setOnClickListener(v -> getDialog().dismiss());
        }

        /**
         * Maps 1 to 5 onto the five numbered backgrounds; any other value falls back to the sixth.
         */
        private int getBgImage(int v){
            int resId = R.drawable.captcha_bg_six;
            switch (v){
                case 1:
                    resId = R.drawable.captcha_bg_one;
                    break;
                case 2:
                    resId = R.drawable.captcha_bg_two;
                    break;
                case 3:
                    resId = R.drawable.captcha_bg_three;
                    break;
                case 4:
                    resId = R.drawable.captcha_bg_four;
                    break;
                case 5:
                    resId = R.drawable.captcha_bg_five;
                    break;
            }
            return resId;
        }
    }

    /**
     * The index passed to onCompleted is 0 for a pass, 1 for a failed attempt and 2 once the
     * failure limit is reached, in the order the doc lines list them.
     */
    public interface OnListener {

        /**
         * 验证通过
         * 验证失败
         * 验证超过次数
         */
        void onCompleted(BaseDialog dialog,int index);

        /**
         * 点击取消
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
