/*
 * Changes a user's password with one blocking call to Constants.WEB_LOGINSERVICE_URL, not the
 * service address the other factories use.
 */
package fenlerix.jhoa.factory;

import java.util.HashMap;
import java.util.Map;

import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.webservice.WebServiceUtils;

public class ModifyPassWord_Factory {
    // 命名空间
    private static String nameSpace = "http://tempuri.org/";

    /**
     * 修改用户密码
     *
     * @param account
     * @param oldPassword
     * @param newPassword
     * @return "1" 成功
     */
    public static String UpdateUserPassword(String account, String oldPassword, String newPassword) {
        Map<String, Object> map = new HashMap<>();

        map.put("account", account);
        map.put("oldPassword", oldPassword);
        map.put("newPassword", newPassword);

        String res = "";
        try {
            // Any exception is printed and "" is returned, so only a reply of "1" should be taken
            // as success.
            res = WebServiceUtils.invoke(nameSpace.trim(), "UpdateUserPassword", Constants.WEB_LOGINSERVICE_URL, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
