/*
 * Fetches a user's profile with a GET that carries the configured app ID, the openid and
 * format=json, and turns the JSON reply into a UserInfoBean; the two halves are linked only by the
 * caller passing the listener's response text to parseUserInfo.
 */
package cn.com.ixvolio.spark.sdk.openapi.auth;

import android.text.TextUtils;

import cn.com.ixvolio.spark.sdk.auth.Oauth2AccessToken;
import cn.com.ixvolio.spark.sdk.auth.SparkParameters;
import cn.com.ixvolio.spark.sdk.net.RequestListener;
import cn.com.ixvolio.spark.sdk.openapi.SparkAPI;
import cn.com.ixvolio.spark.sdk.openapi.javabeans.UserInfoBean;
import cn.com.ixvolio.spark.sdk.utils.SparkConnectConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取用户信息
 *
 */
public class UserInfo extends SparkAPI {

	public UserInfo(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param openid
	 *            openid
	 * @param listener
	 *            响应监听器
	 */
	public void getUserInfo(String openid, RequestListener listener) {
		SparkParameters params = new SparkParameters();
		params.add("client_id", SparkConnectConfig.getValue("app_ID"));
		params.add("openid", openid);
		params.add("format", "json");
		// The endpoint comes from the same SparkConnectConfig source as the app ID, so both must
		// be configured before this call.
		String url = SparkConnectConfig.getValue("get_user_info_URL");
		doHttpRequest(url, params, HTTP_METHOD_GET, listener);
	}

	/**
	 * 解析用户信息
	 * 
	 * @param response
	 *            响应的json数据
	 * @return UserInfoBean 用户信息实体
	 */
	public static UserInfoBean parseUserInfo(String response) {
		// Text with no '{', such as a plain error message, skips parsing and yields null, the same
		// result as an empty or null response.
		if (!TextUtils.isEmpty(response) && response.indexOf("{") >= 0) {
			try {
				JSONObject json = new JSONObject(response);
				UserInfoBean userBean = new UserInfoBean();

				// Every key below is required; one missing or mistyped value throws JSONException,
				// the partly filled bean is dropped and the method returns null.
				userBean.setRet(json.getInt("ret"));
				userBean.setMsg(json.getString("msg"));
				userBean.setSparkID(json.getString("spark_id"));
				userBean.setLoginAccount(json.getString("login_account"));
				userBean.setNickName(json.getString("nick_name"));
				userBean.setGender(json.getString("gender"));
				userBean.setCertvalue(json.getString("certvalue"));
				return userBean;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
