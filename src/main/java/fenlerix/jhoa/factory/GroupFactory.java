/*
 * Wraps the group and contact operations of the web service at Constants.WEB_SERVICE_URL as static
 * calls, and turns returned XML into DataSet objects. Each remote call copies its arguments into a
 * new HashMap whose keys are the remote parameter names, then passes that map to WebServiceUtils
 * with the shared namespace and endpoint. Synchronous variants return the reply string, and
 * asynchronous variants pass a WebService.Callback through. Exceptions are printed and swallowed,
 * so callers get an empty string, or nothing at all, instead of an exception. The two parse
 * methods run a SAX handler over a reply string to fill a DataSet, and return null when there is
 * nothing to parse.
 */
package fenlerix.jhoa.factory;

import java.util.HashMap;
import java.util.Map;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.GroupBean;
import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.parse.GPersonParser;
import fenlerix.jhoa.parse.GroupParser;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.MyLogger;
import fenlerix.jhoa.utils.XmlUtils;
import fenlerix.jhoa.webservice.WebService;
import fenlerix.jhoa.webservice.WebServiceUtils;

public class GroupFactory {
    private static MyLogger logger = MyLogger.wLog();
    /**
     * Namespace sent with every operation. The asynchronous calls trim it first, which changes
     * nothing on this literal because it has no surrounding spaces.
     */
    private static String nameSpace = "http://tempuri.org/";
    /**
     * Read once when the class loads, so any later change to the constant's source is not picked
     * up by this class.
     */
    private static String url = Constants.WEB_SERVICE_URL;


    /**
     * Returns null rather than an empty set when xml is null, empty or anyType, so callers must
     * null-check. Otherwise GroupParser writes into the DataSet given to its constructor. If
     * saxParse throws, the trace is printed and the same DataSet is returned with whatever the
     * handler stored before the failure.
     */
    public static DataSet<GroupBean> parseGroup(String xml) {
        DataSet<GroupBean> dataSet = null;
        // The null test comes first, so the two equals calls never run on null. The anyType test
        // ignores case, so ANYTYPE or AnyType also yield null.
        if (xml != null && !"".equals(xml) && !"anyType".equalsIgnoreCase(xml)) {
            dataSet = new DataSet<GroupBean>();
            GroupParser handler = new GroupParser(dataSet);
            try {
                XmlUtils.saxParse(xml, handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataSet;
    }

    /**
     * 获取组下成员数据
     *
     * @param xml
     * @return
     */
    public static DataSet<User> parseGPerson(String xml) {
        // The raw XML is logged before the guard below, so a null input logs the text null.
        logger.w("获取组下成员数据:" + xml);
        DataSet<User> dataSet = null;
        // Same guard as parseGroup: null, empty or anyType input gives a null result. A parse
        // error still returns the DataSet as GPersonParser left it.
        if (xml != null && !"".equals(xml) && !"anyType".equalsIgnoreCase(xml)) {
            dataSet = new DataSet<User>();
            GPersonParser handler = new GPersonParser(dataSet);
            try {
                XmlUtils.saxParse(xml, handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataSet;
    }


    /**
     * 根据用户guid获取用户所在的群组信息
     *
     * @param userGuid
     * @param dbName
     * @return
     */
    public static String GetUserGroups(String userGuid, String dbName) {

        // Keys must match the remote operation's parameter names exactly, because the map is the
        // whole request body handed to WebServiceUtils.
        Map<String, Object> map = new HashMap<>();

        map.put("userGuid", userGuid);
        map.put("dbName", dbName);

        // Stays empty if invoke throws, so by the result alone a failed call looks the same as an
        // empty reply.
        String res = "";
        try {
            // Passes the namespace untrimmed, while the asynchronous overload trims it; on this
            // literal both are equal.
            res = WebServiceUtils.invoke(nameSpace, "GetUserGroups", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * （异步）根据用户guid获取用户所在的群组信息
     *
     * @param userGuid
     * @param dbName
     * @param callback
     */
    public static void GetUserGroups(String userGuid, String dbName, WebService.Callback callback) {

        Map<String, Object> map = new HashMap<>();

        map.put("userGuid", userGuid);
        map.put("dbName", dbName);

        try {
            // Only exceptions thrown while starting the call are caught here. They are printed,
            // and this method never calls the callback itself in that case.
            WebServiceUtils.asyncInvoke(
                    nameSpace.trim(), "GetUserGroups", url, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取组下的成员
     *
     * @param groupGuid
     * @param dbName
     * @param type
     * @return
     */
    public static String GetUsersInGroup(String groupGuid, String dbName, String type) {

        Map<String, Object> map = new HashMap<>();

        map.put("groupGuid", groupGuid);
        map.put("dbName", dbName);
        // type is forwarded exactly as given, with no check in this method.
        map.put("type", type);

        String res = "";
        try {
            // Returns the raw reply string, or an empty string on failure; parseGPerson can turn a
            // non-empty reply into Users.
            res = WebServiceUtils.invoke(nameSpace, "GetUsersInGroup", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * (异步)获取组下的成员
     *
     * @param groupGuid
     * @param dbName
     * @param type
     * @param callback
     */
    public static void GetUsersInGroup(String groupGuid, String dbName, String type, WebService.Callback callback) {

        Map<String, Object> map = new HashMap<>();

        map.put("groupGuid", groupGuid);
        map.put("dbName", dbName);
        map.put("type", type);

        try {
            // Sends the same three parameters as the synchronous overload, but the reply goes to
            // the callback instead of being returned.
            WebServiceUtils.asyncInvoke(
                    nameSpace.trim(), "GetUsersInGroup", url, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据组guid获取某页成员信息
     *
     * @param groupGuid
     * @param dbName
     * @param type
     * @param pageNow
     * @return
     */
    public static String GetUsersInGroupByPageNo(String groupGuid, String dbName, String type, String pageNow) {

        Map<String, Object> map = new HashMap<>();

        map.put("groupGuid", groupGuid);
        map.put("dbName", dbName);
        map.put("type", type);
        // The parameter pageNow is sent under the key pageNo, the name the remote operation
        // receives. For example, pageNow "2" becomes the map entry pageNo=2.
        map.put("pageNo", pageNow);

        String res = "";
        try {
            res = WebServiceUtils.invoke(nameSpace, "GetUsersInGroupByPageNo", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * (异步)根据组guid获取某页成员信息
     *
     * @param groupGuid
     * @param dbName
     * @param type
     * @param pageNow
     * @param callback
     */
    public static void GetUsersInGroupByPageNo(String groupGuid, String dbName, String type, String pageNow, WebService.Callback callback) {

        Map<String, Object> map = new HashMap<>();

        map.put("groupGuid", groupGuid);
        map.put("dbName", dbName);
        map.put("type", type);
        // Same key mapping as the synchronous overload: pageNow travels as pageNo.
        map.put("pageNo", pageNow);

        try {
            WebServiceUtils.asyncInvoke(
                    nameSpace.trim(), "GetUsersInGroupByPageNo", url, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 联系人搜索
     *
     * @param username
     * @return
     */
    public static String GetUserListByQuery(String username) {
        Map<String, Object> map = new HashMap<>();

        // The search text goes under the key name, not username. No dbName is sent, unlike the
        // group calls.
        map.put("name", username);

        String res = "";
        try {
            res = WebServiceUtils.invoke(nameSpace, "GetUserListByQuery", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    public static void GetUserListByQuery(String username, WebService.Callback callback) {
        Map<String, Object> map = new HashMap<>();
        // Asynchronous twin of the method above, with the same single name parameter.
        map.put("name", username);
        try {
            WebServiceUtils.asyncInvoke(
                    nameSpace.trim(), "GetUserListByQuery", url, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * (异步)获取私人组
     *
     * @param userGuid
     * @param dbName
     * @param callback
     */
    public static void GetPersonalGroups(String userGuid, String dbName, WebService.Callback callback) {
        // Asynchronous form. The synchronous overload below sends the same userGuid and dbName
        // parameters.
        Map<String, Object> map = new HashMap<>();
        map.put("userGuid", userGuid);
        map.put("dbName", dbName);

        try {
            WebServiceUtils.asyncInvoke(
                    nameSpace.trim(), "GetPersonalGroups", url, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取私人组
     *
     * @param userGuid
     * @param dbName
     * @return
     */
    public static String GetPersonalGroups(String userGuid, String dbName) {

        Map<String, Object> map = new HashMap<>();
        map.put("userGuid", userGuid);
        map.put("dbName", dbName);
        String res = "";
        try {
            // Unlike GetUserGroups, this synchronous call trims the namespace too; the result is
            // identical.
            res = WebServiceUtils.invoke(
                    nameSpace.trim(), "GetPersonalGroups", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 添加个人成员
     *
     * @param usersinfoXml
     * @param groupGuid
     * @param dbName
     * @return
     */
    public static String AddPersonalGroupPerson(String usersinfoXml, String groupGuid, String dbName) {

        Map<String, Object> map = new HashMap<>();

        // usersinfoXml is forwarded as given, so the caller must supply XML the server accepts.
        map.put("usersinfoXml", usersinfoXml);
        // This operation takes the group as groupGuid, whereas AddPersonToPersonalGroup below uses
        // the key groupGuidStr.
        map.put("groupGuid", groupGuid);
        map.put("dbName", dbName);

        String res = "";
        try {
            res = WebServiceUtils.invoke(
                    nameSpace.trim(), "AddPersonalGroupPerson", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 添加成员到个人群组
     *
     * @param usersinfoXml
     * @param groupGuidStr
     * @param dbName
     * @return
     */
    public static String AddPersonToPersonalGroup(String usersinfoXml, String groupGuidStr, String dbName) {

        Map<String, Object> map = new HashMap<>();

        map.put("usersinfoXml", usersinfoXml);
        // Key is groupGuidStr here; sending groupGuid instead would not reach this operation's
        // parameter.
        map.put("groupGuidStr", groupGuidStr);
        map.put("dbName", dbName);

        String res = "";
        try {
            res = WebServiceUtils.invoke(
                    nameSpace.trim(), "AddPersonToPersonalGroup", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 个人组删除成员
     *
     * @param userGuidStr
     * @param groupGuid
     * @param dbName
     * @param operatorXml
     * @return
     */
    public static String DeletePersonsInPersonalGroup(String userGuidStr, String groupGuid, String dbName, String operatorXml) {

        Map<String, Object> map = new HashMap<>();

        // userGuidStr and operatorXml are forwarded unchanged; this method builds no XML itself.
        map.put("userGuidStr", userGuidStr);
        map.put("groupGuid", groupGuid);
        map.put("dbName", dbName);
        map.put("operatorXml", operatorXml);

        String res = "";
        try {
            res = WebServiceUtils.invoke(
                    nameSpace.trim(), "DeletePersonsInPersonalGroup", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 添加个人群组
     *
     * @param groupInfoXml
     * @param dbName
     * @return
     */
    public static String AddPersonalGroup(String groupInfoXml, String dbName) {

        Map<String, Object> map = new HashMap<>();


        // groupInfoXml is sent as built by the caller.
        map.put("groupInfoXml", groupInfoXml);
        map.put("dbName", dbName);

        String res = "";
        try {
            res = WebServiceUtils.invoke(
                    nameSpace.trim(), "AddPersonalGroup", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 删除个人群组
     *
     * @param guidStr
     * @param dbName
     * @param operatorXml
     * @return
     */
    public static String DeletePersonalGroupList(String guidStr, String dbName, String operatorXml) {

        Map<String, Object> map = new HashMap<>();

        // guidStr and operatorXml are forwarded unchanged to the list-delete operation.
        map.put("guidStr", guidStr);
        map.put("dbName", dbName);
        map.put("operatorXml", operatorXml);

        String res = "";
        try {
            res = WebServiceUtils.invoke(
                    nameSpace.trim(), "DeletePersonalGroupList", url, map);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }



    /**
     * 添加默认常用组
     *
     * @param userGuid
     * @param groupGuid
     * @param dbName
     * @return
     */
    public static String AddDefaultCommonGroup(String userGuid, String groupGuid, String dbName) {

        Map<String, Object> map = new HashMap<>();

        // Sends the user and group identifiers plus dbName; the reply string is returned as is, or
        // empty on failure.
        map.put("userGuid", userGuid);
        map.put("groupGuid", groupGuid);
        map.put("dbName", dbName);

        String res = "";
        try {
            res = WebServiceUtils.invoke(
                    nameSpace.trim(), "AddDefaultCommonGroup", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * (异步)获取公共组
     *
     * @param dbName
     * @param callback
     */
    public static void GetCommonGroups(String dbName, WebService.Callback callback) {
        Map<String, Object> map = new HashMap<>();
        // Only dbName is sent; the common groups do not depend on a user guid here.
        map.put("dbName", dbName);

        try {
            WebServiceUtils.asyncInvoke(
                    nameSpace.trim(), "GetCommonGroups", url, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取公共群组
     *
     * @param dbName
     * @return
     */
    public static String GetCommonGroups(String dbName) {

        Map<String, Object> map = new HashMap<>();

        // Synchronous form of the call above; an empty string means either an empty reply or a
        // caught exception.
        map.put("dbName", dbName);

        String res = "";
        try {
            res = WebServiceUtils.invoke(
                    nameSpace.trim(), "GetCommonGroups", url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

}
