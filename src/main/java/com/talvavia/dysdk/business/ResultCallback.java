package com.talvavia.dysdk.business;

/**
 * 服务端请求的结果回调, 在主线程调用. 请求失败(包括网络不通)时也会回调, 结果的 isSuccess() 为 false.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
