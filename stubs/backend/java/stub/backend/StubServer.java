/*
 * Stand-in for the app's backend, which can't be had here: a small in-memory HTTP server on loopback that answers
 * the POST routes of app.api2.ApiService with the envelope {"code":"200","error":null,"data":...}. Rows are kept as
 * JSON-shaped maps, named like the fields of the app's models, so a route can hand a row back as it is.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class StubServer {
    /** A route's work: returns the reply's data, or throws {@link Fail} for a reply with another code. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** Paths that answer without a session; every other one needs a known "token" header. */
    private static final List<String> OPEN = List.of("/xyx/login", "/xyx/login/send/verificationcode",
            "/xyx/login/client/wechat/android");

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    /** Tokens ended by a later sign-in of the same user elsewhere. */
    private final Map<String, Boolean> replaced = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        CoreRoutes.register(this);
        LoginRoutes.register(this);
        KitRoutes.register(this);
        MedicalRoutes.register(this);
        PlanRoutes.register(this);
        MeRoutes.register(this);
        FamilyRoutes.register(this);
        PharmacyRoutes.register(this);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /** The base address, with its trailing slash: http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets every row, session and file. */
    public void reset() {
        tables.clear();
        sessions.clear();
        replaced.clear();
        files.clear();
    }

    public void post(String path, Route route) {
        routes.put(path, route);
    }

    /** The rows of one table, made on first use. */
    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** The first row of the table whose field has that value (compared as text), or null. */
    public Map<String, Object> find(String table, String field, Object value) {
        synchronized (table(table)) {
            for (Map<String, Object> row : table(table)) {
                if (String.valueOf(row.get(field)).equals(String.valueOf(value))) return row;
            }
        }
        return null;
    }

    /** The rows of the table whose field has that value (compared as text). */
    public List<Map<String, Object>> where(String table, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (table(table)) {
            for (Map<String, Object> row : table(table)) {
                if (String.valueOf(row.get(field)).equals(String.valueOf(value))) out.add(row);
            }
        }
        return out;
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The user with that phone, made on first use, with every field of the app's PlatUser. */
    public Map<String, Object> user(String phone) {
        synchronized (table("users")) {
            Map<String, Object> user = find("users", "phone", phone);
            if (user == null) {
                user = newUser();
                user.put("phone", phone);
                user.put("username", phone);
                user.put("name", phone);
                table("users").add(user);
            }
            return user;
        }
    }

    /** A user row with every field of the app's PlatUser, phone still empty. */
    public Map<String, Object> newUser() {
        Map<String, Object> user = new LinkedHashMap<>();
        for (String key : List.of("companyMessageId", "companyMessageName", "createdTime", "empId", "enteringUser",
                "headPortrait", "name", "phone", "updateTime", "updateUser", "username", "uuid", "wechatImg", "wechatName")) {
            user.put(key, "");
        }
        user.put("id", nextId());
        user.put("rankNumber", 0);
        user.put("state", 1);
        user.put("userType", 1);
        return user;
    }

    /** Opens a session for the user, ending the user's earlier ones, and returns the app's UserInfo: {platUser, token}. */
    public Map<String, Object> signIn(Map<String, Object> user) {
        sessions.forEach((old, u) -> {
            if (u == user) replaced.put(old, true);
        });
        sessions.values().removeIf(u -> u == user);
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("platUser", user);
        info.put("token", token);
        return info;
    }

    /** Ends every session of the user. */
    public void signOut(Map<String, Object> user) {
        sessions.values().removeIf(u -> u == user);
    }

    /** The SMS gateway stand-in: the last code sent to the phone for that use ("1" sign-in, "3" binding), or null. */
    public String smsCode(String phone, String use) {
        for (Map<String, Object> row : where("sms", "phone", phone)) {
            if (use.equals(row.get("use"))) return (String) row.get("code");
        }
        return null;
    }

    /** Refuses a code that is not the last one sent to the phone for that use; a code is good once. */
    public void checkCode(String phone, String use, String code) {
        if (code == null || !code.equals(smsCode(phone, use))) throw new Fail("验证码错误");
        table("sms").removeIf(row -> phone.equals(row.get("phone")) && use.equals(row.get("use")));
    }

    /** Keeps a file and returns the address that serves it back. */
    public String putFile(String name, byte[] data) {
        String key = nextId() + "-" + name;
        files.put(key, data);
        return url() + "files/" + key;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                byte[] data = files.get(path.substring(7));
                exchange.sendResponseHeaders(200, data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                reply(exchange, 404, "{}");
                return;
            }
            Map<String, Object> envelope = new LinkedHashMap<>();
            String token = String.valueOf(exchange.getRequestHeaders().getFirst("token"));
            Map<String, Object> user = sessions.get(token);
            if (user == null && !OPEN.contains(path) && replaced.containsKey(token)) {
                envelope.put("code", "10004");
                envelope.put("error", "账号已在其他设备登录");
                envelope.put("data", null);
            } else if (user == null && !OPEN.contains(path)) {
                envelope.put("code", "10000");
                envelope.put("error", "登录已失效，请重新登录");
                envelope.put("data", null);
            } else {
                try {
                    Object data = route.handle(new Call(exchange, user));
                    envelope.put("code", "200");
                    envelope.put("error", null);
                    envelope.put("data", data);
                } catch (Fail fail) {
                    envelope.put("code", fail.code);
                    envelope.put("error", fail.getMessage());
                    envelope.put("data", null);
                }
            }
            reply(exchange, 200, GSON.toJson(envelope));
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "{}");
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A page in the shape of the app's ContentList (Spring's Page), numbered from 1. */
    public static Map<String, Object> page(List<?> all, int page, int size) {
        int from = Math.min(Math.max(page - 1, 0) * size, all.size());
        int to = Math.min(from + size, all.size());
        int pages = size == 0 ? 0 : (all.size() + size - 1) / size;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("content", new ArrayList<>(all.subList(from, to)));
        out.put("empty", from == to);
        out.put("first", page <= 1);
        out.put("last", page >= pages);
        out.put("number", page);
        out.put("numberOfElements", to - from);
        out.put("size", size);
        out.put("totalElements", all.size());
        out.put("totalPages", pages);
        return out;
    }

    static Map<String, Object> parse(String json) {
        Map<String, Object> map = GSON.fromJson(json, new TypeToken<HashMap<String, Object>>() { }.getType());
        return map == null ? new HashMap<>() : map;
    }
}
