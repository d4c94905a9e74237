/*
 * Sends one SOAP 1.1 call built from a namespace, method name, endpoint and parameter map, and
 * returns the first response property as a string. Transport and parse failures are reported by
 * returning the text "anyType" instead of throwing. A plain IOException gets a single retry.
 */
package fenlerix.jhoa.webservice.soap;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import fenlerix.jhoa.webservice.WebService;

/**
 * @功能描述：SOAP方式请求类
 */
public class SoapWebService extends WebService
{

	/**
	 * Counts retries per instance and is never reset, so an instance retries at most once across
	 * all its invoke calls.
	 */
	int retryCount = 0;

    /**
     * 构造方法
     */
	public SoapWebService(String nameSpace, String methodName, String url,
			Map<String, Object> params)
	{
		if (nameSpace == null || methodName == null || url == null || params == null)
		{
			throw new NullPointerException();
		}

		this.nameSpace = nameSpace;
		this.methodName = methodName;
		this.url = url;
		this.params = params;
	}

    /**
     * 请求
     */
	public String invoke()
	{
		SoapObject soapObject = new SoapObject(nameSpace, methodName);
		for (Map.Entry<String, Object> entry : params.entrySet())
		{
			soapObject.addProperty(entry.getKey(), entry.getValue());
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = soapObject;
		// 兼容.net服务
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE httpTransportSE = new HttpTransportSE(url, 30000);
        String result;
        try
		{
			// The action is the namespace and method joined directly; for example, "ns/" and
			// "Login" give "ns/Login".
			String soapAction = nameSpace + methodName;
			httpTransportSE.call(soapAction, envelope);
        }
		catch (Exception e)
		{
			e.printStackTrace();

			// 客户端异常
			if (e instanceof SocketException)
			{
				return "anyType";
			}
			else if (e instanceof SocketTimeoutException)
			{
				return "anyType";
			}
			else if (e instanceof TimeoutException)
			{
				return "anyType";
			}
			else if (e instanceof IOException)
			{
				// 只重试一次
				if (retryCount > 0)
				{
					return "anyType";
				}
				retryCount++;
				try
				{
					return invoke();
				}
				catch (Exception exception)
				{
					return "anyType";
				}
			}
			else if (e instanceof XmlPullParserException)
			{
				// 一定是服务器端抛出了异常，具体是什么异常通过异常的细化分析才可以知道
				return "anyType";
			}
			return "anyType";
		}

		SoapObject responseBody;
		try
		{
			// A body that is not a SoapObject fails the cast and yields "anyType".
			responseBody = (SoapObject) envelope.bodyIn;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "anyType";
		}

		// 以下是获取字符串用的
		int propertyCount = responseBody.getPropertyCount();
		// With no properties the result is null; a first property of "anyType{}" becomes an empty
		// string.
		if (propertyCount == 0)
		{
			result = null;
		}
		else
		{
			result = responseBody.getPropertyAsString(0);

			if ("anyType{}".equals(result))
			{
				result = "";
			}
		}

		return result;
	}

}
