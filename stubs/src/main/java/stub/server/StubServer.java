// Stand-in for the servers that the SDK talks to (download host, SDK API, statistics, APM, trading,
// cloud phone): one small JDK HTTP server. It keeps every request it receives, serves files from a
// folder (with Range requests) and answers the SDK's JSON endpoints from what it received.
// By hand: java stub.server.StubServer <port> <folder>
package stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * handle adds each request to received before it runs a route, so a handler that counts
 * received(path) sees the current request too. Routes match the exact path. A route's result is
 * wrapped as {"code":200,"msg":"ok","data":...} unless it is a Reply, and a RuntimeException
 * becomes a 500 with its text. A path with no route is served from folder. A Range of the form
 * "bytes=from-to" gets a 206, with to clamped to the last byte: bytes=5- on a 10-byte file gives
 * "bytes 5-9/10". A from past the end gets a 416, and send passes -1 for an empty body, which
 * tells the JDK server that no body follows.
 */
public class StubServer {

    /** One request as the server received it. */
    public static class Received {
        public String method;
        public String path;
        public String query;
        public Map<String, List<String>> headers = new LinkedHashMap<>();
        public byte[] body;
        public String remoteAddress;

        public String body() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue().get(0);
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body();
        }
    }

    /** A raw answer: status code, content type and body as they are. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    public static final Gson GSON = new Gson();

    public final List<Received> received = new CopyOnWriteArrayList<>();
    public final File folder;
    private final Map<String, Function<Received, Object>> routes = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StubServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        // each SDK part's endpoints
        ApmRoutes.install(this);
        CloudPhoneRoutes.install(this);
        NetworkRoutes.install(this);
        StatisticsRoutes.install(this);
        TradingRoutes.install(this);
        BridgeRoutes.install(this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port" */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Answers requests to path with {"code":200,"msg":"ok","data":...} computed by the handler; a
     * handler that returns a Reply answers with it as it is.
     */
    public StubServer route(String path, Function<Received, Object> handler) {
        routes.put(path, handler);
        return this;
    }

    /** The requests received on path, oldest first. */
    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) if (r.path.equals(path)) list.add(r);
        return list;
    }

    public static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        return map;
    }

    void handle(HttpExchange exchange) throws IOException {
        Received r = new Received();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        r.query = exchange.getRequestURI().getRawQuery();
        r.headers.putAll(exchange.getRequestHeaders());
        r.body = exchange.getRequestBody().readAllBytes();
        r.remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
        received.add(r);
        try {
            Function<Received, Object> handler = routes.get(r.path);
            if (handler != null) {
                Object data = handler.apply(r);
                Reply reply = data instanceof Reply ? (Reply) data
                        : new Reply(200, "application/json", GSON.toJson(answer(200, "ok", data)));
                send(exchange, reply.status, reply.contentType, reply.body);
            } else {
                serveFile(exchange, r);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange exchange, Received r) throws IOException {
        File file = new File(folder, r.path);
        if (folder == null || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = r.header("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m == null || !m.matches()) {
            send(exchange, 200, "application/octet-stream", bytes);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
        if (from > to) {
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(bytes, from, part, 0, part.length);
        send(exchange, 206, "application/octet-stream", part);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "."));
        System.out.println("stand-in server on " + server.url());
    }
}
