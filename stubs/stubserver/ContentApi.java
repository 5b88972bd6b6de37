/*
 * The circles' content in the stub server (part of the stand-in for the app's backend): a circle's
 * detail (LEARNING_CIRCLE_DETAIL) and its topics (LIST_CIRCLE_THEME), computed from the circles,
 * lectures and topics that ApiServer keeps.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ContentApi {
    static final String MSG_NO_CIRCLE = "学习圈不存在";

    private ContentApi() {
    }

    static void register(ApiServer s) {
        s.endpoints.put("learning_circle_detail", p -> learningCircleDetail(s, p));
        s.endpoints.put("list_circle_theme", p -> listCircleTheme(s, p));
    }

    static ApiServer.Circle circleOf(ApiServer s, Map<String, String> p) {
        ApiServer.Circle c = s.circles.get(ApiServer.intParam(p, "circleId", 0));
        if (c == null) throw new ApiServer.Refusal(MSG_NO_CIRCLE);
        return c;
    }

    static ApiServer.Reply learningCircleDetail(ApiServer s, Map<String, String> p) {
        s.userOf(p);
        ApiServer.Circle c = circleOf(s, p);
        JSONObject d = new JSONObject(true);
        d.put("circleId", c.id);
        d.put("name", c.name);
        d.put("icon", c.icon);
        d.put("background", c.background);
        d.put("introduce", c.introduce);
        d.put("userId", c.ownerUserId);
        d.put("lectureNum", s.lectureCount(c.id));
        d.putAll(CircleApi.json(s, c, s.userOf(p))); // also published, deleted, level, type (1 = the user's own)
        return ApiServer.ok(d);
    }

    /** The circle's topics, newest first. */
    static ApiServer.Reply listCircleTheme(ApiServer s, Map<String, String> p) {
        s.userOf(p);
        ApiServer.Circle c = circleOf(s, p);
        List<ApiServer.Topic> all = new ArrayList<>();
        for (ApiServer.Topic t : s.topics.values()) if (t.circleId == c.id) all.add(0, t);
        JSONArray a = new JSONArray();
        for (ApiServer.Topic t : ApiServer.page(all, p)) {
            JSONObject o = new JSONObject(true);
            o.put("id", t.id);
            o.put("title", t.title);
            o.put("coverImg", t.coverImg);
            o.put("introduce", t.introduce);
            o.put("circleName", c.name);
            o.put("lectureNum", t.lectureIds.size());
            o.put("clickNum", t.clickNum);
            o.put("themeType", t.themeType);
            o.put("searchFlag", t.searchFlag);
            a.add(o);
        }
        return ApiServer.ok(a);
    }
}
