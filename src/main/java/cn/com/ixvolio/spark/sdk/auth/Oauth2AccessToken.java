/*
 * Wraps one access token string, fixed by the constructor and returned unchanged by getToken.
 */
package cn.com.ixvolio.spark.sdk.auth;

/**
 * 访问令牌（access_token），调用 openapi 时随请求发送
 */
public class Oauth2AccessToken {

	private String mAccessToken = "";

	public Oauth2AccessToken(String accessToken) {
		this.mAccessToken = accessToken;
	}

	public String getToken() {
		return mAccessToken;
	}
}
