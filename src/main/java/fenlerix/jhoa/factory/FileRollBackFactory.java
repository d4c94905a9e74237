/*
 * Fetches each recipient's receipt status for a document and parses the reply into FileRollBack
 * rows. The blocking and callback requests both reuse InboxFactory's package-level invoke helpers.
 */
package fenlerix.jhoa.factory;

import android.content.Context;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.FileRollBack;
import fenlerix.jhoa.parse.FileRollBackParser;
import fenlerix.jhoa.utils.XmlUtils;
import fenlerix.jhoa.webservice.WebService;

/**
 * 回执：各收件人的送达、阅读状态
 */
public class FileRollBackFactory {

    public static DataSet<FileRollBack> parseInbox(String xml, Context context) {
        DataSet<FileRollBack> dataSet = new DataSet<FileRollBack>();
        // Only text starting with "<" is parsed, so a non-XML reply yields an empty set; a null
        // xml throws NullPointerException here, unlike InboxFactory.parseInbox.
        if (xml.startsWith("<")) {
            try {
                XmlUtils.saxParse(xml, new FileRollBackParser(dataSet));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataSet;
    }

    public static String GetFileRollbackSimpleInfo(String strGuid, String rollbackStatus, String docType) {
        return InboxFactory.invoke("GetFileRollbackSimpleInfo", "strGuid", strGuid,
                "rollbackStatus", rollbackStatus, "docType", docType);
    }

    public static void GetFileRollbackSimpleInfo(String strGuid, String rollbackStatus, String docType,
            WebService.Callback callback) {
        InboxFactory.asyncInvoke("GetFileRollbackSimpleInfo", callback, "strGuid", strGuid,
                "rollbackStatus", rollbackStatus, "docType", docType);
    }
}
