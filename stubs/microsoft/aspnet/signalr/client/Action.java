// Stands in for microsoft.aspnet.signalr.client.Action of the SignalR Java client (signalr-client-sdk).
package microsoft.aspnet.signalr.client;

public interface Action<E> {
	void run(E obj) throws Exception;
}
