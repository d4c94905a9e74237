// Stands in for microsoft.aspnet.signalr.client.ConnectionState of the SignalR Java client (signalr-client-sdk).
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
	Connecting, Connected, Reconnecting, Disconnected
}
