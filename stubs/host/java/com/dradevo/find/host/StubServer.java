/*
 * Stand-in for the app's server https://api.locator.example: a small in-memory HTTP server that
 * answers the same paths with the same {"result","data","message"} envelope. Built on the JDK's
 * com.sun.net.httpserver and Gson. Run it alone with main (port argument, default 8080), or start
 * it in-process with StubServer.start(0) and point the app at url().
 */
package com.dradevo.find.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps every account, friendship, message, track, emergency contact and order in memory, so all
 * of it is lost when the process ends. Each request goes through serve, which merges the query
 * string and form body into one map, then handle, which counts and records the call, routes it and
 * wraps the result or a Fail in the envelope, always with HTTP status 200. A few /system and
 * /security paths need no login; every other path looks up the Token header in tokens and answers
 * result 600 when no live user matches. All entry points synchronize on the instance, so state is
 * touched by one call at a time, and a single nextId counter numbers users, messages, contacts and
 * order numbers. An order goes from /pay/priceIdPay to markPaid (called by test code) to
 * /pay/finish, which credits the plan once: days 0 makes the user a lifetime member.
 */
public class StubServer {
    private static final String TAG = "StubServer";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long SMS_VALID_MS = 5L * 60 * 1000;

    static class User {
        long id;
        String username;
        long paidUntil;
        boolean lifetime;
        long trialUntil;
        /** friend id -> my side of the friendship (my remark for them, whether I hide from them) */
        Map<Long, Link> friends = new LinkedHashMap<>();
    }

    static class Link {
        String remark = "";
        int hidden;
    }

    static class Msg {
        long id, to, from, time;
        int type, result;
        String content;
    }

    static class Track {
        long userId, time;
        double lat, lng;
        String address;
    }

    static class Contact {
        long id, owner;
        String mobile;
    }

    static class Order {
        String outerTid;
        long userId, payTime;
        int payType;
        JsonObject plan;
        boolean paid, finished;
    }

    static class Sms {
        String code;
        long until;
    }

    /** A refused request: result code other than 200 and a Chinese message. */
    static class Fail extends Exception {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Random random = new Random();
    private final JsonObject config;
    private final JsonArray prices;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Sms> smsCodes = new HashMap<>();
    /** Phone numbers that have had the trial; kept when their account is deleted. */
    private final Set<String> triedNumbers = new HashSet<>();
    private final List<Msg> messages = new ArrayList<>();
    private final List<Track> tracks = new ArrayList<>();
    private final List<Contact> contacts = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private long nextId = 10000;
    private String lastOrderId;
    private HttpServer server;

    private StubServer() {
        config = readResource("/server/common_info.json").getAsJsonObject();
        prices = readResource("/server/price_info.json").getAsJsonArray();
    }

    // ---- start and the helpers for tests and the start ----

    public static StubServer start(int port) throws IOException {
        final StubServer stub = new StubServer();
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.serve(exchange);
            }
        });
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(stub.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Overrides one key of the /system/info config, e.g. setConfig("funcMode", 1). */
    public synchronized void setConfig(String key, Object value) {
        config.add(key, gson.toJsonTree(value));
    }

    public synchronized String lastSmsCode(String mobile) {
        Sms sms = smsCodes.get(mobile);
        return sms == null ? null : sms.code;
    }

    /** Requests a code and logs in with it through the same code path as loginType 1; returns the login data. */
    public synchronized JsonObject login(String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("loginType", "1");
        params.put("username", mobile);
        try {
            sendSmsCode(mobile);
            params.put("smsCode", lastSmsCode(mobile));
            return login(params);
        } catch (Fail fail) {
            throw new IllegalArgumentException(fail.getMessage());
        }
    }

    public synchronized void markPaid(String outerTid) {
        for (Order order : orders) {
            if (order.outerTid.equals(outerTid)) {
                order.paid = true;
                order.payTime = System.currentTimeMillis();
            }
        }
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** How many requests reached this path, e.g. count("/system/openLog"). */
    public synchronized int count(String path) {
        Integer count = counts.get(path);
        return count == null ? 0 : count;
    }

    /** The parameters of the latest request to this path (e.g. the /pay/refundApply reason), or null. */
    public synchronized Map<String, String> lastParams(String path) {
        return lastParams.get(path);
    }

    public synchronized void addTrackAt(String mobile, double lat, double lng, String address, long timeMs) {
        User user = findUser(mobile);
        if (user == null) {
            throw new IllegalArgumentException("no user " + mobile);
        }
        addTrack(user.id, lat, lng, address, timeMs);
    }

    // ---- transport ----

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        byte[] out = handle(exchange.getRequestURI().getPath(), params,
                exchange.getRequestHeaders().getFirst("Token"));
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private synchronized byte[] handle(String path, Map<String, String> params, String token) {
        counts.put(path, count(path) + 1);
        lastParams.put(path, params);
        JsonObject envelope = new JsonObject();
        try {
            JsonElement data = route(path, params, token);
            envelope.addProperty("result", "200");
            envelope.add("data", data == null ? new JsonPrimitive("") : data);
            envelope.addProperty("message", "成功");
        } catch (Fail fail) {
            envelope.addProperty("result", fail.code);
            envelope.addProperty("data", "");
            envelope.addProperty("message", fail.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope.addProperty("result", "500");
            envelope.addProperty("data", "");
            envelope.addProperty("message", "服务器内部错误");
        }
        return gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
    }

    private JsonElement route(String path, Map<String, String> p, String token) throws Fail {
        switch (path) {
            case "/system/info":
                return config.deepCopy();
            case "/system/priceInfo":
                return prices.deepCopy();
            case "/system/openLog":
            case "/system/activate":
            case "/system/freeTrial":
            case "/system/saveSuggestion":
                return null; // only recorded: see count(path) and lastParams(path)
            case "/security/smsCode":
                sendSmsCode(str(p, "mobile"));
                return null;
            case "/security/login":
                return login(p);
            default:
                break;
        }
        Long userId = token == null ? null : tokens.get(token);
        User me = userId == null ? null : users.get(userId);
        if (me == null) {
            throw new Fail("600", "登录过期");
        }
        switch (path) {
            case "/security/userInfo":
                return userJson(me);
            case "/security/close":
                deleteUser(me);
                return null;
            case "/friend/searchUser":
                return idOf(str(p, "mobile"));
            case "/friend/apply":
                applyFriend(me, p);
                return null;
            case "/friend/list":
                // "emergency": both callers send false; accepted and ignored.
                return friendList(me);
            case "/friend/remark":
                friendLink(me, p).remark = str(p, "remark");
                return null;
            case "/friend/hide":
                friendLink(me, p).hidden = "1".equals(str(p, "enable")) ? 1 : 0;
                return null;
            case "/friend/delete":
                friendLink(me, p);
                unfriend(me.id, num(p, "friendId"));
                return null;
            case "/message/list":
                return messageList(me, p);
            case "/message/handle":
                handleMessage(me, p);
                return null;
            case "/track/add":
                addTrack(me.id, dbl(p, "latitude"), dbl(p, "longitude"), str(p, "address"), System.currentTimeMillis());
                return null;
            case "/track/list":
                return trackList(me, p);
            case "/track/trial":
                if (!triedNumbers.add(me.username)) {
                    throw fail("您已试用过");
                }
                me.trialUntil = System.currentTimeMillis() + DAY;
                return null;
            case "/emergencyContact/list":
                return contactList(me);
            case "/emergencyContact/apply":
                addContact(me, str(p, "username"));
                return null;
            case "/emergencyContact/delete":
                deleteContact(me, p);
                return null;
            case "/emergencyContact/searchUser":
                return idOf(str(p, "username"));
            case "/emergencyContact/help":
                sendSos(me, str(p, "contactIds"));
                return null;
            case "/pay/priceIdPay":
                return createOrder(me, str(p, "payType"), str(p, "priceId"));
            case "/pay/finish":
                finishOrder(me, str(p, "outerTid"));
                return null;
            case "/pay/paidInfo":
                return paidInfo(me);
            case "/pay/refundApply":
                return null; // only recorded
            default:
                throw new Fail("404", "接口不存在");
        }
    }

    // ---- login and users ----

    private void sendSmsCode(String mobile) throws Fail {
        if (!mobile.matches("\\d{11}")) {
            throw fail("请输入正确的手机号");
        }
        Sms sms = new Sms();
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.until = System.currentTimeMillis() + SMS_VALID_MS;
        smsCodes.put(mobile, sms);
        // stands in for the SMS gateway
        System.out.println("[" + TAG + "] 短信验证码 " + mobile + ": " + sms.code);
    }

    private JsonObject login(Map<String, String> p) throws Fail {
        String type = str(p, "loginType");
        String username = str(p, "username");
        if ("1".equals(type)) {
            Sms sms = smsCodes.get(username);
            if (sms == null || sms.until < System.currentTimeMillis() || !sms.code.equals(str(p, "smsCode"))) {
                throw fail("验证码错误或已过期");
            }
            smsCodes.remove(username);
        } else if ("2".equals(type)) {
            if (username.isEmpty()) {
                throw fail("缺少设备标识");
            }
        } else if ("5".equals(type)) {
            throw fail("暂不支持一键登录，请使用验证码登录");
        } else {
            throw fail("不支持的登录方式");
        }
        User user = findUser(username);
        if (user == null) {
            user = new User();
            user.id = nextId++;
            user.username = username;
            users.put(user.id, user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        JsonObject data = userJson(user);
        data.addProperty("token", token);
        if ("2".equals(type)) {
            data.addProperty("loginToken", token);
        }
        return data;
    }

    /**
     * member is true only for a lifetime member (MineFragment shows "永久会员" for it); a timed plan
     * or the trial shows through a future expiredTime instead, and trial stays true while it lasts.
     */
    private JsonObject userJson(User user) {
        long until = Math.max(user.paidUntil, user.trialUntil);
        JsonObject o = new JsonObject();
        o.addProperty("id", "" + user.id);
        o.addProperty("username", user.username);
        o.addProperty("expiredTime", user.lifetime || until == 0 ? "" : format(until));
        o.addProperty("member", user.lifetime);
        o.addProperty("trial", user.trialUntil > System.currentTimeMillis());
        o.addProperty("tried", triedNumbers.contains(user.username));
        return o;
    }

    private User findUser(String username) {
        for (User user : users.values()) {
            if (user.username.equals(username)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject idOf(String username) throws Fail {
        User user = findUser(username);
        if (user == null) {
            throw fail("用户不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        return o;
    }

    private void deleteUser(User me) {
        long id = me.id;
        users.remove(id);
        for (Iterator<Long> it = tokens.values().iterator(); it.hasNext(); ) {
            if (it.next() == id) {
                it.remove();
            }
        }
        for (User other : users.values()) {
            other.friends.remove(id);
        }
        for (Iterator<Msg> it = messages.iterator(); it.hasNext(); ) {
            Msg m = it.next();
            if (m.to == id || m.from == id) {
                it.remove();
            }
        }
        for (Iterator<Track> it = tracks.iterator(); it.hasNext(); ) {
            if (it.next().userId == id) {
                it.remove();
            }
        }
        for (Iterator<Contact> it = contacts.iterator(); it.hasNext(); ) {
            if (it.next().owner == id) {
                it.remove();
            }
        }
        for (Iterator<Order> it = orders.iterator(); it.hasNext(); ) {
            if (it.next().userId == id) {
                it.remove();
            }
        }
    }

    // ---- friends and messages ----

    private void applyFriend(User me, Map<String, String> p) throws Fail {
        long friendId = num(p, "friendId");
        User friend = friendId != 0 ? users.get(friendId) : findUser(str(p, "username"));
        if (friend == null) {
            throw fail("用户不存在");
        }
        if (friend.id == me.id) {
            throw fail("不能添加自己为好友");
        }
        if (me.friends.containsKey(friend.id)) {
            throw fail("对方已经是您的好友");
        }
        addMessage(friend.id, me.id, 2, 1, me.username + "请求添加您为好友");
    }

    private Link friendLink(User me, Map<String, String> p) throws Fail {
        Link link = me.friends.get(num(p, "friendId"));
        if (link == null) {
            throw fail("对方不是您的好友");
        }
        return link;
    }

    private void unfriend(long a, long b) {
        users.get(a).friends.remove(b);
        if (users.containsKey(b)) {
            users.get(b).friends.remove(a);
        }
    }

    private JsonArray friendList(User me) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, Link> entry : me.friends.entrySet()) {
            User friend = users.get(entry.getKey());
            if (friend == null) {
                continue;
            }
            Link back = friend.friends.get(me.id);
            int beHidden = back == null ? 0 : back.hidden;
            Track last = beHidden == 1 ? null : lastTrack(friend.id);
            JsonObject o = new JsonObject();
            o.addProperty("friendId", friend.id);
            o.addProperty("username", friend.username);
            o.addProperty("remark", entry.getValue().remark);
            o.addProperty("hidden", entry.getValue().hidden);
            o.addProperty("beHidden", beHidden);
            o.addProperty("lastTime", last == null ? "" : format(last.time));
            o.addProperty("lastAddress", last == null ? "" : last.address);
            o.addProperty("lastLatitude", last == null ? "" : "" + last.lat);
            o.addProperty("lastLongitude", last == null ? "" : "" + last.lng);
            list.add(o);
        }
        return list;
    }

    private void addMessage(long to, long from, int type, int result, String content) {
        Msg m = new Msg();
        m.id = nextId++;
        m.to = to;
        m.from = from;
        m.type = type;
        m.result = result;
        m.content = content;
        m.time = System.currentTimeMillis();
        messages.add(m);
    }

    private JsonArray messageList(User me, Map<String, String> p) {
        long pageSize = num(p, "pageSize") > 0 ? num(p, "pageSize") : 10;
        long skip = (Math.max(num(p, "pageNo"), 1) - 1) * pageSize;
        JsonArray list = new JsonArray();
        for (int i = messages.size() - 1; i >= 0 && list.size() < pageSize; i--) {
            Msg m = messages.get(i);
            if (m.to != me.id || skip-- > 0) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("created", format(m.time));
            o.addProperty("content", m.content);
            o.addProperty("type", m.type);
            o.addProperty("result", m.result);
            list.add(o);
        }
        return list;
    }

    private void handleMessage(User me, Map<String, String> p) throws Fail {
        Msg msg = null;
        for (Msg m : messages) {
            if (m.id == num(p, "messageId") && m.to == me.id && (m.type == 2 || m.type == 3)) {
                msg = m;
            }
        }
        if (msg == null) {
            throw fail("消息不存在");
        }
        if (msg.result != 1) {
            throw fail("该申请已处理");
        }
        long result = num(p, "result");
        if (result == 3) {
            User from = users.get(msg.from);
            if (from == null) {
                throw fail("用户不存在");
            }
            if (!me.friends.containsKey(from.id)) {
                me.friends.put(from.id, new Link());
                from.friends.put(me.id, new Link());
            }
        } else if (result != 4) {
            throw fail("参数错误");
        }
        msg.result = (int) result;
    }

    // ---- tracks ----

    private void addTrack(long userId, double lat, double lng, String address, long time) {
        Track t = new Track();
        t.userId = userId;
        t.lat = lat;
        t.lng = lng;
        t.address = address;
        t.time = time;
        tracks.add(t);
    }

    private Track lastTrack(long userId) {
        Track last = null;
        for (Track t : tracks) {
            if (t.userId == userId && (last == null || t.time >= last.time)) {
                last = t;
            }
        }
        return last;
    }

    private JsonArray trackList(User me, Map<String, String> p) throws Fail {
        String friendId = str(p, "friendId");
        long who = me.id;
        if (!friendId.isEmpty() && !"null".equals(friendId) && !friendId.equals("" + me.id)) {
            who = num(p, "friendId");
            User friend = users.get(who);
            if (friend == null || !me.friends.containsKey(who)) {
                throw fail("对方不是您的好友");
            }
            Link back = friend.friends.get(me.id);
            if (back != null && back.hidden == 1) {
                throw fail("对方已隐藏位置");
            }
        }
        long start = parseDate(str(p, "startDate"), 0);
        long end = parseDate(str(p, "endDate"), Long.MAX_VALUE);
        JsonArray list = new JsonArray();
        for (Track t : tracks) {
            if (t.userId == who && t.time >= start && t.time <= end) {
                JsonObject o = new JsonObject();
                o.addProperty("latitude", t.lat);
                o.addProperty("longitude", t.lng);
                o.addProperty("address", t.address);
                o.addProperty("created", format(t.time));
                list.add(o);
            }
        }
        return list;
    }

    // ---- emergency contacts ----

    private JsonArray contactList(User me) {
        JsonArray list = new JsonArray();
        for (Contact c : contacts) {
            if (c.owner == me.id) {
                JsonObject o = new JsonObject();
                o.addProperty("contactId", c.id);
                o.addProperty("contactMobile", c.mobile);
                o.addProperty("username", c.mobile);
                o.addProperty("remark", "");
                list.add(o);
            }
        }
        return list;
    }

    private void addContact(User me, String mobile) throws Fail {
        if (mobile.isEmpty()) {
            throw fail("请输入手机号");
        }
        if (contactList(me).size() >= 5) {
            throw fail("最多添加5个紧急联系人");
        }
        for (Contact c : contacts) {
            if (c.owner == me.id && c.mobile.equals(mobile)) {
                throw fail("该紧急联系人已添加");
            }
        }
        Contact c = new Contact();
        c.id = nextId++;
        c.owner = me.id;
        c.mobile = mobile;
        contacts.add(c);
    }

    private void deleteContact(User me, Map<String, String> p) throws Fail {
        long contactId = num(p, "contactId");
        String mobile = str(p, "mobile");
        for (Iterator<Contact> it = contacts.iterator(); it.hasNext(); ) {
            Contact c = it.next();
            if (c.owner == me.id && (contactId != 0 ? c.id == contactId : c.mobile.equals(mobile))) {
                it.remove();
                return;
            }
        }
        throw fail("紧急联系人不存在");
    }

    private void sendSos(User me, String contactIds) {
        Track last = lastTrack(me.id);
        String content = me.username + "向您发出紧急求助，" + (last == null ? "暂无位置信息"
                : "最后位置：" + last.address + "（" + last.lat + "," + last.lng + "），时间：" + format(last.time));
        for (String id : contactIds.split(",")) {
            for (Contact c : contacts) {
                User target = findUser(c.mobile);
                if (c.owner == me.id && id.trim().equals("" + c.id) && target != null) {
                    addMessage(target.id, me.id, 4, 0, content);
                }
            }
        }
    }

    // ---- pay ----

    private JsonElement createOrder(User me, String payType, String priceId) throws Fail {
        JsonObject plan = null;
        for (JsonElement e : prices) {
            if (e.getAsJsonObject().get("id").getAsString().equals(priceId)) {
                plan = e.getAsJsonObject();
            }
        }
        if (plan == null) {
            throw fail("套餐不存在");
        }
        if (!"1".equals(payType) && !"2".equals(payType)) {
            throw fail("不支持的支付方式");
        }
        Order order = new Order();
        order.outerTid = "FD" + System.currentTimeMillis() + (nextId++);
        order.userId = me.id;
        order.payType = Integer.parseInt(payType);
        order.plan = plan;
        orders.add(order);
        lastOrderId = order.outerTid;
        String nonce = UUID.randomUUID().toString().replace("-", "");
        if ("1".equals(payType)) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", order.outerTid);
            biz.addProperty("total_amount", plan.get("realPrice").getAsString());
            biz.addProperty("subject", plan.get("name").getAsString());
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            // The order string's sign is a random hex nonce and app_id is fixed, unlike a real
            // Alipay order string, whose sign is an RSA2 signature over the other fields.
            return new JsonPrimitive("app_id=2021000000000000&biz_content=" + encode(gson.toJson(biz))
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + encode(format(System.currentTimeMillis())) + "&version=1.0&sign=" + nonce);
        }
        JsonObject o = new JsonObject();
        o.addProperty("outerTid", order.outerTid);
        o.addProperty("appid", "wx0000000000000000");
        o.addProperty("package", "Sign=WXPay");
        // The sign is an upper-cased random nonce and appid and partnerid are fixed, unlike real
        // WeChat Pay app parameters, whose sign is computed from the other fields with the
        // merchant key.
        o.addProperty("sign", nonce.toUpperCase());
        o.addProperty("prepayid", "wx" + order.outerTid);
        o.addProperty("partnerid", "1900000000");
        o.addProperty("noncestr", nonce.substring(0, 16));
        o.addProperty("timestamp", "" + System.currentTimeMillis() / 1000);
        return o;
    }

    private void finishOrder(User me, String outerTid) throws Fail {
        for (Order order : orders) {
            if (order.outerTid.equals(outerTid) && order.userId == me.id) {
                if (!order.paid) {
                    throw fail("未支付");
                }
                if (!order.finished) {
                    order.finished = true;
                    int days = order.plan.get("days").getAsInt();
                    if (days == 0) {
                        me.lifetime = true;
                    } else {
                        me.paidUntil = Math.max(me.paidUntil, System.currentTimeMillis()) + days * DAY;
                    }
                }
                return;
            }
        }
        throw fail("订单不存在");
    }

    private JsonElement paidInfo(User me) {
        Order paid = null;
        for (Order order : orders) {
            if (order.userId == me.id && order.paid) {
                paid = order;
            }
        }
        if (paid == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("outerTid", paid.outerTid);
        o.addProperty("payType", paid.payType);
        o.addProperty("payment", paid.plan.get("realPrice").getAsString());
        o.addProperty("payTime", format(paid.payTime));
        o.addProperty("days", paid.plan.get("days").getAsInt());
        return o;
    }

    // ---- small helpers ----

    private static Fail fail(String message) {
        return new Fail("500", message);
    }

    private static String str(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static long num(Map<String, String> p, String key) {
        try {
            return Long.parseLong(str(p, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double dbl(Map<String, String> p, String key) throws Fail {
        try {
            return Double.parseDouble(str(p, key));
        } catch (NumberFormatException e) {
            throw fail("参数错误");
        }
    }

    private String format(long timeMs) {
        return dateFormat.format(new Date(timeMs));
    }

    private long parseDate(String text, long fallback) throws Fail {
        if (text.isEmpty() || "null".equals(text)) {
            return fallback;
        }
        try {
            return dateFormat.parse(text).getTime();
        } catch (ParseException e) {
            throw fail("日期格式错误");
        }
    }

    private static String encode(String text) {
        // %20 rather than "+": android.net.Uri.decode (MyPayUtil) leaves "+" as it is
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static JsonElement readResource(String name) {
        InputStream in = StubServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("missing class-path resource " + name);
        }
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
}
