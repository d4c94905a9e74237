// Stand-in for the group side of mobileInfoService.asmx (GroupFactory's methods): public groups
// (type "1", addressed by name), each user's personal groups (type "2", by guid), a user's
// default common groups, and the people in them. State lives in memory, seeded from <groups>.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.*;

import org.w3c.dom.Element;

public class GroupService {

    static class Member { String adGuid, displayName; }

    static class Group {
        String guid, name, type, owner;
        List<Member> members = new ArrayList<>();
    }

    private static final int PAGE_SIZE = 20;

    private final AccountService accounts;
    private final Map<String, Group> common = new LinkedHashMap<>();
    private final Map<String, Group> personal = new LinkedHashMap<>();
    private final Map<String, List<String>> defaults = new HashMap<>();

    private GroupService(StandInServer s) {
        accounts = s.area(AccountService.class);
        for (Element e : StandInServer.children(s.section("groups"), null)) {
            if ("default".equals(e.getTagName())) {
                defaults.computeIfAbsent(accounts.user(e.getAttribute("user")).adGuid, k -> new ArrayList<>())
                        .add(e.getAttribute("group"));
                continue;
            }
            Group g = new Group();
            g.name = e.getAttribute("name");
            for (String n : e.getAttribute("members").split(",")) {
                AccountService.Account a = accounts.user(n);
                g.members.add(member(a.adGuid, a.displayName));
            }
            if ("common".equals(e.getTagName())) {
                g.guid = "";
                g.type = "1";
                common.put(g.name, g);
            } else {
                g.guid = e.getAttribute("guid");
                g.type = "2";
                g.owner = accounts.user(e.getAttribute("owner")).adGuid;
                personal.put(g.guid, g);
            }
        }
    }

    public static void register(StandInServer s) {
        GroupService g = s.area(GroupService.class, new GroupService(s));
        s.soap("GetUserGroups", p -> g.userGroups(p.get("userGuid")));
        s.soap("GetUsersInGroup", p -> g.members(p.get("groupGuid"), p.get("type")));
        s.soap("GetUsersInGroupByPageNo", p -> g.page(p.get("groupGuid"), p.get("type"), p.get("pageNo")));
        s.soap("GetUserListByQuery", p -> g.query(p.get("name")));
        s.soap("GetPersonalGroups", p -> g.personalGroups(p.get("userGuid")));
        s.soap("AddPersonToPersonalGroup", p -> g.addPersons(p.get("usersinfoXml"), p.get("groupGuidStr")));
        s.soap("AddPersonalGroupPerson", p -> g.addPersons(p.get("usersinfoXml"), p.get("groupGuid")));
        s.soap("AddPersonalGroup", p -> g.addGroup(p.get("groupInfoXml")));
        s.soap("DeletePersonsInPersonalGroup",
                p -> g.deletePersons(p.get("userGuidStr"), p.get("groupGuid"), p.get("operatorXml")));
        s.soap("DeletePersonalGroupList", p -> g.deleteGroups(p.get("guidStr"), p.get("operatorXml")));
        s.soap("AddDefaultCommonGroup", p -> g.addDefault(p.get("userGuid"), p.get("groupGuid")));
        s.soap("GetCommonGroups", p -> g.commonGroups());
    }

    // ---- 查询 ----

    private synchronized String commonGroups() {
        return groups(new ArrayList<>(common.values()));
    }

    private synchronized String userGroups(String userGuid) {
        List<Group> l = new ArrayList<>();
        for (String name : defaults.getOrDefault(user(userGuid).adGuid, List.of())) l.add(common.get(name));
        l.addAll(owned(userGuid));
        return groups(l);
    }

    private synchronized String personalGroups(String userGuid) {
        return groups(owned(user(userGuid).adGuid));
    }

    private List<Group> owned(String userGuid) {
        List<Group> l = new ArrayList<>();
        for (Group g : personal.values()) if (g.owner.equals(userGuid)) l.add(g);
        return l;
    }

    private synchronized String members(String id, String type) {
        return users(group(id, type).members);
    }

    private synchronized String page(String id, String type, String pageNo) {
        List<Member> all = group(id, type).members;
        int from = (Integer.parseInt(pageNo) - 1) * PAGE_SIZE;
        return from >= all.size() ? "" : users(all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
    }

    private synchronized String query(String name) {
        List<Member> l = new ArrayList<>();
        for (AccountService.Account a : accounts.users()) {
            if (a.displayName.contains(name) || a.name.contains(name)) l.add(member(a.adGuid, a.displayName));
        }
        return users(l);
    }

    // ---- 修改 ----

    /** usersinfoXml 的每个 item（adGuid、displayName、creatorguid）加入 guid 以 ; 分隔的各个本人的组 */
    private synchronized String addPersons(String usersinfoXml, String guids) throws Exception {
        List<Element> items = items(usersinfoXml);
        List<Group> gs = new ArrayList<>();
        for (String guid : guids.split(";")) gs.add(ownGroup(guid, items.get(0).getAttribute("creatorguid")));
        for (Group g : gs) {
            for (Element e : items) {
                if (indexOf(g, e.getAttribute("adGuid")) < 0)
                    g.members.add(member(e.getAttribute("adGuid"), e.getAttribute("displayName")));
            }
        }
        return "1";
    }

    private synchronized String addGroup(String groupInfoXml) throws Exception {
        Element e = items(groupInfoXml).get(0);
        Group g = new Group();
        g.name = e.getAttribute("groupName").trim();
        if (g.name.isEmpty()) throw new IllegalArgumentException("empty group name");
        g.owner = user(e.getAttribute("creatorguid")).adGuid;
        g.type = "2";
        g.guid = UUID.randomUUID().toString();
        personal.put(g.guid, g);
        return "1";
    }

    private synchronized String deletePersons(String userGuidStr, String groupGuid, String operatorXml) throws Exception {
        Group g = ownGroup(groupGuid, operator(operatorXml));
        for (String adGuid : userGuidStr.split(";")) {
            int i = indexOf(g, adGuid);
            if (i >= 0) g.members.remove(i);
        }
        return "1";
    }

    private synchronized String deleteGroups(String guidStr, String operatorXml) throws Exception {
        String op = operator(operatorXml);
        List<String> guids = Arrays.asList(guidStr.split(";"));
        for (String guid : guids) ownGroup(guid, op);
        personal.keySet().removeAll(guids);
        return "1";
    }

    /** 公共组按名称设为用户的默认常用组（GetUserGroups 中返回） */
    private synchronized String addDefault(String userGuid, String name) {
        List<String> l = defaults.computeIfAbsent(user(userGuid).adGuid, k -> new ArrayList<>());
        if (!l.contains(group(name, "1").name)) l.add(name);
        return "1";
    }

    // ---- 小工具 ----

    /** type "1" 为公共组，按名称；其余为个人组，按 guid。没有时报错（客户端得到 anyType） */
    private Group group(String id, String type) {
        Group g = "1".equals(type) ? common.get(id) : personal.get(id);
        if (g == null) throw new IllegalArgumentException("no group " + id);
        return g;
    }

    private AccountService.Account user(String adGuid) {
        AccountService.Account a = accounts.userByGuid(adGuid);
        if (a == null) throw new IllegalArgumentException("no user " + adGuid);
        return a;
    }

    private Group ownGroup(String guid, String ownerGuid) {
        Group g = group(guid, "2");
        if (!g.owner.equals(ownerGuid)) throw new IllegalArgumentException("not the owner of " + guid);
        return g;
    }

    private static int indexOf(Group g, String adGuid) {
        for (int i = 0; i < g.members.size(); i++) if (g.members.get(i).adGuid.equals(adGuid)) return i;
        return -1;
    }

    private static Member member(String adGuid, String displayName) {
        Member m = new Member();
        m.adGuid = adGuid;
        m.displayName = displayName;
        return m;
    }

    private static List<Element> items(String xml) throws Exception {
        return StandInServer.children(StandInServer.parse(xml.getBytes(StandardCharsets.UTF_8)).getDocumentElement(), "item");
    }

    private static String operator(String operatorXml) throws Exception {
        return items(operatorXml).get(0).getAttribute("operatorguid");
    }

    /** 组列表，字段对应 GroupBean；空列表为 ""（SelGroupAct 以此提示未配置群组） */
    private static String groups(List<Group> l) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Group g : l) rows.add(StandInServer.row("guid", g.guid, "name", g.name, "type", g.type));
        return rows.isEmpty() ? "" : StandInServer.rows(rows);
    }

    /** 人员列表，字段对应 User；是账户的补上账户信息。空列表为 &lt;root /&gt;（SearchPersonAct 把 "" 当作没有回答） */
    private String users(List<Member> l) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Member m : l) {
            AccountService.Account a = accounts.userByGuid(m.adGuid);
            rows.add(a == null ? StandInServer.row("displayName", m.displayName, "adGuid", m.adGuid)
                    : StandInServer.row("userName", a.name, "displayName", a.displayName, "depart", a.depart,
                            "adGuid", a.adGuid, "exchangeID", a.exchangeID, "sysflag", a.sysflag, "path", a.path));
        }
        return StandInServer.rows(rows);
    }
}
