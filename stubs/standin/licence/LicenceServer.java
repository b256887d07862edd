/*
 * Stands in for the maker's licence server, which the licence wizard (com.solroren.protection.
 * Wizard) reaches at a fixed address with /checkout/reset_license.php?username=..&password=..
 * &license=.. to move a licence to another e-mail. It can't be had here, and no run may call
 * that address: the app reaches this stand-in through the "server_url" setting
 * (app.util2.ServerAddress). It always refuses: every request is answered "ERR_LOGIN", the
 * reply the wizard reads as a refused login. Plain HTTP on 127.0.0.1; the paths asked are kept.
 */
package standin.licence;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenceServer {
    /** The wizard's reply for a refused login. */
    public static final String REFUSAL = "ERR_LOGIN";

    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Starts on the given port (0: a free one) and returns the base URL, e.g. http://127.0.0.1:8090. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getRawPath());
            byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The paths asked so far, in order (the query, which holds the password, is not kept). */
    public List<String> getRequests() {
        return requests;
    }

    public static void main(String[] args) throws IOException {
        String url = new LicenceServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Licence server stand-in at " + url + " (always refuses)");
    }
}
