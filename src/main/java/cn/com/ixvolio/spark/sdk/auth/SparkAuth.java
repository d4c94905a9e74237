/*
 * Keeps one application's key, redirect URL and scope together in an AuthInfo built at
 * construction. authorize does not contact anything; it reports failure to the listener it is
 * given.
 */
package cn.com.ixvolio.spark.sdk.auth;

import cn.com.ixvolio.spark.sdk.exception.SparkAuthException;

/**
 * 认证类，保存应用的认证信息（appKey、回调地址、scope）
 */
public class SparkAuth {

	private AuthInfo mAuthInfo;

	public SparkAuth(String appKey, String redirectUrl, String scope) {
		mAuthInfo = new AuthInfo(appKey, redirectUrl, scope);
	}

	public AuthInfo getAuthInfo() {
		return mAuthInfo;
	}

	/**
	 * 普通认证：SSO 客户端未返回授权码时调用，本SDK未提供网页认证，按认证失败通知监听器
	 */
	public void authorize(SparkAuthListener listener) {
		// The listener's error callback runs synchronously on the caller's thread, so it fires
		// before authorize returns; the error type and code passed carry no content.
		listener.onSparkException(new SparkAuthException("未取得授权码", "", ""));
	}

	/**
	 * 应用的认证信息
	 */
	public static class AuthInfo {
		private String mAppKey;
		private String mRedirectUrl;
		private String mScope;

		public AuthInfo(String appKey, String redirectUrl, String scope) {
			this.mAppKey = appKey;
			this.mRedirectUrl = redirectUrl;
			this.mScope = scope;
		}

		public String getAppKey() {
			return mAppKey;
		}

		public String getRedirectUrl() {
			return mRedirectUrl;
		}

		public String getScope() {
			return mScope;
		}
	}
}
