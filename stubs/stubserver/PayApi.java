/*
 * The stub server's goods, prices, orders and redeem codes (part of the stand-in for the app's
 * backend, see ApiServer). A goods sells one item: a lecture (itemType 1), a topic (2) or a
 * circle's membership for a cycle (3). An order is paid when the billing service calls
 * alipay_notify (the Alipay stand-in does, once a test has set it to paid); then its user owns
 * the item. CHECK_IS_TRADE answers true (must pay) while a priced item is not owned.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import stubserver.ApiServer.Refusal;
import stubserver.ApiServer.Reply;
import stubserver.ApiServer.User;

public final class PayApi {
    /** How long an unpaid order may still be paid. */
    static final long PAYABLE_MILLIS = 30 * 60 * 1000L;
    static final int PAY_WX = 1, PAY_ALI = 2;

    static final class Goods {
        final long goodsId;
        final int itemType, itemId;
        final double price, promotionPrice;
        final String cycle; // membership only: y/m/d and a count

        Goods(long goodsId, int itemType, int itemId, double price, double promotionPrice, String cycle) {
            this.goodsId = goodsId; this.itemType = itemType; this.itemId = itemId;
            this.price = price; this.promotionPrice = promotionPrice; this.cycle = cycle;
        }

        double unitPrice() { return promotionPrice > 0 ? promotionPrice : price; }
    }

    static final class Order {
        final String orderId, userId;
        final Goods goods;
        final int num, state; // state 1 bought for oneself, 2 a gift
        int payType, payState;
        long submitTime, payTime;
        String couponId = "";
        double discount; // the coupon's, taken off the payments
        Order(String orderId, String userId, Goods goods, int num, int state) {
            this.orderId = orderId; this.userId = userId; this.goods = goods; this.num = num; this.state = state;
        }
        double payments() { return goods.unitPrice() * num - discount; }
    }

    static final class Code {
        final int id, itemType, itemId;
        String usedBy; // the user who activated it
        Code(int id, int itemType, int itemId) { this.id = id; this.itemType = itemType; this.itemId = itemId; }
    }

    private static final Map<ApiServer, PayApi> ALL = new WeakHashMap<>();

    final ApiServer s;
    final Map<Long, Goods> goods = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Set<String> owned = new HashSet<>();               // userId:itemType:itemId
    final Map<String, Code> codes = new HashMap<>();         // redeem codes
    final Map<Integer, JSONObject> topicPages = new HashMap<>(); // topicId -> comment, goodsInfo, source, contentList
    long nextGoodsId = 9001;
    int nextOrderNo = 1, nextCodeId = 1;

    private PayApi(ApiServer s) { this.s = s; }

    static void register(ApiServer s) {
        PayApi a = new PayApi(s);
        synchronized (ALL) {
            ALL.put(s, a);
        }
        s.endpoints.put("goods_info", a::goodsInfo);
        s.endpoints.put("create_order", a::createOrder);
        s.endpoints.put("alipay_notify", a::alipayNotify);
        s.endpoints.put("check_order", a::checkOrder);
        s.endpoints.put("check_is_trade", a::checkIsTrade);
        s.endpoints.put("go_to_learn", a::goToLearn);
        s.endpoints.put("activate_code", a::activateCode);
        s.endpoints.put("one_theme", a::oneTheme);
        s.endpoints.put("theme_lecture", a::themeLecture);
        s.endpoints.put("circle_of_theme", a::circleOfTheme);
        s.endpoints.put("get_lecture_origin", a::getLectureOrigin);
    }

    /** The pay part of this server. */
    public static PayApi of(ApiServer s) {
        synchronized (ALL) {
            return ALL.get(s);
        }
    }

    // ---------------------------------------------------------------- helpers

    static String key(String userId, int itemType, int itemId) { return userId + ":" + itemType + ":" + itemId; }

    Goods goodsOf(int itemType, int itemId) {
        for (Goods g : goods.values()) if (g.itemType == itemType && g.itemId == itemId) return g;
        return null;
    }

    /** The goods of goodsId, else of the item (itemType, itemId). */
    Goods goodsParam(Map<String, String> p) {
        Goods g = goods.get((long) ApiServer.intParam(p, "goodsId", 0));
        if (g == null) g = goodsOf(ApiServer.intParam(p, "itemType", 0), ApiServer.intParam(p, "itemId", 0));
        if (g == null) throw new Refusal("商品不存在");
        return g;
    }

    /** The item's name, cover and description, or a refusal when it is gone. */
    JSONObject itemJson(int itemType, int itemId) {
        JSONObject d = new JSONObject(true);
        if (itemType == 1) {
            ApiServer.Lecture l = s.lectures.get(itemId);
            if (l == null) throw new Refusal("讲座不存在");
            d.put("name", l.name);
            d.put("description", l.description);
            d.put("url", l.coverurl);
            d.put("state", l.state);
            d.put("liveId", l.liveId);
            d.put("startTime", l.startTime);
            d.put("liveStartTime", l.startTime);
            d.put("circleId", l.circleId);
            d.put("userId", l.teacherUserId);
        } else if (itemType == 2) {
            ApiServer.Topic t = s.topics.get(itemId);
            if (t == null) throw new Refusal("该专题不存在");
            d.put("name", t.title);
            d.put("description", t.introduce);
            d.put("url", t.coverImg);
            d.put("circleId", t.circleId);
            d.put("themeType", t.themeType);
            d.put("searchenableFlag", t.searchFlag);
            d.put("exitFlag", 1);
        } else if (itemType == 3) {
            ApiServer.Circle c = s.circles.get(itemId);
            if (c == null) throw new Refusal("学习圈不存在");
            d.put("name", c.name);
            d.put("url", c.icon);
            d.put("circleId", c.id);
        } else {
            throw new Refusal("商品不存在");
        }
        return d;
    }

    static JSONObject goodsJson(Goods g) {
        JSONObject d = new JSONObject(true);
        d.put("goodsId", g.goodsId);
        d.put("itemType", g.itemType);
        d.put("itemId", g.itemId);
        d.put("price", g.price);
        d.put("promotionPrice", g.promotionPrice);
        d.put("cycle", g.cycle);
        return d;
    }

    boolean owns(String userId, int itemType, int itemId) { return owned.contains(key(userId, itemType, itemId)); }

    /** Whether the user must still pay for the item: it is sold and the user owns neither it, nor (a lecture) a topic that holds it, nor the topic/circle it is reached through. */
    boolean mustPay(User u, int itemType, int itemId, int type, int typeId) {
        if (goodsOf(itemType, itemId) == null || owns(u.userId, itemType, itemId)) return false;
        if (itemType == 1) {
            ApiServer.Lecture l = s.lectures.get(itemId);
            if (l != null && l.teacherUserId.equals(u.userId)) return false;
            for (ApiServer.Topic t : s.topics.values()) if (t.lectureIds.contains(itemId) && owns(u.userId, 2, t.id)) return false;
        }
        return !((type == 2 || type == 3) && owns(u.userId, type, typeId));
    }

    // ---------------------------------------------------------------- endpoints

    Reply goodsInfo(Map<String, String> p) {
        s.userOf(p);
        Goods g = goodsParam(p);
        JSONObject d = goodsJson(g);
        d.putAll(itemJson(g.itemType, g.itemId));
        return ApiServer.ok(d);
    }

    /** Places an order (or pays an unpaid one again) and hands back what the chosen pay service needs. */
    Reply createOrder(Map<String, String> p) {
        User u = s.userOf(p);
        int payType = ApiServer.intParam(p, "payType", 0);
        if (payType != PAY_WX && payType != PAY_ALI) throw new Refusal("请选择支付方式");
        Order o;
        String orderId = ApiServer.str(p, "orderId");
        if (!orderId.isEmpty()) {
            o = orders.get(orderId);
            if (o == null || !o.userId.equals(u.userId)) throw new Refusal("订单不存在");
            if (o.payState == 1) throw new Refusal("订单已支付");
            if (o.submitTime + PAYABLE_MILLIS < System.currentTimeMillis()) throw new Refusal("订单已失效");
        } else {
            Goods g = goodsParam(p);
            int state = ApiServer.intParam(p, "state", 1);
            if (state == 1 && owns(u.userId, g.itemType, g.itemId)) throw new Refusal("您已购买过该商品");
            int num = Math.max(1, ApiServer.intParam(p, "num", 1));
            o = null;
            for (Order x : orders.values()) { // the user's unpaid, still payable order of the goods is paid again
                if (x.userId.equals(u.userId) && x.goods == g && x.state == state && x.num == num && x.payState != 1
                        && x.submitTime + PAYABLE_MILLIS >= System.currentTimeMillis()) o = x;
            }
            if (o == null) o = new Order(String.format("%d%06d", System.currentTimeMillis(), nextOrderNo++), u.userId, g, num, state);
            if (o.submitTime == 0) o.submitTime = System.currentTimeMillis();
            orders.put(o.orderId, o);
        }
        o.payType = payType;
        o.discount = 0;
        o.discount = CouponApi.of(s).discountFor(u.userId, ApiServer.str(p, "couponId"), o.goods, o.payments());
        o.couponId = ApiServer.str(p, "couponId");
        String amount = String.format("%.2f", o.payments());
        JSONObject d = new JSONObject(true);
        d.put("orderId", o.orderId);
        d.put("payments", o.payments());
        if (payType == PAY_ALI) {
            d.put("orderInfo", "out_trade_no=" + o.orderId + "&total_amount=" + amount
                    + "&notify_url=" + java.net.URLEncoder.encode("http://127.0.0.1:" + s.getPort() + "/api/alipay_notify",
                    java.nio.charset.StandardCharsets.UTF_8));
        } else {
            d.put("partnerId", "stub-partner");
            d.put("prepayId", "wx" + o.orderId);
            d.put("nonceStr", Long.toHexString(s.random.nextLong()));
            d.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            d.put("sign", ApiServer.md5Hex(o.orderId + amount));
        }
        return ApiServer.ok("下单成功", d);
    }

    /** The billing service's notice that an order was paid: the order's user owns its item. */
    Reply alipayNotify(Map<String, String> p) {
        Order o = orders.get(ApiServer.str(p, "out_trade_no"));
        if (o == null) throw new Refusal("订单不存在");
        if (!"TRADE_SUCCESS".equals(ApiServer.str(p, "trade_status"))
                || !String.format("%.2f", o.payments()).equals(ApiServer.str(p, "total_amount"))) {
            throw new Refusal("支付信息不符");
        }
        if (o.payState != 1) {
            o.payState = 1;
            o.payType = PAY_ALI;
            o.payTime = System.currentTimeMillis();
            CouponApi.of(s).use(o.couponId);
            if (o.state == 1) owned.add(key(o.userId, o.goods.itemType, o.goods.itemId));
        }
        return ApiServer.ok("success", null);
    }

    Reply checkOrder(Map<String, String> p) {
        User u = s.userOf(p);
        Order o = orders.get(ApiServer.str(p, "orderId"));
        if (o == null || !o.userId.equals(u.userId)) throw new Refusal("订单不存在");
        Goods g = o.goods;
        JSONObject d = itemJson(g.itemType, g.itemId);
        d.putAll(goodsJson(g));
        d.put("orderId", o.orderId);
        d.put("goodsValue", g.price * o.num);
        d.put("couponPrice", 0);              // a redeem code's deduction: none lowers an order here
        d.put("favourablePrice", o.discount); // the coupon's
        d.put("redPacket", 0);
        d.put("orderPrice", o.payments());
        d.put("payments", o.payments());
        d.put("payState", o.payState);
        d.put("payType", o.payState == 1 ? o.payType : 0);
        d.put("submitTime", o.submitTime);
        d.put("payTime", o.payTime);
        d.put("maxNum", o.num);
        if (g.itemType == 3) {
            long from = o.payState == 1 ? o.payTime : o.submitTime;
            d.put("startTime", from);
            d.put("endTime", from + cycleMillis(g.cycle));
        }
        d.put("limitTime", o.payState != 1 && o.submitTime + PAYABLE_MILLIS >= System.currentTimeMillis());
        return ApiServer.ok(d);
    }

    static long cycleMillis(String cycle) {
        long n = Long.parseLong(cycle.substring(1));
        long day = 24 * 3600 * 1000L;
        return switch (cycle.charAt(0)) {
            case 'y' -> n * 365 * day;
            case 'm' -> n * 30 * day;
            default -> n * day;
        };
    }

    Reply checkIsTrade(Map<String, String> p) {
        User u = s.userOf(p);
        return ApiServer.ok(mustPay(u, ApiServer.intParam(p, "itemType", 0), ApiServer.intParam(p, "itemId", 0),
                ApiServer.intParam(p, "type", 0), ApiServer.intParam(p, "typeId", 0)));
    }

    /** The item to learn, with the goods that sells it (itemType 4: the item of the redeem code the user activated); CHECK_IS_TRADE tells whether it must be paid first (the forum's quotes ask both). */
    Reply goToLearn(Map<String, String> p) {
        User u = s.userOf(p);
        int itemType = ApiServer.intParam(p, "itemType", 0);
        int itemId = ApiServer.intParam(p, "itemId", 0);
        if (itemType == 4) {
            Code c = null;
            for (Code x : codes.values()) if (x.id == itemId && u.userId.equals(x.usedBy)) c = x;
            if (c == null) throw new Refusal("兑换码不存在");
            itemType = c.itemType;
            itemId = c.itemId;
        }
        JSONObject d = itemJson(itemType, itemId);
        Goods g = goodsOf(itemType, itemId);
        d.put("goodsId", g == null ? 0 : g.goodsId);
        return ApiServer.ok(d);
    }

    /** Uses up a redeem code: its user owns the code's item. An unknown or used code is told in returnType 0. */
    Reply activateCode(Map<String, String> p) {
        User u = s.userOf(p);
        String code = ApiServer.str(p, "couponId");
        Code c = codes.get(code);
        JSONObject d = new JSONObject(true);
        if (c == null || c.usedBy != null) {
            d.put("returnType", 0);
            return ApiServer.ok(code.isEmpty() ? "请输入兑换码" : c == null ? "兑换码无效" : "兑换码已被使用", d);
        }
        c.usedBy = u.userId;
        owned.add(key(u.userId, c.itemType, c.itemId));
        d.put("returnType", 1);
        d.put("itemType", c.itemType);
        d.put("couponId", c.id);
        d.put("name", itemJson(c.itemType, c.itemId).getString("name"));
        return ApiServer.ok("激活成功", d);
    }

    ApiServer.Topic topicParam(Map<String, String> p) {
        ApiServer.Topic t = s.topics.get(ApiServer.intParam(p, "themeId", 0));
        if (t == null) throw new Refusal("该专题不存在");
        return t;
    }

    /** A topic, with its price, whether the user bought it, and its page: the fields of Topic and of Programme. */
    Reply oneTheme(Map<String, String> p) {
        User u = s.userOf(p);
        ApiServer.Topic t = topicParam(p);
        JSONObject d = new JSONObject(true);
        d.put("id", t.id);
        d.put("title", t.title);
        d.put("coverImg", t.coverImg);
        d.put("introduce", t.introduce);
        d.put("circleName", s.circles.get(t.circleId).name);
        d.put("lectureNum", t.lectureIds.size());
        int locked = 0;
        for (int id : t.lectureIds) if (mustPay(u, 1, id, 2, t.id)) locked++;
        d.put("privateLectureNum", locked);
        d.put("clickNum", t.clickNum);
        d.put("themeType", t.themeType);
        d.put("searchFlag", t.searchFlag);
        Goods g = goodsOf(2, t.id);
        d.put("goodsId", g == null ? 0 : g.goodsId);
        d.put("price", g == null ? 0 : g.price);
        d.put("promotionPrice", g == null ? 0 : g.promotionPrice);
        d.put("isTrade", owns(u.userId, 2, t.id));
        JSONObject page = topicPages.get(t.id);
        if (page != null) d.putAll(page);
        return ApiServer.ok(d);
    }

    /** The topic's lectures, a page of them, as NewChairs. */
    Reply themeLecture(Map<String, String> p) {
        s.userOf(p);
        List<ApiServer.Lecture> all = new ArrayList<>();
        for (int id : topicParam(p).lectureIds) all.add(s.lectures.get(id));
        JSONObject d = new JSONObject(true);
        d.put("lectureList", s.lectureArray(ApiServer.page(all, p)));
        return ApiServer.ok(d);
    }

    /** The circles that hold the topic: its circle. */
    Reply circleOfTheme(Map<String, String> p) {
        s.userOf(p);
        ApiServer.Circle c = s.circles.get(topicParam(p).circleId);
        JSONObject o = new JSONObject(true);
        o.put("circleId", c.id);
        o.put("name", c.name);
        o.put("icon", c.icon);
        List<JSONObject> all = new ArrayList<>();
        all.add(o);
        return ApiServer.ok(ApiServer.page(all, p));
    }

    /** The circles that sell the lecture, with its price there: its circle. */
    Reply getLectureOrigin(Map<String, String> p) {
        s.userOf(p);
        ApiServer.Lecture l = s.lectures.get(ApiServer.intParam(p, "lectureId", 0));
        if (l == null) throw new Refusal("讲座不存在");
        Goods g = goodsOf(1, l.id);
        JSONObject o = new JSONObject(true);
        o.put("circleId", l.circleId);
        o.put("circleName", s.circles.get(l.circleId).name);
        o.put("price", g == null ? 0 : g.unitPrice());
        o.put("ispublic", g == null);
        o.put("goodsNum", g == null ? 0 : 1);
        List<JSONObject> all = new ArrayList<>();
        all.add(o);
        return ApiServer.ok(all);
    }

    // ---------------------------------------------------------------- Java API for tests

    /** Sets the topic's statement, goods HTML, source document and syllabus (title, content, title, content, …). */
    public void setTopicPage(int topicId, String comment, String goodsInfo, String source, String... syllabus) {
        synchronized (s) {
            JSONObject page = new JSONObject(true);
            page.put("comment", comment);
            page.put("goodsInfo", goodsInfo);
            page.put("source", source);
            List<JSONObject> items = new ArrayList<>();
            for (int i = 0; i + 1 < syllabus.length; i += 2) {
                JSONObject item = new JSONObject(true);
                item.put("title", syllabus[i]);
                item.put("content", syllabus[i + 1]);
                items.add(item);
            }
            page.put("contentList", items);
            topicPages.put(topicId, page);
        }
    }

    /** Puts the item on sale (itemType 1 lecture, 2 topic, 3 circle membership for the cycle, such as "m3"); returns the goodsId. */
    public long sell(int itemType, int itemId, double price, double promotionPrice, String cycle) {
        synchronized (s) {
            Goods g = new Goods(nextGoodsId++, itemType, itemId, price, promotionPrice, cycle);
            goods.put(g.goodsId, g);
            if (itemType == 1) s.lectures.get(itemId).goodsId = g.goodsId;
            return g.goodsId;
        }
    }

    /** Issues a redeem code for the item; returns it. */
    public String issueCode(int itemType, int itemId) {
        synchronized (s) {
            String code = "R" + Long.toString(Math.abs(s.random.nextLong()), 36).toUpperCase();
            codes.put(code, new Code(nextCodeId++, itemType, itemId));
            return code;
        }
    }

    /** The user's orders, oldest first: orderId, goodsId, payType and payState of each. */
    public List<JSONObject> ordersOf(String userId) {
        synchronized (s) {
            List<JSONObject> list = new ArrayList<>();
            for (Order o : orders.values()) {
                if (!o.userId.equals(userId)) continue;
                JSONObject d = new JSONObject(true);
                d.put("orderId", o.orderId);
                d.put("goodsId", o.goods.goodsId);
                d.put("payType", o.payType);
                d.put("payState", o.payState);
                list.add(d);
            }
            return list;
        }
    }

    /** Makes the user own the item, as a paid order does. */
    public void grant(String userId, int itemType, int itemId) {
        synchronized (s) {
            owned.add(key(userId, itemType, itemId));
        }
    }

    /** Places an unpaid order of the goods for the user, as CREATE_ORDER does; returns its orderId. */
    public String placeOrder(String userId, long goodsId) {
        synchronized (s) {
            Order o = new Order(String.format("%d%06d", System.currentTimeMillis(), nextOrderNo++), userId, goods.get(goodsId), 1, 1);
            o.submitTime = System.currentTimeMillis();
            orders.put(o.orderId, o);
            return o.orderId;
        }
    }

    /** Makes the order as old as if it was placed that many milliseconds ago. */
    public void ageOrder(String orderId, long millis) {
        synchronized (s) {
            orders.get(orderId).submitTime = System.currentTimeMillis() - millis;
        }
    }

    /** Whether the user owns the item. */
    public boolean isOwned(String userId, int itemType, int itemId) {
        synchronized (s) {
            return owns(userId, itemType, itemId);
        }
    }
}
