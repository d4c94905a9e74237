/*
 * Calls login-info, login-log and feedback operations on the mobile info service, and parses log
 * XML into a DataSet. The endpoint is built from Constants.HOST_MOBILE. Each call trims the
 * namespace, fills a HashMap keyed by remote parameter names, and goes through WebServiceUtils. It
 * either returns the reply string or hands the reply to a callback.
 */
package fenlerix.jhoa.factory;

import java.util.HashMap;
import java.util.Map;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.Log;
import fenlerix.jhoa.parse.LogParser;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.XmlUtils;
import fenlerix.jhoa.webservice.WebService;
import fenlerix.jhoa.webservice.WebServiceUtils;

public class LogFactory {
    // 命名空间
    private static String nameSpace = "http://tempuri.org/";
    // EndPoint
    private static String url = "http://" + Constants.HOST_MOBILE + "/WebService/mobileInfoService.asmx";

    /**
     * Unlike the GroupFactory parsers, a null xml throws NullPointerException at once, and an
     * empty string is still handed to the parser. A parse exception is printed, and the DataSet is
     * returned with whatever LogParser stored.
     */
    public static DataSet<Log> parseLog(String xml){

        if(xml == null) throw new NullPointerException();

        DataSet<Log> dataSet = new DataSet<Log>();
        LogParser handler = new LogParser(dataSet);

        try {
            XmlUtils.saxParse(xml, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSet;
    }


    public static String GetUserLoginInfo(String account){
        Map<String, Object> map=new HashMap<>();

        map.put("account",account);

        // Empty if invoke throws, so failure and an empty reply look alike to the caller.
        String res = "";
        try {
            res = WebServiceUtils.invoke(nameSpace.trim(), "GetUserLoginInfo", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static void WriteMobileLoginSuccessLog(String xmlData,WebService.Callback callback){
        Map<String, Object> map=new HashMap<String,Object>();

        // xmlData is forwarded as given; the caller builds the log XML.
        map.put("xmlData",xmlData);

        try {
            WebServiceUtils.asyncInvoke(
                    nameSpace.trim(), "WriteMobileLoginSuccessLog", url, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous; the three fields are sent unchanged, and an empty string comes back on failure.
     */
    public static String SubmitFeedback(String userName,String userGuid,String content){
        Map<String, Object> map=new HashMap<String,Object>();

        map.put("userName",userName);
        map.put("userGuid",userGuid);
        map.put("content",content);

        String res = "";
        try {
            res = WebServiceUtils.invoke(nameSpace.trim(), "SubmitFeedback", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 写登录日志
     * @param xmlData
     * @param callback
     */
    public static void WriteMobileLoginTimeLog(String xmlData,WebService.Callback callback){
        Map<String, Object> map=new HashMap<String,Object>();

        // Same single xmlData parameter as WriteMobileLoginSuccessLog, sent to a different
        // operation.
        map.put("xmlData",xmlData);

        try {
            WebServiceUtils.asyncInvoke(
                    nameSpace.trim(), "WriteMobileLoginTimeLog", url, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
