/*
 * The stub server's lectures that a user creates and edits (a part of the stand-in for the app's
 * backend): CREATE_LECTURE, RETURN_LECTURE and LECTURE_UPDATE. A lecture keeps its cover (a path
 * under the download prefix), name, description, category, tags, and its courseware and learning
 * materials: files of its teacher's cloud, by sourceId, each counted in the file's linkNum while a
 * lecture uses it. The teacher's list (LIST_TEACH_LECTURE) shows it.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LectureApi {
    /** The categories by classifyId, as the app's ClassifyActivity lists them. */
    static final String[] CLASSIFY = {"全部", "语言", "数学", "科学", "人文", "艺术", "职场", "其他"};
    /** LectureStatus.STATE_NO_RECORD: created, not recorded yet. */
    static final int STATE_NO_RECORD = 8;

    private LectureApi() {
    }

    static void register(ApiServer s) {
        s.endpoints.put("create_lecture", p -> create(s, p));
        s.endpoints.put("return_lecture", p -> ApiServer.ok(json(s, lecture(s, p))));
        s.endpoints.put("lecture_update", p -> update(s, p));
    }

    static ApiServer.Lecture lecture(ApiServer s, Map<String, String> p) {
        ApiServer.Lecture l = s.lectures.get(ApiServer.intParam(p, "lectureId", 0));
        if (l == null) throw new ApiServer.Refusal("讲座不存在");
        return l;
    }

    static ApiServer.Reply create(ApiServer s, Map<String, String> p) {
        ApiServer.User u = s.userOf(p);
        String name = ApiServer.str(p, "name");
        if (name.isEmpty()) throw new ApiServer.Refusal("讲座名称不能为空");
        if (ApiServer.str(p, "coverurl").isEmpty()) throw new ApiServer.Refusal("讲座封面不能为空");
        if (ApiServer.str(p, "sourceList").isEmpty()) throw new ApiServer.Refusal("讲座课件不能为空");
        ApiServer.Lecture l = new ApiServer.Lecture(s.nextLectureId, 0, u.userId, name);
        l.state = STATE_NO_RECORD;
        l.startTime = System.currentTimeMillis();
        edit(s, l, p);
        s.nextLectureId++;
        s.lectures.put(l.id, l);
        return ApiServer.ok("讲座创建成功", l.id);
    }

    static ApiServer.Reply update(ApiServer s, Map<String, String> p) {
        ApiServer.User u = s.userOf(p);
        ApiServer.Lecture l = lecture(s, p);
        if (!l.teacherUserId.equals(u.userId)) throw new ApiServer.Refusal("讲座不存在");
        if (p.containsKey("name")) {
            if (ApiServer.str(p, "name").isEmpty()) throw new ApiServer.Refusal("讲座名称不能为空");
            l.name = ApiServer.str(p, "name");
        }
        if (p.containsKey("sourceList") && ApiServer.str(p, "sourceList").isEmpty()) throw new ApiServer.Refusal("讲座课件不能为空");
        edit(s, l, p);
        return ApiServer.ok("讲座修改成功", l.id);
    }

    /** Sets what the request holds; an absent field stays, exSourceDelete / tagDelete 1 clear theirs. */
    static void edit(ApiServer s, ApiServer.Lecture l, Map<String, String> p) {
        List<CloudApi.Source> sources = p.containsKey("sourceList") ? files(s, l, ApiServer.str(p, "sourceList")) : null;
        List<CloudApi.Source> extend = p.containsKey("extendSourceList") ? files(s, l, ApiServer.str(p, "extendSourceList"))
                : "1".equals(ApiServer.str(p, "exSourceDelete")) ? new ArrayList<>() : null;
        int classifyId = ApiServer.intParam(p, "classifyId", l.classifyId);
        if (classifyId < 0 || classifyId >= CLASSIFY.length) throw new ApiServer.Refusal("参数错误：classifyId");
        l.classifyId = classifyId;
        if (sources != null) l.sources = link(s, l.sources, sources);
        if (extend != null) l.extendSources = link(s, l.extendSources, extend);
        if (p.containsKey("coverurl")) {
            String cover = ApiServer.str(p, "coverurl");
            int at = cover.indexOf("/download/");
            l.coverurl = at < 0 ? cover : cover.substring(at + "/download/".length());
        }
        if (p.containsKey("description")) l.description = ApiServer.str(p, "description");
        if (p.containsKey("tagList")) l.tagList = ApiServer.str(p, "tagList");
        if ("1".equals(ApiServer.str(p, "tagDelete"))) l.tagList = "";
    }

    /** The teacher's cloud files of a comma list of sourceIds, in its order. */
    static List<CloudApi.Source> files(ApiServer s, ApiServer.Lecture l, String ids) {
        List<CloudApi.Source> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            CloudApi.Source found = null;
            for (CloudApi.Source c : s.cloud.sources.values()) {
                if (String.valueOf(c.sourceId).equals(id.trim()) && c.sourceId != 0 && c.userId.equals(l.teacherUserId)) found = c;
            }
            if (found == null) throw new ApiServer.Refusal("课件不存在");
            list.add(found);
        }
        return list;
    }

    /** Moves the lecture's links from the old files to the new ones; returns the new ids. */
    static List<Integer> link(ApiServer s, List<Integer> old, List<CloudApi.Source> now) {
        for (CloudApi.Source c : s.cloud.sources.values()) {
            if (old.contains(c.sourceId)) c.linkNum--;
        }
        List<Integer> ids = new ArrayList<>();
        for (CloudApi.Source c : now) {
            c.linkNum++;
            ids.add(c.sourceId);
        }
        return ids;
    }

    static JSONArray sourceArray(ApiServer s, List<Integer> ids) {
        JSONArray a = new JSONArray();
        for (int id : ids) {
            for (CloudApi.Source c : s.cloud.sources.values()) {
                if (c.sourceId == id) {
                    JSONObject o = new JSONObject(true);
                    o.put("id", c.sourceId);
                    o.put("name", c.name);
                    o.put("type", c.type);
                    o.put("page", c.page);
                    o.put("postfix", c.postfix);
                    o.put("sourceurl", c.url);
                    o.put("publishurl", c.publishurl);
                    o.put("userId", c.userId);
                    a.add(o);
                }
            }
        }
        return a;
    }

    static JSONObject json(ApiServer s, ApiServer.Lecture l) {
        JSONObject d = ApiServer.lectureJson(l);
        d.put("classifyId", l.classifyId);
        d.put("classifyname", CLASSIFY[l.classifyId]);
        d.put("tagname", l.tagList);
        d.put("sourceList", sourceArray(s, l.sources));
        d.put("extendSourceList", sourceArray(s, l.extendSources));
        return d;
    }

    // ---------------------------------------------------------------- Java API for tests

    /** The lecture as RETURN_LECTURE answers it, or null. */
    public static JSONObject lecture(ApiServer s, int lectureId) {
        synchronized (s) {
            ApiServer.Lecture l = s.lectures.get(lectureId);
            return l == null ? null : json(s, l);
        }
    }

    /** Creates a lecture as CREATE_LECTURE does with these params; returns its id. */
    public static int createLecture(ApiServer s, Map<String, String> params) {
        synchronized (s) {
            return (Integer) create(s, params).data();
        }
    }

    /** The sourceId of the user's cloud file with this name. */
    public static int sourceIdOf(ApiServer s, String userId, String name) {
        synchronized (s) {
            for (CloudApi.Source c : s.cloud.sources.values()) {
                if (c.userId.equals(userId) && name.equals(c.name)) return c.sourceId;
            }
            throw new IllegalArgumentException("no file " + name);
        }
    }
}
