/*
 * The stub server's lecture recordings (a part of the stand-in for the app's backend):
 * LECTURE_SOURCE (a lecture's courseware with the saved page order), LECTURE_RECORD_INFO (the
 * script and tracks of its recording), EDIT_RECORD (saves a recording: the lecture is then recorded,
 * not published, LectureStatus 9) and UPDATE_RECORD_ORDER. The script and the tracks are files of the
 * file store (UPLOAD_URL), by their keys under the download prefix.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecordApi {
    /** LectureStatus.STATE_RECORD_NO_PUBLISH: recorded, not published yet. */
    static final int STATE_RECORDED = 9;

    /** A lecture's recording and page order. */
    static final class Record {
        String recordOrder = "", script = "";
        int scriptSize, trackSize;
        long totalTime;
        List<String> tracks = new ArrayList<>();
    }

    final ApiServer server;
    final Map<Integer, Record> records = new HashMap<>();

    private RecordApi(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer s) {
        RecordApi r = new RecordApi(s);
        s.record = r;
        s.endpoints.put("lecture_source", r::lectureSource);
        s.endpoints.put("lecture_record_info", r::recordInfo);
        s.endpoints.put("edit_record", r::editRecord);
        s.endpoints.put("update_record_order", r::updateOrder);
    }

    /** The user's own lecture named by lectureId. */
    ApiServer.Lecture own(Map<String, String> p) {
        ApiServer.User u = server.userOf(p);
        ApiServer.Lecture l = server.lectures.get(ApiServer.intParam(p, "lectureId", 0));
        if (l == null || !l.teacherUserId.equals(u.userId)) throw new ApiServer.Refusal("讲座不存在");
        return l;
    }

    Record record(ApiServer.Lecture l) {
        return records.computeIfAbsent(l.id, id -> new Record());
    }

    ApiServer.Reply lectureSource(Map<String, String> p) {
        ApiServer.Lecture l = own(p);
        return new ApiServer.Reply("操作成功", LectureApi.sourceArray(server, l.sources), record(l).recordOrder);
    }

    ApiServer.Reply recordInfo(Map<String, String> p) {
        ApiServer.User u = server.userOf(p);
        for (ApiServer.Lecture l : server.lectures.values()) {
            if (l.liveId.equals(ApiServer.str(p, "liveId")) && l.teacherUserId.equals(u.userId)) {
                Record r = record(l);
                JSONObject d = new JSONObject(true);
                d.put("script", r.script);
                d.put("scriptSize", r.scriptSize);
                d.put("tracks", r.tracks);
                d.put("trackSize", r.trackSize);
                return ApiServer.ok(d);
            }
        }
        throw new ApiServer.Refusal("讲座不存在");
    }

    /** The page order, a JSON array of {id,page,hideFlag,useFlag}. */
    static String order(Map<String, String> p) {
        String order = ApiServer.str(p, "recordOrder");
        try {
            JSONArray a = JSON.parseArray(order);
            if (a == null || a.isEmpty()) throw new ApiServer.Refusal("参数错误：recordOrder");
        } catch (JSONException e) {
            throw new ApiServer.Refusal("参数错误：recordOrder");
        }
        return order;
    }

    /** Checks that the key names a stored file. */
    String file(String key) {
        if (key.isEmpty() || key.contains("..") || !new File(server.cloud.root, key).isFile()) throw new ApiServer.Refusal("录制文件不存在，请重新上传");
        return key;
    }

    ApiServer.Reply editRecord(Map<String, String> p) {
        ApiServer.Lecture l = own(p);
        String order = order(p);
        String script = file(ApiServer.str(p, "script"));
        List<String> tracks = new ArrayList<>();
        for (String t : ApiServer.str(p, "trackList").split(",")) {
            if (!t.trim().isEmpty()) tracks.add(file(t.trim()));
        }
        Record r = record(l);
        r.recordOrder = order;
        r.script = script;
        r.tracks = tracks;
        r.scriptSize = ApiServer.intParam(p, "script_size", 0);
        r.trackSize = ApiServer.intParam(p, "track_size", 0);
        r.totalTime = ApiServer.intParam(p, "totalTime", 0);
        l.state = STATE_RECORDED;
        return ApiServer.ok("提交成功", l.id);
    }

    ApiServer.Reply updateOrder(Map<String, String> p) {
        ApiServer.Lecture l = own(p);
        record(l).recordOrder = order(p);
        return ApiServer.ok("保存成功", l.id);
    }

    // ---------------------------------------------------------------- Java API for tests

    /** The lecture's saved page order, script key and track keys, as the server keeps them. */
    public String[] recording(int lectureId) {
        synchronized (server) {
            Record r = records.get(lectureId);
            if (r == null) return null;
            List<String> all = new ArrayList<>();
            all.add(r.recordOrder);
            all.add(r.script);
            all.addAll(r.tracks);
            return all.toArray(new String[0]);
        }
    }

    /** The stored file of a key under the download prefix. */
    public File stored(String key) {
        return new File(server.cloud.root, key);
    }

    /** Stores the file in the user's cloud and makes its pages at once, as ADD_SOURCE does; returns its sourceId. */
    public int addFile(String userId, String name, byte[] bytes) throws java.io.IOException {
        CloudApi cloud = server.cloud;
        CloudApi.Source s;
        File file;
        synchronized (server) {
            String key = cloud.addDownload(name, bytes);
            file = new File(cloud.root, key);
            s = new CloudApi.Source(cloud.nextFolderId++, cloud.nextSourceId++, userId);
            s.name = name;
            s.url = key;
            s.postfix = CloudApi.postfixOf(key);
            s.type = CloudApi.typeOf(s.postfix);
            s.oriSize = bytes.length;
            cloud.sources.put(s.folderId, s);
        }
        cloud.process(s, file);
        return s.sourceId;
    }

    /** Sets the lecture's courseware to these files, as LECTURE_UPDATE's sourceList does. */
    public void setSources(int lectureId, Integer... sourceIds) {
        synchronized (server) {
            ApiServer.Lecture l = server.lectures.get(lectureId);
            List<CloudApi.Source> files = new ArrayList<>();
            for (int id : sourceIds) {
                for (CloudApi.Source c : server.cloud.sources.values()) if (c.sourceId == id) files.add(c);
            }
            l.sources = LectureApi.link(server, l.sources, files);
        }
    }
}
