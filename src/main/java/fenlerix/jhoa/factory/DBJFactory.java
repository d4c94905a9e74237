/*
 * Wraps the to-do web service. List queries come in a callback form and a blocking form, while
 * marking read, finishing, flagging, deleting and forwarding are blocking calls that return the
 * reply text. Every request packs name/value pairs through params and goes to
 * Constants.WEB_SERVICE_URL, and parseDBJ turns a list reply into DBJ rows. Failures are printed,
 * never thrown, so a blocking call that fails returns "".
 */
package fenlerix.jhoa.factory;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import fenlerix.jhoa.bean.DBJ;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.parse.DBJParser;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.XmlUtils;
import fenlerix.jhoa.webservice.WebService;
import fenlerix.jhoa.webservice.WebServiceUtils;

/**
 * 待办件：列表（待办、已办、急要件、按发件人、搜索）、已读、办结、要件、删除、转发
 */
public class DBJFactory {
    private static String nameSpace = "http://tempuri.org/";

    /**
     * 解析待办件列表，""、"anyType"、"<root />" 得到空集合
     */
    public static DataSet<DBJ> parseDBJ(String xml, Context context) {
        DataSet<DBJ> dataSet = new DataSet<DBJ>();
        try {
            // Parser exceptions are caught and printed, so malformed XML gives the rows read
            // before the error, or none.
            XmlUtils.saxParse(xml, new DBJParser(dataSet));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSet;
    }

    /**
     * Builds the request from alternating names and values; for example
     * ("pageSize","10","sign","0") gives pageSize=10 and sign=0. An odd count throws
     * ArrayIndexOutOfBoundsException at the last name, a repeated name keeps its last value, and
     * unlike InboxFactory's LinkedHashMap this HashMap does not keep the order the pairs were
     * given in.
     */
    private static Map<String, Object> params(String... nameValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put(nameValues[i], nameValues[i + 1]);
        }
        return map;
    }

    /**
     * Returns the reply directly; the result starts as "", so any exception from the call leaves
     * "" as the answer.
     */
    private static String invoke(String methodName, Map<String, Object> map) {
        String res = "";
        try {
            res = WebServiceUtils.invoke(nameSpace, methodName, Constants.WEB_SERVICE_URL, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The reply arrives through callback; an exception while starting the request is printed, and
     * this method does not call the callback itself.
     */
    private static void asyncInvoke(String methodName, Map<String, Object> map, WebService.Callback callback) {
        try {
            WebServiceUtils.asyncInvoke(nameSpace, methodName, Constants.WEB_SERVICE_URL, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 最新待办（sign 0）或已办（sign 1），按发送时间分页
     */
    public static void getNewestToDealList(String pageSize, String splitValue, String userGuid, String sign,
            String dbName, String newOrOld, WebService.Callback callback) {
        asyncInvoke("GetNewestToDealList", params("pageSize", pageSize, "splitValue", splitValue, "userGuid", userGuid,
                "sign", sign, "dbName", dbName, "newOrOld", newOrOld), callback);
    }

    /**
     * Same request as the callback overload, but the reply text is returned, or "" on any failure.
     */
    public static String getNewestToDealList(String pageSize, String splitValue, String userGuid, String sign,
            String dbName, String newOrOld) {
        return invoke("GetNewestToDealList", params("pageSize", pageSize, "splitValue", splitValue, "userGuid", userGuid,
                "sign", sign, "dbName", dbName, "newOrOld", newOrOld));
    }

    /**
     * 某发件人发来的待办
     */
    public static void GetToDealListBySendGuid(String sendGuid, String pageSize, String splitValue, String userGuid,
            String sign, String dbName, String newOrOld, WebService.Callback callback) {
        asyncInvoke("GetToDealListBySendGuid", params("sendGuid", sendGuid, "pageSize", pageSize, "splitValue", splitValue,
                "userGuid", userGuid, "sign", sign, "dbName", dbName, "newOrOld", newOrOld), callback);
    }

    public static String GetToDealListBySendGuid(String sendGuid, String pageSize, String splitValue, String userGuid,
            String sign, String dbName, String newOrOld) {
        return invoke("GetToDealListBySendGuid", params("sendGuid", sendGuid, "pageSize", pageSize, "splitValue", splitValue,
                "userGuid", userGuid, "sign", sign, "dbName", dbName, "newOrOld", newOrOld));
    }

    /**
     * 急要件
     */
    public static void GetToDealListByTop(String pageSize, String splitValue, String userGuid, String newOrOld,
            String isTop, WebService.Callback callback) {
        // Unlike the other list queries this one sends no sign or dbName, only isTop with the
        // paging values.
        asyncInvoke("GetToDealListByTop", params("pageSize", pageSize, "splitValue", splitValue, "userGuid", userGuid,
                "newOrOld", newOrOld, "isTop", isTop), callback);
    }

    public static String GetToDealListByTop(String pageSize, String splitValue, String userGuid, String newOrOld,
            String isTop) {
        return invoke("GetToDealListByTop", params("pageSize", pageSize, "splitValue", splitValue, "userGuid", userGuid,
                "newOrOld", newOrOld, "isTop", isTop));
    }

    /**
     * 按标题搜索
     */
    public static void GetSearchToDealList(String title, String pageSize, String splitValue, String userGuid,
            String sign, String dbName, String newOrOld, WebService.Callback callback) {
        asyncInvoke("GetSearchToDealList", params("title", title, "pageSize", pageSize, "splitValue", splitValue,
                "userGuid", userGuid, "sign", sign, "dbName", dbName, "newOrOld", newOrOld), callback);
    }

    public static String GetSearchToDealList(String title, String pageSize, String splitValue, String userGuid,
            String sign, String dbName, String newOrOld) {
        return invoke("GetSearchToDealList", params("title", title, "pageSize", pageSize, "splitValue", splitValue,
                "userGuid", userGuid, "sign", sign, "dbName", dbName, "newOrOld", newOrOld));
    }

    /**
     * 标记已读，成功返回 "1"
     */
    public static String updateIsNew(String strGuid, String dbName) {
        // Only "1" means success; "" comes back when the call itself failed.
        return invoke("UpdateIsNew", params("strGuid", strGuid, "dbName", dbName));
    }

    /**
     * 删除待办，成功返回 "1"
     */
    public static String deleteToDealByGuid(String strGuid, String dbName, String operatorXml) {
        // operatorXml goes with the state-changing actions (delete, finish, flag, forward) but not
        // with list queries or marking read.
        return invoke("DeleteToDealByGuid", params("strGuid", strGuid, "dbName", dbName, "operatorXml", operatorXml));
    }

    /**
     * 办结，转入已办，成功返回 "1"
     */
    public static String updateFinishDealList(String strGuid, String dbName, String operatorXml) {
        return invoke("UpdateFinishDealList", params("strGuid", strGuid, "dbName", dbName, "operatorXml", operatorXml));
    }

    /**
     * 设置或取消急要件，isTop 为当前状态，成功返回 "1"
     */
    public static String UpdateIsTop(String strGuid, String isTop, String operatorXml) {
        // isTop carries the state the item has now, per the method comment, so take it from the
        // item's row rather than passing the state you want.
        return invoke("UpdateIsTop", params("strGuid", strGuid, "isTop", isTop, "operatorXml", operatorXml));
    }

    /**
     * 转发便笺：复制成一份新的草稿，返回其详情（A_DBJ 格式）
     */
    public static String RepeatNotePaper(String preGuid, String dispatchPerson, String dispatchPersonGuid,
            String dbName, String operatorXml) {
        // The reply is detail XML rather than "1", so it is read with A_DBJ_Factory.parse_A_DBJ;
        // "" means the call failed.
        return invoke("RepeatNotePaper", params("preGuid", preGuid, "dispatchPerson", dispatchPerson,
                "dispatchPersonGuid", dispatchPersonGuid, "dbName", dbName, "operatorXml", operatorXml));
    }
}
