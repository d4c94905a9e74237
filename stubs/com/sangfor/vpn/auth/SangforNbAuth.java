// Stands in for com.sangfor.vpn.auth.SangforNbAuth of the Sangfor SSL VPN mobile SDK (not served). No tunnel:
// vpnLogin sends the name and password given with setLoginParam to the VPN gateway's login page
// (POST http://<gateway>/por/login_psw.csp, form svpn_name, svpn_password: 200 and the session id when the user is
// in, another status and the reason when refused), which the stand-in server plays with its own accounts, and answers
// the IVpnDelegate on the main thread as the SDK does: vpnCallback(2, 17) when in, vpnCallback(-1, authType) with
// vpnGeterr() giving the reason when refused. vpnLogout ends the session at the gateway (/por/logout.csp).
// Port: vpnInit gets the gateway's address and port 443; the gateway is reached on the port named by the JVM system
// property jhoa.host.mobile (host:port, the stand-in server, which plays the gateway too) when it names one, else on
// the port given.
package com.sangfor.vpn.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sangfor.vpn.IVpnDelegate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SangforNbAuth {
	private static SangforNbAuth instance;
	private final Map<String, String> params = new HashMap<String, String>();
	private IVpnDelegate delegate;
	private String gateway;
	private String twfid;
	private String err = "";

	public static synchronized SangforNbAuth getInstance_2() {
		if (instance == null) {
			instance = new SangforNbAuth();
		}
		return instance;
	}

	public void init(Activity activity, IVpnDelegate delegate) {
		this.delegate = delegate;
	}

	public void setLoginParam(String key, String value) {
		params.put(key, value);
	}

	public boolean vpnInit(long host, int port) {
		String mobile = System.getProperty("jhoa.host.mobile", "");
		if (mobile.contains(":")) {
			port = Integer.parseInt(mobile.substring(mobile.lastIndexOf(':') + 1));
		}
		gateway = "http://" + (host >> 24 & 255) + "." + (host >> 16 & 255) + "." + (host >> 8 & 255) + "."
				+ (host & 255) + ":" + port;
		return true;
	}

	public boolean vpnLogin(final int authType) {
		if (gateway == null || delegate == null) {
			return false;
		}
		final IVpnDelegate d = delegate;
		final String form = "svpn_name=" + enc(params.get("NamePasswordAuth.name")) + "&svpn_password="
				+ enc(params.get("NamePasswordAuth.password"));
		new Thread(new Runnable() {
			public void run() {
				final boolean loggedIn;
				try {
					String[] reply = post("/por/login_psw.csp", form);
					loggedIn = reply[0].equals("200");
					if (loggedIn) {
						twfid = reply[1];
					} else {
						err = reply[1];
					}
				} catch (Exception e) {
					err = "连接VPN服务器失败：" + e;
					post(d, -1, authType);
					return;
				}
				post(d, loggedIn ? 2 : -1, loggedIn ? 17 : authType);
			}
		}).start();
		return true;
	}

	public void vpnLogout() {
		String id = twfid;
		twfid = null;
		if (id != null && gateway != null) {
			try {
				post("/por/logout.csp", "twfid=" + enc(id));
			} catch (Exception e) {
				err = e.toString();
			}
		}
	}

	public void vpnQuit() {
		vpnLogout();
		gateway = null;
	}

	public String vpnGeterr() {
		return err;
	}

	private static void post(final IVpnDelegate d, final int result, final int authType) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				d.vpnCallback(result, authType);
			}
		});
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// 返回 {状态码, 正文}
	private String[] post(String path, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(gateway + path).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		int code = conn.getResponseCode();
		InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
		}
		return new String[] { String.valueOf(code), bytes.toString("UTF-8") };
	}
}
