package com.lormevio.nets;

/**
 * A cancellable request yielding T that may throw NetsException. The async flag selects the
 * request mode.
 */
public interface Requester<T> {

    /**
     * 发起请求
     *
     * @param callback 请求结果回调接口
     * @param async    请求方式标志
     */
    T request(BlockingResult<T> callback, boolean async) throws NetsException;

    /**
     * 取消当前请求
     */
    void cancel();

    /**
     * 是否已取消
     */
    boolean isCancelled();

    /**
     * 获取请求结果回调
     */
    BlockingResult<T> getCallback();
}
