/*
 * Turns any Throwable from a network call into an ApiException that carries one of the string
 * codes below and a message for the user. Callers pass in the error from a failed request and read
 * the code to decide what to show, or whether to send the user back to log in.
 */
package com.cydalio.cucc.httprequestlib.network.Exception;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 处理异常的捕获和转化
 */
public class CustomException {

    /**
     * Log tag, used only when the final branch logs an error it does not recognise.
     */
    private static final String TAG = "CustomException";
    //解析数据错误
    public static final String PARSE_ERROR = "1001";
    //网络错误
    public static final String NETWORK_ERROR = "1002";
    //协议出错
    public static final String HTTP_ERROR = "1003";
    //登录过期,需重新登录
    public static final String HTTP_UNAUTHORIZED = "1004";
    //未知错误
    public static final String UNKNOWN = "1000";


    public static ApiException handleException(Throwable e) {
        ApiException apiException;
        if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            apiException = new ApiException(PARSE_ERROR,"糟糕，解析数据时出错了|\u0942･ω･` )");
        } else if (e instanceof ConnectException) {
            apiException = new ApiException(NETWORK_ERROR,"糟糕，连不上网了|\u0942･ω･` )");
        } else if (e instanceof UnknownHostException
                || e instanceof SocketTimeoutException) {
            apiException = new ApiException(NETWORK_ERROR,"糟糕，服务器打瞌睡了|\u0942･ω･` )");
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // Only status 401 gets its own code; any other status, for example 500, becomes
            // UNKNOWN with the exception message appended.
            if (httpException.code() == 401) {
                apiException = new ApiException(HTTP_UNAUTHORIZED,"登录已过期，请重新登录|\u0942･ω･` )");
            } else {
                apiException = new ApiException(UNKNOWN, "糟糕，出错了" + e.getMessage() + "|\u0942･ω･` )");
            }
        } else {
            LogUtil.e(TAG, "handleException: ", e);
            // A null e fails every instanceof test and ends up here; the ternary then leaves out
            // the detail rather than calling getMessage on null.
            apiException = new ApiException(UNKNOWN, "糟糕，出错了" + (e == null ? "" : "：" + e.getMessage()) + "|\u0942･ω･` )");
        }
        return apiException;
    }


}
