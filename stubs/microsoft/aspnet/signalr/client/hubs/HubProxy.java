// Stands in for microsoft.aspnet.signalr.client.hubs.HubProxy of the SignalR Java client (signalr-client-sdk):
// subscribes to the hub's events and invokes hub methods through its HubConnection.
package microsoft.aspnet.signalr.client.hubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import microsoft.aspnet.signalr.client.SignalRFuture;

import org.json.JSONArray;
import org.json.JSONException;

public class HubProxy {
	private final HubConnection mConnection;
	private final String mHubName;
	private final Map<String, List<Subscription<?>>> mSubscriptions = new HashMap<String, List<Subscription<?>>>();

	HubProxy(HubConnection connection, String hubName) {
		mConnection = connection;
		mHubName = hubName;
	}

	public synchronized <E1> void on(String eventName, SubscriptionHandler1<E1> handler, Class<E1> parameter1) {
		String key = eventName.toLowerCase();
		if (!mSubscriptions.containsKey(key)) {
			mSubscriptions.put(key, new ArrayList<Subscription<?>>());
		}
		mSubscriptions.get(key).add(new Subscription<E1>(handler, parameter1));
	}

	public SignalRFuture<Void> invoke(String method, Object... args) {
		return mConnection.invoke(mHubName, Void.class, method, args);
	}

	public <E> SignalRFuture<E> invoke(Class<E> resultClass, String method, Object... args) {
		return mConnection.invoke(mHubName, resultClass, method, args);
	}

	void invokeEvent(String eventName, JSONArray args) throws JSONException {
		List<Subscription<?>> list;
		synchronized (this) {
			list = mSubscriptions.get(eventName.toLowerCase());
			list = list == null ? null : new ArrayList<Subscription<?>>(list);
		}
		if (list != null) {
			for (Subscription<?> subscription : list) {
				subscription.run(args.get(0));
			}
		}
	}

	private static class Subscription<E1> {
		private final SubscriptionHandler1<E1> handler;
		private final Class<E1> type;

		Subscription(SubscriptionHandler1<E1> handler, Class<E1> type) {
			this.handler = handler;
			this.type = type;
		}

		void run(Object arg) {
			try {
				// Casts the raw org.json value without any conversion, and only the first argument
				// is passed. A failed cast is printed and dropped, whereas the SignalR client
				// deserializes arguments into the parameter class.
				handler.run(type.cast(arg));
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
