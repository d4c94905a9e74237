// Stand-in for the login side of the product's servers that AccountService doesn't play:
// - the Sangfor SSL VPN gateway's web login (what SangforNbAuth.vpnLogin talks to): POST /por/login_psw.csp
//   (svpn_name, svpn_password) checks the account through AccountService and opens a session (200, the session
//   id) or refuses (403, the reason); POST /por/logout.csp (twfid) ends the session. No tunnel.
// - the push server's sending side: a note sent to an account (NoteService's delivery into its to-do list) is
//   pushed as "displayMsg" {"msg": …} to the ChatHub connections whose IEMI is a device the account last logged in
//   on (AccountService's success log) and that receives messages, and kept as pending until
//   DeletePushInfoByIEMI / DeletePushInfo (AccountService) clear it.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.*;

import com.sun.net.httpserver.HttpExchange;

public class LoginService {

    private final StandInServer server;
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private int next;

    private LoginService(StandInServer s) { server = s; }

    public static void register(StandInServer s) {
        LoginService l = s.area(LoginService.class, new LoginService(s));
        s.http("/por/", l::gateway);
        s.area(NoteService.class).onSend(l::push);
    }

    private AccountService accounts() { return server.area(AccountService.class); }

    // ---- VPN 网关 ----

    private void gateway(HttpExchange ex) throws java.io.IOException {
        Map<String, String> p = StandInServer.params(ex);
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String reply;
        if (path.equals("/por/login_psw.csp")) {
            String name = p.get("svpn_name");
            if (accounts().checkPassword(name, p.get("svpn_password"))) {
                synchronized (this) {
                    reply = "TWFID" + (++next) + Long.toHexString(System.nanoTime());
                    sessions.put(reply, name);
                }
            } else {
                status = 403;
                reply = "用户名或密码错误";
            }
        } else if (path.equals("/por/logout.csp")) {
            synchronized (this) { sessions.remove(p.get("twfid")); }
            reply = "1";
        } else {
            status = 404;
            reply = "not found";
        }
        StandInServer.send(ex, status, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** 已登录 VPN 的账户（每个会话一项） */
    public synchronized List<String> online() { return new ArrayList<>(sessions.values()); }

    // ---- 推送 ----

    private void push(NoteService.Note note, String userGuid) {
        AccountService.Account a = accounts().userByGuid(userGuid);
        if (a == null) return;
        String msg = "{\"msg\":\"" + (note.sender + "发来便笺：" + note.title).replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        for (String iemi : accounts().devicesOf(a.name)) {
            if (!accounts().isReceiving(a.name, iemi)) continue;
            accounts().addPendingPush(iemi, msg);
            server.area(ChatHub.class).push("IEMI", iemi, "displayMsg", msg);
        }
    }
}
