/*
 * Fetches and parses one to-do item's details. GetTodealMutiInfoByGUID starts the web-service
 * request and hands the reply to the callback, and parse_A_DBJ turns reply XML into a DataSet
 * through A_DBJParser. Exceptions in either step are only printed.
 */
package fenlerix.jhoa.factory;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import fenlerix.jhoa.bean.A_DBJ;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.parse.A_DBJParser;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.XmlUtils;
import fenlerix.jhoa.webservice.WebService;
import fenlerix.jhoa.webservice.WebServiceUtils;

/**
 * 待办件详情
 */
public class A_DBJ_Factory {
    private static String nameSpace = "http://tempuri.org/";

    public static DataSet<A_DBJ> parse_A_DBJ(String xml, Context context) {
        DataSet<A_DBJ> dataSet = new DataSet<A_DBJ>();
        try {
            // A parse exception is swallowed, so the caller gets whatever rows the parser added
            // before the failure, possibly none.
            XmlUtils.saxParse(xml, new A_DBJParser(dataSet));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSet;
    }

    /**
     * 根据待办guid获取详情：正文、流程意见、附件
     */
    public static void GetTodealMutiInfoByGUID(String strGuid, String exChangeId, String clientName, WebService.Callback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("strGuid", strGuid);
        // The exchange id is sent under the name dbName.
        map.put("dbName", exChangeId);
        map.put("clientName", clientName);
        try {
            WebServiceUtils.asyncInvoke(nameSpace, "GetTodealMutiInfoByGUID", Constants.WEB_SERVICE_URL, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
