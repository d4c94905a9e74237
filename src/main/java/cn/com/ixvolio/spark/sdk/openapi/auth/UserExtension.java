package cn.com.ixvolio.spark.sdk.openapi.auth;

import android.text.TextUtils;
import android.util.Log;

import cn.com.ixvolio.spark.sdk.auth.Oauth2AccessToken;
import cn.com.ixvolio.spark.sdk.auth.SparkParameters;
import cn.com.ixvolio.spark.sdk.net.RequestListener;
import cn.com.ixvolio.spark.sdk.openapi.SparkAPI;
import cn.com.ixvolio.spark.sdk.openapi.javabeans.ExtensionOIDBean;
import cn.com.ixvolio.spark.sdk.openapi.javabeans.UserExtensionBean;
import cn.com.ixvolio.spark.sdk.utils.SparkConnectConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取用户证书扩展属性
 *
 */
public class UserExtension extends SparkAPI {

	private static final long serialVersionUID = -39949593470930710L;

	public UserExtension(Oauth2AccessToken oauth2AccessToken) {
		super(oauth2AccessToken);
	}

	/**
	 * 获取用户扩展属性
	 * 
	 * @param openid
	 *            openid
	 * @param listener
	 *            响应监听器
	 */
	public void getUserExtension(String openid, RequestListener listener) {
		SparkParameters params = new SparkParameters();
		params.add("client_id", SparkConnectConfig.getValue("app_ID"));
		params.add("openid", openid);
		params.add("format", "json");
		String url = SparkConnectConfig.getValue("get_user_extension");
		doHttpRequest(url, params, HTTP_METHOD_GET, listener);
	}
	
	/**
	 * 解析用户扩展属性
	 * 
	 * @param response
	 *            响应的json数据
	 * @return UserExtensionBean 用户扩展属性实体
	 */
	public static UserExtensionBean parseUserExtension(String response) {
		// Only a non-empty response containing "{" is parsed; any other input returns null without
		// throwing.
		if (!TextUtils.isEmpty(response) && response.indexOf("{") >= 0) {
			try {
				JSONObject json = new JSONObject(response);
				Log.d("response", response);
				UserExtensionBean extensionBean = new UserExtensionBean();
				// ret is read first. A nonzero ret returns a bean with only ret and msg set, and
				// every other field stays at its default.
				extensionBean.setRet(json.getInt("ret"));
				if(extensionBean.getRet() != 0 ){
					extensionBean.setMsg(json.getString("msg"));
					return extensionBean;
				}
				extensionBean.setAction(json.getString("action"));
				extensionBean.setSerial(json.getString("serial"));
				extensionBean.setNotBefore(json.getString("app_not_before"));
				extensionBean.setNotAfter(json.getString("app_not_after"));
				// isNull is true both for an absent key and for a JSON null, so either case leaves
				// the OID list unset rather than empty.
				if(!json.isNull("oids")){
					JSONArray jsonArray = json.getJSONArray("oids");
					if(jsonArray !=null){
						List<ExtensionOIDBean> oidList = getOidList(jsonArray);
						extensionBean.setExtensionOIDBeans(oidList);
					}					
				}	
				return extensionBean;
			} catch (Exception e) {
				// A missing required key such as action or serial, or malformed JSON, ends here,
				// so the caller gets null rather than a partial bean.
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Every element needs mask, name and value. One missing key fails the whole list and, through
	 * the caller, the whole parse. An empty array gives an empty list.
	 */
	private static List<ExtensionOIDBean> getOidList(JSONArray oidJsonArray) throws JSONException{
		List<ExtensionOIDBean> oidList = new ArrayList<ExtensionOIDBean>();
		for(int i = 0; i < oidJsonArray.length(); i++){
			JSONObject jsonObject = oidJsonArray.getJSONObject(i);
			ExtensionOIDBean bean = new ExtensionOIDBean();
			bean.setMask(jsonObject.getString("mask"));
			bean.setName(jsonObject.getString("name"));
			bean.setValue(jsonObject.getString("value"));
			oidList.add(bean);
		}
		return oidList;
	}
}
