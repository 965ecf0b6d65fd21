/*
 * Generic envelope for a server reply: an ErrorCode with a code and message string, and a payload
 * of type T in DataContext. ResponseTransformer reads the code, treats exactly "0" as success and
 * passes DataContext on. toString prints both parts.
 */
package com.cydalio.cucc.httprequestlib.network.response;

import java.io.Serializable;

/**
 * 说明：模板类
 */
public class Response<T> implements Serializable {
    private ErrorCode ErrorCode;
    private T DataContext;
    public ErrorCode getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        ErrorCode = errorCode;
    }

    public T getDataContext() {
        return DataContext;
    }

    public void setDataContext(T data) {
        DataContext = data;
    }


    @Override
    public String toString() {
        return "Response{" +
                "ErrorCode=" + ErrorCode +
                ", DataContext=" + DataContext +
                '}';
    }

    /**
     * A non-static inner class, so code that creates one with new needs an enclosing Response
     * instance; Code and Message stay null when nothing sets them.
     */
    public class ErrorCode {
        private String Code;

        private String Message;

        public String getCode() {
            return Code;
        }

        public void setCode(String code) {
            Code = code;
        }

        public String getMessage() {
            return Message;
        }

        public void setMessage(String message) {
            Message = message;
        }

        @Override
        public String toString() {
            return "ErrorCode{" +
                    "Code='" + Code + '\'' +
                    ", Message='" + Message + '\'' +
                    '}';
        }
    }
}
