/*
 * Loads one note's details and delegates send and delete actions to InboxFactory, so all note
 * requests go through the same helpers. GetNotePaperInfoByGUID only starts the request and the
 * reply reaches the callback; parseInbox turns a detail reply into InboxDetail rows.
 */
package fenlerix.jhoa.factory;

import android.content.Context;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.InboxDetail;
import fenlerix.jhoa.parse.InboxDetailParser;
import fenlerix.jhoa.utils.XmlUtils;
import fenlerix.jhoa.webservice.WebService;

/**
 * 便笺详情
 */
public class InboxDetailFactory {

    public static DataSet<InboxDetail> parseInbox(String xml, Context context) {
        DataSet<InboxDetail> dataSet = new DataSet<InboxDetail>();
        try {
            // There is no leading "<" check here, unlike the list parsers, so non-XML text reaches
            // the parser; the exception is printed and the set comes back empty or partial.
            XmlUtils.saxParse(xml, new InboxDetailParser(dataSet));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSet;
    }

    /**
     * 便笺详情，收件人打开即为已阅读
     */
    public static void GetNotePaperInfoByGUID(String strGuid, String dbName, String userGuid,
            String userName, WebService.Callback callback) {
        InboxFactory.asyncInvoke("GetNotePaperInfoByGUID", callback, "strGuid", strGuid, "dbName", dbName,
                "userGuid", userGuid, "userName", userName);
    }

    public static String SendNotePaper(String strGuid, String dbName, String operatorXml) {
        return InboxFactory.SendNotePaper(strGuid, dbName, operatorXml);
    }

    public static String DeleteMyNotePaperByGuid(String strGuid, String dbName, String userGuid, String operatorXml) {
        return InboxFactory.DeleteMyNotePaperByGuid(strGuid, dbName, userGuid, operatorXml);
    }

    public static String DeleteRevNotePaperByGuid(String strGuid, String dbName, String userGuid, String operatorXml) {
        return InboxFactory.DeleteRevNotePaperByGuid(strGuid, dbName, userGuid, operatorXml);
    }
}
