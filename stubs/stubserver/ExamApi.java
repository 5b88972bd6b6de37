/*
 * The exam system of the stub server (part of the stand-in for the app's backend): the
 * questionnaires and exams of the circles and the attempts users submit, kept in memory. It answers
 * GET_CIRCLE_NAIRE_LIST and EXAM_RECORD_LIST, and serves the plain pages of the exam web app
 * (EXAM_NAIRE, NAIRE_SHARE, CHECK_NAIRE_STATICS, EXAM_POOL_URL, EXAM_POOL_SHARE) computed from the
 * same state, and the QR image of a questionnaire's share link (GET_PAPER_POOL, drawn with zxing).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class ExamApi {
    static final String MSG_NO_EXAM = "考试不存在";

    /** A questionnaire or an exam: a paper published to a circle. */
    static final class Exam {
        final int id, paperId, circleId;
        final String name, paperName;
        final boolean questionnaire;
        long startTime, endTime;
        int checkFlag, itemCount, totalScore;
        double passline;

        Exam(int id, int paperId, int circleId, String name, String paperName, boolean questionnaire) {
            this.id = id; this.paperId = paperId; this.circleId = circleId;
            this.name = name; this.paperName = paperName; this.questionnaire = questionnaire;
        }
    }

    /** A submission of a user; gradeFlag 2 = graded, 1 = waiting for review. */
    record Attempt(int examId, String userId, long submitTime, int score, int gradeFlag) { }

    private final ApiServer s;
    final Map<Integer, Exam> exams = new LinkedHashMap<>();
    final List<Attempt> attempts = new ArrayList<>();
    int nextExamId = 4001, nextPaperId = 7001;

    private ExamApi(ApiServer s) {
        this.s = s;
    }

    static ExamApi register(ApiServer s) {
        ExamApi a = new ExamApi(s);
        s.endpoints.put("get_circle_naire_list", a::circleNaireList);
        s.endpoints.put("exam_record_list", a::examRecordList);
        s.pages.put("/api/exam_naire", a::nairePage);
        s.pages.put("/api/naire_share", a::naireSharePage);
        s.pages.put("/api/check_naire_statics", a::naireStaticsPage);
        s.pages.put("/api/get_paper_pool", a::paperQrCode);
        s.pages.put("/web/medu/examPool", a::examPoolPage);
        s.pages.put("/web/medu/examPoolShare", a::examSharePage);
        return a;
    }

    // ---------------------------------------------------------------- state helpers

    Exam exam(Map<String, String> p, String key) {
        Exam e = exams.get(ApiServer.intParam(p, key, 0));
        if (e == null) throw new ApiServer.Refusal(MSG_NO_EXAM);
        return e;
    }

    List<Attempt> attemptsOf(int examId, String userId) {
        List<Attempt> list = new ArrayList<>();
        for (Attempt a : attempts) {
            if (a.examId() == examId && (userId == null || a.userId().equals(userId))) list.add(a);
        }
        list.sort((x, y) -> Long.compare(y.submitTime(), x.submitTime()));
        return list;
    }

    static String day(long ms) {
        return ms == 0 ? "不限" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    // ---------------------------------------------------------------- endpoints

    /** The published questionnaires of a circle, newest first, a page at a time. */
    ApiServer.Reply circleNaireList(Map<String, String> p) {
        s.userOf(p);
        ApiServer.Circle c = s.circles.get(ApiServer.intParam(p, "circleId", 0));
        if (c == null) throw new ApiServer.Refusal("学习圈不存在");
        List<Exam> all = new ArrayList<>();
        for (Exam e : exams.values()) if (e.questionnaire && e.circleId == c.id) all.add(0, e);
        JSONArray a = new JSONArray();
        for (Exam e : ApiServer.page(all, p)) {
            JSONObject o = new JSONObject(true);
            o.put("examId", e.id);
            o.put("examIds", String.valueOf(e.id));
            o.put("paperId", e.paperId);
            o.put("examName", e.name);
            o.put("paperName", e.paperName);
            o.put("checkFlag", e.checkFlag);
            o.put("publishFlag", 1);
            o.put("startTime", e.startTime);
            o.put("endTime", e.endTime);
            o.put("submitNum", attemptsOf(e.id, null).size());
            o.put("circleName", c.name);
            o.put("icon", c.icon);
            a.add(o);
        }
        return ApiServer.ok(a);
    }

    /** The user's attempts at an exam, newest first; isMax marks those with the best graded score. */
    ApiServer.Reply examRecordList(Map<String, String> p) {
        ApiServer.User u = s.userOf(p);
        Exam e = exam(p, "examId");
        List<Attempt> mine = attemptsOf(e.id, u.userId);
        int best = -1;
        for (Attempt a : mine) if (a.gradeFlag() == 2) best = Math.max(best, a.score());
        JSONArray list = new JSONArray();
        for (Attempt a : mine) {
            JSONObject o = new JSONObject(true);
            o.put("gradeFlag", a.gradeFlag());
            o.put("isMax", a.gradeFlag() == 2 && a.score() == best);
            o.put("itemCount", e.itemCount);
            o.put("passFlag", a.gradeFlag() == 2 && a.score() >= e.passline);
            o.put("passline", e.passline);
            o.put("score", a.score());
            o.put("submitTime", a.submitTime());
            o.put("totalScore", e.totalScore);
            o.put("userId", Integer.parseInt(u.userId));
            list.add(o);
        }
        return ApiServer.ok(list);
    }

    // ---------------------------------------------------------------- pages

    /** A questionnaire for the user to fill in: its paper, deadline and the user's submissions. */
    ApiServer.Doc nairePage(Map<String, String> p) {
        ApiServer.User u = s.userOf(p);
        Exam e = exam(p, "examId");
        if (!e.questionnaire || e.paperId != ApiServer.intParam(p, "paperId", 0)) throw new ApiServer.Refusal(MSG_NO_EXAM);
        return ApiServer.html(e.name, "<p>试卷：" + ApiServer.esc(e.paperName) + "</p><p>截止日期：" + day(e.endTime)
                + "</p><p>已提交：" + attemptsOf(e.id, u.userId).size() + "次</p>");
    }

    /** The page a shared questionnaire link opens: the paper and the questionnaires that use it. */
    ApiServer.Doc naireSharePage(Map<String, String> p) {
        int paperId = ApiServer.intParam(p, "paperId", 0);
        StringBuilder b = new StringBuilder();
        String title = null;
        for (Exam e : exams.values()) {
            if (e.questionnaire && e.paperId == paperId) {
                title = e.paperName;
                b.append("<p>").append(ApiServer.esc(e.name)).append("（截止日期：").append(day(e.endTime)).append("）</p>");
            }
        }
        if (title == null) throw new ApiServer.Refusal("问卷不存在");
        return ApiServer.html(title, b.toString());
    }

    /** The QR image (PNG) of the share link (NAIRE_SHARE) of the paper in paperIdList. */
    ApiServer.Doc paperQrCode(Map<String, String> p) {
        String paperId = ApiServer.str(p, "paperIdList");
        naireSharePage(Map.of("paperId", paperId));
        try {
            BitMatrix m = new QRCodeWriter().encode("http://127.0.0.1:" + s.getPort() + "/api/naire_share?paperId=" + paperId,
                    BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new ApiServer.Doc("image/png", out.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The statistics of questionnaires of a paper: the submissions of each. Its script answers
     * getPage() with the view shown (1 = the summary) and showPage(n) shows view n.
     */
    ApiServer.Doc naireStaticsPage(Map<String, String> p) {
        int paperId = ApiServer.intParam(p, "paperId", 0);
        StringBuilder b = new StringBuilder("<div id=\"page1\">");
        int total = 0;
        for (String id : ApiServer.str(p, "examIds").split(",")) {
            Exam e = exams.get(ApiServer.intParam(Map.of("examId", id), "examId", 0));
            if (e == null || e.paperId != paperId) throw new ApiServer.Refusal(MSG_NO_EXAM);
            int n = attemptsOf(e.id, null).size();
            total += n;
            b.append("<p>").append(ApiServer.esc(e.name)).append("：").append(n).append("份</p>");
        }
        b.append("<p>合计：").append(total).append("份</p></div>")
                .append("<script>var page=1;function getPage(){return page;}")
                .append("function showPage(n){page=n;document.getElementById('page1').style.display=n==1?'':'none';}</script>");
        return ApiServer.html("统计结果", b.toString());
    }

    /** An exam: its questions, score and pass line; with getReport=1 the user's report. */
    ApiServer.Doc examPoolPage(Map<String, String> p) {
        ApiServer.User u = s.userOf(p);
        Exam e = exam(p, "examId");
        if (e.questionnaire || e.paperId != ApiServer.intParam(p, "paperId", 0)) throw new ApiServer.Refusal(MSG_NO_EXAM);
        StringBuilder b = new StringBuilder("<p>共" + e.itemCount + "题（满分" + e.totalScore + "分）</p><p>考核通过线："
                + e.passline + "分</p><p>截止日期：" + day(e.endTime) + "</p>");
        if ("1".equals(ApiServer.str(p, "getReport"))) {
            List<Attempt> mine = attemptsOf(e.id, u.userId);
            b.append("<h2>成绩报告</h2><p>提交：").append(mine.size()).append("次</p>");
            for (Attempt a : mine) {
                b.append("<p>").append(day(a.submitTime())).append("　")
                        .append(a.gradeFlag() == 2 ? a.score() + "分　" + (a.score() >= e.passline ? "通过" : "未通过") : "待批阅")
                        .append("</p>");
            }
        }
        return ApiServer.html(e.name, b.toString());
    }

    /** The page a shared exam link opens: the exam of the paper and how many took it. */
    ApiServer.Doc examSharePage(Map<String, String> p) {
        int paperId = ApiServer.intParam(p, "paperId", 0);
        for (Exam e : exams.values()) {
            if (!e.questionnaire && e.paperId == paperId) {
                return ApiServer.html(e.name, "<p>共" + e.itemCount + "题（满分" + e.totalScore + "分）</p><p>"
                        + attemptsOf(e.id, null).size() + "人次已参与</p>");
            }
        }
        throw new ApiServer.Refusal(MSG_NO_EXAM);
    }

    // ---------------------------------------------------------------- Java API for tests

    /** Publishes a questionnaire (a new paper) to the circle; returns its examId. */
    public int addQuestionnaire(int circleId, String name, String paperName, long endTime) {
        synchronized (s) {
            if (!s.circles.containsKey(circleId)) throw new IllegalArgumentException("no circle " + circleId);
            Exam e = new Exam(nextExamId++, nextPaperId++, circleId, name, paperName, true);
            e.startTime = System.currentTimeMillis();
            e.endTime = endTime;
            exams.put(e.id, e);
            return e.id;
        }
    }

    /** Publishes an exam (a new paper) to the circle; returns its examId. */
    public int addExam(int circleId, String name, int itemCount, int totalScore, double passline) {
        synchronized (s) {
            if (!s.circles.containsKey(circleId)) throw new IllegalArgumentException("no circle " + circleId);
            Exam e = new Exam(nextExamId++, nextPaperId++, circleId, name, name, false);
            e.startTime = System.currentTimeMillis();
            e.itemCount = itemCount;
            e.totalScore = totalScore;
            e.passline = passline;
            exams.put(e.id, e);
            return e.id;
        }
    }

    /** The paperId of a questionnaire or exam. */
    public int paperIdOf(int examId) {
        synchronized (s) {
            return exams.get(examId).paperId;
        }
    }

    /** Records a user's submission: graded with this score, or (graded false) waiting for review. */
    public void addAttempt(int examId, String userId, long submitTime, int score, boolean graded) {
        synchronized (s) {
            if (!exams.containsKey(examId)) throw new IllegalArgumentException("no exam " + examId);
            if (!s.users.containsKey(userId)) throw new IllegalArgumentException("no user " + userId);
            attempts.add(new Attempt(examId, userId, submitTime, score, graded ? 2 : 1));
        }
    }
}
