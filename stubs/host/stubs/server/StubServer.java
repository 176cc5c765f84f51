/*
 * Serves every remote call the app makes from one loopback HTTP server that keeps its state in
 * memory. handle decodes the query as UTF-8, reads the body, picks a branch by Host header and
 * path, and writes the result as JSON. API and payment calls run inside synchronized(this), as do
 * the public getters and setters tests use, so users, sessions, codes and orders change one
 * request at a time. Translation calls are not synchronized. The payment branch accepts only
 * orders that the API branch created.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the servers the app talks to, which can't be had here: the app's own API
 * (api.service.example/jallenex-api), the pay gateway (pay.example) and the translator
 * (api.translator.azure.cn, api.cognitive.microsofttranslator.com). One JDK HTTP server on
 * 127.0.0.1, in-memory data, requests told apart by their Host header.
 */
public class StubServer {
    static final String API = "api.service.example", PAY = "pay.example",
            TRANSLATE = "api.translator.azure.cn", LANGUAGES = "api.cognitive.microsofttranslator.com";

    /** An error answer: HTTP status and body. */
    @SuppressWarnings("serial")
    static class Fail extends RuntimeException {
        final int status;
        final Object body;

        Fail(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /** Nothing is ever paid here, so no one is a VIP (vipIsValid 0, vipTime ""). */
    private static class User {
        final int id;
        final String mobile;
        long vipMM;

        User(int id, String mobile, long vipMM) {
            this.id = id;
            this.mobile = mobile;
            this.vipMM = vipMM;
        }

        Map<String, Object> json() {
            return obj("id", id, "appId", 1, "mobile", mobile, "email", "",
                    "nickName", mobile.replaceAll("^(\\d{3})\\d{4}(\\d+)$", "$1****$2"), "intro", "", "avatarUrl", "",
                    "vipTime", "", "vipIsValid", 0, "vipMM", vipMM, "vipMm", String.valueOf(vipMM),
                    "points", String.valueOf(vipMM));
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Translator translator = new Translator();
    private final Random random = new Random();
    private final Map<String, Object> prices;
    private final int freeSeconds = Integer.getInteger("stub.freeUserTimes", 600);
    private final int updateSeconds = Integer.getInteger("stub.updateUserTimes", 60);
    private final Map<String, String> pendingCodes = new HashMap<>(), printedCodes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private String version = System.getProperty("stub.update.version", "1.0.0");
    private String downloadUrl = System.getProperty("stub.update.url", "http://api.service.example/download/app.apk");
    private String description = System.getProperty("stub.update.desc", "");
    private boolean forceUpdate = Boolean.getBoolean("stub.update.force");

    @SuppressWarnings("unchecked")
    private StubServer(int port) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("prices.json");
        if (in == null) in = new FileInputStream(System.getProperty("stub.prices", "stubs/host/stubs/server/prices.json"));
        try (InputStream r = in) {
            prices = (Map<String, Object>) Json.parse(new String(r.readAllBytes(), UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on the port in system property stub.port (default: any free port). */
    public static StubServer start() throws IOException {
        return new StubServer(Integer.getInteger("stub.port", 0));
    }

    public static void main(String[] args) throws IOException {
        System.out.println("[stub-server] -Dxhttp.hosts=" + start().hostsProperty());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for system property xhttp.hosts. */
    public String hostsProperty() {
        String at = "=127.0.0.1:" + port();
        return API + at + "," + PAY + at + "," + TRANSLATE + at + "," + LANGUAGES + at;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** What the update check answers (also system properties stub.update.version/url/desc/force). */
    public synchronized void setUpdate(String version, String url, String description, boolean force) {
        this.version = version;
        this.downloadUrl = url;
        this.description = description;
        this.forceUpdate = force;
    }

    public void setUpdate(String version, String url, String description) {
        setUpdate(version, url, description, forceUpdate);
    }

    /** The last verify code printed for this mobile, or null. */
    public synchronized String verifyCode(String mobile) {
        return printedCodes.get(mobile);
    }

    /** Feedback received so far: mobile ("" when not logged in), type, contentId, contacts, data, time. */
    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Orders created so far: orderNo, mobile, payPriceId, payWayId, money (none is ever paid). */
    public synchronized List<Map<String, Object>> orders() {
        return new ArrayList<>(orders.values());
    }

    /** The user's balance of conversion seconds, or -1 for an unknown mobile. */
    public synchronized long vipMM(String mobile) {
        User u = users.get(mobile);
        return u == null ? -1 : u.vipMM;
    }

    /** Sets a balance, registering the mobile if it is new. */
    public synchronized void setVipMM(String mobile, long seconds) {
        user(mobile).vipMM = seconds;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        String raw = ex.getRequestURI().getRawQuery();
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : new String(raw.getBytes(ISO_8859_1), UTF_8).split("&")) {
                int eq = kv.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), UTF_8));
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        int status = 200;
        Object out;
        try {
            if (host.equals(API) && path.startsWith("/jallenex-api/api/")) {
                synchronized (this) {
                    out = api(path.substring("/jallenex-api/api/".length()), q, body, ex.getRequestHeaders().getFirst("sessionid"));
                }
            } else if (host.equals(PAY) && path.equals("/http/pay")) {
                synchronized (this) {
                    out = payGateway(q);
                }
            } else if (host.equals(TRANSLATE) && path.equals("/translate")) {
                out = translator.translate(q, body);
            } else if (host.equals(LANGUAGES) && path.equals("/languages")) {
                out = translator.languages(q, ex.getRequestHeaders().getFirst("Accept-Language"));
            } else {
                throw new Fail(404, obj("code", 404, "message", "Not Found"));
            }
        } catch (Fail f) {
            status = f.status;
            out = f.body;
        } catch (RuntimeException e) {
            status = host.equals(API) ? 200 : 400;
            out = obj("code", 1, "message", "参数错误: " + e.getMessage());
        }
        byte[] bytes = Json.write(out).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private Object api(String path, Map<String, String> q, String body, String sessionid) {
        Map<String, Object> in = body.trim().isEmpty() ? new HashMap<>() : (Map<String, Object>) Json.parse(body);
        User me = sessionid == null ? null : users.get(sessions.get(sessionid));
        switch (path) {
            case "app/appGetConfig": {
                Map<String, Object> data = obj("freeUserTimes", freeSeconds, "updateUserTimes", updateSeconds, "isLogin", me == null ? 0 : 1);
                if (me != null) data.putAll(me.json());
                return ok(data);
            }
            case "app/version":
                return ok(obj("currentVersion", version, "downloadUrl", downloadUrl, "updateDescription", description, "forceUpdate", forceUpdate));
            case "user/sendAppVerifyCode": {
                String mobile = q.get("mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) throw fail("手机号码格式不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                pendingCodes.put(mobile, code);
                printedCodes.put(mobile, code);
                System.out.println("[stub-server] verify code for " + mobile + ": " + code);
                return ok(obj());
            }
            case "user/loginByMobile": {
                String mobile = String.valueOf(in.get("mobile")), code = pendingCodes.get(mobile);
                if (code == null) throw fail("请先获取验证码");
                if (!code.equals(String.valueOf(in.get("verifyCode")))) throw fail("验证码错误");
                pendingCodes.remove(mobile);
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, mobile);
                Map<String, Object> data = user(mobile).json();
                data.put("sessionid", session);
                return ok(data);
            }
            case "user/feedback": {
                String text = String.valueOf(in.getOrDefault("data", "")).trim();
                if (text.isEmpty()) throw fail("反馈内容不能为空");
                feedback.add(obj("mobile", me == null ? "" : me.mobile, "type", in.get("type"), "contentId", in.get("contentId"),
                        "contacts", String.valueOf(in.getOrDefault("contacts", "")), "data", text, "time", LocalDateTime.now().toString()));
                return ok(obj());
            }
            case "order/getPayPrice": {
                List<Object> list = new ArrayList<>();
                for (Object p : (List<?>) prices.get("prices")) {
                    if (String.valueOf(((Map<?, ?>) p).get("priceType")).equals(q.get("priceType"))) list.add(p);
                }
                if (list.isEmpty()) throw fail("价格类型不存在");
                return ok(obj("thePrices", list, "theWays", prices.get("theWays")));
            }
        }
        if (me == null) throw fail("未登录");
        switch (path) {
            case "user/userData": {
                long spend = num(in.getOrDefault("vipmm", 0L));
                if (spend < 0) throw fail("参数错误");
                me.vipMM = Math.max(0, me.vipMM - spend);
                return ok(me.json());
            }
            case "user/logout":
                sessions.remove(sessionid);
                return ok(obj());
            case "pay/createPayOrder": {
                Map<String, Object> price = find("prices", q.get("payPriceId")), way = find("theWays", q.get("payWayId"));
                if (price == null) throw fail("套餐不存在");
                if (way == null) throw fail("支付方式不存在");
                String no = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", orders.size() + 1);
                orders.put(no, obj("orderNo", no, "mobile", me.mobile, "payPriceId", price.get("id"), "payWayId", way.get("id"),
                        "money", price.get("discountPrice")));
                return ok(obj("orderNo", no, "money", price.get("discountPrice")));
            }
        }
        throw new Fail(404, obj("code", 404, "message", "Not Found"));
    }

    /** Answers the order info the provider's SDK takes; payment itself never happens here. */
    private Object payGateway(Map<String, String> q) {
        Map<String, Object> o = orders.get(q.get("outTradeNo"));
        if (o == null) throw new Fail(400, obj("code", 1, "message", "订单不存在"));
        if (!String.valueOf(o.get("money")).equals(q.get("totalFee"))) throw new Fail(400, obj("code", 1, "message", "订单金额不符"));
        String no = String.valueOf(o.get("orderNo")), provider = String.valueOf(q.get("provider"));
        if (provider.equals("wxpay")) {
            // The prepay id is built from the order number and the answer has no sign field,
            // unlike a real gateway's answer, so no real payment can follow from it.
            return obj("orderInfo", obj("appid", q.get("wxappId"), "partnerid", q.get("jiuyaId"), "prepayid", "wx" + no,
                    "package", "Sign=WXPay", "noncestr", Long.toHexString(random.nextLong()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        }
        if (provider.equals("alipay")) {
            // The order string has no app_id or sign parameter, which a real gateway's signed
            // string carries, so no real payment can follow from it.
            return obj("orderInfo", "method=alipay.trade.app.pay&out_trade_no=" + no + "&total_amount=" + String.format("%.2f", num(o.get("money")) / 100.0)
                    + "&subject=" + URLEncoder.encode(String.valueOf(q.get("subject")), UTF_8) + "&body=" + URLEncoder.encode(String.valueOf(q.get("body")), UTF_8));
        }
        throw new Fail(400, obj("code", 1, "message", "不支持的支付方式"));
    }

    private User user(String mobile) {
        return users.computeIfAbsent(mobile, m -> new User(users.size() + 1, m, freeSeconds));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> find(String list, String id) {
        for (Object o : (List<?>) prices.get(list)) {
            if (String.valueOf(((Map<?, ?>) o).get("id")).equals(id)) return (Map<String, Object>) o;
        }
        return null;
    }

    private static Map<String, Object> ok(Object data) {
        return obj("code", 0, "data", data);
    }

    private static Fail fail(String message) {
        return new Fail(200, obj("code", 1, "message", message));
    }

    private static long num(Object v) {
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(String.valueOf(v).trim());
    }

}
