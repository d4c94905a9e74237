// Stands in for microsoft.aspnet.signalr.client.StateChangedCallback of the SignalR Java client (signalr-client-sdk).
package microsoft.aspnet.signalr.client;

public interface StateChangedCallback {
	void stateChanged(ConnectionState oldState, ConnectionState newState);
}
