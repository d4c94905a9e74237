// Stands in for microsoft.aspnet.signalr.client.hubs.HubConnection of the SignalR Java client (signalr-client-sdk).
// It speaks the stand-in server's own small hub protocol over HTTP, under <url>/signalr/:
//   GET  connect?<queryString>          -> connection id (the server keys the connection by the query string)
//   POST invoke?id=<id>  hub, method, a0, a1 ... (form) -> the hub method's result text (500 + text on error)
//   GET  poll?id=<id>                   -> JSON array of events [{"H":hub,"M":event,"A":[args]}] (long poll)
//   GET  disconnect?id=<id>
package microsoft.aspnet.signalr.client.hubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class HubConnection {
	private final String mUrl;
	private final String mQueryString;
	private final Logger mLogger;
	private final Map<String, HubProxy> mHubs = new HashMap<String, HubProxy>();
	private volatile String mConnectionId;
	private ConnectionState mState = ConnectionState.Disconnected;
	private ErrorCallback mOnError;
	private StateChangedCallback mOnStateChanged;

	public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
		if (!url.endsWith("/")) {
			url += "/";
		}
		mUrl = useDefaultUrl ? url + "signalr/" : url;
		mQueryString = queryString;
		mLogger = logger;
	}

	public HubProxy createHubProxy(String hubName) {
		HubProxy proxy = new HubProxy(this, hubName);
		mHubs.put(hubName.toLowerCase(), proxy);
		return proxy;
	}

	public void error(ErrorCallback errorCallback) {
		mOnError = errorCallback;
	}

	public void stateChanged(StateChangedCallback callback) {
		mOnStateChanged = callback;
	}

	public SignalRFuture<Void> start() {
		final SignalRFuture<Void> future = new SignalRFuture<Void>();
		new Thread(() -> {
			try {
				String id = request("connect?" + mQueryString, null);
				mConnectionId = id;
				mLogger.log("Connected " + id, LogLevel.Information);
				// Goes straight from Disconnected to Connected, skipping the Connecting state that
				// the SignalR client reports first.
				changeState(ConnectionState.Connected);
				poll(id);
				future.setResult(null);
			} catch (Exception e) {
				onError(e);
				future.triggerError(e);
			}
		}).start();
		return future;
	}

	public void stop() {
		String id = mConnectionId;
		if (id == null) {
			return;
		}
		mConnectionId = null;
		try {
			request("disconnect?id=" + id, null);
		} catch (Exception e) {
			mLogger.log(e.toString(), LogLevel.Information);
		}
		changeState(ConnectionState.Disconnected);
	}

	<E> SignalRFuture<E> invoke(final String hubName, final Class<E> resultClass, final String method, final Object[] args) {
		final SignalRFuture<E> future = new SignalRFuture<E>();
		new Thread(() -> {
			try {
				StringBuilder body = new StringBuilder("hub=" + URLEncoder.encode(hubName, "UTF-8") + "&method=" + URLEncoder.encode(method, "UTF-8"));
				for (int i = 0; i < args.length; i++) {
					body.append("&a" + i + "=" + URLEncoder.encode(String.valueOf(args[i]), "UTF-8"));
				}
				String result = request("invoke?id=" + mConnectionId, body.toString());
				// Only a String result class gets the server's text back; any other class, Void
				// included, yields null, whereas the SignalR client deserializes the result into
				// the requested class.
				future.setResult(resultClass == String.class ? resultClass.cast(result) : null);
			} catch (Exception e) {
				future.triggerError(e);
			}
		}).start();
		return future;
	}

	// 长轮询接收集线器事件，直到连接被停止或断开
	private void poll(final String id) {
		new Thread(() -> {
			while (id.equals(mConnectionId)) {
				try {
					JSONArray events = new JSONArray(request("poll?id=" + id, null));
					for (int i = 0; i < events.length(); i++) {
						JSONObject event = events.getJSONObject(i);
						HubProxy proxy = mHubs.get(event.getString("H").toLowerCase());
						if (proxy != null) {
							proxy.invokeEvent(event.getString("M"), event.getJSONArray("A"));
						}
					}
				} catch (Exception e) {
					if (id.equals(mConnectionId)) {
						mConnectionId = null;
						onError(e);
						changeState(ConnectionState.Disconnected);
					}
				}
			}
		}).start();
	}

	private void changeState(ConnectionState newState) {
		ConnectionState oldState = mState;
		mState = newState;
		if (oldState != newState && mOnStateChanged != null) {
			mOnStateChanged.stateChanged(oldState, newState);
		}
	}

	private void onError(Exception e) {
		mLogger.log(e.toString(), LogLevel.Critical);
		if (e instanceof ConnectException) {
			// 与 Android 上的连接失败信息一致
			e = new ConnectException("failed to connect to " + mUrl);
		}
		if (mOnError != null) {
			mOnError.onError(new Exception(e));
		}
	}

	private String request(String path, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl + path).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		int code = conn.getResponseCode();
		InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
		}
		String text = bytes.toString("UTF-8");
		if (code != 200) {
			throw new IOException(code + " " + text);
		}
		return text;
	}
}
