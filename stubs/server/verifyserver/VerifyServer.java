// Stand-in for the verification server (the real one is not reachable here): a small working
// replacement, JDK only, listening on 127.0.0.1. It issues code ids, checks each request's key as
// the SDK signs it, answers check_id with each id's state, and takes the mini program's report of
// what the user did in WeChat. Start: java stubs/server/verifyserver/VerifyServer.java [port]
package verifyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyServer {

    /** States as check_id answers them: 1 waiting, 2 cancelled, 3 rejected, 4 passed, 5 mobile inconsistent. */
    static final int WAITING = 1, CANCELLED = 2, REJECTED = 3, PASSED = 4, INCONSISTENT = 5;

    private static final Pattern STRING_MEMBER = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Map<String, String> mobiles = new ConcurrentHashMap<>();
    private final Map<String, Integer> states = new ConcurrentHashMap<>();
    private final HttpServer server;

    public VerifyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/api/c/third/get_id", true, this::getId);
        route("/api/c/third/check_id", true, this::checkId);
        route("/api/c/third/report", false, this::report);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        VerifyServer verifyServer = new VerifyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("verification server stand-in on http://127.0.0.1:" + verifyServer.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String getId(Map<String, String> params) {
        String mobile = params.get("mobile");
        if (isEmpty(mobile)) return answer(400, "mobile is empty", null);
        String id = UUID.randomUUID().toString().replace("-", "");
        mobiles.put(id, mobile);
        states.put(id, WAITING);
        return answer(200, "ok", "{\"id\":\"" + id + "\",\"scheme\":\"weixin://dl/business/?id=" + id + "\"}");
    }

    private String checkId(Map<String, String> params) {
        Integer state = states.get(String.valueOf(params.get("id")));
        return state == null ? answer(404, "unknown id", null) : answer(200, "ok", String.valueOf(state));
    }

    /** The mini program's report: the mobile the user confirmed, or refuse=cancel or refuse=reject. */
    private String report(Map<String, String> params) {
        String id = String.valueOf(params.get("id"));
        if (!states.containsKey(id)) return answer(404, "unknown id", null);
        String mobile = params.get("mobile");
        String refuse = params.get("refuse");
        int state;
        if (!isEmpty(mobile)) state = mobile.equals(mobiles.get(id)) ? PASSED : INCONSISTENT;
        else if ("cancel".equals(refuse)) state = CANCELLED;
        else if ("reject".equals(refuse)) state = REJECTED;
        else return answer(400, "no mobile and no refusal", null);
        states.put(id, state);
        return answer(200, "ok", String.valueOf(state));
    }

    /** A signed route takes the SDK's JSON body, an unsigned one its query. */
    private void route(String path, boolean signed, Function<Map<String, String>, String> handler) {
        server.createContext(path, exchange -> {
            String text;
            if (signed) {
                Map<String, String> params = parseBody(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (isEmpty(params.get("app_id"))) text = answer(401, "app_id is empty", null);
                else if (!sign(params).equals(params.get("key"))) text = answer(403, "key does not match", null);
                else text = handler.apply(params);
            } else {
                text = handler.apply(parseQuery(exchange.getRequestURI().getRawQuery()));
            }
            send(exchange, text);
        });
    }

    /** As the SDK signs: every other non-empty value sorted by name as name=value&, then "token=", MD5 in hex. */
    static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getKey().equals("key") || isEmpty(entry.getValue())) continue;
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("token=");
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDK sends one flat JSON object of string values. */
    static Map<String, String> parseBody(String body) {
        Map<String, String> params = new HashMap<>();
        Matcher matcher = STRING_MEMBER.matcher(body);
        while (matcher.find()) {
            params.put(matcher.group(1), matcher.group(2).replaceAll("\\\\(.)", "$1"));
        }
        return params;
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String answer(int code, String msg, String data) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"" + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
