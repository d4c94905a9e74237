// Stands in for microsoft.aspnet.signalr.client.ErrorCallback of the SignalR Java client (signalr-client-sdk).
package microsoft.aspnet.signalr.client;

public interface ErrorCallback {
	void onError(Throwable error);
}
