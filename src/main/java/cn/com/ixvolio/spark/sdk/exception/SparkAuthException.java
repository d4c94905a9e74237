/*
 * Checked exception carrying a message and an error code; the error type argument is accepted but
 * not kept.
 */
package cn.com.ixvolio.spark.sdk.exception;

/**
 * 认证异常
 */
public class SparkAuthException extends Exception {

	private static final long serialVersionUID = 1L;

	private String mErrorCode;

	public SparkAuthException(String message, String errorType, String errorCode) {
		super(message);
		this.mErrorCode = errorCode;
	}

	public String getErrorCode() {
		return mErrorCode;
	}
}
