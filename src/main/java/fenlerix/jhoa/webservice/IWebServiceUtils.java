package fenlerix.jhoa.webservice;

import java.util.Map;

/**
 * @功能描述：webservice请求方法接口
 */
public interface IWebServiceUtils
{
    /**
     * @功能描述 ：异步请求方法
     * @param nameSpace命名空间
     * @param methodName方法名
     * @param url地址
     * @param params参数
     * @param callback回调
     */
    void asyncInvoke(String nameSpace, String methodName, String url, Map<String, Object> params,
            WebService.Callback callback)
            throws Exception;

    /**
     * @功能描述 ：请求方法
     * @param nameSpace命名空间
     * @param methodName方法名
     * @param url地址
     * @param params参数
     */
    String invoke(String nameSpace, String methodName, String url, Map<String, Object> params)
            throws Exception;

    /**
     * @功能描述 ：请求方法（带布尔返回值）
     * @param nameSpace命名空间
     * @param methodName方法名
     * @param url地址
     * @param params参数
     */
    boolean invokeBoolean(String nameSpace, String methodName, String url, Map<String, Object> params)
            throws Exception;
}
