/*
 * The stub server's coupons (part of the stand-in for the app's backend, see ApiServer). A circle's
 * owner makes coupon templates for the circle (couponType 1 the whole circle, 2 one kind: limitType
 * 1 lectures / 2 topics / 3 membership, 3 one goods: limitGoods), public ones listed in the coupon
 * centre; claiming opens once a template is enabled (state 1) and its receiveTime has come. A user
 * claims a coupon while the template is not sold out (nowNum < maxNum), within repeatAble per user
 * and when targetUser lets him (1 members, 2 non-members, 3 all); it is valid from validTime to
 * invalidTime, or validLen days from the claim. It lowers an order of a goods it fits by discount
 * when the order comes to minRequire; then it is used. Templates are edited or deleted only while
 * nobody has claimed them, and modified to no fewer than were claimed.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stubserver.ApiServer.Circle;
import stubserver.ApiServer.Refusal;
import stubserver.ApiServer.Reply;
import stubserver.ApiServer.User;

public final class CouponApi {
    static final long DAY = 24 * 3600 * 1000L;

    static final class Templet {
        final int id, circleId;
        int couponType, limitType, limitGoods, maxNum, nowNum, repeatAble, targetUser, validLen, state;
        double minRequire, discount;
        long validTime, invalidTime, receiveTime;
        boolean ispublic;
        String templetName = "", sponsor = "", sponsorIcon = "";
        Templet(int id, int circleId) { this.id = id; this.circleId = circleId; }
    }

    /** A claimed coupon. */
    static final class Claim {
        final String couponId, userId;
        final Templet t;
        final long getTime;
        long usedTime;
        Claim(String couponId, String userId, Templet t, long getTime) {
            this.couponId = couponId; this.userId = userId; this.t = t; this.getTime = getTime;
        }
        long end() { return t.validLen > 0 ? getTime + t.validLen * DAY : t.invalidTime; }
        boolean expired(long now) { return usedTime == 0 && end() < now; }
    }

    private static final Map<ApiServer, CouponApi> ALL = new WeakHashMap<>();

    final ApiServer s;
    final Map<Integer, Templet> templets = new LinkedHashMap<>();
    final Map<String, Claim> claims = new LinkedHashMap<>();
    int nextTempletId = 301, nextClaimNo = 1;

    private CouponApi(ApiServer s) { this.s = s; }

    static void register(ApiServer s) {
        CouponApi a = new CouponApi(s);
        synchronized (ALL) {
            ALL.put(s, a);
        }
        s.endpoints.put("list_user_manage_circle", a::listUserManageCircle);
        s.endpoints.put("can_use_promotional_tool", a::canUsePromotionalTool);
        s.endpoints.put("simple_goods_list", a::simpleGoodsList);
        s.endpoints.put("add_coupon_templet", p -> a.saveTemplet(p, false));
        s.endpoints.put("edit_coupon_templet", p -> a.saveTemplet(p, true));
        s.endpoints.put("list_user_manage_coupon", a::listUserManageCoupon);
        s.endpoints.put("update_coupon_templet", a::updateCouponTemplet);
        s.endpoints.put("delete_coupon_templet", a::deleteCouponTemplet);
        s.endpoints.put("list_coupon_get_user", a::listCouponGetUser);
        s.endpoints.put("coupon_center", a::couponCenter);
        s.endpoints.put("list_circle_coupon", a::listCircleCoupon);
        s.endpoints.put("accept_coupon", a::acceptCoupon);
        s.endpoints.put("list_coupon_for_user", a::listCouponForUser);
        s.endpoints.put("coupons_for_goods", a::couponsForGoods);
        s.pages.put("/api/coupon_statis", a::statisPage);
        s.endpoints.put("get_lecture_info", a::getLectureInfo);
        s.endpoints.put("get_theme_info", a::getThemeInfo);
    }

    /** The coupon part of this server. */
    public static CouponApi of(ApiServer s) {
        synchronized (ALL) {
            return ALL.get(s);
        }
    }

    // ---------------------------------------------------------------- helpers

    PayApi pay() { return PayApi.of(s); }

    Circle ownCircle(User u, int circleId) {
        Circle c = s.circles.get(circleId);
        if (c == null || c.deleted) throw new Refusal("学习圈不存在");
        if (!c.ownerUserId.equals(u.userId)) throw new Refusal("您不是该学习圈的管理员");
        return c;
    }

    /** The circle a goods is sold in. */
    int circleOf(PayApi.Goods g) {
        if (g.itemType == 1) return s.lectures.get(g.itemId).circleId;
        if (g.itemType == 2) return s.topics.get(g.itemId).circleId;
        return g.itemId;
    }

    String goodsName(PayApi.Goods g) {
        if (g.itemType == 1) return s.lectures.get(g.itemId).name;
        if (g.itemType == 2) return s.topics.get(g.itemId).title;
        return s.circles.get(g.itemId).name;
    }

    Templet ownTemplet(User u, Map<String, String> p) {
        Templet t = templets.get(ApiServer.intParam(p, "templetId", 0));
        if (t == null) throw new Refusal("优惠券不存在");
        ownCircle(u, t.circleId);
        return t;
    }

    boolean isMember(User u, int circleId) {
        return u.circles.contains(circleId) || s.circles.get(circleId).ownerUserId.equals(u.userId);
    }

    boolean open(Templet t, long now) { return t.state == 1 && t.receiveTime <= now; }

    /** Whether the coupon takes off from an order of the goods. */
    boolean fits(Templet t, PayApi.Goods g) {
        if (circleOf(g) != t.circleId) return false;
        if (t.couponType == 2) return t.limitType == g.itemType;
        if (t.couponType == 3) return t.limitType == 3 ? g.itemType == 3 : t.limitGoods == g.goodsId;
        return true;
    }

    JSONObject templetJson(Templet t) {
        Circle c = s.circles.get(t.circleId);
        JSONObject d = new JSONObject(true);
        d.put("templetId", t.id);
        d.put("circleId", t.circleId);
        d.put("circleName", c.name);
        d.put("circleIcon", c.icon);
        d.put("couponType", t.couponType);
        d.put("limitType", t.limitType);
        d.put("limitGoods", t.limitGoods);
        d.put("templetName", t.templetName);
        d.put("goodsName", t.templetName);
        PayApi.Goods g = pay().goods.get((long) t.limitGoods);
        if (g != null) d.put("itemId", g.itemId);
        d.put("maxNum", t.maxNum);
        d.put("nowNum", t.nowNum);
        d.put("repeatAble", t.repeatAble);
        d.put("targetUser", t.targetUser);
        d.put("minRequire", t.minRequire);
        d.put("discount", t.discount);
        d.put("validTime", t.validTime);
        d.put("invalidTime", t.invalidTime);
        d.put("validLen", t.validLen);
        d.put("state", t.state);
        d.put("receiveTime", t.receiveTime);
        d.put("ispublic", t.ispublic);
        d.put("sponsor", t.sponsor);
        d.put("sponsorIcon", t.sponsorIcon);
        return d;
    }

    /** A template as the user sees it: get = he holds one of it. */
    JSONObject templetJson(Templet t, User u) {
        JSONObject d = templetJson(t);
        for (Claim c : claims.values()) if (c.t == t && c.userId.equals(u.userId)) d.put("get", true);
        return d;
    }

    JSONObject claimJson(Claim c) {
        JSONObject d = templetJson(c.t);
        d.put("couponId", c.couponId);
        d.put("getTime", c.getTime);
        d.put("invalidTime", c.end());
        d.put("get", true);
        return d;
    }

    /** Groups coupons by circle, in the order they come. */
    JSONArray byCircle(List<JSONObject> coupons) {
        Map<Integer, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject d : coupons) {
            JSONObject g = groups.computeIfAbsent(d.getIntValue("circleId"), id -> {
                JSONObject x = new JSONObject(true);
                x.put("circleId", id);
                x.put("circleName", d.getString("circleName"));
                x.put("circleIcon", d.getString("circleIcon"));
                x.put("couponList", new JSONArray());
                return x;
            });
            g.getJSONArray("couponList").add(d);
        }
        return new JSONArray(new ArrayList<>(groups.values()));
    }

    static long longParam(Map<String, String> p, String key) {
        try {
            return ApiServer.str(p, key).isEmpty() ? 0 : Long.parseLong(ApiServer.str(p, key));
        } catch (NumberFormatException e) {
            throw new Refusal("参数错误：" + key);
        }
    }

    static double amount(Map<String, String> p, String key) {
        try {
            return ApiServer.str(p, key).isEmpty() ? 0 : Double.parseDouble(ApiServer.str(p, key));
        } catch (NumberFormatException e) {
            throw new Refusal("参数错误：" + key);
        }
    }

    // ---------------------------------------------------------------- managing

    Reply listUserManageCircle(Map<String, String> p) {
        User u = s.userOf(p);
        String name = ApiServer.str(p, "name");
        JSONArray list = new JSONArray();
        for (Circle c : s.circles.values()) {
            if (c.deleted || !c.ownerUserId.equals(u.userId) || !c.name.contains(name)) continue;
            JSONObject d = new JSONObject(true);
            d.put("circleId", c.id);
            d.put("name", c.name);
            list.add(d);
        }
        return ApiServer.ok(list);
    }

    /** A circle may use coupons when its owner asks and it sells something. */
    Reply canUsePromotionalTool(Map<String, String> p) {
        User u = s.userOf(p);
        Circle c = ownCircle(u, ApiServer.intParam(p, "circleId", 0));
        for (PayApi.Goods g : pay().goods.values()) {
            if (circleOf(g) == c.id) return ApiServer.ok("可以使用促销工具", 1);
        }
        throw new Refusal("该学习圈暂无付费内容，不能使用促销工具");
    }

    Reply simpleGoodsList(Map<String, String> p) {
        User u = s.userOf(p);
        Circle c = ownCircle(u, ApiServer.intParam(p, "circleId", 0));
        int itemType = ApiServer.intParam(p, "itemType", 0);
        String keyword = ApiServer.str(p, "keyword");
        JSONArray rows = new JSONArray();
        for (PayApi.Goods g : pay().goods.values()) {
            if (g.itemType != itemType || circleOf(g) != c.id || !goodsName(g).contains(keyword)) continue;
            JSONObject d = new JSONObject(true);
            d.put("goodsId", g.goodsId);
            d.put("name", goodsName(g));
            rows.add(d);
        }
        JSONObject d = new JSONObject(true);
        d.put("rows", rows);
        return ApiServer.ok(d);
    }

    /** Creates a template, or edits one nobody has claimed; refuses what breaks the coupon rules. */
    Reply saveTemplet(Map<String, String> p, boolean edit) {
        User u = s.userOf(p);
        Templet t;
        if (edit) {
            t = ownTemplet(u, p);
            if (t.nowNum > 0) throw new Refusal("该优惠券已有人领取，不可编辑！");
            if (t.circleId != ApiServer.intParam(p, "circleId", 0)) {
                Templet moved = new Templet(t.id, ApiServer.intParam(p, "circleId", 0));
                moved.ispublic = t.ispublic;
                t = moved;
            }
        } else {
            t = new Templet(nextTempletId, ApiServer.intParam(p, "circleId", 0));
        }
        ownCircle(u, t.circleId);
        int couponType = ApiServer.intParam(p, "couponType", 0), limitType = ApiServer.intParam(p, "limitType", 0);
        int limitGoods = ApiServer.intParam(p, "limitGoods", 0);
        if (couponType < 1 || couponType > 3) throw new Refusal("请先选择优惠券类型！");
        if (couponType != 1 && (limitType < 1 || limitType > 3)) throw new Refusal("请先选择限定品类！");
        String templetName = "";
        if (couponType == 3 && limitType != 3) {
            PayApi.Goods g = pay().goods.get((long) limitGoods);
            if (g == null || g.itemType != limitType || circleOf(g) != t.circleId) throw new Refusal("请先选择商品名称！");
            templetName = goodsName(g);
        } else {
            limitGoods = 0;
        }
        if (couponType == 1) limitType = 0;
        int maxNum = ApiServer.intParam(p, "maxNum", 0), repeatAble = ApiServer.intParam(p, "repeatAble", 0);
        if (maxNum < 1) throw new Refusal("发行数量不能等于0，请重新输入！");
        if (repeatAble < 1 || repeatAble > maxNum) throw new Refusal("单人领取最大数量不可大于发行数量，请重新输入！");
        int targetUser = ApiServer.intParam(p, "targetUser", 0);
        if (targetUser < 1 || targetUser > 3) throw new Refusal("请先选择目标用户！");
        double minRequire = amount(p, "minRequire"), discount = amount(p, "discount");
        if (discount <= 0 || discount > minRequire) throw new Refusal("满减金额不可大于使用条件金额，请重新输入！");
        long validTime = longParam(p, "validTime"), invalidTime = longParam(p, "invalidTime");
        int validLen = ApiServer.intParam(p, "validLen", 0);
        if (validTime <= 0) throw new Refusal("请先选择用券开始时间！");
        if (validLen < 0 || (validLen == 0 && invalidTime <= validTime)) throw new Refusal("用券截止时间不可小于开始时间，请重新选择！");
        if (validLen > 0) invalidTime = 0;
        t.couponType = couponType;
        t.limitType = limitType;
        t.limitGoods = limitGoods;
        t.templetName = templetName;
        t.maxNum = maxNum;
        t.repeatAble = repeatAble;
        t.targetUser = targetUser;
        t.minRequire = minRequire;
        t.discount = discount;
        t.validTime = validTime;
        t.invalidTime = invalidTime;
        t.validLen = validLen;
        if (!edit) t.ispublic = "true".equals(ApiServer.str(p, "ispublic"));
        t.sponsor = ApiServer.str(p, "sponsor");
        t.sponsorIcon = t.sponsor.isEmpty() ? "" : ApiServer.str(p, "sponsorIcon");
        if (!edit) nextTempletId++;
        templets.put(t.id, t);
        return ApiServer.ok(edit ? "编辑成功" : "创建成功", t.id);
    }

    Reply listUserManageCoupon(Map<String, String> p) {
        User u = s.userOf(p);
        List<JSONObject> list = new ArrayList<>();
        for (Templet t : templets.values()) {
            if (s.circles.get(t.circleId).ownerUserId.equals(u.userId)) list.add(0, templetJson(t));
        }
        return ApiServer.ok(new JSONArray(new ArrayList<>(ApiServer.page(list, p))));
    }

    /** Enables (state 1 from receiveTime) or stops (state 0) claiming, or modifies the count and the validity. */
    Reply updateCouponTemplet(Map<String, String> p) {
        User u = s.userOf(p);
        Templet t = ownTemplet(u, p);
        if (!ApiServer.str(p, "state").isEmpty()) {
            int state = ApiServer.intParam(p, "state", 0);
            if (state == 1) {
                t.receiveTime = longParam(p, "receiveTime");
                if (t.receiveTime <= 0) throw new Refusal("请选择优惠券启用时间");
            } else if (state != 0) {
                throw new Refusal("参数错误：state");
            }
            t.state = state;
            return ApiServer.ok(state == 1 ? "预约启用成功" : "停用成功", t.id);
        }
        int maxNum = ApiServer.intParam(p, "maxNum", 0), validLen = ApiServer.intParam(p, "validLen", 0);
        long invalidTime = longParam(p, "invalidTime");
        if (maxNum < 1 || maxNum < t.nowNum) throw new Refusal("发行数量不可小于已领取数量，请重新输入！");
        if (maxNum < t.repeatAble) throw new Refusal("发行数量不可小于单人领取最大数量，请重新输入！");
        if (validLen <= 0 && invalidTime <= t.validTime) throw new Refusal("用券截止时间不可小于开始时间，请重新选择！");
        t.maxNum = maxNum;
        t.validLen = Math.max(0, validLen);
        t.invalidTime = validLen > 0 ? 0 : invalidTime;
        return ApiServer.ok("修改成功", t.id);
    }

    Reply deleteCouponTemplet(Map<String, String> p) {
        User u = s.userOf(p);
        Templet t = ownTemplet(u, p);
        if (t.nowNum > 0) throw new Refusal("该优惠券已有人领取，不可删除！");
        templets.remove(t.id);
        return ApiServer.ok("删除成功", t.id);
    }

    /** Who claimed the template: sort 1/2 by claim time up/down, 3/4 by use time up/down, else as claimed. */
    Reply listCouponGetUser(Map<String, String> p) {
        User u = s.userOf(p);
        Templet t = ownTemplet(u, p);
        List<Claim> list = new ArrayList<>();
        for (Claim c : claims.values()) if (c.t == t) list.add(c);
        int sort = ApiServer.intParam(p, "sort", 0);
        Comparator<Claim> by = sort == 3 || sort == 4 ? Comparator.comparingLong(c -> c.usedTime) : Comparator.comparingLong(c -> c.getTime);
        if (sort >= 1 && sort <= 4) list.sort(sort % 2 == 1 ? by : by.reversed());
        JSONArray rows = new JSONArray();
        for (Claim c : ApiServer.page(list, p)) {
            User x = s.users.get(c.userId);
            JSONObject d = new JSONObject(true);
            d.put("username", !x.nickName.isEmpty() ? x.nickName : !x.name.isEmpty() ? x.name : x.loginName);
            d.put("telephone", x.telephone);
            d.put("getTime", c.getTime);
            d.put("usedTime", c.usedTime);
            rows.add(d);
        }
        return ApiServer.ok(rows);
    }

    /** The chart page: claimed and used per day. */
    ApiServer.Doc statisPage(Map<String, String> p) {
        User u = s.userOf(p);
        synchronized (s) {
            Templet t = ownTemplet(u, p);
            Map<String, int[]> days = new java.util.TreeMap<>();
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
            for (Claim c : claims.values()) {
                if (c.t != t) continue;
                days.computeIfAbsent(f.format(new java.util.Date(c.getTime)), k -> new int[2])[0]++;
                if (c.usedTime > 0) days.computeIfAbsent(f.format(new java.util.Date(c.usedTime)), k -> new int[2])[1]++;
            }
            StringBuilder b = new StringBuilder("<p>已领取 " + t.nowNum + " / " + t.maxNum + "</p><table><tr><th>日期</th><th>领取</th><th>使用</th></tr>");
            days.forEach((d, n) -> b.append("<tr><td>").append(d).append("</td><td>").append(n[0]).append("</td><td>").append(n[1]).append("</td></tr>"));
            return ApiServer.html("优惠券统计", b.append("</table>").toString());
        }
    }

    // ---------------------------------------------------------------- claiming and using

    Reply couponCenter(Map<String, String> p) {
        User u = s.userOf(p);
        String name = ApiServer.str(p, "name");
        long now = System.currentTimeMillis();
        List<JSONObject> list = new ArrayList<>();
        for (Templet t : templets.values()) {
            Circle c = s.circles.get(t.circleId);
            if (t.ispublic && open(t, now) && (c.name.contains(name) || t.templetName.contains(name))) list.add(templetJson(t, u));
        }
        return ApiServer.ok(byCircle(ApiServer.page(list, p)));
    }

    Reply listCircleCoupon(Map<String, String> p) {
        User u = s.userOf(p);
        int circleId = ApiServer.intParam(p, "circleId", 0);
        long now = System.currentTimeMillis();
        List<JSONObject> list = new ArrayList<>();
        for (Templet t : templets.values()) if (t.circleId == circleId && t.ispublic && open(t, now)) list.add(templetJson(t, u));
        return ApiServer.ok(new JSONArray(new ArrayList<>(ApiServer.page(list, p))));
    }

    Reply acceptCoupon(Map<String, String> p) {
        Templet t = claim(s.userOf(p), templets.get(ApiServer.intParam(p, "templetId", 0))).t;
        return ApiServer.ok("领取成功！", t.nowNum);
    }

    Claim claim(User u, Templet t) {
        long now = System.currentTimeMillis();
        if (t == null || !open(t, now)) throw new Refusal("该优惠券暂不可领取");
        if (t.nowNum >= t.maxNum) throw new Refusal("该优惠券已领完！");
        int mine = 0;
        for (Claim c : claims.values()) if (c.t == t && c.userId.equals(u.userId)) mine++;
        if (mine >= t.repeatAble) throw new Refusal("您已达到该优惠券的领取上限");
        boolean member = isMember(u, t.circleId);
        if (t.targetUser == 1 && !member) throw new Refusal("该优惠券仅限圈内成员领取");
        if (t.targetUser == 2 && member) throw new Refusal("该优惠券仅限圈外用户领取");
        Claim c = new Claim(String.format("C%d%04d", now, nextClaimNo++), u.userId, t, now);
        claims.put(c.couponId, c);
        t.nowNum++;
        return c;
    }

    /** The user's coupons: type 1 unused ones (by circle), 2 used, 3 expired. */
    Reply listCouponForUser(Map<String, String> p) {
        User u = s.userOf(p);
        int type = ApiServer.intParam(p, "type", 1);
        long now = System.currentTimeMillis();
        List<JSONObject> list = new ArrayList<>();
        for (Claim c : claims.values()) {
            if (!c.userId.equals(u.userId)) continue;
            int kind = c.usedTime > 0 ? 2 : c.expired(now) ? 3 : 1;
            if (kind == type) list.add(0, claimJson(c));
        }
        List<JSONObject> page = ApiServer.page(list, p);
        return ApiServer.ok(type == 1 ? byCircle(page) : new JSONArray(new ArrayList<>(page)));
    }

    /** The user's coupons that lower an order of num of the goods now; dataEx: how many there are. */
    Reply couponsForGoods(Map<String, String> p) {
        User u = s.userOf(p);
        PayApi.Goods g = pay().goodsParam(p);
        double total = g.unitPrice() * Math.max(1, ApiServer.intParam(p, "num", 1));
        List<JSONObject> list = new ArrayList<>();
        for (Claim c : usable(u.userId, g, total)) list.add(claimJson(c));
        return new Reply("操作成功", new JSONArray(new ArrayList<>(ApiServer.page(list, p))), String.valueOf(list.size()));
    }

    List<Claim> usable(String userId, PayApi.Goods g, double total) {
        long now = System.currentTimeMillis();
        List<Claim> list = new ArrayList<>();
        for (Claim c : claims.values()) {
            if (c.userId.equals(userId) && c.usedTime == 0 && !c.expired(now) && c.t.validTime <= now
                    && fits(c.t, g) && c.t.minRequire <= total) list.add(c);
        }
        return list;
    }

    /**
     * What the coupon takes off an order of the goods for this total (0 without a coupon); refused
     * when the user can't use it there. Called by the order's payment when it is placed.
     */
    double discountFor(String userId, String couponId, PayApi.Goods g, double total) {
        if (couponId == null || couponId.isEmpty()) return 0;
        Claim c = claims.get(couponId);
        if (c == null || !usable(userId, g, total).contains(c)) throw new Refusal("该优惠券不可用于此订单");
        return Math.min(c.t.discount, total);
    }

    /** Marks the coupon used, once its order is paid. */
    void use(String couponId) {
        Claim c = claims.get(couponId);
        if (c != null && c.usedTime == 0) c.usedTime = System.currentTimeMillis();
    }

    /** The lecture a coupon leads to; dataEx "true" while the user must still pay for it. */
    Reply getLectureInfo(Map<String, String> p) {
        User u = s.userOf(p);
        ApiServer.Lecture l = s.lectures.get(ApiServer.intParam(p, "lectureId", 0));
        if (l == null) throw new Refusal("讲座不存在");
        JSONObject d = ApiServer.lectureJson(l);
        d.put("starttime", l.startTime);
        return new Reply("操作成功", d, String.valueOf(pay().mustPay(u, 1, l.id, 0, 0)));
    }

    /** The topic a coupon leads to; dataEx "true" while the user must still pay for it. */
    Reply getThemeInfo(Map<String, String> p) {
        User u = s.userOf(p);
        ApiServer.Topic t = s.topics.get(ApiServer.intParam(p, "themeId", 0));
        if (t == null) throw new Refusal("专题不存在");
        JSONObject d = new JSONObject(true);
        d.put("id", t.id);
        d.put("themeType", t.themeType);
        d.put("searchFlag", t.searchFlag);
        d.put("circleId", t.circleId);
        d.put("exitFlag", isMember(u, t.circleId) ? 1 : 0);
        return new Reply("操作成功", d, String.valueOf(pay().mustPay(u, 2, t.id, 0, 0)));
    }

    // ---------------------------------------------------------------- Java API for tests

    /**
     * Adds an enabled public template of the circle for the whole circle (couponType 1, everyone,
     * valid for 30 days from now); returns its templetId.
     */
    public int addTemplet(int circleId, int maxNum, int repeatAble, double minRequire, double discount) {
        synchronized (s) {
            Templet t = new Templet(nextTempletId++, circleId);
            t.couponType = 1;
            t.maxNum = maxNum;
            t.repeatAble = repeatAble;
            t.targetUser = 3;
            t.minRequire = minRequire;
            t.discount = discount;
            t.validTime = System.currentTimeMillis() - DAY;
            t.invalidTime = t.validTime + 31 * DAY;
            t.state = 1;
            t.receiveTime = t.validTime;
            t.ispublic = true;
            templets.put(t.id, t);
            return t.id;
        }
    }

    /** Limits the template to one goods (couponType 3) of its circle: a lecture (limitType 1) or a topic (2). */
    public void limitToGoods(int templetId, long goodsId) {
        synchronized (s) {
            Templet t = templets.get(templetId);
            PayApi.Goods g = pay().goods.get(goodsId);
            t.couponType = 3;
            t.limitType = g.itemType;
            t.limitGoods = (int) goodsId;
            t.templetName = goodsName(g);
        }
    }

    /** The user claims a coupon of the template as ACCEPT_COUPON does (or is refused); returns its couponId. */
    public String claim(String userId, int templetId) {
        synchronized (s) {
            return claim(s.users.get(userId), templets.get(templetId)).couponId;
        }
    }

    /** The template's fields as the app reads them, or null when it is gone. */
    public JSONObject templet(int templetId) {
        synchronized (s) {
            Templet t = templets.get(templetId);
            return t == null ? null : templetJson(t);
        }
    }

    /** The user's claimed coupons of the template: couponId, getTime, usedTime of each. */
    public List<JSONObject> claimsOf(String userId, int templetId) {
        synchronized (s) {
            List<JSONObject> list = new ArrayList<>();
            for (Claim c : claims.values()) {
                if (!c.userId.equals(userId) || c.t.id != templetId) continue;
                JSONObject d = new JSONObject(true);
                d.put("couponId", c.couponId);
                d.put("getTime", c.getTime);
                d.put("usedTime", c.usedTime);
                list.add(d);
            }
            return list;
        }
    }
}
