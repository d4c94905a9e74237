package cn.com.ixvolio.spark.sdk.net;

import java.io.IOException;

/**
 * openapi 请求的响应监听器，在请求线程中回调
 */
public interface RequestListener {

	/** 服务器的响应（json 数据） */
	void onComplete(String response);

	/** 网络异常 */
	void onIOException(IOException e);
}
