/*
 * Turns errors from network requests into one user-facing tip string and hands it to an
 * OnErrorTipListener. dealNetworkRequestError picks the text by error kind. HttpErrorConsumer
 * wraps that method as an RxJava error consumer, so a subscription can take it directly as its
 * onError handler.
 */
package com.cydalio.cucc.httprequestlib.httphelper;

import android.text.TextUtils;

import com.cydalio.cucc.httprequestlib.network.Exception.ApiException;
import com.netease.nim.uikit.common.util.log.LogUtil;

import io.reactivex.functions.Consumer;

public class HttpHelper {

    private static final String TAG = "HttpHelper";


    /**
     * Eagerly created singleton. The methods below are static, so they work without it.
     */
    private static final HttpHelper INSTANCE = new HttpHelper();

    public static HttpHelper getInstance() {
        return INSTANCE;
    }


    private HttpHelper() {
    }

    public interface OnErrorTipListener{
        void onErrorTip(String tip);
    }


    /**
     * 处理网络请求抛出的错误信息
     *
     * @param e        错误实体类
     * @param listener 错误处理监听器
     */
    public static void dealNetworkRequestError(Throwable e, OnErrorTipListener listener) {
        if (e != null) {
            // An ApiException supplies its own display text. When that text is empty, no tip is
            // sent and the error is only logged.
            if (e instanceof ApiException) {
                String displayMessage = ((ApiException) e).getDisplayMessage();
                if (!TextUtils.isEmpty(displayMessage)) {

                    if (listener != null) {
                        listener.onErrorTip(displayMessage);
                    }
                }
            } else {
                String message = e.getMessage();
                if (listener != null) {
                    // Any other error shows its message after a fixed label. When the message is
                    // null or empty, a generic retry tip is sent instead.
                    listener.onErrorTip(TextUtils.isEmpty(message) ? "网络请求发生错误，请稍后重试" : "发生错误:" + message);
                }
            }
            // Every non-null error is logged, whether or not a listener was given.
            LogUtil.e(TAG, "dealNetworkRequestError: ", e);
        } else {
            // A null throwable gets a generic tip and no log entry.
            if (listener != null) {
                listener.onErrorTip("发生错误，请稍后重试");
            }
        }

    }




    /**
     * 网络请求异常的默认处理器，调用 HttpHelper.dealNetworkRequestError(e, listener); 方法处理异常
     */
    public static class HttpErrorConsumer implements Consumer<Throwable>{

        /**
         * May be null, in which case errors are only logged.
         */
        private OnErrorTipListener  listener;

        public HttpErrorConsumer(OnErrorTipListener listener) {
            this.listener = listener;
        }

        @Override
        public void accept(Throwable e) throws Exception {
            HttpHelper.dealNetworkRequestError(e,listener);
        }
    }


}
