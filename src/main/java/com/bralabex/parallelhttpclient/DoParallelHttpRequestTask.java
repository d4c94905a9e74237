/*
 * Runs one HTTP request through the client's background task, choosing how the task is started
 * from the device's API level so that on newer systems several requests can run at once.
 */
package com.bralabex.parallelhttpclient;

import android.os.AsyncTask;
import android.os.Build;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.android.DoHttpRequestTask;

public class DoParallelHttpRequestTask extends DoHttpRequestTask {
 
    public DoParallelHttpRequestTask(AsyncHttpClient httpClient,
            AsyncCallback callback) {
        super(httpClient, callback);
    }
 
    @Override
    public void execute(HttpRequest httpRequest) {
        // Up to API 10 the plain execute path is kept; from API 11 the task goes to AsyncTask's
        // shared thread pool, because execute alone runs tasks one at a time there.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            super.execute(httpRequest);
        } else {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpRequest);
        }
    }
 
}
