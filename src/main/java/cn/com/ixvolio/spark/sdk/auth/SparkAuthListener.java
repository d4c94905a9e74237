package cn.com.ixvolio.spark.sdk.auth;

import android.os.Bundle;

import cn.com.ixvolio.spark.sdk.exception.SparkAuthException;

/**
 * 认证结果的监听器
 */
public interface SparkAuthListener {

	/** 认证成功，values 中含授权码 code */
	void onComplete(Bundle values);

	/** 认证失败 */
	void onSparkException(SparkAuthException e);

	/** 用户取消认证 */
	void onCancel();
}
