/*
 * Gives the HTTP client a new DoParallelHttpRequestTask for every request, built from the client
 * and that request's callback, so no executor instance is shared between requests.
 */
package com.bralabex.parallelhttpclient;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.AsyncRequestExecutorFactory;

/**
 * 为每个请求创建可并行执行的任务
 */
public class ParallelAsyncTaskFactory implements AsyncRequestExecutorFactory {

    @Override
    public AsyncRequestExecutor getAsyncRequestExecutor(AsyncHttpClient client, AsyncCallback callback) {
        return new DoParallelHttpRequestTask(client, callback);
    }
}
