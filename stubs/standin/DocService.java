// Stand-in for the to-do (待办) side of the product's mobileInfoService.asmx: each user's documents
// (flow documents with their flow opinions and attachments, and the notes of type "290" that
// NoteService delivers), read and urgent flags, finishing (待办 → 已办), deleting, forwarding a note
// into a new draft, adding an opinion and finishing a flow step, the attachment files. State lives
// in memory, seeded from <documents> in seed.xml; accounts are AccountService's, notes NoteService's.
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;

public class DocService {

    /** 一条流程：类型与按时间先后的意见 */
    static class Flow {
        String guid, type;
        final List<Map<String, String>> opinions = new ArrayList<>();
    }

    /** 某用户的一条待办。state "0" 待办，"1" 已办；note 不为空的是便笺（类型 290），正文等取自 NoteService */
    static class Doc {
        String guid, user, title, senderGuid, date, type, content = "", fileGUID, flowGUID = "", flowsign = "0";
        String note, isNew = "1", istop = "0", isout = "0", state = "0";
        /** 流程文档的附件（借 NoteService.Note 存放，附件节点的写法与便笺相同） */
        final NoteService.Note files = new NoteService.Note();
    }

    private final StandInServer server;
    private final Map<String, Flow> flows = new HashMap<>();
    private final Map<String, Doc> docs = new LinkedHashMap<>();

    private DocService(StandInServer s) {
        server = s;
        Element sec = s.section("documents");
        for (Element e : StandInServer.children(sec, "flow")) {
            Flow f = new Flow();
            f.guid = e.getAttribute("guid");
            f.type = e.getAttribute("type");
            for (Element o : StandInServer.children(e, "opinion")) {
                f.opinions.add(StandInServer.row("employeeName", accounts().user(o.getAttribute("user")).displayName,
                        "content", o.getTextContent().trim(), "endTime", o.getAttribute("time")));
            }
            flows.put(f.guid, f);
        }
        for (Element e : StandInServer.children(sec, "doc")) {
            Doc d = newDoc(accounts().user(e.getAttribute("user")).adGuid);
            d.senderGuid = accounts().user(e.getAttribute("from")).adGuid;
            d.title = e.getAttribute("title");
            d.date = e.getAttribute("date");
            d.fileGUID = UUID.randomUUID().toString();
            d.type = e.getAttribute("type");
            d.flowGUID = e.getAttribute("flow");
            d.flowsign = d.flowGUID.isEmpty() ? "0" : "1";
            flags(d, e);
            Element c = StandInServer.first(e, "content");
            if (c != null) d.content = c.getTextContent().trim();
            for (Element a : StandInServer.children(e, "attachment")) {
                NoteService.Att att = new NoteService.Att();
                att.guid = UUID.randomUUID().toString();
                att.name = a.getAttribute("name");
                att.data = a.getTextContent().trim().getBytes(StandardCharsets.UTF_8);
                att.url = server.getBase() + "/docattachment/" + att.guid;
                d.files.atts.add(att);
            }
        }
        // 已发出的便笺在收件人待办中的行
        for (Element e : StandInServer.children(sec, "notedoc")) {
            Doc d = noteDoc(notes().note(e.getAttribute("note")), accounts().user(e.getAttribute("user")).adGuid);
            flags(d, e);
        }
    }

    public static void register(StandInServer s) {
        DocService d = s.area(DocService.class, new DocService(s));
        d.notes().onSend(d::deliver);
        s.soap("GetNewestToDealList", p -> d.list(p, x -> x.state.equals("1".equals(p.get("sign")) ? "1" : "0")));
        s.soap("GetToDealListBySendGuid", p -> d.list(p, x -> x.state.equals("0") && x.senderGuid.equals(p.get("sendGuid"))));
        s.soap("GetToDealListByTop", p -> d.list(p, x -> x.state.equals("0") && x.istop.equals(p.get("isTop"))));
        s.soap("GetSearchToDealList", p -> d.list(p, x -> x.state.equals("1".equals(p.get("sign")) ? "1" : "0")
                && d.title(x).contains(p.get("title"))));
        s.soap("UpdateIsNew", p -> d.read(p.get("strGuid")));
        s.soap("DeleteToDealByGuid", p -> d.delete(p.get("strGuid")));
        s.soap("UpdateFinishDealList", p -> d.finish(p.get("strGuid")));
        s.soap("UpdateIsTop", p -> d.top(p.get("strGuid"), p.get("isTop")));
        s.soap("RepeatNotePaper", p -> d.forward(p.get("preGuid"), p.get("dispatchPersonGuid")));
        s.soap("GetTodealMutiInfoByGUID", p -> d.detail(p.get("strGuid")));
        s.soap("InsertFlowOpinion", p -> d.opinion(p.get("flowGuid"), p.get("opinion"),
                StandInServer.fields(p.get("operatorXml")).get("userguid")));
        s.soap("FinishFlowStep", p -> d.finishStep(p.get("flowGuid"), p.get("docType"),
                StandInServer.fields(p.get("operatorXml")).get("userguid")));
        s.http("/docattachment/", d::file);
    }

    // ---- 便笺送达 ----

    /** NoteService 发出（重发）便笺时调用：收件人待办里有这条便笺就重新置为未读待办，没有就新加一行 */
    private synchronized void deliver(NoteService.Note note, String userGuid) {
        Doc d = null;
        for (Doc x : docs.values()) if (note.guid.equals(x.note) && x.user.equals(userGuid)) d = x;
        if (d == null) d = noteDoc(note, userGuid);
        d.date = note.date;
        d.isNew = "1";
        d.state = "0";
    }

    // ---- SOAP ----

    // 列表：userGuid 的、满足条件的待办按发送时间倒排，splitValue 之前（newOrOld "0"）或之后（"1"）的 pageSize 条
    private synchronized String list(Map<String, String> p, java.util.function.Predicate<Doc> filter) {
        String split = p.get("splitValue");
        List<Doc> l = new ArrayList<>();
        for (Doc d : docs.values()) {
            if (d.user.equals(p.get("userGuid")) && filter.test(d)
                    && (split.isEmpty() || ("0".equals(p.get("newOrOld")) ? d.date.compareTo(split) < 0 : d.date.compareTo(split) > 0))) {
                l.add(d);
            }
        }
        l.sort((a, b) -> b.date.compareTo(a.date));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Doc d : l.subList(0, Math.min(Integer.parseInt(p.get("pageSize")), l.size()))) {
            NoteService.Note n = d.note == null ? null : notes().note(d.note);
            // 便笺到了收件人的列表里即已送达
            if (n != null) notes().receipt(n.guid, d.user, "1");
            // 回复的便笺显示“确认”，看同一文件下的全部回复
            rows.add(StandInServer.row("guid", d.guid, "title", title(d), "sendPerson", accounts().userByGuid(d.senderGuid).displayName,
                    "sendDate", d.date, "isNew", d.isNew, "isout", d.isout, "istop", d.istop,
                    "isreply", n != null && !n.returnGuid.isEmpty() ? "1" : "0", "fileguid", n == null ? d.fileGUID : n.parentGuid()));
        }
        return StandInServer.rows(rows);
    }

    private synchronized String read(String guid) {
        Doc d = docs.get(guid);
        if (d == null) return "0";
        d.isNew = "0";
        if (d.note != null) notes().receipt(d.note, d.user, "2");
        return "1";
    }

    private synchronized String delete(String guid) {
        return docs.remove(guid) == null ? "0" : "1";
    }

    private synchronized String finish(String guid) {
        Doc d = docs.get(guid);
        if (d == null || !d.state.equals("0")) return "0";
        d.state = "1";
        return "1";
    }

    // isTop 是当前状态，改成相反的
    private synchronized String top(String guid, String isTop) {
        Doc d = docs.get(guid);
        if (d == null) return "0";
        d.istop = "1".equals(isTop) ? "0" : "1";
        return "1";
    }

    // 转发：便笺复制成转发人的草稿，返回草稿（A_DBJ 格式）；失败为 ""
    private synchronized String forward(String noteGuid, String userGuid) {
        String copy = notes().copy(noteGuid, userGuid);
        if (copy == null) return "";
        NoteService.Note n = notes().note(copy);
        return "<root><item>" + StandInServer.el("guid", n.guid) + StandInServer.el("title", n.title)
                + StandInServer.el("content", n.content) + NoteService.attachmentsXml(n) + "</item></root>";
    }

    private synchronized String detail(String guid) {
        Doc d = docs.get(guid);
        if (d == null) return "";
        NoteService.Note n = d.note == null ? null : notes().note(d.note);
        AccountService.Account from = accounts().userByGuid(d.senderGuid);
        StringBuilder sb = new StringBuilder("<root><item>");
        // 便笺：发件人的系统与库；流程文档：在本人库中
        StandInServer.row("guid", d.guid, "title", title(d), "sendPerson", from.displayName, "sendpersonGuid", from.adGuid,
                "sendDate", d.date, "content", n == null ? d.content : n.content, "fileGUID", n == null ? d.fileGUID : n.guid,
                "istop", d.istop, "type", d.type, "flowGUID", d.flowGUID, "flowsign", d.flowsign,
                "sendflag", n == null ? accounts().userByGuid(d.user).exchangeID : from.exchangeID, "sysflag", from.sysflag,
                "parentguid", n == null ? d.fileGUID : n.parentGuid())
                .forEach((k, v) -> sb.append(StandInServer.el(k, v)));
        Flow f = flows.get(d.flowGUID);
        if (f != null) {
            for (Map<String, String> o : f.opinions) {
                sb.append("<flowopinion>");
                o.forEach((k, v) -> sb.append(StandInServer.el(k, v)));
                sb.append("</flowopinion>");
            }
        }
        return sb.append(NoteService.attachmentsXml(n == null ? d.files : n)).append("</item></root>").toString();
    }

    // 添加意见：只有流程停在本人（本人有这条流程的待办且可办理）时可以
    private synchronized String opinion(String flowGuid, String opinion, String userGuid) {
        Flow f = flows.get(flowGuid);
        if (f == null || step(flowGuid, userGuid) == null) return "0";
        f.opinions.add(StandInServer.row("employeeName", accounts().userByGuid(userGuid).displayName, "content", opinion,
                "endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return "1";
    }

    // 办结本步：本人这条流程的待办转入已办，不再可办理
    private synchronized String finishStep(String flowGuid, String docType, String userGuid) {
        Flow f = flows.get(flowGuid);
        Doc d = step(flowGuid, userGuid);
        if (f == null || d == null || !f.type.equals(docType)) return "0";
        d.state = "1";
        d.flowsign = "0";
        return "1";
    }

    private void file(HttpExchange ex) throws java.io.IOException {
        String guid = ex.getRequestURI().getPath().substring("/docattachment/".length());
        NoteService.Att found = null;
        synchronized (this) {
            for (Doc d : docs.values()) for (NoteService.Att a : d.files.atts) if (a.guid.equals(guid)) found = a;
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

    private NoteService notes() { return server.area(NoteService.class); }

    private Doc newDoc(String userGuid) {
        Doc d = new Doc();
        d.guid = UUID.randomUUID().toString();
        d.user = userGuid;
        docs.put(d.guid, d);
        return d;
    }

    private Doc noteDoc(NoteService.Note note, String userGuid) {
        Doc d = newDoc(userGuid);
        d.note = note.guid;
        d.senderGuid = note.senderGuid;
        d.date = note.date;
        d.type = "290";
        return d;
    }

    // 种子里可给出的标志：未读、急要件、不支持移动办公、已办
    private static void flags(Doc d, Element e) {
        if (e.hasAttribute("isNew")) d.isNew = e.getAttribute("isNew");
        if (e.hasAttribute("istop")) d.istop = e.getAttribute("istop");
        if (e.hasAttribute("isout")) d.isout = e.getAttribute("isout");
        if (e.hasAttribute("state")) d.state = e.getAttribute("state");
    }

    private String title(Doc d) { return d.note == null ? d.title : notes().note(d.note).title; }

    private Doc step(String flowGuid, String userGuid) {
        for (Doc d : docs.values()) {
            if (d.flowGUID.equals(flowGuid) && d.user.equals(userGuid) && d.state.equals("0") && d.flowsign.equals("1")) return d;
        }
        return null;
    }
}
