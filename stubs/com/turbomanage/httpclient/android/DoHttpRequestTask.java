// Stand-in for com.turbomanage.httpclient.android.DoHttpRequestTask of basic-http-client's Android half
// (http-client-android 0.89, not served by Maven Central): an AsyncTask that runs one HttpRequest through
// AsyncHttpClient.tryMany off the UI thread and reports to the AsyncCallback on the UI thread.
package com.turbomanage.httpclient.android;

import android.os.AsyncTask;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.HttpResponse;

public class DoHttpRequestTask extends AsyncTask<HttpRequest, Void, HttpResponse> implements AsyncRequestExecutor {

    private AsyncHttpClient client;
    private AsyncCallback callback;
    private Exception savedException;

    public DoHttpRequestTask(AsyncHttpClient httpClient, AsyncCallback callback) {
        this.client = httpClient;
        this.callback = callback;
    }

    @Override
    protected HttpResponse doInBackground(HttpRequest... params) {
        try {
            return client.tryMany(params[0]);
        } catch (Exception e) {
            savedException = e;
            cancel(true);
            return null;
        }
    }

    @Override
    protected void onPostExecute(HttpResponse result) {
        callback.onComplete(result);
    }

    @Override
    protected void onCancelled() {
        callback.onError(savedException);
    }

    @Override
    public void execute(HttpRequest httpRequest) {
        super.execute(httpRequest);
    }
}
