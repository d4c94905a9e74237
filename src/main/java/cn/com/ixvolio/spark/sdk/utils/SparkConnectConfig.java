/*
 * Loads the properties resource on the first lookup, keeps it for later calls, and returns values
 * with the {host} placeholder filled in.
 */
package cn.com.ixvolio.spark.sdk.utils;

import java.io.InputStream;
import java.util.Properties;

/**
 * 接入配置，读取随应用发布的 sparkconnect.properties；
 * 其中的 {host} 为服务地址，取配置文件的 host，系统属性 jhoa.host.spark 可改
 */
public class SparkConnectConfig {

	private static Properties properties;

	public static synchronized String getValue(String key) {
		// Loading runs under the class lock. If it fails, the empty Properties object stays
		// cached, so later lookups return null instead of retrying.
		if (properties == null) {
			properties = new Properties();
			try {
				InputStream in = SparkConnectConfig.class.getResourceAsStream("/sparkconnect.properties");
				properties.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String value = properties.getProperty(key);
		if (value == null) {
			return null;
		}
		// The system property takes precedence over the file's host entry; e.g. url={host}/api
		// with host=H and no system property yields H/api.
		return value.replace("{host}", System.getProperty("jhoa.host.spark", properties.getProperty("host")));
	}
}
