/*
 * Holds a web-service request's namespace, method name, URL and parameter map, and leaves the call
 * itself to subclasses through invoke(). asyncInvoke starts a new thread running AsyncTask, which
 * calls invoke() and hands the string result to the callback on that worker thread.
 */
package fenlerix.jhoa.webservice;

import java.util.Map;

/**
 * @功能描述：webservice请求实体类
 */
public abstract class WebService
{
	protected String nameSpace = null;
	protected String methodName = null;
	protected String url = null;
	protected Map<String, Object> params = null;

	protected WebService()
	{
	}

    /**
     * 构造方法
     */
	public WebService(String nameSpace, String methodName, String url, Map<String, Object> params)
	{
		// Only nameSpace may be null; if any of the other three arguments is missing, construction
		// fails.
		if (methodName == null || url == null || params == null)
		{
			throw new NullPointerException();
		}

		this.nameSpace = nameSpace;
		this.methodName = methodName;
		this.url = url;
		this.params = params;
	}

	/**
	 * 异步请求
	 */
	public void asyncInvoke(Callback callback)
	{
		Thread thread = new Thread(new AsyncTask(callback));
		thread.start();
	}

	/**
     * 请求
	 */
	public abstract String invoke();

	public interface Callback
	{
		void handle(String result);
	}

    /**
     * @功能描述：在子线程中执行请求并回调结果
     */
	public class AsyncTask implements Runnable
	{
		private Callback callback = null;

		protected AsyncTask(Callback callback)
		{
			this.callback = callback;
		}

		@Override
		public void run()
		{
			String result = invoke();

			// Without a callback, the result is dropped.
			if (callback != null)
			{
				callback.handle(result);
			}
		}
	}
}
