// Stands in for microsoft.aspnet.signalr.client.Logger of the SignalR Java client (signalr-client-sdk).
package microsoft.aspnet.signalr.client;

public interface Logger {
	void log(String message, LogLevel level);
}
