/*
 * Global mutable settings shared across the app. Server hosts are read once from system properties
 * when the class loads, service URLs and the device name are assigned at run time, and screens
 * read and write the flags and timing strings.
 */
package fenlerix.jhoa.utils;

/**
 * @功能描述：全局常量与运行时状态
 */
public class Constants
{
	/** 移动办公接口服务器（系统属性 jhoa.host.mobile 可改，运行与测试指向本机替身服务器） */
	public static String HOST_MOBILE = System.getProperty("jhoa.host.mobile", "203.0.113.11:5050");
	/** AD 与网盘服务器（系统属性 jhoa.host.ad） */
	public static String HOST_AD = System.getProperty("jhoa.host.ad", "203.0.113.10");
	/** 推送服务器（系统属性 jhoa.host.push） */
	public static String HOST_PUSH = System.getProperty("jhoa.host.push", "203.0.113.22");

	/** 登录服务地址，由设备激活结果设置 */
	public static String WEB_LOGINSERVICE_URL = "";
	/** 业务服务地址，由登录用户的 webseriveurl 设置 */
	public static String WEB_SERVICE_URL = "";
	/** 使用说明文档地址 */
	public static String WEB_SERVICE_URLEXPLAIN = "http://" + HOST_MOBILE + "/WebService/explain.html";
	/** VPN 服务器地址 */
	public static String VPN_URL = "";

	public static String PACKAGE_NAME = "";
	/**
	 * Device name, sent in the devicename element of the user XML that ReplyActivity builds.
	 */
	public static String mobileName = "";

	/** 是否已登录 */
	public static boolean isLogin = false;
	/** 是否有新版本 */
	public static boolean IsVerSion = false;
	/** 选人完成，写便笺界面据此刷新收件人 */
	public static boolean IsOkSelectPerson = false;
	/** 夜间模式 */
	public static boolean SCHEMASTATE = false;

	/** 登录耗时日志：1 写，0 不写 */
	public static int WriteTimeLog = 0;
	/**
	 * Timing values are plain strings that start empty until other code assigns them.
	 */
	public static String startTime = "";
	public static String checkTime = "";
	public static String vpnTime = "";
	public static String interfaceTime = "";
	public static String businessTime = "";
}
