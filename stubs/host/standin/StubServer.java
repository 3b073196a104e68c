/*
 * Stand-in for the SDK's own servers - passport (account), payment, obterex config, BI log, RUM log and push
 * register - and for WeChat's OAuth sign-in server (not the real ones): one JDK HttpServer on 127.0.0.1:18620 that
 * answers each request the client code sends, from the request and its own memory (accounts, sessions, SMS codes and
 * tokens, orders). It checks each signature, prints SMS codes to its console as a phone would receive them, and
 * records BI, RUM and push posts.
 * Games, keys and the obterex config_set come from standin.json beside this file (read from the project root).
 * Run on its own: standin.StubServer [port].
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obterex.sdk.utils.idCardUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {

    public static final int PORT = 18620;
    private static final String DATA = "stubs/host/standin/standin.json";
    // Robolectric loads this class once per sandbox: the JVM-wide server and its current owner live here.
    private static final String SERVER_KEY = "standin.server", OWNER_KEY = "standin.owner";
    private static final String[] SMS_PURPOSE = {"", "register", "reset password", "link mobile", "register email"};
    private static StubServer running;

    /** A recorded BI, RUM or push post: its path, query parameters and body. */
    public record Post(String path, Map<String, String> query, String body) {
    }

    private record Grant(String mobile, String type, String value, String fpid, long expires) {
    }

    private record Session(String fpid, long expires) {
    }

    private static final class Account {
        final String fpid;
        final long created = System.currentTimeMillis() / 1000;
        final Map<String, String> platforms = new LinkedHashMap<>();
        String guid, channel, email, mobile, password, idCard, realName;

        Account(String fpid) {
            this.fpid = fpid;
        }
    }

    private final HttpServer http;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Grant> codes = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>(), weChatTokens = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final Set<String> down = new HashSet<>();
    private int nextFpid = 100001, nextOrder = 1;

    private StubServer(HttpServer http, int port) throws IOException {
        String text = Files.readString(Path.of(DATA), UTF_8);
        data = JsonParser.parseString(text.replace("127.0.0.1:" + PORT, "127.0.0.1:" + port)).getAsJsonObject();
        this.http = http;
    }

    /** Starts the server on 127.0.0.1:18620, or returns the one already running. */
    public static StubServer start() {
        synchronized (System.getProperties()) {
            HttpServer http = (HttpServer) System.getProperties().get(SERVER_KEY);
            try {
                if (http == null) {
                    http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                    http.start();
                    System.getProperties().put(SERVER_KEY, http);
                }
                if (running == null || running.http != http) {
                    running = new StubServer(http, PORT);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            running.claim();
            return running;
        }
    }

    private void claim() {
        if (System.getProperties().get(OWNER_KEY) != this) {
            try {
                http.removeContext("/");
            } catch (IllegalArgumentException none) {
                // no handler yet
            }
            http.createContext("/", this::handle);
            System.getProperties().put(OWNER_KEY, this);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new StubServer(http, port)::handle);
        http.start();
        System.out.println("stand-in servers on http://127.0.0.1:" + port);
    }

    /** Posts recorded under a path: "/bi/log", "/rum/log" or "/push/register". */
    public synchronized List<Post> posts(String path) {
        return posts.stream().filter(p -> p.path().equals(path)).toList();
    }

    /** The last SMS code sent to a mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return lastSms.get(mobile);
    }

    /** Every order created: its params plus order_id, pay_type (channel, wechat, alipay, qq) and state. */
    public synchronized List<Map<String, String>> orders() {
        return orders.values().stream().map(o -> (Map<String, String>) new LinkedHashMap<>(o)).toList();
    }

    /** While down, every request whose path starts with the prefix (e.g. "/bi/log", "/config") gets HTTP 503. */
    public synchronized void setDown(String pathPrefix, boolean isDown) {
        if (isDown) {
            down.add(pathPrefix);
        } else {
            down.remove(pathPrefix);
        }
    }

    /** Ends every session of an account, as a server-side logout. */
    public synchronized void endSessions(String fpid) {
        sessions.values().removeIf(s -> s.fpid().equals(fpid));
    }

    /** Forgets the recorded posts and brings every endpoint back up; accounts, sessions and orders stay. */
    public synchronized void reset() {
        posts.clear();
        down.clear();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8", out;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            if (down.stream().anyMatch(path::startsWith)) {
                code = 503;
                type = "text/plain; charset=utf-8";
                out = "down";
            } else {
                switch (path) {
                    case "/bi/log", "/rum/log" -> {
                        out = log(path, query, body);
                        code = out.equals("OK") ? 200 : out.startsWith("signature") ? 403 : 400;
                        type = "text/plain; charset=utf-8";
                    }
                    case "/push/register" -> out = push(body).toString();
                    case "/passport/client_api.php" -> out = clientApi(form(body), auth).toString();
                    case "/passport", "/passport/server" -> out = passport(path.endsWith("server"), form(body), auth).toString();
                    case "/config", "/config-backup" -> out = config(form(body), auth).toString();
                    case "/payment/payment/generate_channel_order" -> {
                        Map<String, String> p = form(body);
                        out = order("19".equals(p.get("channel_id")) ? "qq" : "channel", p).toString();
                    }
                    case "/payment/wechat_sign_data" -> out = order("wechat", form(body)).toString();
                    case "/payment/alipay_sign_data" -> out = order("alipay", form(body)).toString();
                    case "/payment/callback/midas_callback" -> out = consume(form(body)).toString();
                    case "/sns/oauth2/access_token", "/sns/userinfo" -> {
                        out = (path.endsWith("userinfo") ? weChatUser(query) : weChatToken(query)).toString();
                        type = "application/json"; // as WeChat: no charset named
                    }
                    default -> {
                        code = 404;
                        type = "text/plain; charset=utf-8";
                        out = "no such endpoint";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            type = "text/plain; charset=utf-8";
            out = String.valueOf(e);
        }
        byte[] bytes = out.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    // BI: tag <bi_app_tag>.core|custom|bizlog, RUM: tag <rum_app_tag>; signature md5(tag:timestamp:key).
    private String log(String path, Map<String, String> q, String body) throws Exception {
        boolean bi = path.equals("/bi/log");
        String tag = q.getOrDefault("tag", ""), app = bi ? tag.replaceFirst("\\.(core|custom|bizlog)$", "") : tag;
        String key = bi && app.equals(tag) ? null : str(data.getAsJsonObject(bi ? "bi_apps" : "rum_apps"), app);
        if (key == null || !md5(tag + ":" + q.get("timestamp") + ":" + key).equals(q.get("signature"))) {
            return "signature error";
        }
        if (!String.valueOf(bi ? 1 : body.split("\n").length).equals(q.get("num"))) {
            return "num does not match the body";
        }
        posts.add(new Post(path, Map.copyOf(q), body));
        return "OK";
    }

    // s = md5(values sorted by key, '#'-joined, + "#" + salt)
    private JsonObject push(String body) throws Exception {
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        TreeMap<String, String> p = new TreeMap<>();
        in.entrySet().forEach(e -> p.put(e.getKey(), e.getValue().getAsString()));
        String s = p.remove("s");
        if (!md5(String.join("#", p.values()) + "#" + data.get("push_salt").getAsString()).equals(s)) {
            return fail(1001, "signature error");
        }
        if (str(data.getAsJsonObject("dd_apps"), p.get("game_id")) == null || blank(p.get("obterex_id"))
                || blank(p.get("push_token"))) {
            return fail(1002, "game_id, obterex_id and push_token required");
        }
        posts.add(new Post("/push/register", Map.of(), body));
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        r.addProperty("msg", "registered " + p.get("obterex_id"));
        return r;
    }

    // LoginTask and DDLoginLib; Authorization "FP <dd_app_id>:" + md5(values sorted by key, each + "#", + dd_app_key)
    private JsonObject clientApi(Map<String, String> p, String auth) throws Exception {
        String[] fp = fp(auth);
        String appKey = fp == null ? null : str(data.getAsJsonObject("dd_apps"), fp[0]);
        if (appKey == null || !sortedSignature(p, appKey).equals(fp[1])) {
            return fail(1001, "signature error");
        }
        String mobile = p.get("mobile"), password = p.get("password"), type = p.getOrDefault("type", "1");
        switch (String.valueOf(p.get("method"))) {
            case "login_with_channel": {
                if (blank(p.get("platUid")) || blank(p.get("channelId"))) {
                    return fail(1002, "platUid and channelId required");
                }
                String channel = p.get("channelId") + ":" + p.get("platUid");
                return okText(signIn(x -> channel.equals(x.channel), a -> a.channel = channel, false));
            }
            case "loginWithSms": {
                Account a = find(x -> Objects.equals(mobile, x.mobile));
                if (a == null) {
                    return fail(2205, "该手机号未注册");
                }
                return a.password != null && a.password.equals(password) ? okText(login(a, false, true)) : fail(1111, "账号或密码错误");
            }
            case "sendSms": {
                if (mobile == null || !mobile.matches("\\+?\\d{5,15}") || !type.matches("[1-4]")) {
                    return fail(1002, "mobile or type invalid");
                }
                boolean known = find(x -> mobile.equals(x.mobile)) != null;
                if (known && (type.equals("1") || type.equals("3"))) {
                    return fail(2201, "该手机号已被注册或绑定");
                }
                if (!known && type.equals("2")) {
                    return fail(2205, "该手机号未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile + "#" + type, new Grant(mobile, type, code, null, System.currentTimeMillis() + 300_000));
                lastSms.put(mobile, code);
                System.out.println("[SMS to " + mobile + "] code " + code + " (" + SMS_PURPOSE[Integer.parseInt(type)]
                        + "), valid for 5 minutes");
                return ok(null);
            }
            case "captchaValidation": {
                Grant c = codes.get(mobile + "#" + type);
                if (c == null || !c.value().equals(p.get("code"))) {
                    return fail(2202, "验证码错误");
                }
                codes.remove(mobile + "#" + type);
                if (c.expires() < System.currentTimeMillis()) {
                    return fail(2203, "验证码失效");
                }
                String token = token(16);
                tokens.put(token, new Grant(mobile, type, token, p.get("fpid"), System.currentTimeMillis() + 600_000));
                JsonObject d = new JsonObject();
                d.addProperty("token", token);
                return okText(d);
            }
            case "registerWithSms": {
                Grant t = useToken(p.get("token"), "1");
                if (t == null) {
                    return fail(2302, "token失效");
                }
                if (blank(password)) {
                    return fail(2301, "密码不能为空");
                }
                if (find(x -> t.mobile().equals(x.mobile)) != null) {
                    return fail(2201, "该手机号已被注册或绑定");
                }
                String bind = p.get("fpid");
                Account a = bind == null ? newAccount() : byFpid(bind);
                if (a == null || (bind != null && t.fpid() != null && !t.fpid().equals(bind))) {
                    return fail(2304, "该账号不存在");
                }
                if (a.mobile != null) {
                    return fail(2204, "该账号已绑定过手机号");
                }
                a.mobile = t.mobile();
                a.password = password;
                return okText(login(a, bind == null, true));
            }
            case "resetPasswordConfirm": {
                if (blank(password) || !password.equals(p.get("confirm_password"))) {
                    return fail(2300, "密码和确认密码不一致");
                }
                Grant t = useToken(p.get("token"), "2");
                if (t == null) {
                    return fail(2302, "token失效");
                }
                Account a = find(x -> t.mobile().equals(x.mobile));
                if (a == null) {
                    return fail(2205, "该手机号未注册");
                }
                a.password = password;
                return ok(null);
            }
            default:
                return fail(1002, "unknown method " + p.get("method"));
        }
    }

    // RequestHelper; Authorization "FP <game_id>:" + HMAC-SHA256("k=v&..." in the order sent, game secret)
    private JsonObject passport(boolean serverApi, Map<String, String> p, String auth) throws Exception {
        String[] fp = fp(auth);
        JsonObject game = fp == null ? null : game(fp[0]);
        StringJoiner signed = new StringJoiner("&");
        p.forEach((k, v) -> signed.add(k + "=" + v));
        if (game == null || !fp[0].equals(p.get("game_id"))
                || !hmac(signed.toString(), game.get("secret").getAsString()).equals(fp[1])) {
            return fail(1001, "signature error");
        }
        String method = String.valueOf(p.get("method")), email = p.get("email"), password = p.get("password");
        if (serverApi != method.equals("check_session")) {
            return fail(1002, "unknown method " + method);
        }
        Account acc = byFpid(p.get("fpid"));
        JsonObject d = new JsonObject();
        switch (method) {
            case "check_session": {
                Session s = sessions.get(p.get("session_key"));
                long left = s == null ? 0 : (s.expires() - System.currentTimeMillis()) / 1000;
                if (left <= 0) {
                    return fail(1115, "session expired");
                }
                d.addProperty("fpid", s.fpid());
                d.addProperty("expire_in", left);
                return ok(d);
            }
            case "express_signin": {
                String guid = p.containsKey("guid") ? p.get("guid") : p.get("origin_guid");
                if (blank(guid)) {
                    return fail(1002, "guid required");
                }
                return ok(signIn(x -> guid.equals(x.guid), a -> a.guid = guid, true));
            }
            case "signin": {
                Account a = byEmail(email);
                if (a == null) {
                    return fail(1114, "邮箱未注册");
                }
                return password != null && password.equals(a.password) ? ok(login(a, false, true)) : fail(1111, "密码错误");
            }
            case "signup": {
                boolean bind = p.containsKey("fpid");
                if (!isEmail(email) || blank(password)) {
                    return fail(1002, "email and password required");
                }
                if (byEmail(email) != null) {
                    return fail(1113, "邮箱已经是注册账号，请输入其它邮箱");
                }
                if (bind && acc == null) {
                    return fail(2304, "该账号不存在");
                }
                if ((!bind || p.containsKey("token")) && useToken(p.get("token"), "4") == null) {
                    return fail(2302, "token失效");
                }
                Account a = bind ? acc : newAccount();
                a.email = email;
                a.password = password;
                return ok(login(a, !bind, true));
            }
            case "login_with_sns": {
                String social = p.get("social_type"), id = p.get("platform_id");
                if (blank(social) || id == null || !id.startsWith(social + ":") || blank(p.get("access_token"))) {
                    return fail(1002, "social_type, platform_id and access_token required");
                }
                Account owner = find(x -> id.equals(x.platforms.get(social)));
                if (p.containsKey("fpid")) {
                    if (acc == null) {
                        return fail(2304, "该账号不存在");
                    }
                    if (owner != null && owner != acc) {
                        // the other owner's fpid tells the client the id is bound elsewhere
                        d.addProperty("fpid", owner.fpid);
                        return ok(d);
                    }
                    acc.platforms.put(social, id);
                    return ok(login(acc, false, true));
                }
                return ok(signIn(x -> id.equals(x.platforms.get(social)), a -> a.platforms.put(social, id), true));
            }
            case "get_account_info": {
                if (acc == null) {
                    return fail(2304, "该账号不存在");
                }
                JsonObject ids = new JsonObject();
                acc.platforms.forEach(ids::addProperty);
                d.addProperty("mobile", acc.mobile == null ? "" : acc.mobile);
                d.addProperty("email", acc.email);
                d.addProperty("is_verify_id_card", acc.idCard != null);
                d.add("platform_ids", ids);
                return ok(d);
            }
            case "change_password": {
                if (acc == null) {
                    return fail(2304, "该账号不存在");
                }
                if (!game.get("secret").getAsString().equals(p.get("game_key"))) {
                    return fail(1001, "game_key wrong");
                }
                if (acc.password == null || !acc.password.equals(p.get("old_password"))) {
                    return fail(1110, "密码错误");
                }
                if (blank(p.get("new_password"))) {
                    return fail(1105, "密码为空");
                }
                acc.password = p.get("new_password");
                d.addProperty("fpid", acc.fpid);
                return ok(d);
            }
            case "reset_password": {
                Account a = byEmail(email);
                if (a == null) {
                    return fail(1114, "邮箱未注册");
                }
                System.out.println("[MAIL to " + email + "] password reset requested for account " + a.fpid);
                d.addProperty("fpid", a.fpid);
                return ok(d);
            }
            case "idCardVerified": {
                if (acc == null) {
                    return fail(2304, "该账号不存在");
                }
                if (!idCardUtil.isIdcard(p.get("id_card")) || blank(p.get("name"))) {
                    return fail(1116, "身份证号码或姓名不正确");
                }
                acc.idCard = p.get("id_card").toUpperCase();
                acc.realName = p.get("name");
                d.addProperty("fpid", acc.fpid);
                return ok(d);
            }
            case "linkMobile": {
                Grant t = useToken(p.get("token"), "3");
                if (acc == null || t == null || (t.fpid() != null && !t.fpid().equals(acc.fpid))) {
                    return fail(2302, "token失效");
                }
                if (acc.mobile != null) {
                    return fail(2204, "该账号已绑定过手机号");
                }
                if (find(x -> t.mobile().equals(x.mobile)) != null) {
                    return fail(2201, "该手机号已被注册或绑定");
                }
                acc.mobile = t.mobile();
                d.addProperty("mobile", acc.mobile);
                return ok(d);
            }
            case "emailValidation": {
                if (!isEmail(email)) {
                    return fail(1002, "邮箱格式不正确");
                }
                if (byEmail(email) != null) {
                    return fail(1113, "邮箱已经是注册账号，请输入其它邮箱");
                }
                d.addProperty("email", email);
                return ok(d);
            }
            case "retrieve_signin_methods": {
                JsonObject set = game.getAsJsonObject("config_set");
                JsonArray methods = new JsonArray();
                if (set.has("account")) {
                    methods.add("express");
                    methods.add("email");
                    methods.add("mobile");
                }
                if (set.has("social")) {
                    methods.addAll(set.getAsJsonObject("social").getAsJsonArray("adapters"));
                }
                d.add("signin_methods", methods);
                return ok(d);
            }
            default:
                return fail(1002, "unknown method " + method);
        }
    }

    // ConfigUtils; Authorization "FP <game_id>:" + md5(values sorted by key, each + "#", + game secret)
    private JsonObject config(Map<String, String> p, String auth) throws Exception {
        String[] fp = fp(auth);
        JsonObject game = fp == null ? null : game(fp[0]);
        if (game == null || !fp[0].equals(p.get("game_id"))
                || !sortedSignature(p, game.get("secret").getAsString()).equals(fp[1])) {
            return fail(1001, "signature error");
        }
        String version = p.get("version");
        if (blank(version)) {
            return fail(1002, "version required");
        }
        JsonObject set = game.getAsJsonObject("config_set"), r = new JsonObject();
        r.addProperty("status", 1);
        if (version.equals("3.0") || version.equals("4.0")) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5.digest(game.get("secret").getAsString().getBytes(UTF_8)), "AES"));
            r.addProperty("config_set", Base64.getEncoder().encodeToString(aes.doFinal(set.toString().getBytes(UTF_8))));
            r.addProperty("ts", System.currentTimeMillis());
        } else {
            r.add("config_set", set);
        }
        return r;
    }

    // WeChat's OAuth server: a code names its WeChat user (openid "o" + code) for an app id and secret of a
    // social wechat config; the access token it gives reads that user's info
    private JsonObject weChatToken(Map<String, String> q) {
        boolean app = data.getAsJsonObject("obterex_games").entrySet().stream().map(g -> g.getValue().getAsJsonObject()
                .getAsJsonObject("config_set").getAsJsonObject("social").getAsJsonObject("wechat")).anyMatch(w -> w != null
                && Objects.equals(str(w, "app_id"), q.get("appid")) && Objects.equals(str(w, "app_key"), q.get("secret")));
        if (!app) {
            return weChatError(40125, "invalid appid or secret");
        }
        // Any non-blank code is accepted, as often as it is sent, and becomes user "o" + code.
        // WeChat's server accepts only a code it issued to that app, and only once and for a short
        // time.
        if (blank(q.get("code")) || !"authorization_code".equals(q.get("grant_type"))) {
            return weChatError(40029, "invalid code");
        }
        String token = token(16), openid = "o" + q.get("code");
        // Tokens here never expire, whatever expires_in says, while WeChat's stop working after
        // that many seconds.
        weChatTokens.put(token, openid);
        // This reply has no refresh_token or scope, both of which WeChat's token reply includes.
        JsonObject r = new JsonObject();
        r.addProperty("access_token", token);
        r.addProperty("expires_in", 7200);
        r.addProperty("openid", openid);
        return r;
    }

    private JsonObject weChatUser(Map<String, String> q) {
        String openid = weChatTokens.get(q.getOrDefault("access_token", ""));
        if (openid == null || !openid.equals(q.get("openid"))) {
            return weChatError(40001, "invalid access_token");
        }
        // WeChat's user info also carries province, city, country and privilege, which this reply
        // lacks. Here sex is always 1, and the nickname and headimgurl are built from the openid.
        JsonObject r = new JsonObject();
        r.addProperty("openid", openid);
        r.addProperty("nickname", "玩家" + openid);
        r.addProperty("sex", 1);
        r.addProperty("headimgurl", "https://img.example/" + openid);
        r.addProperty("unionid", "u" + openid);
        return r;
    }

    private static JsonObject weChatError(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errcode", code);
        r.addProperty("errmsg", msg);
        return r;
    }

    // PayTask (status 1, order_id, extra_data) and the obterex wechat / alipay / qq helpers (status "ok", order_id, data)
    private JsonObject order(String payType, Map<String, String> p) throws Exception {
        JsonObject app = data.getAsJsonObject("pay_apps").getAsJsonObject(String.valueOf(p.get("appid")));
        String amount = p.getOrDefault("amount", ""), error = app == null ? "unknown appid"
                : byFpid(p.get("uid")) == null ? "unknown uid"
                : !amount.matches("\\d+(\\.\\d+)?") ? "amount invalid"
                : blank(p.get("product_id")) ? "product_id required" : null;
        JsonObject r = new JsonObject();
        if (error != null) {
            if (payType.equals("wechat") || payType.equals("alipay")) {
                r.addProperty("status", "fail");
            } else {
                r.addProperty("status", 0);
            }
            r.addProperty("msg", error);
            r.addProperty("order_id", "");
            r.addProperty("data", "");
            return r;
        }
        String orderId = payType + System.currentTimeMillis() + String.format("%04d", nextOrder++);
        Map<String, String> order = new LinkedHashMap<>(p);
        order.put("order_id", orderId);
        order.put("pay_type", payType);
        order.put("state", "created");
        orders.put(orderId, order);
        r.addProperty("order_id", orderId);
        if (payType.equals("channel")) {
            r.addProperty("status", 1);
            JsonObject extra = new JsonObject();
            order.forEach(extra::addProperty);
            r.addProperty("extra_data", extra.toString());
            r.addProperty("msg", "ok");
            return r;
        }
        String key = app.get("key").getAsString(), nonce = token(8);
        TreeMap<String, String> pay = new TreeMap<>();
        switch (payType) {
            case "wechat" -> {
                pay.put("appid", app.get("wechat_app_id").getAsString());
                pay.put("partnerid", app.get("wechat_mch_id").getAsString());
                pay.put("prepayid", "wx" + orderId);
                pay.put("noncestr", nonce);
                pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                pay.put("package", "Sign=WXPay");
            }
            case "alipay" -> {
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", orderId);
                biz.addProperty("total_amount", new BigDecimal(amount).movePointLeft(2).toPlainString());
                biz.addProperty("subject", p.get("product_id"));
                pay.put("app_id", app.get("alipay_app_id").getAsString());
                pay.put("method", "alipay.trade.app.pay");
                pay.put("charset", "utf-8");
                pay.put("version", "1.0");
                pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                pay.put("biz_content", biz.toString());
            }
            default -> {
                pay.put("appId", app.get("qq_app_id").getAsString());
                pay.put("bargainorId", app.get("qq_mch_id").getAsString());
                pay.put("tokenId", "qq" + orderId);
                pay.put("nonce", nonce);
            }
        }
        StringJoiner signed = new StringJoiner("&");
        pay.forEach((k, v) -> signed.add(k + "=" + v));
        String sign = hmac(signed.toString(), key);
        r.addProperty("status", "ok");
        if (payType.equals("alipay")) {
            StringJoiner orderString = new StringJoiner("&");
            pay.forEach((k, v) -> orderString.add(k + "=" + URLEncoder.encode(v, UTF_8)));
            r.addProperty("data", orderString + "&sign_type=HMAC-SHA256&sign=" + sign);
        } else {
            JsonObject d = new JsonObject();
            if (payType.equals("wechat")) {
                pay.forEach(d::addProperty);
            } else {
                d.addProperty("token", pay.get("tokenId"));
                d.addProperty("nonce", nonce);
            }
            d.addProperty("sign", sign);
            r.addProperty("data", d.toString());
        }
        return r;
    }

    // PayConsumeTask: status 0 = consumed
    private JsonObject consume(Map<String, String> p) {
        Map<String, String> order = orders.get(p.get("order_id"));
        JsonObject r = new JsonObject();
        String msg = order == null ? "order not found" : blank(p.get("openid")) || blank(p.get("pay_token"))
                ? "openid and pay_token required" : order.get("state").equals("consumed") ? "order already consumed" : null;
        if (msg == null) {
            order.put("state", "consumed");
            order.put("zoneid", p.get("zoneid"));
            msg = "consumed " + order.get("order_id");
        }
        r.addProperty("status", msg.startsWith("consumed") ? 0 : 1);
        r.addProperty("msg", msg);
        return r;
    }

    private JsonObject login(Account a, boolean fresh, boolean newAsBoolean) {
        long ttl = data.get("session_expire_in").getAsLong();
        String key = token(16);
        sessions.put(key, new Session(a.fpid, System.currentTimeMillis() + ttl * 1000));
        JsonObject d = new JsonObject();
        d.addProperty("fpid", a.fpid);
        d.addProperty("session_key", key);
        d.addProperty("session_expire_in", ttl);
        d.addProperty("created_ts", a.created);
        if (a.mobile != null) {
            d.addProperty("mobile", a.mobile);
        }
        if (a.email != null) {
            d.addProperty("email", a.email);
        }
        d.addProperty("is_verify_id_card", a.idCard != null);
        if (newAsBoolean) {
            d.addProperty("is_new", fresh);
        } else {
            d.addProperty("is_new", fresh ? 1 : 0);
        }
        return d;
    }

    // signs in the account that matches, else a new one that the mark makes match
    private JsonObject signIn(Predicate<Account> match, Consumer<Account> mark, boolean newAsBoolean) {
        Account a = find(match);
        boolean fresh = a == null;
        if (fresh) {
            a = newAccount();
            mark.accept(a);
        }
        return login(a, fresh, newAsBoolean);
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private Account newAccount() {
        Account a = new Account(String.valueOf(nextFpid++));
        accounts.add(a);
        return a;
    }

    private Account find(Predicate<Account> test) {
        return accounts.stream().filter(test).findFirst().orElse(null);
    }

    private Account byFpid(String fpid) {
        return find(x -> x.fpid.equals(fpid));
    }

    private Account byEmail(String email) {
        return find(x -> x.email != null && x.email.equalsIgnoreCase(email));
    }

    // a code-validation token of the type, consumed on use
    private Grant useToken(String token, String type) {
        Grant t = token == null ? null : tokens.get(token);
        if (t == null || !t.type().equals(type)) {
            return null;
        }
        tokens.remove(token);
        return t.expires() < System.currentTimeMillis() ? null : t;
    }

    private JsonObject game(String id) {
        JsonElement g = data.getAsJsonObject("obterex_games").get(id);
        return g == null ? null : g.getAsJsonObject();
    }

    private static JsonObject ok(JsonObject d) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        if (d != null) {
            r.add("data", d);
        }
        return r;
    }

    // LoginTask and DDLoginLib parse "data" as JSON text
    private static JsonObject okText(JsonObject d) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        r.addProperty("data", d.toString());
        return r;
    }

    // read by LoginTask (msg), DDLoginLib and RequestHelper (error, data.msg)
    private static JsonObject fail(int error, String msg) {
        JsonObject r = new JsonObject(), d = new JsonObject();
        d.addProperty("msg", msg);
        r.addProperty("status", 0);
        r.addProperty("error", error);
        r.addProperty("msg", msg);
        r.add("data", d);
        return r;
    }

    private static LinkedHashMap<String, String> form(String s) {
        LinkedHashMap<String, String> m = new LinkedHashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) {
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                        URLDecoder.decode(i < 0 ? "" : pair.substring(i + 1), UTF_8));
            }
        }
        return m;
    }

    // "FP <id>:<signature>" -> {id, signature}
    private static String[] fp(String auth) {
        int colon = auth == null ? -1 : auth.lastIndexOf(':');
        return auth == null || !auth.startsWith("FP ") || colon < 3 ? null
                : new String[]{auth.substring(3, colon), auth.substring(colon + 1)};
    }

    private static String sortedSignature(Map<String, String> p, String key) throws Exception {
        StringBuilder values = new StringBuilder();
        new TreeMap<>(p).values().forEach(v -> values.append(v).append('#'));
        return md5(values + key);
    }

    private static String md5(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
    }

    private static String hmac(String s, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA256"));
        return HexFormat.of().formatHex(mac.doFinal(s.getBytes(UTF_8)));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = key == null ? null : o.get(key);
        return e == null ? null : e.getAsString();
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
