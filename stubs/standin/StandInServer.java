// Stand-in for the product's servers (ASMX web services, hub, disk service, pages and files):
// one plain-Java HTTP server on 127.0.0.1. Each area class registers its SOAP methods and HTTP
// paths here and keeps its own state in memory, seeded from its section of seed.xml.
package standin;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

    /** 一个 SOAP 方法：参数名 → 文本，返回 xxxResult 的文本（null 表示没有 Result 元素） */
    public interface SoapMethod {
        String call(Map<String, String> params) throws Exception;
    }

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final ThreadLocal<HttpExchange> CURRENT = new ThreadLocal<>();

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Document seed;
    private final Map<String, SoapMethod> soapMethods = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> areas = new ConcurrentHashMap<>();

    private StandInServer(int port) throws IOException {
        seed = loadSeed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(pool);
        server.createContext("/", this::dispatch);
        // 各业务区：每个区一行
        AccountService.register(this);
        ChatHub.register(this);
        NoteService.register(this);
        GroupService.register(this);
        DocService.register(this);
        LoginService.register(this);
        AppService.register(this);
        DiskService.register(this);
        SparkService.register(this);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server on " + s.getBase());
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getBase() { return "http://127.0.0.1:" + getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public Document seed() { return seed; }

    /** seed.xml 根下名为 name 的一节（没有时为 null） */
    public Element section(String name) {
        List<Element> l = children(seed.getDocumentElement(), name);
        return l.isEmpty() ? null : l.get(0);
    }

    public void soap(String methodName, SoapMethod m) { soapMethods.put(methodName, m); }

    public void http(String pathPrefix, HttpHandler h) { handlers.put(pathPrefix, h); }

    /** 业务区对象登记，其他区和测试用 area(X.class) 取得 */
    public <T> T area(Class<T> type, T area) { areas.put(type, area); return area; }

    public <T> T area(Class<T> type) { return type.cast(areas.get(type)); }

    /** 当前线程正在处理的请求（SOAP 方法里取远端地址等） */
    public static HttpExchange current() { return CURRENT.get(); }

    // ---- 分发 ----

    private void dispatch(HttpExchange ex) throws IOException {
        CURRENT.set(ex);
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && path.endsWith(".asmx")) {
                soapCall(ex);
                return;
            }
            String best = null;
            for (String p : handlers.keySet()) {
                if (path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
            }
            if (best == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            else handlers.get(best).handle(ex);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            CURRENT.remove();
            ex.close();
        }
    }

    private void soapCall(HttpExchange ex) throws IOException {
        String method = "?";
        String reply;
        int status = 200;
        try {
            Element body = null;
            for (Element c : children(parse(ex.getRequestBody().readAllBytes()).getDocumentElement(), null)) {
                if ("Body".equals(c.getLocalName()) && SOAP_NS.equals(c.getNamespaceURI())) body = c;
            }
            Element call = body == null ? null : first(body, null);
            if (call == null) throw new IllegalArgumentException("no SOAP body");
            method = call.getLocalName();
            Map<String, String> params = new LinkedHashMap<>();
            for (Element p : children(call, null)) params.put(p.getLocalName(), p.getTextContent());
            SoapMethod m = soapMethods.get(method);
            if (m == null) throw new IllegalArgumentException("unknown method " + method);
            String result = m.call(params);
            reply = "<" + method + "Response xmlns=\"http://tempuri.org/\">"
                    + (result == null ? "" : el(method + "Result", result))
                    + "</" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault>" + el("faultcode", "soap:Server") + el("faultstring", method + ": " + e) + "</soap:Fault>";
        }
        String env = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
                + "\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>";
        send(ex, status, "text/xml; charset=utf-8", env.getBytes(StandardCharsets.UTF_8));
    }

    // ---- 各区共用的小工具 ----

    public static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** &lt;name&gt;转义后的值&lt;/name&gt; */
    public static String el(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    /** 一行：row("clientip", ip, "logontime", t) 保持顺序 */
    public static Map<String, String> row(String... namesAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) m.put(namesAndValues[i], namesAndValues[i + 1]);
        return m;
    }

    /** 返回列表约定：&lt;root&gt;&lt;item&gt;&lt;字段&gt;值&lt;/字段&gt;…&lt;/item&gt;…&lt;/root&gt;，空列表为 &lt;root /&gt; */
    public static String rows(List<? extends Map<String, String>> rows) {
        if (rows.isEmpty()) return "<root />";
        StringBuilder sb = new StringBuilder("<root>");
        for (Map<String, String> r : rows) {
            sb.append("<item>");
            r.forEach((k, v) -> sb.append(el(k, v)));
            sb.append("</item>");
        }
        return sb.append("</root>").toString();
    }

    /** 解析 xmlData 这类参数：每个叶子元素名 → 文本 */
    public static Map<String, String> fields(String xml) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        collect(parse(xml.getBytes(StandardCharsets.UTF_8)).getDocumentElement(), m);
        return m;
    }

    private static void collect(Element e, Map<String, String> m) {
        List<Element> kids = children(e, null);
        if (kids.isEmpty()) m.put(e.getTagName(), e.getTextContent());
        for (Element k : kids) collect(k, m);
    }

    /** 请求的查询串和表单（application/x-www-form-urlencoded）参数 */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), m);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), m);
        }
        return m;
    }

    private static void decode(String q, Map<String, String> m) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    public static void sendHtml(HttpExchange ex, int status, String title, String bodyHtml) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>" + bodyHtml + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** 子元素（name 为 null 时取全部） */
    public static List<Element> children(Element parent, String name) {
        List<Element> l = new ArrayList<>();
        if (parent == null) return l;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) l.add((Element) n);
        }
        return l;
    }

    public static Element first(Element parent, String name) {
        List<Element> l = children(parent, name);
        return l.isEmpty() ? null : l.get(0);
    }

    public static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        javax.xml.parsers.DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()); // 不往 stderr 打印
        return b.parse(new ByteArrayInputStream(xml));
    }

    // seed.xml 在类路径上（standin/seed.xml），源码树里运行时退回到 stubs/standin/seed.xml
    private static Document loadSeed() throws IOException {
        InputStream res = StandInServer.class.getResourceAsStream("seed.xml");
        try (InputStream in = res != null ? res : new FileInputStream("stubs/standin/seed.xml")) {
            return parse(in.readAllBytes());
        } catch (Exception e) {
            throw new IOException("seed.xml: " + e, e);
        }
    }
}
