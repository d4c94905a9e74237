// Stand-in for the Sangfor SSL VPN gateway's web login (what SangforNbAuth.vpnLogin talks to): POST
// /por/login_psw.csp (svpn_name, svpn_password) checks the account through AccountService and opens a session
// (200, the session id) or refuses (403, the reason); POST /por/logout.csp (twfid) ends the session. No tunnel.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.*;

import com.sun.net.httpserver.HttpExchange;

public class VpnGateway {

    private final AccountService accounts;
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private int next;

    private VpnGateway(AccountService accounts) { this.accounts = accounts; }

    public static void register(StandInServer s) {
        VpnGateway g = s.area(VpnGateway.class, new VpnGateway(s.area(AccountService.class)));
        s.http("/por/", g::handle);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        Map<String, String> p = StandInServer.params(ex);
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String reply;
        if (path.equals("/por/login_psw.csp")) {
            String name = p.get("svpn_name");
            if (accounts.checkPassword(name, p.get("svpn_password"))) {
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
}
