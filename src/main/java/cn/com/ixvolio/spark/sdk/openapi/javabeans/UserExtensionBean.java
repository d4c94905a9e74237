/*
 * Holds a user certificate extension response: an integer result code and message, an action, the
 * certificate serial, its validity bounds as strings, and a list of extension entries. Unset
 * fields read as null, or 0 for ret. setExtensionOIDBeans stores the caller's list reference, so
 * later changes to that list are visible through the getter.
 */
package cn.com.ixvolio.spark.sdk.openapi.javabeans;

import java.util.List;

/**
 * 用户证书扩展属性实体
 */
public class UserExtensionBean {

	private int ret;
	private String msg;
	private String action;
	private String serial;
	private String notBefore;
	private String notAfter;
	/**
	 * Stays null until set, so callers must check before iterating.
	 */
	private List<ExtensionOIDBean> extensionOIDBeans;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(String notBefore) {
		this.notBefore = notBefore;
	}

	public String getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(String notAfter) {
		this.notAfter = notAfter;
	}

	public List<ExtensionOIDBean> getExtensionOIDBeans() {
		return extensionOIDBeans;
	}

	public void setExtensionOIDBeans(List<ExtensionOIDBean> extensionOIDBeans) {
		this.extensionOIDBeans = extensionOIDBeans;
	}
}
