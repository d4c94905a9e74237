/*
 * Queries the mobile info service for client version data and device activation, and writes login
 * error logs. It uses the same endpoint form as LogFactory, held in url_version. parseVersion
 * fills a DataSet<ClientVersionInfo> through VersionParse. The remote calls each build a HashMap
 * of parameters and go through WebServiceUtils: getVersion synchronously, the others with a
 * callback.
 */
package fenlerix.jhoa.factory;

import java.util.HashMap;
import java.util.Map;

import fenlerix.jhoa.bean.ClientVersionInfo;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.parse.VersionParse;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.XmlUtils;
import fenlerix.jhoa.webservice.WebService;
import fenlerix.jhoa.webservice.WebServiceUtils;

public class UpdateVersion {
    // 命名空间
    private static String nameSpace = "http://tempuri.org/";
    // EndPoint
    private static String url_version = "http://" + Constants.HOST_MOBILE + "/WebService/mobileInfoService.asmx";

    /**
     * A null xml throws NullPointerException. A parse failure is printed, and the DataSet is
     * returned as VersionParse left it.
     */
    public static DataSet<ClientVersionInfo> parseVersion(String xml){

        if(xml == null) throw new NullPointerException();

        DataSet<ClientVersionInfo> dataSet = new DataSet<ClientVersionInfo>();
        VersionParse handler = new VersionParse(dataSet);

        try {
            XmlUtils.saxParse(xml, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSet;
    }

    /**
     * The Java name starts lowercase, but the remote operation is GetVersion. An empty string is
     * returned if invoke throws.
     */
    public static String getVersion(String clientName){
        Map<String, Object> map=new HashMap<>();

        map.put("clientName",clientName);

        String res = "";
        try {
            res = WebServiceUtils.invoke(nameSpace.trim(), "GetVersion", url_version, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Sends checkCode and account. GetDeviceActivationByAccountNew sends the same two keys and
     * differs only in the operation name.
     */
    public static void GetDeviceActivationByAccount(String checkCode,String account,WebService.Callback callback){
        Map<String, Object> map=new HashMap<String,Object>();

        map.put("checkCode",checkCode);
        map.put("account",account);

        try {
            WebServiceUtils.asyncInvoke(
                    nameSpace.trim(), "GetDeviceActivationByAccount", url_version, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parameters as the method above, sent to the operation with the New suffix.
     */
    public static void GetDeviceActivationByAccountNew(String checkCode,String account,WebService.Callback callback){
        Map<String, Object> map=new HashMap<String,Object>();

        map.put("checkCode",checkCode);
        map.put("account",account);

        try {
            WebServiceUtils.asyncInvoke(
                    nameSpace.trim(), "GetDeviceActivationByAccountNew", url_version, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the checkCode and account parameters to call WriteLoginErrorLog; the reply goes to
     * the callback.
     */
    public static void WriteLoginErrorLog(String checkCode,String account,WebService.Callback callback){
        Map<String, Object> map=new HashMap<String,Object>();

        map.put("checkCode",checkCode);
        map.put("account",account);

        try {
            WebServiceUtils.asyncInvoke(
                    nameSpace.trim(), "WriteLoginErrorLog", url_version, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
