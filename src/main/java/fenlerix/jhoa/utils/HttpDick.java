/*
 * Posts form-encoded parameters to a named disk service method on the HOST_AD server and returns
 * the response body as a UTF-8 string. A non-200 status or any exception returns the string
 * "anytype" instead, so callers check for that value.
 */
package fenlerix.jhoa.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @功能描述：网盘 JSON 服务（doLogin、getDiskByUid、getFileListByPage、delete、addFolder），POST 表单，
 *         返回 JSON 字符串，失败返回 "anytype"
 */
public class HttpDick {

	public static String GetDickMethod(List<NameValuePair> params, String method) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append("&");
				}
				// Only values are URL-encoded; names are written as given.
				body.append(pair.getName()).append("=")
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL("http://"
					+ Constants.HOST_AD + "/rcservice/diskservice/" + method)
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// The body is written and closed before the status is read, because reading the
			// response code completes the request.
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "anytype";
			}
			return ReadString(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return "anytype";
		}
	}

	public static String ReadString(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		// Closes the stream it was given once it has been read to the end.
		in.close();
		return bytes.toString("UTF-8");
	}
}
