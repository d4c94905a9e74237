// Stand-in for the product's password and document pages: the AD password page
// (adperson/ModifyPassword.aspx, ending at successmodifypass.do), the UpdateUserPassword method of
// ADWebService.asmx, and the user manual at Constants.WEB_SERVICE_URLEXPLAIN. Passwords are
// AccountService's accounts; the password rule and the manual come from <app> in seed.xml.
package standin;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;

public class AppService {

    private final AccountService accounts;
    private final String rule, ruleText, manualTitle, manual;

    private AppService(StandInServer s) {
        accounts = s.area(AccountService.class);
        Element app = s.section("app");
        Element pw = StandInServer.first(app, "password");
        rule = pw.getAttribute("rule");
        ruleText = pw.getTextContent().trim();
        Element m = StandInServer.first(app, "manual");
        manualTitle = m.getAttribute("title");
        StringBuilder sb = new StringBuilder();
        for (Element p : StandInServer.children(m, "p")) sb.append("<p>").append(StandInServer.esc(p.getTextContent().trim())).append("</p>");
        manual = sb.toString();
    }

    public static void register(StandInServer s) {
        AppService a = s.area(AppService.class, new AppService(s));
        s.soap("UpdateUserPassword", p -> a.change(p.get("account"), p.get("oldPassword"), p.get("newPassword"), p.get("newPassword")) == null ? "1" : "0");
        s.http("/adperson/ModifyPassword.aspx", a::passwordPage);
        s.http("/adperson/successmodifypass.do", ex -> StandInServer.sendHtml(ex, 200, "修改密码", "<p>密码修改成功</p>"));
        s.http("/WebService/explain.html", ex -> StandInServer.sendHtml(ex, 200, a.manualTitle, "<h1>" + StandInServer.esc(a.manualTitle) + "</h1>" + a.manual));
    }

    /** 改密码：成功返回 null，否则返回原因 */
    private String change(String account, String oldPassword, String newPassword, String confirm) {
        synchronized (accounts) {
            AccountService.Account a = accounts.user(account);
            if (a == null || !a.password.equals(oldPassword)) return "当前密码不正确";
            if (newPassword == null || !newPassword.equals(confirm)) return "两次输入的新密码不一致";
            if (!newPassword.matches(rule)) return ruleText;
            a.password = newPassword;
            return null;
        }
    }

    private void passwordPage(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        String account = p.getOrDefault("account", "");
        String error = "";
        if ("POST".equals(ex.getRequestMethod())) {
            error = change(account, p.get("oldPassword"), p.get("newPassword"), p.get("confirmPassword"));
            if (error == null) {
                ex.getResponseHeaders().set("Location", "/adperson/successmodifypass.do");
                StandInServer.send(ex, 302, "text/plain", new byte[0]);
                return;
            }
            error = "<p class=\"error\">" + StandInServer.esc(error) + "</p>";
        }
        StandInServer.sendHtml(ex, 200, "修改密码", error
                + "<form method=\"post\" action=\"ModifyPassword.aspx\">"
                + "<input type=\"hidden\" name=\"account\" value=\"" + StandInServer.esc(account) + "\"/>"
                + "<p>账号：" + StandInServer.esc(account) + "</p>"
                + "<p>当前密码：<input type=\"password\" name=\"oldPassword\"/></p>"
                + "<p>新密码：<input type=\"password\" name=\"newPassword\"/></p>"
                + "<p>确认新密码：<input type=\"password\" name=\"confirmPassword\"/></p>"
                + "<p>" + StandInServer.esc(ruleText) + "</p>"
                + "<input type=\"submit\" value=\"修改\"/></form>");
    }
}
