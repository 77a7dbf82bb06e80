/*
 * Stand-in for WeChat's sign-in server (api.weixin.qq.com), which can't be reached here: a small HTTP server on
 * loopback with WeChat's two GET calls of the sign-in flow, answered in WeChat's shape (plain JSON, a refusal as
 * {"errcode", "errmsg"} with HTTP 200):
 *   /sns/oauth2/access_token?appid&secret&code&grant_type=authorization_code -> {access_token, openid, unionid, ...}
 *   /sns/userinfo?access_token&openid -> {openid, unionid, nickname, headimgurl, ...}
 * Accounts are made with account(nickname); authorize(account) issues the one-time code that the WeChat app
 * stand-in (WeChatApp) hands to the app, as WeChat does after the user agrees. The app is pointed here with the
 * system property medicalkit.wechat = url().
 */
package stub.wechat;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WeChatServer {
    /** A WeChat user as the open platform sees it. */
    public static final class Account {
        public final String openid = id();
        public final String unionid = id();
        public final String nickname;
        public final String headimgurl;

        Account(String nickname, String headimgurl) {
            this.nickname = nickname;
            this.headimgurl = headimgurl;
        }
    }

    private static final Gson GSON = new Gson();
    /** A 1x1 PNG served as every account's avatar. */
    private static final byte[] AVATAR = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final String appId;
    private final String secret;
    private final HttpServer http;
    private final Map<String, Account> codes = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();

    private WeChatServer(String appId, String secret) throws IOException {
        this.appId = appId;
        this.secret = secret;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on a free loopback port that knows one app (its id and secret). */
    public static WeChatServer start(String appId, String secret) throws IOException {
        return new WeChatServer(appId, secret);
    }

    /** The base address with its trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public Account account(String nickname) {
        return new Account(nickname, url() + "avatar.png");
    }

    /** The user agreed in WeChat: a one-time code for the app to trade. */
    public String authorize(Account account) {
        String code = id();
        codes.put(code, account);
        return code;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/avatar.png")) {
            reply(exchange, "image/png", AVATAR);
            return;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if (path.equals("/sns/oauth2/access_token")) {
            // The code is spent even when the request is then refused, and unused codes never
            // lapse, whereas WeChat's codes are single-use and expire when left unused.
            Account account = codes.remove(String.valueOf(q.get("code")));
            if (!appId.equals(q.get("appid")) || !secret.equals(q.get("secret"))) {
                error(out, 40125, "invalid appsecret");
            } else if (!"authorization_code".equals(q.get("grant_type"))) {
                error(out, 40002, "invalid grant_type");
            } else if (account == null) {
                error(out, 40029, "invalid code");
            } else {
                String token = id();
                tokens.put(token, account);
                out.put("access_token", token);
                // The token is kept for good, whereas WeChat's expires after the stated 7200
                // seconds.
                out.put("expires_in", 7200);
                // No route here takes this refresh token, whereas WeChat trades it for a new
                // access token at /sns/oauth2/refresh_token, a path that here gets errcode 40066.
                out.put("refresh_token", id());
                out.put("openid", account.openid);
                out.put("scope", "snsapi_userinfo");
                out.put("unionid", account.unionid);
            }
        } else if (path.equals("/sns/userinfo")) {
            Account account = tokens.get(String.valueOf(q.get("access_token")));
            if (account == null || !account.openid.equals(q.get("openid"))) {
                error(out, 40001, "invalid credential, access_token is invalid or not latest");
            } else {
                out.put("openid", account.openid);
                out.put("nickname", account.nickname);
                out.put("sex", 0);
                out.put("province", "");
                out.put("city", "");
                out.put("country", "CN");
                out.put("headimgurl", account.headimgurl);
                out.put("privilege", new String[0]);
                out.put("unionid", account.unionid);
            }
        } else {
            error(out, 40066, "invalid url");
        }
        reply(exchange, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(Map<String, Object> out, int code, String message) {
        out.put("errcode", code);
        out.put("errmsg", message);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void reply(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
