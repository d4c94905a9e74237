// Stand-in for the note (便笺) side of the product's mobileInfoService.asmx: drafts and sent
// notes as the app's MailXml gives them (attachments inline in base64), sending to each
// recipient, read receipts, replies to a document, and the attachment files. State lives in
// memory, seeded from <notes> in seed.xml; accounts are AccountService's.
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;

public class NoteService {

    /** 附件，文件在 url 下 */
    public static class Att {
        public String guid, name, url;
        public byte[] data;
    }

    /** 一条便笺。status "0" 草稿，"2" 已发；收件人是四个以;分隔、一一对应的串 */
    public static class Note {
        public String guid, title, content, sender, senderGuid, status, date, returnGuid;
        public String zsorg = "", zsorgadguid = "", sysflag = "", serverflag = "";
        public final List<Att> atts = new ArrayList<>();
        /** 收件人 adGuid → 回执状态 "0" 未送达、"1" 已送达、"2" 已阅读 */
        final Map<String, String> receipts = new LinkedHashMap<>();
        final Set<String> deletedBy = new HashSet<>();

        /** 回复它时挂在哪个文件下：本身是回复的挂原文件，否则挂它自己 */
        public String parentGuid() { return returnGuid.isEmpty() ? guid : returnGuid; }
    }

    /** 待办区登记：发出（含重发）的便笺交到每个收件人手里 */
    public interface Delivery {
        void deliver(Note note, String userGuid);
    }

    private final StandInServer server;
    private final Map<String, Note> notes = new LinkedHashMap<>();
    private final List<Delivery> deliveries = new ArrayList<>();
    private long last;

    private NoteService(StandInServer s) {
        server = s;
        for (Element e : StandInServer.children(s.section("notes"), "note")) {
            Note n = new Note();
            n.guid = e.getAttribute("guid");
            n.status = e.getAttribute("status");
            n.date = e.getAttribute("date");
            n.title = e.getAttribute("title");
            n.returnGuid = e.getAttribute("returnguid");
            AccountService.Account from = accounts().user(e.getAttribute("sender"));
            n.sender = from.displayName;
            n.senderGuid = from.adGuid;
            n.content = StandInServer.first(e, "content").getTextContent().trim();
            StringJoiner names = new StringJoiner(";"), guids = new StringJoiner(";"),
                    sysflags = new StringJoiner(";"), servers = new StringJoiner(";");
            for (Element t : StandInServer.children(e, "to")) {
                AccountService.Account a = accounts().user(t.getAttribute("user"));
                names.add(a.displayName);
                guids.add(a.adGuid);
                sysflags.add(a.sysflag);
                servers.add(a.exchangeID);
                if (!t.getAttribute("receipt").isEmpty()) n.receipts.put(a.adGuid, t.getAttribute("receipt"));
            }
            n.zsorg = names.toString();
            n.zsorgadguid = guids.toString();
            n.sysflag = sysflags.toString();
            n.serverflag = servers.toString();
            for (Element a : StandInServer.children(e, "attachment")) {
                addAtt(n, a.getAttribute("name"), a.getTextContent().trim().getBytes(StandardCharsets.UTF_8));
            }
            notes.put(n.guid, n);
        }
    }

    public static void register(StandInServer s) {
        NoteService n = s.area(NoteService.class, new NoteService(s));
        s.soap("AddNotePaper", p -> n.save(StandInServer.parse(p.get("MailXml").getBytes(StandardCharsets.UTF_8)).getDocumentElement(), true));
        s.soap("UpdateNotePaper", p -> n.save(StandInServer.parse(p.get("MailXml").getBytes(StandardCharsets.UTF_8)).getDocumentElement(), false));
        s.soap("SendNotePaper", p -> n.send(p.get("strGuid")));
        s.soap("DeleteAttachmentByBlobGuid", p -> n.deleteAtt(p.get("blobGuid")));
        s.soap("GetNewestNotePaperList", p -> n.list("", p));
        s.soap("GetSearchNotePaperList", p -> n.list(p.get("title"), p));
        s.soap("DeleteMyNotePaperByGuid", p -> n.deleteMine(p.get("strGuid"), p.get("userGuid")));
        s.soap("DeleteRevNotePaperByGuid", p -> n.deleteReceived(p.get("strGuid"), p.get("userGuid")));
        s.soap("GetRelationReNotePaperByGuid", p -> n.replies(p.get("strGuid"), p.get("userGuid")));
        s.soap("GetNotePaperInfoByGUID", p -> n.detail(p.get("strGuid"), p.get("userGuid")));
        s.soap("GetFileRollbackSimpleInfo", p -> n.receipts(p.get("strGuid")));
        s.http("/noteattachment/", n::file);
    }

    // ---- 给待办区用 ----

    public synchronized void onSend(Delivery d) { deliveries.add(d); }

    public synchronized Note note(String guid) { return notes.get(guid); }

    /** 收件人收到（"1"）或打开（"2"）了便笺；状态只升不降 */
    public synchronized void receipt(String noteGuid, String userGuid, String status) {
        Note n = notes.get(noteGuid);
        String old = n == null ? null : n.receipts.get(userGuid);
        if (old != null && old.compareTo(status) < 0) n.receipts.put(userGuid, status);
    }

    /** 转发：把便笺复制成 userGuid 的一份草稿（收件人空），返回新 guid；没有该便笺时为 null */
    public synchronized String copy(String guid, String userGuid) {
        Note from = notes.get(guid);
        AccountService.Account u = accounts().userByGuid(userGuid);
        if (from == null || u == null) return null;
        Note n = newNote(u.displayName, u.adGuid);
        n.title = from.title;
        n.content = from.content;
        for (Att a : from.atts) addAtt(n, a.name, a.data);
        return n.guid;
    }

    /** 附件节点，与 A_DBJ、InboxDetail 的解析一致：每个附件一个 &lt;attachment&gt; */
    public static String attachmentsXml(Note n) {
        StringBuilder sb = new StringBuilder();
        for (Att a : n.atts) {
            int dot = a.name.lastIndexOf('.');
            sb.append("<attachment>").append(StandInServer.el("attGuidString", a.guid))
                    .append(StandInServer.el("attFileNameString", a.name))
                    .append(StandInServer.el("attFileLengthString", String.format("%.1fKB", a.data.length / 1024.0)))
                    .append(StandInServer.el("attFileExt", dot < 0 ? "" : a.name.substring(dot)))
                    .append(StandInServer.el("attUrl", a.url)).append("</attachment>");
        }
        return sb.toString();
    }

    // ---- SOAP ----

    // AddNotePaper / UpdateNotePaper：MailXml 存下，返回便笺 guid；"0" 为失败
    private synchronized String save(Element mail, boolean add) {
        Note n;
        if (add) {
            AccountService.Account u = accounts().userByGuid(text(mail, "dispatchPersonGuid"));
            if (u == null) return "0";
            n = newNote(u.displayName, u.adGuid);
            n.returnGuid = text(mail, "returnguid");
        } else {
            n = notes.get(text(mail, "Guid"));
            if (n == null || n.deletedBy.contains(n.senderGuid) || !n.senderGuid.equals(text(mail, "dispatchPersonGuid"))) return "0";
            if ("0".equals(n.status)) n.date = stamp();
        }
        n.title = text(mail, "Title");
        n.content = text(mail, "Content");
        n.zsorg = text(mail, "zsOrg");
        n.zsorgadguid = text(mail, "zsOrgAdGuid");
        n.sysflag = text(mail, "sysflag");
        n.serverflag = text(mail, "serverflag");
        for (Element a : StandInServer.children(StandInServer.first(mail, "AttachmentList"), "Attachment")) {
            addAtt(n, text(a, "FileName"), Base64.getMimeDecoder().decode(text(a, "FileData")));
        }
        return n.guid;
    }

    // 发送（重发）：每个收件人的回执回到未送达，交给待办区
    private String send(String guid) {
        Note n;
        List<Delivery> ds;
        synchronized (this) {
            n = notes.get(guid);
            if (n == null || n.deletedBy.contains(n.senderGuid) || n.zsorgadguid.isEmpty()) return "0";
            n.status = "2";
            n.date = stamp();
            n.receipts.clear();
            for (String g : n.zsorgadguid.split(";")) n.receipts.put(g, "0");
            ds = new ArrayList<>(deliveries);
        }
        for (String g : n.zsorgadguid.split(";")) for (Delivery d : ds) d.deliver(n, g);
        return "1";
    }

    private synchronized String deleteAtt(String blobGuid) {
        for (Note n : notes.values()) {
            for (Att a : n.atts) {
                if (a.guid.equals(blobGuid)) {
                    n.atts.remove(a);
                    return "1";
                }
            }
        }
        return "0";
    }

    // 草稿箱、发件箱：按时间倒排，splitValue 之前（newOrOld "0"）或之后（"1"）的 pageSize 条
    private synchronized String list(String title, Map<String, String> p) {
        String split = p.get("splitValue");
        List<Note> l = new ArrayList<>();
        for (Note n : notes.values()) {
            if (n.senderGuid.equals(p.get("userGuid")) && n.status.equals(p.get("status"))
                    && !n.deletedBy.contains(n.senderGuid) && n.title.contains(title)
                    && (split.isEmpty() || ("0".equals(p.get("newOrOld")) ? n.date.compareTo(split) < 0 : n.date.compareTo(split) > 0))) {
                l.add(n);
            }
        }
        return rows(l, Integer.parseInt(p.get("pageSize")));
    }

    private synchronized String deleteMine(String guid, String userGuid) {
        Note n = notes.get(guid);
        if (n == null || !n.senderGuid.equals(userGuid) || !n.deletedBy.add(userGuid)) return "0";
        return "1";
    }

    private synchronized String deleteReceived(String guid, String userGuid) {
        Note n = notes.get(guid);
        if (n == null || !n.receipts.containsKey(userGuid) || !n.deletedBy.add(userGuid)) return "0";
        return "1";
    }

    // 回复件：挂在 strGuid 下、userGuid 收到且没删的便笺
    private synchronized String replies(String strGuid, String userGuid) {
        List<Note> l = new ArrayList<>();
        for (Note n : notes.values()) {
            if (n.returnGuid.equals(strGuid) && n.receipts.containsKey(userGuid) && !n.deletedBy.contains(userGuid)) l.add(n);
        }
        return rows(l, l.size());
    }

    // 详情：收件人打开即已阅读
    private synchronized String detail(String guid, String userGuid) {
        Note n = notes.get(guid);
        if (n == null || n.deletedBy.contains(userGuid)) return "";
        receipt(guid, userGuid, "2");
        AccountService.Account from = accounts().userByGuid(n.senderGuid);
        StringBuilder sb = new StringBuilder("<root><item>");
        StandInServer.row("guid", n.guid, "title", n.title, "content", n.content, "dispatchperson", n.sender,
                "dispatchpersonguid", n.senderGuid, "sendsysflag", from.sysflag, "sendflag", from.exchangeID,
                "parentguid", n.parentGuid(), "zsorg", n.zsorg, "zsorgadguid", n.zsorgadguid, "sysflag", n.sysflag,
                "serverflag", n.serverflag, "dispatchtime", n.date, "isrollback", n.receipts.isEmpty() ? "0" : "1")
                .forEach((k, v) -> sb.append(StandInServer.el(k, v)));
        return sb.append(attachmentsXml(n)).append("</item></root>").toString();
    }

    private synchronized String receipts(String guid) {
        Note n = notes.get(guid);
        if (n == null) return "";
        List<Map<String, String>> rows = new ArrayList<>();
        n.receipts.forEach((g, st) -> rows.add(StandInServer.row("username", accounts().userByGuid(g).displayName, "status", st)));
        return StandInServer.rows(rows);
    }

    private void file(HttpExchange ex) throws java.io.IOException {
        String guid = ex.getRequestURI().getPath().substring("/noteattachment/".length());
        Att found = null;
        synchronized (this) {
            for (Note n : notes.values()) for (Att a : n.atts) if (a.guid.equals(guid)) found = a;
        }
        if (found == null) {
            StandInServer.send(ex, 404, "text/plain", "no such attachment".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Disposition",
                "attachment; filename=\"" + URLEncoder.encode(found.name, StandardCharsets.UTF_8) + "\"");
        StandInServer.send(ex, 200, "application/octet-stream", found.data);
    }

    // ---- 小工具 ----

    private AccountService accounts() { return server.area(AccountService.class); }

    private Note newNote(String sender, String senderGuid) {
        Note n = new Note();
        n.guid = UUID.randomUUID().toString();
        n.sender = sender;
        n.senderGuid = senderGuid;
        n.status = "0";
        n.returnGuid = "";
        n.date = stamp();
        notes.put(n.guid, n);
        return n;
    }

    private void addAtt(Note n, String name, byte[] data) {
        Att a = new Att();
        a.guid = UUID.randomUUID().toString();
        a.name = name;
        a.data = data;
        a.url = server.getBase() + "/noteattachment/" + a.guid;
        n.atts.add(a);
    }

    // 每条便笺的时间各不相同（至少相隔一秒），分页按时间切分不会漏
    private String stamp() {
        last = Math.max(System.currentTimeMillis(), last + 1000);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(last));
    }

    private static String text(Element parent, String name) {
        Element e = StandInServer.first(parent, name);
        return e == null ? "" : e.getTextContent();
    }

    private static String rows(List<Note> l, int size) {
        l.sort((a, b) -> b.date.compareTo(a.date));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Note n : l.subList(0, Math.min(size, l.size()))) {
            rows.add(StandInServer.row("guid", n.guid, "title", n.title, "sendperson", n.sender, "senddate", n.date));
        }
        return StandInServer.rows(rows);
    }
}
