/*
 * A stand-in for the app's backend, which can't be had: a small working server that answers the
 * endpoints the app calls, computing every reply from the state it keeps in memory and from the
 * request. It listens on 127.0.0.1 only.
 *
 * Protocol: every endpoint constant X of AppConfig is POST /api/<x in lower case>, with a form
 * body (application/x-www-form-urlencoded, UTF-8). The reply is JSON
 * {"resultCode":1,"resultMsg":"…","data":…,"dataEx":…}; resultCode 1 = success, 0 = refused with
 * a message in resultMsg. An unknown path gets 404.
 *
 * Run alone: java -cp <classes>:<fastjson jar> stubserver.ApiServer [port]   (default 8080)
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    /** The app's sign secret; the app side (Constants.IdentificationSecretOfApp) uses the same string. */
    public static final String IDENTIFICATION_SECRET = "fClassIdentificationSecret2016";
    /** Lifetime of an access token, in seconds (sent as expires_in). */
    static final int TOKEN_SECONDS = 7200;
    /** How long an SMS code stays usable. */
    static final long CODE_MILLIS = 10 * 60 * 1000L;
    /** How long a phone that passed CHECK_MESSAGE may reset its password. */
    static final long VERIFIED_MILLIS = 10 * 60 * 1000L;
    static final String MSG_BAD_CODE = "验证码错误";
    static final String MSG_TOKEN = "登录已过期，请重新登录";

    // ---------------------------------------------------------------- state (guarded by this)

    static final class User {
        final String userId;
        String telephone = "", loginName = "", password = "", nickName = "", name = "";
        String openid = "", unionid = "", organization = "", introduce = "", office = "", job = "";
        String menuList = "";
        int identityCheckFlag, adminFlag, teacherFlag, organizationId;
        String serial = "";          // the device of the last login
        long lastLoginTime;          // ms; reported as login.offlineTime at the next login
        final Set<Integer> circles = new LinkedHashSet<>(); // joined circles, in join order

        User(String userId) { this.userId = userId; }
    }

    static final class Circle {
        final int id;
        final String ownerUserId;
        String name, icon = "", background = "", introduce = "";
        int parentId, isPublish = 1; // parentId 0 = a first-level circle; isPublish 0 = a draft
        boolean deleted;
        Circle(int id, String name, String ownerUserId) { this.id = id; this.name = name; this.ownerUserId = ownerUserId; }
    }

    static final class Lecture {
        final int id, circleId;
        final String teacherUserId, liveId;
        String name, coverurl = "", description = "", tagList = "";
        int classifyId;
        List<Integer> sources = new ArrayList<>(), extendSources = new ArrayList<>();
        int state = 3; // LectureStatus.STATE_NO_START
        long startTime, goodsId;
        Lecture(int id, int circleId, String teacherUserId, String name) {
            this.id = id; this.circleId = circleId; this.teacherUserId = teacherUserId; this.name = name;
            this.liveId = String.valueOf(700000 + id);
        }
    }

    /** A topic (theme) of a circle: a set of its lectures. */
    static final class Topic {
        final int id, circleId;
        final String title;
        String coverImg = "", introduce = "";
        int themeType, searchFlag = 2, clickNum; // searchFlag 2 = public
        final List<Integer> lectureIds = new ArrayList<>();
        Topic(int id, int circleId, String title) { this.id = id; this.circleId = circleId; this.title = title; }
    }

    record Token(String userId, long expiresAt) { }
    record Code(String code, long expiresAt) { }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();          // phone -> last code sent
    final Map<String, String> lastCodes = new HashMap<>();    // phone -> last code, kept for smsCode()
    final Map<String, Long> verifiedPhones = new HashMap<>(); // phone -> CHECK_MESSAGE time
    final Map<Integer, Circle> circles = new LinkedHashMap<>();
    final Map<Integer, Lecture> lectures = new LinkedHashMap<>();
    final Map<Integer, Topic> topics = new LinkedHashMap<>();
    int nextUserId = 100001, nextCircleId = 1001, nextLectureId = 5001, nextTopicId = 8001;
    final SecureRandom random = new SecureRandom();

    // ---------------------------------------------------------------- server plumbing

    /** An endpoint: computes the reply from the params, or throws Refusal. */
    interface Endpoint { Reply handle(Map<String, String> p); }

    record Reply(String msg, Object data, Object dataEx) { }

    /** A plain page (or image) of the server's web app: computed from the query, or throws Refusal. */
    interface Page { Doc render(Map<String, String> p); }

    record Doc(String type, byte[] body) { }

    /** A refused request: resultCode 0 with this message. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Refusal(String msg) { super(msg, null, false, false); }
    }

    final Map<String, Endpoint> endpoints = new HashMap<>();
    /** The plain pages of the server's web app (GET), by path; an area registers its own. */
    final Map<String, Page> pages = new HashMap<>();
    /** The exam system: questionnaires, exams and attempts (ExamApi). */
    public ExamApi exam;
    HttpServer http;
    ExecutorService executor;
    CloudApi cloud;
    /** The lectures' recordings (RecordApi). */
    public RecordApi record;

    private ApiServer() {
        endpoints.put("send_auth_code", this::sendAuthCode);
        endpoints.put("user_login", this::userLogin);
        endpoints.put("user_account_login", this::userAccountLogin);
        endpoints.put("user_get_url", this::userGetUrl);
        endpoints.put("user_login_auto", this::userLoginAuto);
        endpoints.put("judge_account_or_phone", this::judgeAccountOrPhone);
        endpoints.put("register_user", this::registerUser);
        endpoints.put("check_message", this::checkMessage);
        endpoints.put("reset_password", this::resetPassword);
        endpoints.put("modify_password", this::modifyPassword);
        endpoints.put("bind_loginname", this::bindLoginName);
        endpoints.put("my_circle_list", this::myCircleList);
        endpoints.put("list_brief_user_circles", this::listBriefUserCircles);
        endpoints.put("list_circle_lecture", this::listCircleLecture);
        endpoints.put("list_teach_lecture", this::listTeachLecture);
        PayApi.register(this);
        ContentApi.register(this);
        CloudApi.register(this);
        exam = ExamApi.register(this);
        LectureApi.register(this);
        CircleApi.register(this);
        RecordApi.register(this);
        ForumApi.register(this);
        CouponApi.register(this);
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = a free one). */
    public static ApiServer start(int port) {
        ApiServer s = new ApiServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::serve);
        CloudApi.addContexts(s);
        CircleApi.addContexts(s);
        s.http.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = start(port);
        System.out.println("stub server (stand-in for the app's backend) at http://127.0.0.1:" + s.getPort() + "/");
        Thread.currentThread().join();
    }

    void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (pages.containsKey(path)) {
                servePage(ex, pages.get(path));
                return;
            }
            Endpoint e = path.startsWith("/api/") ? endpoints.get(path.substring(5)) : null;
            if (e == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
                return;
            }
            Map<String, String> p;
            try {
                p = parseForm(ex.getRequestURI().getRawQuery());
                p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (IllegalArgumentException bad) {
                send(ex, 400, "text/plain; charset=utf-8", "bad form: " + bad.getMessage());
                return;
            }
            JSONObject body = new JSONObject(true);
            try {
                Reply r;
                synchronized (this) {
                    r = e.handle(p);
                }
                body.put("resultCode", 1);
                body.put("resultMsg", r.msg());
                body.put("data", r.data());
                body.put("dataEx", r.dataEx());
            } catch (Refusal no) {
                body.put("resultCode", 0);
                body.put("resultMsg", no.getMessage());
                body.put("data", null);
                body.put("dataEx", null);
            } catch (RuntimeException bug) {
                bug.printStackTrace();
                send(ex, 500, "text/plain; charset=utf-8", "server error: " + bug);
                return;
            }
            send(ex, 200, "application/json; charset=utf-8",
                    JSON.toJSONString(body, SerializerFeature.WriteMapNullValue));
        } finally {
            ex.close();
        }
    }

    void servePage(HttpExchange ex, Page page) throws IOException {
        int status = 200;
        Doc doc;
        try {
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))); // a page's form
            synchronized (this) {
                doc = page.render(p);
            }
        } catch (Refusal no) {
            status = 403;
            doc = html(no.getMessage(), "<p>" + esc(no.getMessage()) + "</p>");
        } catch (IllegalArgumentException bad) {
            status = 400;
            doc = html("bad query", "<p>" + esc(String.valueOf(bad.getMessage())) + "</p>");
        }
        ex.getResponseHeaders().set("Content-Type", doc.type());
        ex.sendResponseHeaders(status, doc.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(doc.body());
        }
    }

    /** A plain UTF-8 HTML page with this title and body. */
    static Doc html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Doc("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---------------------------------------------------------------- reply and param helpers

    static Reply ok(String msg, Object data) { return new Reply(msg, data, null); }

    static Reply ok(Object data) { return ok("操作成功", data); }

    static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    static int intParam(Map<String, String> p, String key, int dflt) {
        String v = str(p, key);
        if (v.isEmpty()) return dflt;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Refusal("参数错误：" + key);
        }
    }

    /** The page (1-based index, rows per page) of a list. */
    static <T> List<T> page(List<T> all, Map<String, String> p) {
        int index = Math.max(1, intParam(p, "index", 1));
        int rows = intParam(p, "rows", 10);
        if (rows < 1) throw new Refusal("参数错误：rows");
        long from = (long) (index - 1) * rows;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + rows)));
    }

    static boolean isMobile(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks sign = MD5(publicKey + subject + secret), in hex of either case. */
    static void checkSign(Map<String, String> p, String subject) {
        String publicKey = str(p, "publicKey");
        String expected = md5Hex(publicKey + subject + IDENTIFICATION_SECRET);
        if (publicKey.isEmpty() || !expected.equalsIgnoreCase(str(p, "sign"))) {
            throw new Refusal("签名校验失败，非法请求");
        }
    }

    User userByPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (User u : users.values()) if (phone.equals(u.telephone)) return u;
        return null;
    }

    User userByLoginName(String name) {
        if (name == null || name.isEmpty()) return null;
        for (User u : users.values()) if (name.equals(u.loginName)) return u;
        return null;
    }

    /** The user of the request's access_token, or a refusal saying the login expired. */
    User userOf(Map<String, String> p) {
        Token t = tokens.get(str(p, "access_token"));
        if (t == null || t.expiresAt() < System.currentTimeMillis()) {
            throw new Refusal(MSG_TOKEN);
        }
        User u = users.get(t.userId());
        if (u == null) throw new Refusal(MSG_TOKEN);
        return u;
    }

    /** Uses up the phone's SMS code if it matches, else refuses. */
    void takeCode(String phone, String code) {
        Code c = codes.get(phone);
        if (c == null || code.isEmpty() || !c.code().equals(code) || c.expiresAt() < System.currentTimeMillis()) {
            throw new Refusal(MSG_BAD_CODE);
        }
        codes.remove(phone);
    }

    User newUser() {
        User u = new User(String.valueOf(nextUserId++));
        users.put(u.userId, u);
        return u;
    }

    static String maskPhone(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    static void checkLoginName(String name) {
        if (name.isEmpty()) throw new Refusal("账号不能为空");
        if (name.matches("\\d+")) throw new Refusal("账号不能为纯数字");
    }

    /** Issues a token to the user and builds the LoginRegisterResult data. */
    JSONObject login(User u, Map<String, String> p) {
        String token = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis();
        tokens.put(token, new Token(u.userId, now + TOKEN_SECONDS * 1000L));
        long offlineTime = u.lastLoginTime == 0 ? now : u.lastLoginTime;
        u.lastLoginTime = now;
        String serial = str(p, "serial");
        if (!serial.isEmpty()) u.serial = serial;

        JSONObject d = new JSONObject(true);
        d.put("userId", u.userId);
        d.put("nickName", u.nickName);
        d.put("password", "");
        d.put("openid", u.openid);
        d.put("unionid", u.unionid);
        d.put("telephone", u.telephone);
        d.put("loginName", u.loginName);
        d.put("access_token", token);
        d.put("expires_in", TOKEN_SECONDS);
        JSONObject login = new JSONObject(true);
        login.put("offlineTime", offlineTime);
        d.put("login", login);
        return d;
    }

    static JSONObject userJson(User u) {
        JSONObject d = new JSONObject(true);
        d.put("userId", u.userId);
        d.put("telephone", u.telephone);
        d.put("nickName", u.nickName);
        d.put("name", u.name);
        d.put("loginName", u.loginName);
        d.put("openid", u.openid);
        d.put("organization", u.organization);
        d.put("introduce", u.introduce);
        d.put("office", u.office);
        d.put("job", u.job);
        d.put("identityCheckFlag", u.identityCheckFlag);
        d.put("adminFlag", u.adminFlag);
        d.put("teacherFlag", u.teacherFlag);
        d.put("organizationId", u.organizationId);
        d.put("menuList", u.menuList);
        return d;
    }

    List<Circle> joinedCircles(User u) {
        List<Circle> list = new ArrayList<>();
        for (int id : u.circles) {
            Circle c = circles.get(id);
            if (c != null && !c.deleted) list.add(c);
        }
        return list;
    }

    int lectureCount(int circleId) {
        int n = 0;
        for (Lecture l : lectures.values()) if (l.circleId == circleId) n++;
        return n;
    }

    static JSONObject lectureJson(Lecture l) {
        JSONObject d = new JSONObject(true);
        d.put("id", l.id);
        d.put("name", l.name);
        d.put("circleId", l.circleId);
        d.put("userId", l.teacherUserId);
        d.put("coverurl", l.coverurl);
        d.put("description", l.description);
        d.put("state", l.state);
        d.put("startTime", l.startTime);
        d.put("liveId", l.liveId);
        d.put("goodsId", l.goodsId);
        return d;
    }

    JSONArray lectureArray(List<Lecture> list) {
        JSONArray a = new JSONArray();
        for (Lecture l : list) a.add(lectureJson(l));
        return a;
    }

    /** The lectures that pass the test, newest first. */
    List<Lecture> lecturesWhere(java.util.function.Predicate<Lecture> keep) {
        List<Lecture> list = new ArrayList<>();
        for (Lecture l : lectures.values()) if (keep.test(l)) list.add(0, l);
        return list;
    }

    // ---------------------------------------------------------------- account endpoints

    Reply sendAuthCode(Map<String, String> p) {
        String phone = str(p, "telephone");
        if (!isMobile(phone)) throw new Refusal("手机号码格式不正确");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new Code(code, System.currentTimeMillis() + CODE_MILLIS));
        lastCodes.put(phone, code);
        // Unlike a real SMS gateway, nothing is sent to the phone. The code is only printed here
        // and kept in lastCodes, so a user or a test can read it only from this output or from
        // smsCode().
        System.out.println("[sms] " + phone + " " + code);
        return ok("验证码已发送", null);
    }

    Reply userLogin(Map<String, String> p) {
        String phone = str(p, "telephone");
        if (!isMobile(phone)) throw new Refusal("手机号码格式不正确");
        takeCode(phone, str(p, "code"));
        User u = userByPhone(phone);
        if (u == null) {
            u = newUser();
            u.telephone = phone;
            u.nickName = maskPhone(phone);
        }
        return ok("登录成功", login(u, p));
    }

    Reply userAccountLogin(Map<String, String> p) {
        User u = userByLoginName(str(p, "loginName"));
        String pw = str(p, "loginPassword");
        if (u == null || u.password.isEmpty() || !u.password.equals(pw)) {
            throw new Refusal("账号或密码错误");
        }
        return ok("登录成功", login(u, p));
    }

    Reply userGetUrl(Map<String, String> p) {
        return ok(userJson(userOf(p)));
    }

    Reply userLoginAuto(Map<String, String> p) {
        Token t = tokens.get(str(p, "access_token"));
        String userId = str(p, "userId");
        boolean tokenOk = t != null && t.expiresAt() >= System.currentTimeMillis() && t.userId().equals(userId);
        User u = users.get(userId);
        boolean sameDevice = u != null && !u.serial.isEmpty() && u.serial.equals(str(p, "serial"));
        JSONObject d = new JSONObject(true);
        d.put("tokenExists", tokenOk ? 1 : 0);
        d.put("serialStatus", sameDevice ? 2 : 1);
        return ok(d);
    }

    Reply judgeAccountOrPhone(Map<String, String> p) {
        if (p.containsKey("loginName")) {
            return ok(userByLoginName(str(p, "loginName")) != null ? 1 : 0);
        }
        if (p.containsKey("telephone")) {
            return ok(userByPhone(str(p, "telephone")) != null ? 1 : 0);
        }
        throw new Refusal("请输入账号或手机号");
    }

    Reply registerUser(Map<String, String> p) {
        String name = str(p, "loginName");
        checkSign(p, name);
        checkLoginName(name);
        String pw = str(p, "loginPassword");
        if (pw.isEmpty()) throw new Refusal("密码不能为空");
        if (userByLoginName(name) != null) throw new Refusal("该账号已被注册");
        String phone = str(p, "telephone");
        if (!phone.isEmpty()) {
            if (!isMobile(phone)) throw new Refusal("手机号码格式不正确");
            if (userByPhone(phone) != null) throw new Refusal("该手机号已被注册");
            takeCode(phone, str(p, "code"));
        }
        User u = newUser();
        u.loginName = name;
        u.password = pw;
        u.telephone = phone;
        u.nickName = name;
        return ok("注册成功", 1);
    }

    Reply checkMessage(Map<String, String> p) {
        String phone = str(p, "telephone");
        if (!isMobile(phone)) throw new Refusal("手机号码格式不正确");
        takeCode(phone, str(p, "code"));
        verifiedPhones.put(phone, System.currentTimeMillis());
        return ok("验证成功", null);
    }

    Reply resetPassword(Map<String, String> p) {
        String phone = str(p, "telephone");
        checkSign(p, phone);
        User u = userByPhone(phone);
        if (u == null) throw new Refusal("该手机号未注册");
        Long at = verifiedPhones.get(phone);
        if (at == null || at + VERIFIED_MILLIS < System.currentTimeMillis()) {
            throw new Refusal("请先验证手机号");
        }
        String pw = str(p, "newLoginPassword");
        if (pw.isEmpty()) throw new Refusal("密码不能为空");
        u.password = pw;
        verifiedPhones.remove(phone);
        return ok("密码重置成功", null);
    }

    Reply modifyPassword(Map<String, String> p) {
        User u = userOf(p);
        if (u.password.isEmpty() || !u.password.equals(str(p, "oldLoginPassword"))) {
            throw new Refusal("原密码错误");
        }
        String pw = str(p, "newLoginPassword");
        if (pw.isEmpty()) throw new Refusal("新密码不能为空");
        u.password = pw;
        return ok("密码修改成功", null);
    }

    Reply bindLoginName(Map<String, String> p) {
        User u = userOf(p);
        if (!u.loginName.isEmpty()) throw new Refusal("您已绑定账号");
        String name = str(p, "loginName");
        checkLoginName(name);
        if (userByLoginName(name) != null) throw new Refusal("该账号已被注册");
        u.loginName = name;
        String pw = str(p, "loginPassword");
        if (!pw.isEmpty()) u.password = pw;
        return ok("绑定成功", 1);
    }

    // ---------------------------------------------------------------- circles and lectures

    Reply myCircleList(Map<String, String> p) {
        User u = userOf(p);
        List<Circle> all = joinedCircles(u);
        JSONArray list = new JSONArray();
        for (Circle c : page(all, p)) {
            JSONObject o = new JSONObject(true);
            o.put("circleId", c.id);
            o.put("name", c.name);
            o.put("icon", c.icon);
            o.put("userId", c.ownerUserId);
            list.add(o);
        }
        JSONObject d = new JSONObject(true);
        d.put("total", all.size());
        d.put("circleList", list);
        return ok(d);
    }

    Reply listBriefUserCircles(Map<String, String> p) {
        User u = userOf(p);
        JSONArray a = new JSONArray();
        for (Circle c : page(joinedCircles(u), p)) {
            JSONObject o = new JSONObject(true);
            o.put("circleId", c.id);
            o.put("circleName", c.name);
            o.put("icon", c.icon);
            o.put("lectureNum", lectureCount(c.id));
            a.add(o);
        }
        return ok(a);
    }

    Reply listCircleLecture(Map<String, String> p) {
        userOf(p);
        int circleId = intParam(p, "circleId", 0);
        if (!circles.containsKey(circleId)) throw new Refusal("学习圈不存在");
        return ok(lectureArray(page(lecturesWhere(l -> l.circleId == circleId), p)));
    }

    Reply listTeachLecture(Map<String, String> p) {
        User u = userOf(p);
        return ok(lectureArray(page(lecturesWhere(l -> l.teacherUserId.equals(u.userId)), p)));
    }

    // ---------------------------------------------------------------- Java API for tests

    /** The last SMS code "sent" to this phone (still kept after it is used), or null. */
    public synchronized String smsCode(String telephone) {
        return lastCodes.get(telephone);
    }

    /** The userId of the user with this telephone or login name, or null. */
    public synchronized String userIdOf(String telephoneOrLoginName) {
        User u = userByPhone(telephoneOrLoginName);
        if (u == null) u = userByLoginName(telephoneOrLoginName);
        return u == null ? null : u.userId;
    }

    /** Creates a user with this login name and password, as REGISTER_USER does; returns its userId. */
    public synchronized String addAccount(String loginName, String password) {
        if (userByLoginName(loginName) != null) throw new IllegalArgumentException("taken: " + loginName);
        User u = newUser();
        u.loginName = loginName;
        u.password = password;
        u.nickName = loginName;
        return u.userId;
    }

    /** Creates a circle owned by the user, who joins it; returns its id. */
    public synchronized int addCircle(String name, String ownerUserId) {
        User owner = users.get(ownerUserId);
        if (owner == null) throw new IllegalArgumentException("no user " + ownerUserId);
        Circle c = new Circle(nextCircleId++, name, ownerUserId);
        circles.put(c.id, c);
        owner.circles.add(c.id);
        return c.id;
    }

    /** Makes the user a member of the circle. */
    public synchronized void joinCircle(String userId, int circleId) {
        User u = users.get(userId);
        if (u == null) throw new IllegalArgumentException("no user " + userId);
        if (!circles.containsKey(circleId)) throw new IllegalArgumentException("no circle " + circleId);
        u.circles.add(circleId);
    }

    /** Creates a lecture (not started yet, starting now) in the circle, taught by the user; returns its id. */
    public synchronized int addLecture(int circleId, String teacherUserId, String name) {
        if (!users.containsKey(teacherUserId)) throw new IllegalArgumentException("no user " + teacherUserId);
        if (!circles.containsKey(circleId)) throw new IllegalArgumentException("no circle " + circleId);
        Lecture l = new Lecture(nextLectureId++, circleId, teacherUserId, name);
        l.startTime = System.currentTimeMillis();
        lectures.put(l.id, l);
        return l.id;
    }

    /** Creates a topic of the circle holding these of its lectures; returns its id. */
    public synchronized int addTopic(int circleId, String title, int... lectureIds) {
        if (!circles.containsKey(circleId)) throw new IllegalArgumentException("no circle " + circleId);
        Topic t = new Topic(nextTopicId++, circleId, title);
        for (int id : lectureIds) {
            Lecture l = lectures.get(id);
            if (l == null || l.circleId != circleId) throw new IllegalArgumentException("no lecture " + id + " in circle " + circleId);
            t.lectureIds.add(id);
        }
        topics.put(t.id, t);
        return t.id;
    }

    /** Sets the cover (a path under the download prefix) and the HTML introduction of the circle. */
    public synchronized void setCircleInfo(int circleId, String background, String introduce) {
        Circle c = circles.get(circleId);
        if (c == null) throw new IllegalArgumentException("no circle " + circleId);
        c.background = background;
        c.introduce = introduce;
    }

    /** Sets the lecture's state (LectureStatus) and description. */
    public synchronized void setLecture(int lectureId, int state, String description) {
        Lecture l = lectures.get(lectureId);
        if (l == null) throw new IllegalArgumentException("no lecture " + lectureId);
        l.state = state;
        l.description = description;
    }

    /** The cloud courseware part of the server. */
    public CloudApi cloud() {
        return cloud;
    }

    /** Creates a circle of the user under the parent (0 = first-level), published or a draft; returns its id. */
    public synchronized int addCircle(String name, String ownerUserId, int parentId, boolean published) {
        if (parentId != 0 && !circles.containsKey(parentId)) throw new IllegalArgumentException("no circle " + parentId);
        int id = addCircle(name, ownerUserId);
        circles.get(id).parentId = parentId;
        circles.get(id).isPublish = published ? 1 : 0;
        return id;
    }

    /** The circle of this name that is not deleted, as its owner's list shows it, with its parentId; null if none. */
    public synchronized JSONObject circleNamed(String name) {
        Circle c = CircleApi.byName(this, name);
        if (c == null) return null;
        JSONObject o = CircleApi.json(this, c, users.get(c.ownerUserId));
        o.put("parentId", c.parentId);
        return o;
    }

    /** Deletes the circle, as its owner's DELETE_CIRCLE does. */
    public synchronized void deleteCircle(int circleId) {
        circles.get(circleId).deleted = true;
    }
}
