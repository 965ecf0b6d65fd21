package com.cydalio.cucc.httprequestlib.network.response;

import com.cydalio.cucc.httprequestlib.network.Exception.ApiException;
import com.cydalio.cucc.httprequestlib.network.Exception.CustomException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * 说明：用来统一处理Http的ErrorCode,并将Response的DataContext部分剥离出来返回给subscriber
 */
public class ResponseTransformer {

    /**
     *
     * 异常处理，返回预想数据
     *
     * @return ObservableTransformer
     */
    public static <T>ObservableTransformer<Response<T>, T> handleResult() {    //compose判断结果
        // Errors are mapped before flatMap, so only upstream failures pass through
        // CustomException.handleException; the ApiException raised by ResponseFunction for a
        // non-"0" code reaches the subscriber unmapped.
        return observable -> observable.onErrorResumeNext(new ErrorResumeFunction<T>())//异常处理
                .flatMap(new ResponseFunction<T>());
    }

    /**
     *
     * 统一处理响应结果，直接返回data
     *
     */
    private static class ResponseFunction<T> implements Function<Response<T>, ObservableSource<T>> {
        @Override
        public ObservableSource<T> apply(Response<T> response) throws Exception {
            String code,msg;
            //如果返回对象为空，抛出异常
            if (response == null) {
                    // A null response is reported as an ApiException with code "200", which keeps
                    // it apart from a business error code.
                    return Observable.error(new ApiException("200","糟糕，服务器什么也没有返回|\u0942･ω･` )"));
            }else {
                //获取服务器返回的code和msg字段
                code=response.getErrorCode().getCode();
                // getErrorCode() is not null-checked, so a response without an ErrorCode object
                // throws here and the stream errors with that exception.
                msg=response.getErrorCode().getMessage();
            }
            //业务操作成功，返回数据
            if ("0".equals(code)) {
                    // Only the exact string "0" counts as success; a null code or any other value
                    // becomes an ApiException carrying the server's code and message. A success
                    // without DataContext (an operation with no result) hands on a plain Object,
                    // since RxJava carries no null.
                    return Observable.just(response.getDataContext() != null ? response.getDataContext() : (T) new Object());
                } else {
                //业务操作失败，抛出自定义异常
                return Observable.error(new ApiException(code, msg));
            }
        }
    }

    /**
     *
     * 处理异常，抛出自定义异常
     *
     */
    private static class ErrorResumeFunction<T> implements Function<Throwable, ObservableSource<? extends Response<T>>> {
        @Override
        public ObservableSource<? extends Response<T>> apply(Throwable throwable) throws Exception {
            // Every upstream Throwable is replaced by whatever CustomException.handleException
            // returns, so subscribers see only the converted error.
            return Observable.error(CustomException.handleException(throwable));
        }
    }
}
