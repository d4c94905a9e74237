// Stands in for microsoft.aspnet.signalr.client.LogLevel of the SignalR Java client (signalr-client-sdk).
package microsoft.aspnet.signalr.client;

public enum LogLevel {
	Critical, Information, Verbose
}
