/*
 * Stand-in for the game's session service, the game's own server, which is not here. It listens
 * where SocketConnectionServer.SERVER_SESSION points (http://127.0.0.1/unome/, port 80) and keeps
 * the sessions in memory:
 *   .../multiplayer/manageSession.php?session=S&port=P&type=a  records S as the caller's address
 *       and port P: answers the byte 0, or 2 when S is taken already;
 *   .../multiplayer/getHost.php?session=S  answers 0 then "address:port", or 4 when S is unknown.
 * Any other request answers 3 (service error). Start: java -cp target/classes unome.SessionServer
 */
package unome;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SessionServer implements HttpHandler {

    private final Map<String, String> hosts = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Session service on http://127.0.0.1/unome/");
    }

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/unome/", new SessionServer());
        server.start();
        return server;
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String session = query.get("session");
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try {
            if (session == null) {
                answer.write(3);
            } else if (path.endsWith("/multiplayer/manageSession.php") && "a".equals(query.get("type"))) {
                int port = Integer.parseInt(query.get("port"));
                if (hosts.containsKey(session)) {
                    answer.write(2);
                } else {
                    hosts.put(session, exchange.getRemoteAddress().getAddress().getHostAddress() + ":" + port);
                    answer.write(0);
                }
            } else if (path.endsWith("/multiplayer/getHost.php")) {
                String host = hosts.get(session);
                if (host == null) {
                    answer.write(4);
                } else {
                    answer.write(0);
                    answer.write(host.getBytes("US-ASCII"));
                }
            } else {
                answer.write(3);
            }
        } catch (NumberFormatException e) {
            answer.reset();
            answer.write(3);
        }
        exchange.sendResponseHeaders(200, answer.size());
        OutputStream out = exchange.getResponseBody();
        answer.writeTo(out);
        out.close();
    }
}
