/*
 * Static helpers that build a SoapWebService from a namespace, method name, endpoint URL and
 * parameters, then either call it and return its string result or start it asynchronously with a
 * callback.
 */
package fenlerix.jhoa.webservice;

import java.util.Map;

import fenlerix.jhoa.webservice.soap.SoapWebService;

/**
 * @功能描述：webservice请求方法，SOAP 方式
 */
public class WebServiceUtils
{
	public static void asyncInvoke(String nameSpace, String methodName, String url,
			Map<String, Object> params, WebService.Callback callback) throws Exception
	{
		new SoapWebService(nameSpace, methodName, url, params).asyncInvoke(callback);
	}

	public static String invoke(String nameSpace, String methodName, String url,
			Map<String, Object> params) throws Exception
	{
		return new SoapWebService(nameSpace, methodName, url, params).invoke();
	}
}
