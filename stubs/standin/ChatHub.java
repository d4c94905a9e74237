// Stand-in for the product's SignalR hub "TestHub" (/SignalRNew/signalr): online colleagues and chat.
// It speaks the stand-in SignalR client's own protocol (stubs/microsoft/aspnet/signalr/client/hubs/
// HubConnection.java): connect with the query string (userName, userGuid, IEMI), invoke a hub method,
// long-poll the hub's events, disconnect. State: the open connections, in memory.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

import com.sun.net.httpserver.HttpExchange;

public class ChatHub {

    /** 一个连接：连接时的查询串参数，和还没被取走的事件 */
    public static class Connection {
        public final String id = UUID.randomUUID().toString();
        public final Map<String, String> query;
        final List<String> events = new ArrayList<>();

        Connection(Map<String, String> query) { this.query = query; }

        String guid() { return query.getOrDefault("userGuid", ""); }
    }

    private final Map<String, Connection> connections = new LinkedHashMap<>();

    public static void register(StandInServer s) {
        ChatHub h = s.area(ChatHub.class, new ChatHub());
        s.http("/SignalRNew/signalr/", h::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = StandInServer.params(ex);
        String reply;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "connect": reply = connect(p); break;
            case "poll": reply = poll(p.get("id")); break;
            case "invoke": reply = invoke(p.get("id"), p.get("method"), p); break;
            case "disconnect": reply = disconnect(p.get("id")); break;
            default: reply = null;
        }
        if (reply == null) StandInServer.send(ex, 404, "text/plain; charset=utf-8", "未连接".getBytes(StandardCharsets.UTF_8));
        else StandInServer.send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized String connect(Map<String, String> query) {
        Connection c = new Connection(query);
        if (!c.guid().isEmpty() && online(c.guid()).isEmpty()) {
            toOthers(c.guid(), "userOnline", user(c));
        }
        connections.put(c.id, c);
        return c.id;
    }

    /** 长轮询：有事件或 25 秒后返回事件数组 */
    private synchronized String poll(String id) {
        long end = System.currentTimeMillis() + 25000;
        Connection c;
        try {
            while ((c = connections.get(id)) != null && c.events.isEmpty() && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
            return "[]";
        }
        if (c == null) return null;
        String reply = "[" + String.join(",", c.events) + "]";
        c.events.clear();
        return reply;
    }

    private synchronized String invoke(String id, String method, Map<String, String> p) {
        Connection c = connections.get(id);
        if (c == null) return null;
        switch (method) {
            case "GetAllOnlineUsers": {
                // 结果是一个字符串，内容为 JSON 数组
                List<String> users = new ArrayList<>();
                Set<String> seen = new HashSet<>();
                seen.add(c.guid());
                for (Connection o : connections.values()) {
                    if (!o.guid().isEmpty() && seen.add(o.guid())) users.add(user(o));
                }
                return "[" + String.join(",", users) + "]";
            }
            case "SendMessage": {
                String to = p.get("a0");
                String msg = "{\"fromName\":" + json(c.query.getOrDefault("userName", "")) + ",\"fromGuid\":" + json(c.guid())
                        + ",\"toGuid\":" + json(to) + ",\"groupGuid\":\"\",\"message\":" + json(p.get("a1"))
                        + ",\"time\":" + json(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) + "}";
                push("userGuid", to, "addReceivedText", msg);
                return "";
            }
            case "userOffline": {
                String guid = p.get("a0");
                List<Connection> gone = online(guid);
                if (!gone.isEmpty()) {
                    connections.values().removeAll(gone);
                    toOthers(guid, "userOffline", guid);
                }
                notifyAll();
                return "";
            }
            default:
                throw new IllegalArgumentException("TestHub 没有方法 " + method);
        }
    }

    private synchronized String disconnect(String id) {
        Connection c = connections.remove(id);
        if (c != null && !c.guid().isEmpty() && online(c.guid()).isEmpty()) {
            toOthers(c.guid(), "userOffline", c.guid());
        }
        notifyAll();
        return "";
    }

    /** 把事件 method(arg) 发给查询串参数 key 等于 value 的每个连接 */
    public synchronized void push(String key, String value, String method, String arg) {
        for (Connection c : connections.values()) {
            if (value.equals(c.query.get(key))) c.events.add(event(method, arg));
        }
        notifyAll();
    }

    /** 当前打开的连接（测试查看） */
    public synchronized List<Connection> connections() { return new ArrayList<>(connections.values()); }

    private List<Connection> online(String guid) {
        List<Connection> l = new ArrayList<>();
        for (Connection c : connections.values()) if (c.guid().equals(guid)) l.add(c);
        return l;
    }

    private void toOthers(String guid, String method, String arg) {
        for (Connection c : connections.values()) {
            if (!c.guid().equals(guid)) c.events.add(event(method, arg));
        }
        notifyAll();
    }

    private static String user(Connection c) {
        return "{\"userName\":" + json(c.query.getOrDefault("userName", "")) + ",\"userGuid\":" + json(c.guid()) + "}";
    }

    private static String event(String method, String arg) {
        return "{\"H\":\"TestHub\",\"M\":" + json(method) + ",\"A\":[" + json(arg) + "]}";
    }

    private static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
