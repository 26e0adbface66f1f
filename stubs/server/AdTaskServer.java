// Stand-in for the ad task server (the real one cannot be had here): the four calls of
// ad.task.entry.api.AdApi answered from state kept in memory, on the JDK's HttpServer.
// Start: java stubs/server/AdTaskServer.java [port] [tt=id,id] [gt=id] [ks=id]   (port 18080 by default)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AdTaskServer {
    public static final int CODE_TYPE_UNAVAILABLE = 30004;
    public static final int CODE_TASK_ENDED = 30005;
    public static final int CODE_BUNDLE_HAS_TASK = 30006;
    /** Status codes that end a task: open_end and task_error_end. */
    static final List<String> END_STATUSES = Arrays.asList("5", "7");
    static final int REWARD = 100;

    public static final class Task {
        public final String id, adType, bundle;
        public volatile String status = "0";
        public final List<String> events = new ArrayList<>();

        Task(String id, String adType, String bundle) {
            this.id = id;
            this.adType = adType;
            this.bundle = bundle;
        }
    }

    private final HttpServer server;
    private final int openLimit;
    private final Map<String, List<String>> adIds;
    public final Map<String, Task> tasks = new LinkedHashMap<>();

    /** adIds: the ad ids per platform (tt, gt, ks) that canCreate offers and create accepts. */
    public AdTaskServer(int port, int openLimit, Map<String, List<String>> adIds) throws IOException {
        this.openLimit = openLimit;
        this.adIds = adIds;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/task/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(decode(kv[0]), decode(kv[1]));
        }
        String path = exchange.getRequestURI().getPath();
        String json;
        if (exchange.getRequestHeaders().getFirst("package") == null) {
            json = reply(400, "missing package", null);
        } else if (path.equals("/task/canCreate")) {
            json = canCreate();
        } else if (path.equals("/task/create")) {
            json = create(form.get("adType"), form.get("adBundle"));
        } else if (path.equals("/task/status")) {
            json = status(form.get("id"), form.get("status"));
        } else if (path.equals("/task/event")) {
            json = event(form.get("id"), form.get("timestamp"));
        } else {
            json = reply(404, "unknown call " + path, null);
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public synchronized String canCreate() {
        long open = tasks.values().stream().filter(t -> !END_STATUSES.contains(t.status)).count();
        String types = adIds.entrySet().stream()
                .map(e -> q(e.getKey()) + ":[" + e.getValue().stream().map(AdTaskServer::q).collect(Collectors.joining(",")) + "]")
                .collect(Collectors.joining(","));
        return reply(0, "ok", "{\"canCreate\":" + (open < openLimit ? 1 : 0) + ",\"availableType\":{" + types + "}}");
    }

    public synchronized String create(String adType, String bundle) {
        if (adType == null || adIds.getOrDefault(adType, List.of()).isEmpty()) {
            return reply(CODE_TYPE_UNAVAILABLE, "ad type " + adType + " is not available", null);
        }
        if (bundle == null || tasks.values().stream().anyMatch(t -> t.bundle.equals(bundle))) {
            return reply(CODE_BUNDLE_HAS_TASK, "a task for " + bundle + " exists", null);
        }
        Task task = new Task("task" + (tasks.size() + 1), adType, bundle);
        tasks.put(task.id, task);
        return reply(0, "ok", "{\"taskId\":" + q(task.id) + ",\"status\":" + q(task.status)
                + ",\"reward\":" + q(String.valueOf(REWARD)) + ",\"nextReward\":" + q(String.valueOf(REWARD / 2)) + "}");
    }

    public synchronized String status(String id, String status) {
        Task task = id == null ? null : tasks.get(id);
        if (task == null || END_STATUSES.contains(task.status)) {
            return reply(CODE_TASK_ENDED, "task " + id + " is unknown or ended", null);
        }
        task.status = status;
        return reply(0, "status " + status + " saved", null);
    }

    public synchronized String event(String id, String timestamp) {
        Task task = id == null ? null : tasks.get(id);
        if (task == null) return reply(CODE_TASK_ENDED, "task " + id + " is unknown", null);
        task.events.add(timestamp);
        return reply(0, "event saved", null);
    }

    private static String reply(int code, String msg, String data) {
        return "{\"code\":" + code + ",\"msg\":" + q(msg) + ",\"data\":" + data + "}";
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Map<String, List<String>> adIds = new LinkedHashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            adIds.put(kv[0], Arrays.asList(kv[1].split(",")));
        }
        new AdTaskServer(port, 3, adIds).start();
        System.out.println("AdTaskServer listening on port " + port + " with ad ids " + adIds);
    }
}
