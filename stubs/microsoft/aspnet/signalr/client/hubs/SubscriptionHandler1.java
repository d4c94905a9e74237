// Stands in for microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1 of the SignalR Java client (signalr-client-sdk).
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler1<E1> {
	void run(E1 p1);
}
