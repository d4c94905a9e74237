// Stand-in for the Spark open platform's open API (user/get_user_info and user/get_user_extension: JSON for
// the server's users, checking the app id and the access token issued to it) and for the document page
// service that the image pager (one JPEG per page) and WebOffice (the document's web page) show.
// State lives in memory, seeded from <spark> in seed.xml; accounts are AccountService's.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.*;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;

public class SparkService {

    static class SparkUser {
        String account, openid, sparkId, gender, token, app, action, appNotBefore, appNotAfter, cert;
        List<Element> oids;
    }

    static class Doc {
        String title;
        int width, height;
        List<Integer> lines = new ArrayList<>();
    }

    private final StandInServer server;
    private final Set<String> apps = new HashSet<>();
    private final Map<String, SparkUser> byToken = new HashMap<>();
    private final Map<String, Doc> docs = new HashMap<>();

    private SparkService(StandInServer s) {
        server = s;
        Element sp = s.section("spark");
        for (Element e : StandInServer.children(sp, "app")) apps.add(e.getAttribute("id"));
        for (Element e : StandInServer.children(sp, "user")) {
            SparkUser u = new SparkUser();
            u.account = e.getAttribute("account");
            u.openid = e.getAttribute("openid");
            u.sparkId = e.getAttribute("sparkId");
            u.gender = e.getAttribute("gender");
            u.token = e.getAttribute("token");
            u.app = e.getAttribute("app");
            u.action = e.getAttribute("action");
            u.appNotBefore = e.getAttribute("appNotBefore");
            u.appNotAfter = e.getAttribute("appNotAfter");
            u.cert = StandInServer.first(e, "cert").getTextContent().replaceAll("\\s", "");
            u.oids = StandInServer.children(e, "oid");
            byToken.put(u.token, u);
        }
        for (Element e : StandInServer.children(sp, "document")) {
            Doc d = new Doc();
            d.title = e.getAttribute("title");
            d.width = Integer.parseInt(e.getAttribute("width"));
            d.height = Integer.parseInt(e.getAttribute("height"));
            for (Element p : StandInServer.children(e, "page")) d.lines.add(Integer.parseInt(p.getAttribute("lines")));
            docs.put(e.getAttribute("id"), d);
        }
    }

    public static void register(StandInServer s) {
        SparkService a = s.area(SparkService.class, new SparkService(s));
        s.http("/spark/openapi/user/", a::openapi);
        s.http("/weboffice/doc/", a::document);
    }

    // ---- open API ----

    private void openapi(HttpExchange ex) throws IOException {
        String api = ex.getRequestURI().getPath().substring("/spark/openapi/user/".length());
        Map<String, String> p = StandInServer.params(ex);
        SparkUser u = byToken.get(p.get("access_token"));
        String json;
        if (!apps.contains(p.get("client_id"))) json = error(1001, "client_id 无效");
        else if (u == null || !u.app.equals(p.get("client_id"))) json = error(1002, "access_token 无效");
        else if (!u.openid.equals(p.get("openid"))) json = error(1003, "openid 与 access_token 不符");
        else if ("get_user_info".equals(api)) json = userInfo(u);
        else if ("get_user_extension".equals(api)) json = extension(u);
        else json = error(1000, "没有这个接口");
        StandInServer.send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private String userInfo(SparkUser u) {
        AccountService.Account a = server.area(AccountService.class).user(u.account);
        return "{" + pair("ret", 0) + "," + pair("msg", "") + "," + pair("spark_id", u.sparkId) + ","
                + pair("login_account", a.name) + "," + pair("nick_name", a.displayName) + ","
                + pair("gender", u.gender) + "," + pair("certvalue", u.cert) + "}";
    }

    private String extension(SparkUser u) throws IOException {
        X509Certificate cert;
        try {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(u.cert)));
        } catch (CertificateException e) {
            throw new IOException(e);
        }
        StringBuilder oids = new StringBuilder();
        for (Element o : u.oids) {
            oids.append(oids.length() == 0 ? "" : ",").append("{").append(pair("mask", o.getAttribute("mask")))
                    .append(",").append(pair("name", o.getAttribute("name"))).append(",")
                    .append(pair("value", o.getAttribute("value"))).append("}");
        }
        return "{" + pair("ret", 0) + "," + pair("msg", "") + "," + pair("action", u.action) + ","
                + pair("serial", cert.getSerialNumber().toString(16)) + "," + pair("app_not_before", u.appNotBefore)
                + "," + pair("app_not_after", u.appNotAfter) + (u.oids.isEmpty() ? "" : ",\"oids\":[" + oids + "]") + "}";
    }

    private static String error(int ret, String msg) {
        return "{" + pair("ret", ret) + "," + pair("msg", msg) + "}";
    }

    private static String pair(String name, Object value) {
        String v = value instanceof String ? "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : "" + value;
        return "\"" + name + "\":" + v;
    }

    // ---- 文档：网页与页面图片 ----

    private void document(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().substring("/weboffice/doc/".length()).split("/");
        Doc d = docs.get(parts[0]);
        int n = parts.length == 2 && parts[1].matches("\\d+\\.jpg") ? Integer.parseInt(parts[1].replace(".jpg", "")) : 0;
        if (d == null || (parts.length == 2 && (n < 1 || n > d.lines.size())) || parts.length > 2) {
            StandInServer.sendHtml(ex, 404, "404", "<p>没有这个文档</p>");
        } else if (n == 0) {
            StringBuilder body = new StringBuilder("<h1>" + StandInServer.esc(d.title) + "</h1>");
            for (int i = 1; i <= d.lines.size(); i++) body.append("<p><img src=\"").append(i).append(".jpg\" alt=\"第").append(i).append("页\"></p>");
            StandInServer.sendHtml(ex, 200, d.title, body.toString());
        } else {
            // The JPEG is drawn only from the page's line count in seed.xml, so it never carries
            // the document's real content, unlike the page service, which serves images of the
            // document's own pages.
            StandInServer.send(ex, 200, "image/jpeg", page(d, d.lines.get(n - 1)));
        }
    }

    // 一页：白纸上 lines 行灰色文字条，末行短些
    private static byte[] page(Doc d, int lines) throws IOException {
        BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < d.width; x++) {
            for (int y = 0; y < d.height; y++) {
                int line = (y - 60) / 36;
                boolean ink = y >= 60 && (y - 60) % 36 < 14 && line < lines && x >= 50
                        && x < (line == lines - 1 ? d.width * 3 / 5 : d.width - 50);
                img.setRGB(x, y, ink ? 0x999999 : 0xffffff);
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", bos);
        return bos.toByteArray();
    }
}
