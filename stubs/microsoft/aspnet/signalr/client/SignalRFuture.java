// Stands in for microsoft.aspnet.signalr.client.SignalRFuture of the SignalR Java client (signalr-client-sdk):
// the result of a start or a hub invocation, filled in by the connection's worker thread.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Unlike the SignalR client's, this is no java.util.concurrent.Future; nothing cancels it.
 */
public class SignalRFuture<V> {
	private boolean isDone = false;
	private V result;
	private Throwable error;
	private List<Action<V>> doneActions = new ArrayList<Action<V>>();

	public synchronized void setResult(V value) {
		result = value;
		isDone = true;
		notifyAll();
		for (Action<V> action : doneActions) {
			run(action);
		}
	}

	public synchronized void triggerError(Throwable e) {
		error = e;
		isDone = true;
		notifyAll();
	}

	/** 成功完成后执行；已完成则立即执行 */
	public synchronized SignalRFuture<V> done(Action<V> action) {
		if (isDone) {
			if (error == null) {
				run(action);
			}
		} else {
			doneActions.add(action);
		}
		return this;
	}

	public synchronized V get() throws InterruptedException, ExecutionException {
		while (!isDone) {
			wait();
		}
		if (error != null) {
			throw new ExecutionException(error);
		}
		return result;
	}

	private void run(Action<V> action) {
		try {
			action.run(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
