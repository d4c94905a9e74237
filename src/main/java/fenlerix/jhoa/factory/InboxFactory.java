/*
 * Requests note lists and note actions from the web service and parses list replies into InboxItem
 * rows. All requests go through the package-level map, invoke and asyncInvoke helpers, which
 * FileRollBackFactory and InboxDetailFactory also call, taking names and values as one flat list.
 * Blocking methods return the reply text, or "" after a printed exception.
 */
package fenlerix.jhoa.factory;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.InboxItem;
import fenlerix.jhoa.parse.InboxParser;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.XmlUtils;
import fenlerix.jhoa.webservice.WebService;
import fenlerix.jhoa.webservice.WebServiceUtils;

/**
 * 便笺列表：草稿箱（status 0）、发件箱（status 2）、回复件
 */
public class InboxFactory {
    private static String nameSpace = "http://tempuri.org/";

    public static DataSet<InboxItem> parseInbox(String xml, Context context) {
        DataSet<InboxItem> dataSet = new DataSet<InboxItem>();
        // Null and non-XML replies, such as an error text, are skipped, giving an empty set
        // instead of a parse exception.
        if (xml != null && xml.startsWith("<")) {
            try {
                XmlUtils.saxParse(xml, new InboxParser(dataSet));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataSet;
    }

    /**
     * 按名称、值依次排列的参数
     */
    static Map<String, Object> map(String... params) {
        // LinkedHashMap keeps the pairs in the order given; for example "strGuid","g","dbName","d"
        // iterates strGuid then dbName. A repeated name keeps its first position with the last
        // value, and an odd-length list throws ArrayIndexOutOfBoundsException at the last name.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        return map;
    }

    /**
     * Parameters follow the method name as name, value, name, value; any exception is printed and
     * "" is returned.
     */
    static String invoke(String methodName, String... params) {
        String res = "";
        try {
            res = WebServiceUtils.invoke(nameSpace, methodName, Constants.WEB_SERVICE_URL, map(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The callback comes before the parameters because varargs must come last; an exception while
     * starting the request is printed, and this method does not call the callback.
     */
    static void asyncInvoke(String methodName, WebService.Callback callback, String... params) {
        try {
            WebServiceUtils.asyncInvoke(nameSpace, methodName, Constants.WEB_SERVICE_URL, map(params), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 最新便笺列表，newOrOld 为 "1" 取 splitValue 之后（空为最新一页），"0" 取 splitValue 之前
     */
    public static String GetNewestNotePaperList(String pageSize, String splitValue, String userGuid,
            String status, String dbName, String newOrOld) {
        // For example, splitValue "" with newOrOld "1" asks for the newest page, while "0" asks
        // for the rows before the given splitValue.
        return invoke("GetNewestNotePaperList", "pageSize", pageSize, "splitValue", splitValue,
                "userGuid", userGuid, "status", status, "dbName", dbName, "newOrOld", newOrOld);
    }

    public static void GetNewestNotePaperList(String pageSize, String splitValue, String userGuid,
            String status, String dbName, String newOrOld, WebService.Callback callback) {
        asyncInvoke("GetNewestNotePaperList", callback, "pageSize", pageSize, "splitValue", splitValue,
                "userGuid", userGuid, "status", status, "dbName", dbName, "newOrOld", newOrOld);
    }

    /**
     * 按标题查询便笺列表
     */
    public static String GetSearchNotePaperList(String title, String pageSize, String splitValue,
            String userGuid, String status, String dbName, String newOrOld) {
        return invoke("GetSearchNotePaperList", "title", title, "pageSize", pageSize,
                "splitValue", splitValue, "userGuid", userGuid, "status", status, "dbName", dbName,
                "newOrOld", newOrOld);
    }

    public static void GetSearchNotePaperList(String title, String pageSize, String splitValue,
            String userGuid, String status, String dbName, String newOrOld, WebService.Callback callback) {
        asyncInvoke("GetSearchNotePaperList", callback, "title", title, "pageSize", pageSize,
                "splitValue", splitValue, "userGuid", userGuid, "status", status, "dbName", dbName,
                "newOrOld", newOrOld);
    }

    /**
     * 回复某文件的便笺
     */
    public static String GetRelationReNotePaperByGuid(String strGuid, String userGuid) {
        return invoke("GetRelationReNotePaperByGuid", "strGuid", strGuid, "userGuid", userGuid);
    }

    public static void GetRelationReNotePaperByGuid(String strGuid, String userGuid, WebService.Callback callback) {
        asyncInvoke("GetRelationReNotePaperByGuid", callback, "strGuid", strGuid, "userGuid", userGuid);
    }

    /**
     * 删除自己的便笺（草稿或已发）
     */
    public static String DeleteMyNotePaperByGuid(String strGuid, String dbName, String userGuid, String operatorXml) {
        // This and DeleteRevNotePaperByGuid take the same four parameters but call different
        // service methods, so pick by whether the note is the user's own or a received one.
        return invoke("DeleteMyNotePaperByGuid", "strGuid", strGuid, "dbName", dbName,
                "userGuid", userGuid, "operatorXml", operatorXml);
    }

    /**
     * 删除收到的便笺
     */
    public static String DeleteRevNotePaperByGuid(String strGuid, String dbName, String userGuid, String operatorXml) {
        return invoke("DeleteRevNotePaperByGuid", "strGuid", strGuid, "dbName", dbName,
                "userGuid", userGuid, "operatorXml", operatorXml);
    }

    public static String SendNotePaper(String strGuid, String dbName, String operatorXml) {
        // InboxDetailFactory.SendNotePaper also reaches this method; the reply text is returned
        // unchanged.
        return invoke("SendNotePaper", "strGuid", strGuid, "dbName", dbName, "operatorXml", operatorXml);
    }
}
