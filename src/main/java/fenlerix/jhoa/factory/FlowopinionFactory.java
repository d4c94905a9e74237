/*
 * Adds a flow opinion or finishes the current flow step through two blocking web-service calls
 * that both take flowGuid and operatorXml. Each returns the reply text, or "" when an exception
 * was caught and printed.
 */
package fenlerix.jhoa.factory;

import java.util.HashMap;
import java.util.Map;

import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.webservice.WebServiceUtils;

/**
 * 流程意见
 */
public class FlowopinionFactory {
    private static String nameSpace = "http://tempuri.org/";

    /**
     * 添加意见，成功返回 "1"
     */
    public static String InsertFlowOpinion(String flowGuid, String opinion, String operatorXml) {
        Map<String, Object> map = new HashMap<>();
        map.put("flowGuid", flowGuid);
        map.put("opinion", opinion);
        map.put("operatorXml", operatorXml);
        // Starting from "" means a failed call returns "", which must not be read as success; only
        // "1" reports success.
        String res = "";
        try {
            res = WebServiceUtils.invoke(nameSpace, "InsertFlowOpinion", Constants.WEB_SERVICE_URL, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 办结本步流程，成功返回 "1"
     */
    public static String FinishFlowStep(String flowGuid, String docType, String operatorXml) {
        Map<String, Object> map = new HashMap<>();
        map.put("flowGuid", flowGuid);
        map.put("docType", docType);
        map.put("operatorXml", operatorXml);
        String res = "";
        try {
            res = WebServiceUtils.invoke(nameSpace, "FinishFlowStep", Constants.WEB_SERVICE_URL, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
