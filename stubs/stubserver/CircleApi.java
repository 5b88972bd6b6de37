/*
 * The stub server's circles as their owners manage them (part of the stand-in for the app's
 * backend, see ApiServer): create and edit (EDIT_CIRCLE, names unique among the circles that are
 * not deleted), publish as a first-level circle (EDIT_PUBLISH) or under a parent found by name
 * (GET_CIRCLE_BY_NAME, ASSOCIATE_CIRCLE), at most three levels; delete; the owner's circles as a
 * tree (ALL_LEARNINGCIRCLE_LIST) and a circle's organisation tree (LIST_CIRCLE_TREE); the default
 * covers (GET_DEFAULT_IMAGE); and the OSS buckets: PUT /oss/<bucket>/<key> stores a file that
 * GET /download/<bucket>/<key> serves.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.ApiServer.Circle;
import stubserver.ApiServer.Refusal;
import stubserver.ApiServer.Reply;
import stubserver.ApiServer.User;

final class CircleApi {
    static final int MAX_LEVEL = 3;
    static final String MSG_NAME_TAKEN = "该学习圈名称已存在，请重新输入";
    /** The default circle covers: one plain colour each. */
    static final Color[] DEFAULT_COVERS = {new Color(0x3CB371), new Color(0x4A90D9), new Color(0xE9A23B)};

    private CircleApi() {
    }

    static void register(ApiServer s) {
        s.endpoints.put("all_learningcircle_list", p -> allLearningCircleList(s, p));
        s.endpoints.put("list_circle_tree", p -> listCircleTree(s, p));
        s.endpoints.put("get_name_isrepeat", p -> getNameIsRepeat(s, p));
        s.endpoints.put("edit_circle", p -> editCircle(s, p));
        s.endpoints.put("delete_circle", p -> deleteCircle(s, p));
        s.endpoints.put("edit_publish", p -> editPublish(s, p));
        s.endpoints.put("get_circle_by_name", p -> getCircleByName(s, p));
        s.endpoints.put("associate_circle", p -> associateCircle(s, p));
        s.endpoints.put("get_default_image", p -> getDefaultImage(s, p));
    }

    /** The OSS buckets: PUT /oss/<bucket>/<key> stores the body in the file store at <bucket>/<key>. */
    static void addContexts(ApiServer s) {
        s.http.createContext("/oss/", ex -> put(s, ex));
    }

    static void put(ApiServer s, HttpExchange ex) throws IOException {
        try {
            String key = ex.getRequestURI().getPath().substring("/oss/".length());
            if (!"PUT".equals(ex.getRequestMethod()) || key.contains("..") || key.indexOf('/') < 1) {
                ApiServer.send(ex, 400, "text/plain; charset=utf-8", "bad put: " + key);
                return;
            }
            File file = new File(s.cloud.root, key);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), ex.getRequestBody().readAllBytes());
            ApiServer.send(ex, 200, "text/plain; charset=utf-8", key);
        } finally {
            ex.close();
        }
    }

    /** The default covers of a circle (type 1), as paths under the download prefix; made on first use. */
    static Reply getDefaultImage(ApiServer s, Map<String, String> p) {
        s.userOf(p);
        JSONArray a = new JSONArray();
        for (int i = 0; ApiServer.intParam(p, "type", 1) == 1 && i < DEFAULT_COVERS.length; i++) {
            String url = "default/circle_cover_" + (i + 1) + ".png";
            File file = new File(s.cloud.root, url);
            if (!file.isFile()) {
                BufferedImage image = new BufferedImage(375, 127, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(DEFAULT_COVERS[i]);
                g.fillRect(0, 0, 375, 127);
                g.dispose();
                file.getParentFile().mkdirs();
                try {
                    ImageIO.write(image, "png", file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("url", url);
            a.add(o);
        }
        return ApiServer.ok(a);
    }

    /** 1 for a first-level circle, 2 under it, 3 under that. */
    static int level(ApiServer s, Circle c) {
        Circle parent = s.circles.get(c.parentId);
        return parent == null ? 1 : 1 + level(s, parent);
    }

    static JSONObject json(ApiServer s, Circle c, User u) {
        JSONObject o = new JSONObject(true);
        o.put("circleId", c.id);
        o.put("name", c.name);
        o.put("icon", c.icon);
        o.put("background", c.background);
        o.put("introduce", c.introduce);
        o.put("ispublish", c.isPublish);
        o.put("isdelete", c.deleted);
        o.put("level", level(s, c));
        o.put("type", c.ownerUserId.equals(u.userId) ? 1 : 2); // 1 = the user's own circle
        return o;
    }

    /** The user's own circle of the circleId param, or a refusal. */
    static Circle ownCircle(ApiServer s, User u, int id) {
        Circle c = s.circles.get(id);
        if (c == null || c.deleted) throw new Refusal("学习圈不存在");
        if (!c.ownerUserId.equals(u.userId)) throw new Refusal("只能管理自己创建的学习圈");
        return c;
    }

    static Circle byName(ApiServer s, String name) {
        for (Circle c : s.circles.values()) if (!c.deleted && c.name.equals(name)) return c;
        return null;
    }

    /** data 1 (with a message) when another circle has the name, else 0. */
    static Reply getNameIsRepeat(ApiServer s, Map<String, String> p) {
        s.userOf(p);
        Circle c = byName(s, ApiServer.str(p, "name"));
        boolean taken = c != null && c.id != ApiServer.intParam(p, "circleId", 0);
        return taken ? ApiServer.ok(MSG_NAME_TAKEN, 1) : ApiServer.ok(0);
    }

    /** All rows when rows is -1, else that page. */
    static <T> List<T> rows(List<T> all, Map<String, String> p) {
        return ApiServer.intParam(p, "rows", 10) == -1 ? all : ApiServer.page(all, p);
    }

    /**
     * With a parentId: that circle's children; else the user's own circles that are not published
     * under another of them, newest first. Either of the isPublish state asked.
     */
    static Reply allLearningCircleList(ApiServer s, Map<String, String> p) {
        User u = s.userOf(p);
        int publish = ApiServer.intParam(p, "isPublish", 1);
        int parentId = ApiServer.intParam(p, "parentId", 0);
        List<Circle> all = new ArrayList<>();
        for (Circle c : s.circles.values()) {
            if (c.deleted || c.isPublish != publish) continue;
            Circle parent = s.circles.get(c.parentId);
            boolean underOwn = c.isPublish == 1 && parent != null && parent.ownerUserId.equals(u.userId);
            if (parentId != 0 ? c.parentId == parentId : c.ownerUserId.equals(u.userId) && !underOwn) {
                all.add(parentId != 0 ? all.size() : 0, c);
            }
        }
        JSONArray a = new JSONArray();
        for (Circle c : rows(all, p)) a.add(json(s, c, u));
        return ApiServer.ok(a);
    }

    static List<Circle> children(ApiServer s, int parentId) {
        List<Circle> list = new ArrayList<>();
        for (Circle c : s.circles.values()) if (!c.deleted && c.isPublish == 1 && c.parentId == parentId) list.add(c);
        return list;
    }

    /** The tree of the circle's first-level circle: its second-level circles and their children. */
    static Reply listCircleTree(ApiServer s, Map<String, String> p) {
        s.userOf(p);
        Circle c = s.circles.get(ApiServer.intParam(p, "circleId", 0));
        if (c == null || c.deleted) throw new Refusal("学习圈不存在");
        while (s.circles.containsKey(c.parentId)) c = s.circles.get(c.parentId);
        JSONObject d = new JSONObject(true);
        d.put("id", c.id);
        d.put("name", c.name);
        JSONArray second = new JSONArray();
        for (Circle c2 : children(s, c.id)) {
            JSONObject o = new JSONObject(true);
            o.put("id", c2.id);
            o.put("name", c2.name);
            JSONArray third = new JSONArray();
            for (Circle c3 : children(s, c2.id)) {
                JSONObject t = new JSONObject(true);
                t.put("id", c3.id);
                t.put("name", c3.name);
                third.add(t);
            }
            o.put("childrenList", third);
            second.add(o);
        }
        d.put("secondLevelCircles", second);
        return ApiServer.ok(d);
    }

    /** Creates a circle (no id; under parentId if given) or updates the user's own (id). */
    static Reply editCircle(ApiServer s, Map<String, String> p) {
        User u = s.userOf(p);
        String name = ApiServer.str(p, "name");
        if (name.isEmpty()) throw new Refusal("请输入学习圈名称");
        int id = ApiServer.intParam(p, "id", 0);
        Circle taken = byName(s, name);
        if (taken != null && taken.id != id) throw new Refusal(MSG_NAME_TAKEN);
        Circle c;
        if (id != 0) {
            c = ownCircle(s, u, id);
        } else {
            int parentId = ApiServer.intParam(p, "parentId", 0);
            if (parentId != 0) {
                Circle parent = s.circles.get(parentId);
                if (parent == null || parent.deleted) throw new Refusal("上级学习圈不存在");
                if (level(s, parent) >= MAX_LEVEL) throw new Refusal("学习圈最多三级");
            }
            c = new Circle(s.nextCircleId++, name, u.userId);
            c.parentId = parentId;
            s.circles.put(c.id, c);
            u.circles.add(c.id);
        }
        c.name = name;
        c.introduce = ApiServer.str(p, "introduce");
        c.background = ApiServer.str(p, "background");
        if (p.containsKey("icon")) c.icon = ApiServer.str(p, "icon");
        c.isPublish = ApiServer.intParam(p, "isPublish", 0) == 1 ? 1 : 0;
        JSONObject d = new JSONObject(true);
        d.put("id", c.id);
        d.put("name", c.name);
        d.put("icon", c.icon);
        return ApiServer.ok("保存成功", d);
    }

    static Reply deleteCircle(ApiServer s, Map<String, String> p) {
        Circle c = ownCircle(s, s.userOf(p), ApiServer.intParam(p, "circleId", 0));
        for (Circle child : s.circles.values()) {
            if (!child.deleted && child.parentId == c.id) throw new Refusal("请先删除该学习圈下的子学习圈");
        }
        c.deleted = true;
        return ApiServer.ok("删除成功", 1);
    }

    static Reply editPublish(ApiServer s, Map<String, String> p) {
        Circle c = ownCircle(s, s.userOf(p), ApiServer.intParam(p, "circleId", 0));
        c.parentId = 0;
        c.isPublish = 1;
        return ApiServer.ok("发布成功", 1);
    }

    /** Published circles whose name holds the keyword, as CircleClassInfo. */
    static Reply getCircleByName(ApiServer s, Map<String, String> p) {
        s.userOf(p);
        String keyword = ApiServer.str(p, "keyword");
        List<Circle> all = new ArrayList<>();
        for (Circle c : s.circles.values()) {
            if (!c.deleted && c.isPublish == 1 && !keyword.isEmpty() && c.name.contains(keyword)) all.add(c);
        }
        JSONArray a = new JSONArray();
        for (Circle c : rows(all, p)) {
            JSONObject o = new JSONObject(true);
            o.put("id", c.id);
            o.put("name", c.name);
            o.put("isGoods", 0);
            o.put("topIndex", level(s, c));
            a.add(o);
        }
        return ApiServer.ok(a);
    }

    /** Publishes the user's circle (mine_id) under the published circle of that name. */
    static Reply associateCircle(ApiServer s, Map<String, String> p) {
        Circle mine = ownCircle(s, s.userOf(p), ApiServer.intParam(p, "mine_id", 0));
        Circle parent = byName(s, ApiServer.str(p, "name"));
        if (parent == null || parent.isPublish != 1) throw new Refusal("未找到该学习圈，请重新输入");
        for (Circle c = parent; c != null; c = s.circles.get(c.parentId)) {
            if (c == mine) throw new Refusal("不能关联到自己或自己的子学习圈下");
        }
        int depth = 0;
        for (Circle c : children(s, mine.id)) depth = Math.max(depth, children(s, c.id).isEmpty() ? 1 : 2);
        if (level(s, parent) + 1 + depth > MAX_LEVEL) throw new Refusal("学习圈最多三级");
        mine.parentId = parent.id;
        mine.isPublish = 1;
        return ApiServer.ok("关联成功", 1);
    }
}
