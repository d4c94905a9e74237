/*
 * Collects request parameters in insertion order and renders them as a UTF-8 URL-encoded string,
 * which AsyncSparkRunner uses as either the GET query or the form body.
 */
package cn.com.ixvolio.spark.sdk.auth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP 请求参数
 */
public class SparkParameters {

	/**
	 * LinkedHashMap keeps keys in first-insertion order, so the output order is stable; adding an
	 * existing key replaces its value in its original slot.
	 */
	private LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		mParams.put(key, value);
	}

	/**
	 * 编码为 key1=value1&key2=value2 形式，值为空的参数不发送
	 */
	public String encodeUrl() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			// The separator goes before every pair except the first one written, so skipped
			// entries leave no stray ampersands; e.g. a=1, b=null, c=2 encodes as a=1&c=2.
			if (sb.length() > 0) {
				sb.append("&");
			}
			try {
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(e.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		}
		return sb.toString();
	}
}
