/*
 * Base for API wrappers: it keeps the access token string from an Oauth2AccessToken and, through
 * doHttpRequest, adds it to each request's parameters before handing the call to AsyncSparkRunner,
 * which reports back through the listener.
 */
package cn.com.ixvolio.spark.sdk.openapi;

import cn.com.ixvolio.spark.sdk.auth.Oauth2AccessToken;
import cn.com.ixvolio.spark.sdk.auth.SparkParameters;
import cn.com.ixvolio.spark.sdk.net.AsyncSparkRunner;
import cn.com.ixvolio.spark.sdk.net.RequestListener;

/**
 * SparkAPI 抽象类，要访问openapi相关的接口必须继承此类。调用<code>doHttpRequest</code>方法可以直接发起网络请求<br>
 */
public abstract class SparkAPI {
    /** HTTP GET METHOD */
    public static final String HTTP_METHOD_GET = "GET";
    /** HTTP POST METHOD */
    public static final String HTTP_METHOD_POST = "POST";

    /** JSON数据 */
    public final String JSON = "json";
    /** XML数据 */
    public final String XML = "xml";

    protected Oauth2AccessToken oauth2AccessToken;
    /**
     * Read once in the constructor, so later requests use the token value from that moment; stays
     * null when the token object is null.
     */
    private String accessToken;

    public SparkAPI(Oauth2AccessToken token) {
        this.oauth2AccessToken = token;
        if (oauth2AccessToken != null) {
            accessToken = token.getToken();
        }
    }

    /**
     * 发起异步HTTP请求，请求参数中会自动加入access_token
     *
     * @param url
     *            请求的HTTP URL
     * @param params
     *            HTTP请求参数
     * @param httpMethod
     *            请求方法，GET,POST
     * @param listener
     *            响应监听器
     */
    protected void doHttpRequest(String url, SparkParameters params, final String httpMethod, final RequestListener listener) {
        // Writes into the caller's params object, so params must be non-null.
        params.add("access_token", accessToken);
        // Returns without a result; the response arrives through the listener.
        AsyncSparkRunner.request(url, params, httpMethod, listener);
    }
}
