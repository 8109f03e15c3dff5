package com.talvavia.dysdk.common.entity;

/**
 * The outcome of a billing call: success or failure, a message, the data and a caught exception.
 */
public class ApiResult<T> {
    private boolean success;
    private String message = "";
    private T data;
    private Exception exception;

    public ApiResult<T> success() {
        success = true;
        return this;
    }

    public ApiResult<T> fail() {
        success = false;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ApiResult<T> setMessage(String message) {
        this.message = message;
        return this;
    }

    public T getData() {
        return data;
    }

    public ApiResult<T> setData(T data) {
        this.data = data;
        return this;
    }

    /**
     * Also sets the message when none is set, so the failure shows a reason.
     */
    public ApiResult<T> setException(Exception exception) {
        this.exception = exception;
        if ((message == null || message.isEmpty()) && exception != null) {
            message = exception.toString();
        }
        return this;
    }
}
