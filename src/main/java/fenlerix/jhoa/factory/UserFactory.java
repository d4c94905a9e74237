/*
 * Handles login checks, message-notification settings, light-app lookups, app authorization and
 * push-record deletion against web services. Most calls go to Constants.WEB_LOGINSERVICE_URL,
 * while the two push deletions build their endpoint from Constants.HOST_PUSH on each call. Each
 * call copies its arguments into a HashMap keyed by remote parameter names and invokes
 * WebServiceUtils. GetLegalize first escapes its user fields through escapeXml into an XML
 * document. parseUser turns a reply into a DataSet<User> via UserParser.
 */
package fenlerix.jhoa.factory;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.parse.UserParser;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.XmlUtils;
import fenlerix.jhoa.webservice.WebService;
import fenlerix.jhoa.webservice.WebServiceUtils;

public class UserFactory {
    // 命名空间
    private static String nameSpace = "http://tempuri.org/";
    //EndPoint
    private static String url = Constants.WEB_LOGINSERVICE_URL;

    /**
     * A null xml throws NullPointerException. Parse errors are printed, and the partly filled
     * DataSet is still returned.
     */
    public static DataSet<User> parseUser(String xml) {

        if (xml == null) throw new NullPointerException();

        DataSet<User> dataSet = new DataSet<User>();
        UserParser handler = new UserParser(dataSet);
        try {
            XmlUtils.saxParse(xml, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSet;
    }

    /**
     * Calls the remote CheckUserWithData with both credentials as given. An empty string is
     * returned if invoke throws.
     */
    public static String checkUserWithData(String strUserName, String strUserPass) {

        Map<String, Object> map = new HashMap<>();

        map.put("strUserName", strUserName);
        map.put("strUserPass", strUserPass);

        String res = "";
        try {
            res = WebServiceUtils.invoke(nameSpace.trim(), "CheckUserWithData", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 设置消息通知是否开启
     *
     * @param account
     * @param deciceIEMIs
     * @param status
     * @return
     */
    public static String SetReceiveMessageMobile(String account, String deciceIEMIs, String status) {

        Map<String, Object> map = new HashMap<>();

        map.put("account", account);
        // The key spellings deciceIEMIs here and deciceIEMI in GetMobileMessageStatus are the
        // names sent to the server, so they must stay as written.
        map.put("deciceIEMIs", deciceIEMIs);
        map.put("status", status);

        // Starts as "false", so a thrown invoke returns the string false rather than the empty
        // string the other calls give.
        String res = "false";
        try {
            res = WebServiceUtils.invoke(nameSpace.trim(), "SetReceiveMessageMobile", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 获取消息通知是否开启
     *
     * @param account
     * @param deciceIEMI
     * @param callback
     */
    public static void GetMobileMessageStatus(String account, String deciceIEMI, WebService.Callback callback) {
        Map<String, Object> map = new HashMap<>();

        map.put("account", account);
        map.put("deciceIEMI", deciceIEMI);

        try {
            // The reply, or nothing if starting the call throws, reaches the caller only through
            // the callback.
            WebServiceUtils.asyncInvoke(nameSpace.trim(), "GetMobileMessageStatus", url, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取图片url
     *
     * @param userGuid
     * @param exchangeCode
     * @param type
     * @return
     */
    public static String GetUrlPicture(String userGuid, String exchangeCode, String type) {

        Map<String, Object> map = new HashMap<>();

        map.put("userGuid", userGuid);
        map.put("exchangeCode", exchangeCode);
        map.put("type", type);

        // Like SetReceiveMessageMobile, failure yields the string "false".
        String res = "false";
        try {
            // The remote operation is GetMobileLightAppRelation, whatever the Java method name
            // suggests.
            res = WebServiceUtils.invoke(nameSpace.trim(), "GetMobileLightAppRelation", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 应用授权接口
     *
     * @param appId
     * @param userGuid
     * @param username
     * @param loginname
     * @return
     */
    public static String GetLegalize(Context context, String appId, String userGuid, String username, String loginname) {

        // Each user field is escaped before being placed between tags, so a username such as A<B
        // is sent as A&lt;B. appId is put into the map as given.
        String dataInfoXml = "<root><result><userguid>" + escapeXml(userGuid) + "</userguid><username>" + escapeXml(username) + "</username><loginname>" + escapeXml(loginname) + "</loginname></result></root>";

        Map<String, Object> map = new HashMap<>();

        map.put("appId", appId);
        map.put("dataInfo", dataInfoXml);

        String res = "false";
        try {
            res = WebServiceUtils.invoke(nameSpace.trim(), "OAuthReturnCode", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    // 转义XML特殊字符，null原样返回
    private static String escapeXml(String value) {
        // & must be replaced first, or the & inserted by later replacements would itself be
        // escaped. Traced: "a<&b" becomes "a<&amp;b", then "a&lt;&amp;b".
        if (value == null) return null;
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }



    /**
     * 根据IMEI删除推送信息
     * @param IMEI
     * @param callback
     */
    public static void DeletePushInfoByIEMI(String IMEI, WebService.Callback callback) {
        Map<String, Object> map = new HashMap<>();

        // The IMEI travels under the key IEMICode. The endpoint is the push service built from
        // Constants.HOST_PUSH, not the class url field.
        map.put("IEMICode", IMEI);

        try {
            WebServiceUtils.asyncInvoke(nameSpace.trim(), "DeletePushInfoByIEMI", "http://" + Constants.HOST_PUSH + "/SignalRNew/PushWebService.asmx", map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据IMEI和userguid删除推送信息
     * @param IMEI
     * @param userGuid
     * @param callback
     */
    public static void DeletePushInfo(String IMEI,String userGuid,WebService.Callback callback){
        Map<String, Object> map=new HashMap<>();

        // Same IEMICode key and push endpoint as DeletePushInfoByIEMI, plus userGuid to limit the
        // deletion to one user.
        map.put("IEMICode",IMEI);
        map.put("userGuid",userGuid);

        try {
            WebServiceUtils.asyncInvoke(nameSpace.trim(), "DeletePushInfo", "http://" + Constants.HOST_PUSH + "/SignalRNew/PushWebService.asmx", map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
