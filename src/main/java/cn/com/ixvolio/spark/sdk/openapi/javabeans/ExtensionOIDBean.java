/*
 * Holds one certificate extension entry as mask, name and value strings, all null until their
 * setters run.
 */
package cn.com.ixvolio.spark.sdk.openapi.javabeans;

/**
 * 证书扩展项（OID）
 */
public class ExtensionOIDBean {

	private String mask;
	private String name;
	private String value;

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
