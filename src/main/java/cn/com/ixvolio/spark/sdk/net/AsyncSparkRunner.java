/*
 * Runs one HTTP request per call on a new thread and gives the listener either the response body,
 * decoded as UTF-8, or the IOException. For GET the encoded parameters are appended to the URL.
 * For any other method they are written as a form-encoded body.
 */
package cn.com.ixvolio.spark.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.com.ixvolio.spark.sdk.auth.SparkParameters;

/**
 * 异步请求：在新线程中发起 HTTP 请求，结果交给监听器
 */
public class AsyncSparkRunner {

	/**
	 * This method returns as soon as the thread starts, so both listener callbacks run on that
	 * background thread, never on the caller's.
	 */
	public static void request(final String url, final SparkParameters params, final String httpMethod, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(openUrl(url, params, httpMethod));
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}

	private static String openUrl(String url, SparkParameters params, String httpMethod) throws IOException {
		boolean get = "GET".equals(httpMethod);
		HttpURLConnection conn = (HttpURLConnection) new URL(get ? url + "?" + params.encodeUrl() : url).openConnection();
		conn.setConnectTimeout(30000);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// The method is set only for non-GET calls because HttpURLConnection defaults to GET,
			// and setDoOutput must be set before getOutputStream can be used to write the body.
			if (!get) {
				conn.setRequestMethod(httpMethod);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(params.encodeUrl().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
		} finally {
			// 出错时也断开连接，释放其流
			conn.disconnect();
		}
		return new String(bos.toByteArray(), "UTF-8");
	}
}
