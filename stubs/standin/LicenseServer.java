/*
 * Stand-in for the app's licence/solve server, which is the maker's and can't be had here: a small
 * HTTP server on 127.0.0.1 that always refuses. POST /verify-key answers {"valid":false,...},
 * GET /key-info {"active":false,...} and POST /solve 403. Nothing makes it accept a key. It keeps
 * the requests that it got, so that a test can read what the app sent.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LicenseServer {

    public static final String VERIFY_REFUSAL = "Máy chủ thay thế: Key không hợp lệ.";
    public static final String INFO_REFUSAL = "Máy chủ thay thế: Key chưa kích hoạt.";
    public static final String SOLVE_REFUSAL = "Máy chủ thay thế: Không có quyền giải.";

    public static final class Request {
        public final String method, path;
        public final Headers headers;
        public final String body;

        Request(String method, String path, Headers headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The value for the app's server_url setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), body));
        int status = 200;
        String reply;
        if (path.equals("/verify-key")) {
            reply = "{\"valid\":false,\"message\":\"" + VERIFY_REFUSAL + "\"}";
        } else if (path.equals("/key-info")) {
            reply = "{\"active\":false,\"message\":\"" + INFO_REFUSAL + "\"}";
        } else if (path.equals("/solve")) {
            status = 403;
            reply = "{\"message\":\"" + SOLVE_REFUSAL + "\"}";
        } else {
            status = 404;
            reply = "{\"message\":\"Not found\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
