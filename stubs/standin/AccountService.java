// Stand-in for the account side of the product's servers: mobileInfoService.asmx (version,
// activation, login logs, feedback), ADWebService.asmx (user check, notification switch, light
// apps, OAuth codes), PushWebService.asmx (clearing pushes), the APK files and light-app pages.
// State lives in memory, seeded from <users>, <versions> and <lightapps> in seed.xml.
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;

public class AccountService {

    /** 一个账户。state: ok, adminLocked, userLocked, notOpened, failLocked（登录失败次数用完） */
    public static class Account {
        public String name, password, displayName, depart, adGuid, exchangeID, sysflag, path, state;
        public int failures;
    }

    /** 轻应用：没有 page 的是客户端内置的（在线交流、金宏网盘），trans 非 "0" 的要 syscode */
    static class App {
        String guid, name, img, page, trans, text;
        List<String> users;
    }

    private final StandInServer server;
    private final Map<String, Account> users = new LinkedHashMap<>();
    private final String checkCode;
    private final int maxTries;
    private final int apkSize;
    private String release, debug;
    private final List<App> apps = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> logins = new HashMap<>();
    private final Map<String, String> deviceAccount = new HashMap<>();
    private final Map<String, String> receive = new HashMap<>();
    private final Map<String, List<String>> pending = new HashMap<>();
    private final Map<String, Map<String, String>> codes = new HashMap<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final List<Map<String, String>> timeLogs = new ArrayList<>();

    private AccountService(StandInServer s) {
        server = s;
        Element us = s.section("users");
        checkCode = us.getAttribute("checkCode");
        maxTries = Integer.parseInt(us.getAttribute("maxTries"));
        for (Element e : StandInServer.children(us, "user")) {
            Account a = new Account();
            a.name = e.getAttribute("name");
            a.password = e.getAttribute("password");
            a.displayName = e.getAttribute("displayName");
            a.depart = e.getAttribute("depart");
            a.adGuid = e.getAttribute("adGuid");
            a.exchangeID = e.getAttribute("exchangeID");
            a.sysflag = e.getAttribute("sysflag");
            a.path = e.getAttribute("path");
            a.state = e.getAttribute("state");
            users.put(a.name, a);
        }
        Element vs = s.section("versions");
        apkSize = Integer.parseInt(vs.getAttribute("apkSize"));
        release = StandInServer.first(vs, "release").getTextContent().trim();
        debug = StandInServer.first(vs, "debug").getTextContent().trim();
        for (Element e : StandInServer.children(s.section("lightapps"), "app")) {
            App a = new App();
            a.guid = e.getAttribute("guid");
            a.name = e.getAttribute("name");
            a.img = e.getAttribute("img");
            a.page = e.getAttribute("page");
            a.trans = e.getAttribute("trans");
            a.users = Arrays.asList(e.getAttribute("users").split(","));
            a.text = e.getTextContent().trim();
            apps.add(a);
        }
    }

    public static void register(StandInServer s) {
        AccountService a = s.area(AccountService.class, new AccountService(s));
        s.soap("GetVersion", p -> a.version());
        s.soap("GetDeviceActivationByAccount", p -> a.activation(p.get("checkCode"), p.get("account")));
        s.soap("GetDeviceActivationByAccountNew", p -> a.activation(p.get("checkCode"), p.get("account")));
        s.soap("CheckUserWithData", p -> a.checkUser(p.get("strUserName"), p.get("strUserPass")));
        s.soap("WriteLoginErrorLog", p -> a.loginError(p.get("checkCode"), p.get("account")));
        s.soap("WriteMobileLoginSuccessLog", p -> a.loginSuccess(StandInServer.fields(p.get("xmlData"))));
        s.soap("GetUserLoginInfo", p -> a.loginInfo(p.get("account")));
        s.soap("SubmitFeedback", p -> a.feedback(p.get("userName"), p.get("userGuid"), p.get("content")));
        s.soap("WriteMobileLoginTimeLog", p -> a.timeLog(StandInServer.fields(p.get("xmlData"))));
        s.soap("SetReceiveMessageMobile", p -> a.setReceive(p.get("account"), p.get("deciceIEMIs"), p.get("status")));
        s.soap("GetMobileMessageStatus", p -> a.isReceiving(p.get("account"), p.get("deciceIEMI")) ? "1" : "0");
        s.soap("GetMobileLightAppRelation", p -> a.lightApps(p.get("userGuid")));
        s.soap("OAuthReturnCode", p -> a.oauth(p.get("appId"), StandInServer.fields(p.get("dataInfo"))));
        s.soap("DeletePushInfoByIEMI", p -> a.clearPushes(p.get("IEMICode")));
        s.soap("DeletePushInfo", p -> a.clearPushes(p.get("IEMICode")));
        s.http("/apk/", a::apk);
        s.http("/lightapp/", a::lightAppPage);
    }

    // ---- 账户查询（其他区和测试用） ----

    public synchronized Account user(String name) { return name == null ? null : users.get(name); }

    public synchronized Account userByGuid(String adGuid) {
        for (Account a : users.values()) if (a.adGuid.equals(adGuid)) return a;
        return null;
    }

    public synchronized List<Account> users() { return new ArrayList<>(users.values()); }

    public synchronized boolean checkPassword(String name, String password) {
        Account a = user(name);
        return a != null && a.password.equals(password);
    }

    // ---- 版本 ----

    public synchronized void setVersions(String release, String debug) {
        this.release = release;
        this.debug = debug;
    }

    public String apkUrl(String version) { return server.getBase() + "/apk/jhoa-" + version + ".apk"; }

    private synchronized String version() {
        return StandInServer.rows(List.of(StandInServer.row("version", release, "url", apkUrl(release),
                "length", "" + apkBytes(release).length, "debugversion", debug, "debugurl", apkUrl(debug),
                "debuglength", "" + apkBytes(debug).length)));
    }

    // 生成的安装包内容：按版本号填满 apkSize 字节
    private byte[] apkBytes(String version) {
        byte[] unit = ("jhoa stand-in apk " + version + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[apkSize];
        for (int i = 0; i < b.length; i++) b[i] = unit[i % unit.length];
        return b;
    }

    private void apk(HttpExchange ex) throws java.io.IOException {
        String f = ex.getRequestURI().getPath().substring("/apk/".length());
        String v;
        synchronized (this) {
            v = f.equals("jhoa-" + release + ".apk") ? release : f.equals("jhoa-" + debug + ".apk") ? debug : null;
        }
        if (v == null) StandInServer.send(ex, 404, "text/plain", "no such apk".getBytes(StandardCharsets.UTF_8));
        else StandInServer.send(ex, 200, "application/vnd.android.package-archive", apkBytes(v));
    }

    // ---- 激活与登录 ----

    private synchronized String activation(String code, String account) {
        if (!checkCode.equals(code)) return "0";
        Account a = user(account);
        if (a == null) return "";
        switch (a.state) {
            case "ok": return "1^127.0.0.1,127.0.0.1:" + server.getPort();
            case "adminLocked": return "1,2";
            case "userLocked": return "1,3";
            case "failLocked": return "1,4";
            default: return "1,0";
        }
    }

    private synchronized String checkUser(String name, String pass) {
        Account a = user(name);
        if (a == null || !a.password.equals(pass)) return "0";
        // 未开通移动办公的账户没有移动办公服务地址
        String ws = "notOpened".equals(a.state) ? "" : server.getBase() + "/WebService/";
        return StandInServer.rows(List.of(StandInServer.row("userName", a.name, "displayName", a.displayName,
                "depart", a.depart, "adGuid", a.adGuid, "exchangeID", a.exchangeID, "sysflag", a.sysflag,
                "webseriveurl", ws, "path", a.path)));
    }

    private synchronized String loginError(String code, String account) {
        if (!checkCode.equals(code)) return "0";
        Account a = user(account);
        if (a == null || "notOpened".equals(a.state)) return "4";
        if (!"ok".equals(a.state)) return "3";
        a.failures++;
        if (a.failures >= maxTries) {
            a.state = "failLocked";
            return "2";
        }
        return "1," + (maxTries - a.failures);
    }

    private synchronized String loginSuccess(Map<String, String> f) {
        Account a = user(f.get("accountName"));
        if (a == null) return "0";
        Map<String, String> log = new LinkedHashMap<>(f);
        String ip = f.getOrDefault("ipAddress", "");
        if (ip.isEmpty()) ip = StandInServer.current().getRemoteAddress().getAddress().getHostAddress();
        log.put("clientip", ip);
        log.put("logontime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        logins.computeIfAbsent(a.name, k -> new ArrayList<>()).add(0, log);
        a.failures = 0;
        String iemi = f.get("mobileIEMI");
        if (iemi != null && !iemi.isEmpty()) deviceAccount.put(iemi, a.name);
        return "1";
    }

    private synchronized String loginInfo(String account) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> l : logins.getOrDefault(account, List.of())) {
            rows.add(StandInServer.row("clientip", l.get("clientip"), "logontime", l.get("logontime")));
        }
        return rows.isEmpty() ? "" : StandInServer.rows(rows);
    }

    /** 设备（IEMI）最近登录的账户，推送用 */
    public synchronized String accountOfDevice(String iemi) { return deviceAccount.get(iemi); }

    public synchronized List<String> devicesOf(String account) {
        List<String> l = new ArrayList<>();
        deviceAccount.forEach((d, a) -> { if (a.equals(account)) l.add(d); });
        return l;
    }

    // ---- 反馈、耗时日志 ----

    private synchronized String feedback(String userName, String userGuid, String content) {
        if (content == null || content.trim().isEmpty()) return "0";
        feedbacks.add(StandInServer.row("userName", userName, "userGuid", userGuid, "content", content));
        return "1";
    }

    private synchronized String timeLog(Map<String, String> f) {
        timeLogs.add(f);
        return "1";
    }

    public synchronized List<Map<String, String>> feedbacks() { return new ArrayList<>(feedbacks); }

    public synchronized List<Map<String, String>> timeLogs() { return new ArrayList<>(timeLogs); }

    // ---- 消息通知开关与待推送 ----

    private synchronized String setReceive(String account, String iemis, String status) {
        if (user(account) == null || !("1".equals(status) || "0".equals(status))) return "false";
        for (String d : iemis.split(",")) if (!d.isEmpty()) receive.put(account + "|" + d, status);
        return "true";
    }

    public synchronized boolean isReceiving(String account, String iemi) {
        return "1".equals(receive.getOrDefault(account + "|" + iemi, "1"));
    }

    public synchronized void addPendingPush(String iemi, String msg) {
        pending.computeIfAbsent(iemi, k -> new ArrayList<>()).add(msg);
    }

    public synchronized List<String> pendingPushes(String iemi) {
        return new ArrayList<>(pending.getOrDefault(iemi, List.of()));
    }

    private synchronized String clearPushes(String iemi) {
        pending.remove(iemi);
        return "1";
    }

    // ---- 轻应用 ----

    private synchronized String lightApps(String userGuid) {
        Account u = userByGuid(userGuid);
        if (u == null) return "";
        StringBuilder sb = new StringBuilder();
        for (App a : apps) {
            if (!a.users.contains("*") && !a.users.contains(u.name)) continue;
            String img = a.img.startsWith("m_") ? a.img : server.getBase() + "/lightapp/img/" + a.img;
            String link = a.page.isEmpty() ? "" : server.getBase() + "/lightapp/" + a.page;
            // MoreApp 的解析要求 guid 在 name、imgUrl 之前
            sb.append("<result>").append(StandInServer.el("guid", a.guid)).append(StandInServer.el("name", a.name))
                    .append(StandInServer.el("imgUrl", img)).append(StandInServer.el("linkUrl", link))
                    .append(StandInServer.el("isTrans", a.trans)).append("</result>");
        }
        return sb.length() == 0 ? "" : "<root>" + sb + "</root>";
    }

    private synchronized String oauth(String appId, Map<String, String> info) throws Exception {
        Account u = userByGuid(info.get("userguid"));
        App app = null;
        for (App a : apps) if (a.guid.equals(appId)) app = a;
        if (u == null || app == null || !(app.users.contains("*") || app.users.contains(u.name))) return "";
        byte[] h = MessageDigest.getInstance("SHA-256").digest(
                (appId + "|" + u.adGuid + "|" + codes.size()).getBytes(StandardCharsets.UTF_8));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) code.append(String.format("%02x", h[i]));
        codes.put(code.toString(), StandInServer.row("appId", appId, "account", u.name));
        return code.toString();
    }

    /** 发出的 syscode：appId 与 account，未发出的为 null */
    public synchronized Map<String, String> oauthCode(String code) { return codes.get(code); }

    private void lightAppPage(HttpExchange ex) throws java.io.IOException {
        String page = ex.getRequestURI().getPath().substring("/lightapp/".length());
        if (page.startsWith("img/")) {
            // 图标：按名字取色的方块
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((page.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
            for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            StandInServer.send(ex, 200, "image/png", bos.toByteArray());
            return;
        }
        App app = null;
        Account u = null;
        synchronized (this) {
            for (App a : apps) if (!a.page.isEmpty() && a.page.equals(page)) app = a;
            if (app != null && !"0".equals(app.trans)) {
                Map<String, String> c = codes.get(StandInServer.params(ex).get("syscode"));
                if (c != null && c.get("appId").equals(app.guid)) u = user(c.get("account"));
            }
        }
        if (app == null) StandInServer.sendHtml(ex, 404, "404", "<p>没有这个应用</p>");
        else if (!"0".equals(app.trans) && u == null) StandInServer.sendHtml(ex, 403, app.name, "<p>认证失败</p>");
        else StandInServer.sendHtml(ex, 200, app.name, "<h1>" + StandInServer.esc(app.name) + "</h1>"
                + (u == null ? "" : "<p>" + StandInServer.esc(u.displayName) + "，您好</p>")
                + "<p>" + StandInServer.esc(app.text) + "</p>");
    }
}
