// Stand-in for the product's cloud disk (金宏网盘) server: the JSON disk service (doLogin,
// getDiskByUid, getFileListByPage, delete, addFolder, form POST to /rcservice/diskservice/<method>)
// and the /rcservice/filedownlload and /rcservice/fileupload servlets. Disks, folders and files
// (with their bytes) live in memory, seeded from <disks> in seed.xml; accounts are AccountService's.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;

public class DiskService {

    static class Disk {
        String id, owner, name, type, created;
        long maxSpace;
    }

    /** 文件夹（ext 为 "folder"）或文件 */
    static class Node {
        String id, diskId, pid, name, ext, uuid, time;
        byte[] bytes = new byte[0];
    }

    private final StandInServer server;
    private final Map<String, Disk> disks = new LinkedHashMap<>();
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private int nextId = 1;

    private DiskService(StandInServer s) {
        server = s;
        for (Element d : StandInServer.children(s.section("disks"), "disk")) {
            Disk disk = new Disk();
            disk.id = d.getAttribute("id");
            disk.owner = d.getAttribute("owner");
            disk.name = d.getAttribute("name");
            disk.type = d.getAttribute("type");
            disk.created = d.getAttribute("created");
            disk.maxSpace = Long.parseLong(d.getAttribute("maxSpace"));
            disks.put(disk.id, disk);
            seedNodes(d, disk.id, "0");
        }
    }

    private void seedNodes(Element parent, String diskId, String pid) {
        for (Element e : StandInServer.children(parent, null)) {
            boolean folder = e.getTagName().equals("folder");
            Node n = add(diskId, pid, e.getAttribute("name"), folder ? "folder" : e.getAttribute("ext"),
                    e.getAttribute("time"));
            if (folder) seedNodes(e, diskId, n.id);
            else n.bytes = e.getTextContent().getBytes(StandardCharsets.UTF_8);
        }
    }

    public static void register(StandInServer s) {
        DiskService d = s.area(DiskService.class, new DiskService(s));
        s.http("/rcservice/diskservice/", d::service);
        s.http("/rcservice/filedownlload", d::download);
        s.http("/rcservice/fileupload", d::upload);
    }

    // ---- JSON 服务 ----

    private void service(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring("/rcservice/diskservice/".length());
        Map<String, String> p = StandInServer.params(ex);
        String reply;
        synchronized (this) {
            switch (method) {
            case "doLogin": reply = login(p.get("username"), p.get("password")); break;
            case "getDiskByUid": reply = disks(p.get("uid")); break;
            case "getFileListByPage": reply = list(p); break;
            case "delete": reply = delete(p); break;
            case "addFolder": reply = addFolder(p); break;
            default: StandInServer.send(ex, 404, "text/plain", "no such method".getBytes(StandardCharsets.UTF_8)); return;
            }
        }
        StandInServer.send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** uid 即账户的 adGuid */
    private String login(String name, String password) {
        AccountService accounts = server.area(AccountService.class);
        if (!accounts.checkPassword(name, password)) return error("0001", "用户名或密码错误");
        return "{\"code\":\"0000\",\"uid\":" + quote(accounts.user(name).adGuid) + "}";
    }

    private String owner(String uid) {
        AccountService.Account a = server.area(AccountService.class).userByGuid(uid);
        return a == null ? null : a.name;
    }

    /** uid 的用户拥有的网盘，没有时为 null */
    private Disk disk(String uid, String diskId) {
        Disk d = disks.get(diskId);
        return d != null && d.owner.equals(owner(uid)) ? d : null;
    }

    private String disks(String uid) {
        String name = owner(uid);
        List<String> rows = new ArrayList<>();
        for (Disk d : disks.values()) {
            if (!d.owner.equals(name)) continue;
            rows.add(obj("owner_type", "1", "use_space", "" + used(d.id), "disk_permit", "1",
                    "owner_name", server.area(AccountService.class).user(name).displayName, "name", d.name,
                    "owner_id", uid, "disk_type", d.type, "create_time", d.created, "up_time", d.created,
                    "disk_id", d.id, "max_space", "" + d.maxSpace));
        }
        return rows.isEmpty() ? "" : "{\"code\":\"0000\",\"data\":[" + String.join(",", rows) + "]}";
    }

    private long used(String diskId) {
        long sum = 0;
        for (Node n : nodes.values()) if (n.diskId.equals(diskId)) sum += n.bytes.length;
        return sum;
    }

    /** 一页文件夹内容，pageSize 为空时取全部；空文件夹为 "" */
    private String list(Map<String, String> p) {
        if (disk(p.get("uid"), p.get("disk_id")) == null) return error("0002", "没有这个网盘");
        List<String> rows = new ArrayList<>();
        for (Node n : nodes.values()) {
            if (n.diskId.equals(p.get("disk_id")) && n.pid.equals(p.get("pid"))) rows.add(json(n));
        }
        if (!p.get("pageSize").isEmpty()) {
            int size = Integer.parseInt(p.get("pageSize"));
            int from = (Integer.parseInt(p.get("index")) - 1) * size;
            rows = rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
        }
        return rows.isEmpty() ? "" : "{\"code\":\"0000\",\"data\":[" + String.join(",", rows) + "]}";
    }

    private String delete(Map<String, String> p) {
        if (disk(p.get("uid"), p.get("disk_id")) == null) return error("0002", "没有这个网盘");
        String ids = p.containsKey("folder_ids") ? p.get("folder_ids") : p.get("doc_ids");
        for (String id : ids.split(",")) {
            Node n = nodes.get(id);
            if (n == null || !n.diskId.equals(p.get("disk_id"))) return error("0003", "文件不存在");
            remove(id);
        }
        return "{\"code\":\"0000\"}";
    }

    private void remove(String id) {
        nodes.remove(id);
        for (Node n : new ArrayList<>(nodes.values())) if (n.pid.equals(id)) remove(n.id);
    }

    private String addFolder(Map<String, String> p) {
        String fail = check(p.get("uid"), p.get("disk_id"), p.get("pid"));
        if (fail != null) return error("0002", fail);
        for (Node n : nodes.values()) {
            if (n.diskId.equals(p.get("disk_id")) && n.pid.equals(p.get("pid")) && n.ext.equals("folder")
                    && n.name.equals(p.get("name"))) return error("0004", "文件夹已存在");
        }
        Node n = add(p.get("disk_id"), p.get("pid"), p.get("name"), "folder", now());
        return "{\"code\":\"0000\",\"data\":" + json(n) + "}";
    }

    /** 网盘属于 uid、pid 是它的根（"0"）或其中的文件夹时为 null，否则为原因 */
    private String check(String uid, String diskId, String pid) {
        if (disk(uid, diskId) == null) return "没有这个网盘";
        Node f = nodes.get(pid);
        if (!pid.equals("0") && (f == null || !f.diskId.equals(diskId) || !f.ext.equals("folder"))) return "文件夹不存在";
        return null;
    }

    // ---- 下载与上传 ----

    private void download(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        Node file = null;
        synchronized (this) {
            for (Node n : nodes.values()) {
                if (n.uuid.equals(p.get("id")) && !n.ext.equals("folder") && disk(p.get("uid"), n.diskId) != null) file = n;
            }
        }
        if (file == null) StandInServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        else StandInServer.send(ex, 200, "application/octet-stream", file.bytes);
    }

    /** multipart：uid、disk_id、folder_id 与一个文件；X001 请求不对，X002 网盘容量已满 */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] bytes = null;
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = indexOf(body, boundary, at + boundary.length);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = between(head, "name=\"");
            if (head.contains("filename=\"")) {
                fileName = between(head, "filename=\"");
                bytes = value;
            } else {
                fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
            at = next;
        }
        String reply;
        synchronized (this) {
            String fail = fields.containsKey("uid") && fields.containsKey("disk_id") && fields.containsKey("folder_id")
                    ? check(fields.get("uid"), fields.get("disk_id"), fields.get("folder_id")) : "参数不全";
            Disk d = disks.get(fields.get("disk_id"));
            if (fail == null && fileName == null) fail = "没有文件";
            if (fail != null) {
                reply = error("X001", fail);
            } else if (used(d.id) + bytes.length > d.maxSpace) {
                reply = error("X002", "网盘容量已满");
            } else {
                int dot = fileName.lastIndexOf('.');
                Node n = add(d.id, fields.get("folder_id"), dot < 0 ? fileName : fileName.substring(0, dot),
                        dot < 0 ? "" : fileName.substring(dot + 1), now());
                n.bytes = bytes;
                reply = "{\"code\":\"0000\",\"data\":" + json(n) + "}";
            }
        }
        StandInServer.send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String between(String s, String start) {
        int i = s.indexOf(start) + start.length();
        return s.substring(i, s.indexOf('"', i));
    }

    // ---- 状态查询（测试用） ----

    /** 网盘 diskId 中名为 name 的文件夹或文件的路径，没有时为 null */
    public synchronized String path(String diskId, String name) {
        for (Node n : nodes.values()) if (n.diskId.equals(diskId) && n.name.equals(name)) return path(n);
        return null;
    }

    /** 网盘 diskId 中名为 name 的文件夹或文件的 id，没有时为 null */
    public synchronized String id(String diskId, String name) {
        for (Node n : nodes.values()) if (n.diskId.equals(diskId) && n.name.equals(name)) return n.id;
        return null;
    }

    /** 网盘 diskId 中名为 name 的文件的内容，没有时为 null */
    public synchronized byte[] bytes(String diskId, String name) {
        for (Node n : nodes.values()) if (n.diskId.equals(diskId) && n.name.equals(name)) return n.bytes;
        return null;
    }

    // ---- 小工具 ----

    private Node add(String diskId, String pid, String name, String ext, String time) {
        Node n = new Node();
        n.id = "" + nextId++;
        n.diskId = diskId;
        n.pid = pid;
        n.name = name;
        n.ext = ext;
        n.time = time;
        n.uuid = UUID.nameUUIDFromBytes((diskId + "/" + n.id).getBytes(StandardCharsets.UTF_8)).toString();
        nodes.put(n.id, n);
        return n;
    }

    private String path(Node n) {
        return n.pid.equals("0") ? "/" + n.name : path(nodes.get(n.pid)) + "/" + n.name;
    }

    private String json(Node n) {
        boolean folder = n.ext.equals("folder");
        return obj("id", n.id, "disk_permit", "1", "name", n.name, "ext_type", n.ext, "up_time", n.time,
                "pid", n.pid, "uuid", n.uuid, "disk_id", n.diskId, "size", "" + n.bytes.length,
                folder ? "path" : "md5", folder ? path(n) : md5(n.bytes));
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String error(String code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static String obj(String... namesAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(quote(namesAndValues[i])).append(':').append(quote(namesAndValues[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
