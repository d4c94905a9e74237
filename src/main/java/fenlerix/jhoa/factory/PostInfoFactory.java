/*
 * Static helpers that call named operations of a remote web service for note papers and their
 * attachments. Each method puts its arguments into a parameter map and passes it to
 * WebServiceUtils.invoke with the shared namespace and configured URL, then returns the response
 * text unchanged. The send and delete calls also add a dbName taken from the stored "exchangeId"
 * preference. Any exception is printed and the method returns an empty string.
 */
package fenlerix.jhoa.factory;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.MyLogger;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.webservice.WebServiceUtils;

public class PostInfoFactory {
    private static MyLogger logger = MyLogger.wLog();
    /**
     * Passed as the namespace argument of every invoke call in this class.
     */
    private static String nameSpace = "http://tempuri.org/";
    private static String url = Constants.WEB_SERVICE_URL;

    /**
     * 新建邮评、传阅
     *
     * @param mailXml
     * @param operatorXml
     */
    public static String AddNotePaper(String mailXml, String operatorXml) {
        // Map keys are sent as the operation's parameter names exactly as spelled, so "MailXml"
        // and "operatorXml" differ in case on purpose.
        Map<String, Object> map = new HashMap<>();
        map.put("MailXml", mailXml);
        map.put("operatorXml", operatorXml);
        // Stays empty if invoke throws, so callers cannot tell a failure from an empty reply.
        String res = "";
        try {
            res = WebServiceUtils.invoke(nameSpace, "AddNotePaper", url, map);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 发送邮评、传阅
     *
     * @param strGuid
     * @param operatorXml
     */
    public static String SendNotePaper(Context context, String strGuid, String operatorXml) {
        Map<String, Object> map = new HashMap<>();
        map.put("strGuid", strGuid);
        // With no stored exchangeId, dbName is sent as an empty string.
        map.put("dbName", SpUtils.getString(context, "exchangeId", ""));
        map.put("operatorXml", operatorXml);

        String res = "";
        try {
            res = WebServiceUtils.invoke(nameSpace, "SendNotePaper", url, map);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 根据附件blobGuid，删除附件
     *
     * @param blobGuid
     */
    public static String DeleteAttachmentByBlobGuid(String blobGuid, Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("blobGuid", blobGuid);
        map.put("dbName", SpUtils.getString(context, "exchangeId", ""));

        String res = "";
        try {
            res = WebServiceUtils.invoke(nameSpace, "DeleteAttachmentByBlobGuid", url, map);

            // Runs only when invoke returns, since an exception jumps past it.
            logger.d("DeleteAttachmentByBlobGuid-xml: " + res);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * 存草稿
     *
     * @param mailXml
     * @param operatorXml
     * @return
     */
    public static String UpdateNotePaper(String mailXml, String operatorXml) {
        Map<String, Object> map = new HashMap<>();
        map.put("MailXml", mailXml);
        map.put("operatorXml", operatorXml);

        String res = "";
        try {
            // Takes the same parameters as AddNotePaper and differs only in the operation name.
            res = WebServiceUtils.invoke(nameSpace, "UpdateNotePaper", url, map);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }





}
