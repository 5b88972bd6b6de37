/*
 * The stub server's forum (part of the stand-in for the app's backend, see ApiServer): the forum's
 * plain web pages under forumUrl ("/web/forum/…"), computed from the posts it keeps. A circle is a
 * forum block. The pages speak to the app as the forum's web app does: links of the sn:// scheme
 * (superforum_showComment, superforum_openquote, superforum_sharebbs, superforum_published) and the
 * JS functions the app calls (addPic, save_record_app, add_quote, submit_event, closeComment,
 * stopAllAudio). A post's pictures and voice are files the app put to the "zg-source-forum" bucket
 * (served under the download prefix).
 *   discuss?blockId&blockName&accessToken   the block's posts, newest first
 *   publish?blockId&accessToken             the editor; its form posts back here with submit=1
 *   createdBBS?accessToken / JoinedBBs?…    the user's posts / the posts the user commented on
 *   comment (form: bbsId, content, back)    adds a comment, then answers the page it came from
 *   share?bbsId&shareId                     a shared post, for anyone
 *   head.png                                a poster's head (a plain square)
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import stubserver.ApiServer.Circle;
import stubserver.ApiServer.Doc;
import stubserver.ApiServer.Refusal;
import stubserver.ApiServer.User;

public final class ForumApi {
    static final String BUCKET = "zg-source-forum";
    static final String SCRIPT = "<script>"
            + "function closeComment(){var f=document.getElementById('comment');if(f)f.style.display='none';}"
            + "function showComment(id){location.href='sn://superforum_showComment';"
            + "var f=document.getElementById('comment');f.bbsId.value=id;f.style.display='block';}"
            + "function stopAllAudio(){var a=document.getElementsByTagName('audio');for(var i=0;i<a.length;i++)a[i].pause();}"
            + "</script>";
    static final String EDITOR_SCRIPT = "<script>"
            + "function el(id){return document.getElementById(id);}"
            + "function add(list,v){el(list).value+=(el(list).value?',':'')+v;}"
            + "function addPic(a){for(var i=0;i<a.length;i++){add('pics',a[i].ossUrl);"
            + "var m=document.createElement('img');m.src=a[i].viewUrl;m.width=80;el('shown').appendChild(m);}}"
            + "function save_record_app(url,key,sec){el('voice').value=key;el('voiceSec').value=sec;"
            + "el('voiceShown').innerHTML='<audio controls src=\"'+url+'\"></audio>'+sec+'″';}"
            + "function add_quote(id,name,type){el('quoteId').value=id;el('quoteName').value=name;el('quoteType').value=type;"
            + "el('quoteShown').textContent=(type=='1'?'讲座：':'专题：')+name;}"
            + "function submit_event(){el('post').submit();}"
            + "</script>";

    static final class Post {
        final int id, circleId;
        final String userId;
        final long time;
        final String content;
        final List<String> pictures = new ArrayList<>(); // keys in the forum bucket
        String voice = "";                               // key in the forum bucket
        int voiceSec, quoteId, quoteType;                // quoteType 1 lecture, 2 topic
        String quoteName = "";
        final List<String[]> comments = new ArrayList<>(); // {userId, text}
        final Set<String> commenters = new LinkedHashSet<>();

        Post(int id, int circleId, String userId, long time, String content) {
            this.id = id; this.circleId = circleId; this.userId = userId; this.time = time; this.content = content;
        }
    }

    private static final Map<ApiServer, ForumApi> ALL = new WeakHashMap<>();

    private final ApiServer s;
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    int nextPostId = 30001;

    private ForumApi(ApiServer s) {
        this.s = s;
    }

    static void register(ApiServer s) {
        ForumApi a = new ForumApi(s);
        synchronized (ALL) {
            ALL.put(s, a);
        }
        s.pages.put("/web/forum/discuss", a::discuss);
        s.pages.put("/web/forum/publish", a::publish);
        s.pages.put("/web/forum/createdBBS", p -> a.mine(p, "/web/forum/createdBBS", "我发起的话题", false));
        s.pages.put("/web/forum/JoinedBBs", p -> a.mine(p, "/web/forum/JoinedBBs", "我参与的话题", true));
        s.pages.put("/web/forum/comment", a::comment);
        s.pages.put("/web/forum/share", a::share);
        s.pages.put("/web/forum/head.png", a::head);
    }

    // ---------------------------------------------------------------- helpers

    /** The user of the page's accessToken. */
    User user(Map<String, String> p) {
        p.put("access_token", ApiServer.str(p, "accessToken"));
        return s.userOf(p);
    }

    Circle block(Map<String, String> p) {
        Circle c = s.circles.get(ApiServer.intParam(p, "blockId", 0));
        if (c == null || c.deleted) throw new Refusal("版块不存在");
        return c;
    }

    static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    List<Post> postsWhere(Predicate<Post> keep) {
        List<Post> list = new ArrayList<>();
        for (Post x : posts.values()) if (keep.test(x)) list.add(0, x);
        return list;
    }

    String posterName(String userId) {
        User u = s.users.get(userId);
        return u == null ? "" : u.nickName;
    }

    /** A post as a page shows it; with a viewer, its share and comment links too. */
    String postHtml(Post x, User viewer) {
        String block = s.circles.get(x.circleId).name;
        String base = "http://127.0.0.1:" + s.getPort();
        String firstImg = x.pictures.isEmpty() ? "" : base + "/download/" + BUCKET + "/" + x.pictures.get(0);
        StringBuilder b = new StringBuilder("<div class=\"post\" id=\"bbs").append(x.id).append("\"><p><b>")
                .append(ApiServer.esc(posterName(x.userId))).append("</b> ").append(day(x.time)).append(" ")
                .append(ApiServer.esc(block)).append("</p><p>").append(ApiServer.esc(x.content)).append("</p>");
        for (String key : x.pictures) b.append("<img width=\"80\" src=\"/download/").append(BUCKET).append('/').append(ApiServer.esc(key)).append("\">");
        if (!x.voice.isEmpty()) {
            b.append("<p><audio controls src=\"/download/").append(BUCKET).append('/').append(ApiServer.esc(x.voice))
                    .append("\"></audio>").append(x.voiceSec).append("″</p>");
        }
        if (x.quoteId != 0) {
            b.append("<p><a href=\"sn://superforum_openquote?quoteId=").append(x.quoteId).append("&amp;type=").append(x.quoteType)
                    .append("\">").append(x.quoteType == 1 ? "讲座：" : "专题：").append(ApiServer.esc(x.quoteName)).append("</a></p>");
        }
        for (String[] c : x.comments) {
            b.append("<p class=\"comment\">").append(ApiServer.esc(posterName(c[0]))).append("：").append(ApiServer.esc(c[1])).append("</p>");
        }
        if (viewer != null) {
            String share = "sn://superforum_sharebbs?bbsId=" + x.id + "&shareId=" + viewer.userId + "&content=" + enc(x.content)
                    + "&firstImg=" + enc(firstImg) + "&headUrl=" + enc(base + "/web/forum/head.png") + "&time=" + enc(day(x.time)) + "&posterName="
                    + enc(posterName(x.userId)) + "&blockName=" + enc(block);
            b.append("<p><a href=\"").append(ApiServer.esc(share)).append("\">分享</a> <a href=\"javascript:showComment(")
                    .append(x.id).append(")\">评论</a></p>");
        }
        return b.append("</div>").toString();
    }

    /** A list of posts for the viewer, with the hidden comment form its comment links open. */
    Doc list(String title, List<Post> list, User viewer, Map<String, String> p, String back) {
        StringBuilder b = new StringBuilder(SCRIPT);
        if (list.isEmpty()) b.append("<p>暂无话题</p>");
        for (Post x : list) b.append(postHtml(x, viewer));
        b.append("<form id=\"comment\" method=\"post\" action=\"/web/forum/comment\" style=\"display:none\">")
                .append("<input type=\"hidden\" name=\"bbsId\"><input type=\"hidden\" name=\"accessToken\" value=\"")
                .append(ApiServer.esc(ApiServer.str(p, "accessToken"))).append("\"><input type=\"hidden\" name=\"back\" value=\"")
                .append(ApiServer.esc(back)).append("\"><input name=\"content\"><button>评论</button></form>");
        return ApiServer.html(title, b.toString());
    }

    static String back(String path, Map<String, String> p, String... keys) {
        StringBuilder b = new StringBuilder(path);
        for (int i = 0; i < keys.length; i++) {
            b.append(i == 0 ? '?' : '&').append(keys[i]).append('=').append(enc(ApiServer.str(p, keys[i])));
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- pages

    Doc discuss(Map<String, String> p) {
        User u = user(p);
        Circle c = block(p);
        return list(c.name, postsWhere(x -> x.circleId == c.id), u, p,
                back("/web/forum/discuss", p, "blockId", "blockName", "accessToken"));
    }

    /** The user's own posts, or those the user commented on. */
    Doc mine(Map<String, String> p, String path, String title, boolean joined) {
        User u = user(p);
        return list(title, postsWhere(x -> joined ? x.commenters.contains(u.userId) : x.userId.equals(u.userId)), u, p,
                back(path, p, "accessToken"));
    }

    /** The editor; its form comes back with submit=1 and is stored as a post of the block. */
    Doc publish(Map<String, String> p) {
        User u = user(p);
        Circle c = block(p);
        if (!"1".equals(ApiServer.str(p, "submit"))) {
            String action = back("/web/forum/publish", p, "blockId", "accessToken");
            return ApiServer.html("发表话题", EDITOR_SCRIPT + "<form id=\"post\" method=\"post\" action=\""
                    + ApiServer.esc(action) + "\"><input type=\"hidden\" name=\"submit\" value=\"1\">"
                    + "<textarea name=\"content\" placeholder=\"说点什么…\"></textarea>"
                    + "<input type=\"hidden\" id=\"pics\" name=\"pictures\"><input type=\"hidden\" id=\"voice\" name=\"voice\">"
                    + "<input type=\"hidden\" id=\"voiceSec\" name=\"voiceSec\"><input type=\"hidden\" id=\"quoteId\" name=\"quoteId\">"
                    + "<input type=\"hidden\" id=\"quoteName\" name=\"quoteName\"><input type=\"hidden\" id=\"quoteType\" name=\"quoteType\">"
                    + "</form><div id=\"shown\"></div><p id=\"voiceShown\"></p><p id=\"quoteShown\"></p>");
        }
        String content = ApiServer.str(p, "content");
        String pictures = ApiServer.str(p, "pictures");
        String voice = ApiServer.str(p, "voice");
        if (content.isEmpty()) throw new Refusal("请输入话题内容");
        Post x = new Post(nextPostId++, c.id, u.userId, System.currentTimeMillis(), content);
        for (String key : pictures.split(",")) if (!key.isEmpty()) x.pictures.add(key);
        x.voice = voice;
        x.voiceSec = ApiServer.intParam(p, "voiceSec", 0);
        x.quoteId = ApiServer.intParam(p, "quoteId", 0);
        x.quoteType = ApiServer.intParam(p, "quoteType", 0);
        x.quoteName = ApiServer.str(p, "quoteName");
        posts.put(x.id, x);
        return ApiServer.html("发表成功", "<script>location.href='sn://superforum_published';</script>");
    }

    Doc comment(Map<String, String> p) {
        User u = user(p);
        Post x = posts.get(ApiServer.intParam(p, "bbsId", 0));
        if (x == null) throw new Refusal("话题不存在");
        String text = ApiServer.str(p, "content");
        if (text.isEmpty()) throw new Refusal("请输入评论内容");
        x.comments.add(new String[] {u.userId, text});
        x.commenters.add(u.userId);
        // the page the comment came from, with the new comment: the app's WebViews cancel a page's own navigation
        String back = ApiServer.str(p, "back");
        int q = back.indexOf('?');
        ApiServer.Page page = s.pages.get(q < 0 ? back : back.substring(0, q));
        if (page == null) throw new Refusal("页面不存在");
        return page.render(ApiServer.parseForm(q < 0 ? "" : back.substring(q + 1)));
    }

    /** A poster's head: a plain square (users have no picture here). */
    Doc head(Map<String, String> p) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x4A90D9));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Doc("image/png", out.toByteArray());
    }

    Doc share(Map<String, String> p) {
        Post x = posts.get(ApiServer.intParam(p, "bbsId", 0));
        if (x == null) throw new Refusal("话题不存在");
        return ApiServer.html(posterName(x.userId) + "在“" + s.circles.get(x.circleId).name + "”发布的话题", postHtml(x, null));
    }

    // ---------------------------------------------------------------- Java API for tests

    /** The forum part of this server. */
    public static ForumApi of(ApiServer s) {
        synchronized (ALL) {
            return ALL.get(s);
        }
    }

    /** Posts a topic of the user to the circle's forum, as its editor does; returns the topic's id. */
    public int addPost(int circleId, String userId, String content) {
        synchronized (s) {
            if (!s.circles.containsKey(circleId) || !s.users.containsKey(userId)) throw new IllegalArgumentException("no circle or user");
            Post x = new Post(nextPostId++, circleId, userId, System.currentTimeMillis(), content);
            posts.put(x.id, x);
            return x.id;
        }
    }
}
