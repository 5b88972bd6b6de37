/*
 * The stub server's cloud courseware (a part of the stand-in for the app's backend): the file store
 * behind UPLOAD_URL and the download prefix, and each user's folders and files.
 *
 * Files: UPLOAD_URL (POST /api/upload_url, multipart) keeps each file part in a temporary folder
 * and answers an UploadFileResult ({"failure":0|1,"data":{"videos":[…],"images":[…],"audios":[…],
 * "others":[…]}}, each item {"oUrl":<key>,"fileSize":n}); GET /download/<key> serves it
 * (AppConfig.downloadUrl + key).
 *
 * ADD_SOURCE registers a stored file in a folder and then processes it in the background, as the
 * real server does, into one image a page under <key dir>/pages/<n>.png (page stays 0 while busy,
 * −1 when it failed): an image is its own page; a PDF is rendered page by page with PDFBox; a kind
 * it can't render (ppt, doc) gets one plain placeholder page; other kinds (video, audio, zip) are
 * kept as they are, one page.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class CloudApi {
    static final int TYPE_JPG = 1, TYPE_MP4 = 2, TYPE_PPT = 3, TYPE_DOC = 4, TYPE_PDF = 5, TYPE_MP3 = 6,
            TYPE_ZIP = 7, TYPE_FOLDER = 8, TYPE_OTHER = 9;

    /** A folder or a file of a user's cloud. */
    static final class Source {
        final int folderId, sourceId;
        final String userId;
        int parentId, type, page, linkNum, shareTimes;
        String name, postfix = "", url = "", publishurl = "", sourceExplain = "", tagName = "";
        long oriSize;

        Source(int folderId, int sourceId, String userId) {
            this.folderId = folderId;
            this.sourceId = sourceId;
            this.userId = userId;
        }
    }

    final ApiServer server;
    final File root;
    final Map<Integer, Source> sources = new LinkedHashMap<>();
    int nextFolderId = 1, nextSourceId = 1001, nextFileKey = 1; // source ids of four digits: the app takes two or fewer for none
    final ExecutorService processor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stub-cloud-processing");
        t.setDaemon(true);
        return t;
    });

    private CloudApi(ApiServer server) {
        this.server = server;
        try {
            root = Files.createTempDirectory("stub-files").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(ApiServer s) {
        CloudApi c = new CloudApi(s);
        s.cloud = c;
        s.endpoints.put("source_by_folder", c::sourceByFolder);
        s.endpoints.put("add_source", c::addSource);
        s.endpoints.put("create_source_by_folder", c::createFolder);
        s.endpoints.put("rename_source", c::rename);
        s.endpoints.put("delete_source", c::delete);
        s.endpoints.put("move_source", c::move);
        s.endpoints.put("share_source", c::share);
    }

    /** The paths that are no form endpoints: the multipart upload and the downloads. */
    static void addContexts(ApiServer s) {
        s.http.createContext("/api/upload_url", s.cloud::upload);
        s.http.createContext("/download/", s.cloud::download);
    }

    // ---------------------------------------------------------------- files

    void upload(HttpExchange ex) throws IOException {
        try {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0) {
                ApiServer.send(ex, 400, "text/plain; charset=utf-8", "multipart expected");
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> fields = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            parseMultipart(body, type.substring(b + 9).replace("\"", ""), fields, files);
            JSONObject reply = new JSONObject(true);
            JSONObject data = new JSONObject(true);
            for (String kind : new String[]{"videos", "images", "audios", "others"}) data.put(kind, new JSONArray());
            boolean failed;
            synchronized (server) {
                failed = files.isEmpty() || !server.tokens.containsKey(fields.getOrDefault("access_token", ""));
                for (Map.Entry<String, byte[]> f : failed ? new ArrayList<Map.Entry<String, byte[]>>() : files.entrySet()) {
                    String key = addDownload(new File(f.getKey()).getName(), f.getValue());
                    JSONObject item = new JSONObject(true);
                    item.put("oUrl", key);
                    item.put("fileSize", f.getValue().length);
                    int t = typeOf(postfixOf(key));
                    data.getJSONArray(t == TYPE_MP4 ? "videos" : t == TYPE_JPG ? "images" : t == TYPE_MP3 ? "audios" : "others").add(item);
                }
            }
            reply.put("failure", failed ? 1 : 0);
            reply.put("data", data);
            ApiServer.send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply));
        } finally {
            ex.close();
        }
    }

    /** Splits a multipart body into its text fields and its file parts (by part name). */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2; // past the delimiter and its CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0 || start >= body.length) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = headerParam(headers, "name"), fileName = headerParam(headers, "filename");
            if (fileName != null) {
                files.put(name != null ? name : fileName, value); // the part's name is the name the file is kept under
            } else if (name != null) {
                fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    static String headerParam(String headers, String param) {
        String key = " " + param + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) i = headers.indexOf(";" + param + "=\"") ;
        if (i < 0) return null;
        int from = i + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    void download(HttpExchange ex) throws IOException {
        try {
            String key = ex.getRequestURI().getPath().substring("/download/".length());
            File file = new File(root, key);
            if (key.contains("..") || !file.isFile()) {
                ApiServer.send(ex, 404, "text/plain; charset=utf-8", "not found: " + key);
                return;
            }
            ex.sendResponseHeaders(200, file.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- folders and files

    static String postfixOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static int typeOf(String postfix) {
        switch (postfix) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": return TYPE_JPG;
            case "mp4": case "3gp": case "avi": case "mov": case "flv": case "wmv": case "mkv": case "rmvb": return TYPE_MP4;
            case "ppt": case "pptx": return TYPE_PPT;
            case "doc": case "docx": return TYPE_DOC;
            case "pdf": return TYPE_PDF;
            case "mp3": case "wav": case "amr": case "aac": case "m4a": return TYPE_MP3;
            case "zip": case "rar": case "7z": return TYPE_ZIP;
            default: return TYPE_OTHER;
        }
    }

    /** The user's source with this id, or a refusal. */
    Source own(ApiServer.User u, int folderId) {
        Source s = sources.get(folderId);
        if (s == null || !s.userId.equals(u.userId)) throw new ApiServer.Refusal("课件不存在");
        return s;
    }

    /** Checks that the id is the user's root (0) or one of the user's folders. */
    void checkFolder(ApiServer.User u, int folderId) {
        if (folderId != 0 && own(u, folderId).type != TYPE_FOLDER) throw new ApiServer.Refusal("文件夹不存在");
    }

    List<Source> children(int parentId, String userId) {
        List<Source> list = new ArrayList<>();
        for (Source s : sources.values()) if (s.parentId == parentId && s.userId.equals(userId)) list.add(s);
        return list;
    }

    static String checkName(String name) {
        if (name.isEmpty()) throw new ApiServer.Refusal("名称不能为空");
        return name;
    }

    JSONObject json(Source s) {
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(s.folderId));
        o.put("folderId", s.folderId);
        o.put("sourceId", s.sourceId);
        o.put("userId", s.userId);
        o.put("parentId", s.parentId);
        o.put("name", s.name);
        o.put("type", s.type);
        o.put("postfix", s.postfix);
        o.put("sourceurl", s.url);
        o.put("publishurl", s.publishurl);
        o.put("oriSize", s.oriSize);
        o.put("page", s.page);
        o.put("sourceNum", children(s.folderId, s.userId).size());
        o.put("linkNum", s.linkNum);
        o.put("shareTimes", s.shareTimes);
        o.put("sourceExplain", s.sourceExplain);
        o.put("tagName", s.tagName);
        return o;
    }

    ApiServer.Reply sourceByFolder(Map<String, String> p) {
        ApiServer.User u = server.userOf(p);
        int folderId = ApiServer.intParam(p, "folderId", 0);
        checkFolder(u, folderId);
        String postfix = ApiServer.str(p, "postfix");
        JSONArray folders = new JSONArray(), files = new JSONArray();
        for (Source s : children(folderId, u.userId)) {
            if (s.type == TYPE_FOLDER) folders.add(json(s));
            else if (postfix.isEmpty() || postfix.equalsIgnoreCase(s.postfix)) files.add(json(s));
        }
        folders.addAll(files);
        return ApiServer.ok(folders);
    }

    ApiServer.Reply createFolder(Map<String, String> p) {
        ApiServer.User u = server.userOf(p);
        int parentId = ApiServer.intParam(p, "parentId", 0);
        checkFolder(u, parentId);
        Source s = new Source(nextFolderId++, 0, u.userId);
        s.parentId = parentId;
        s.type = TYPE_FOLDER;
        s.name = checkName(ApiServer.str(p, "folderName"));
        sources.put(s.folderId, s);
        return ApiServer.ok("创建成功", s.folderId);
    }

    ApiServer.Reply rename(Map<String, String> p) {
        Source s = own(server.userOf(p), ApiServer.intParam(p, "folderId", 0));
        s.name = checkName(ApiServer.str(p, "name"));
        return ApiServer.ok("修改成功", s.folderId);
    }

    /** The sources of a comma list of ids, each the user's. */
    List<Source> ownList(ApiServer.User u, String ids) {
        List<Source> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            try {
                list.add(own(u, Integer.parseInt(id.trim())));
            } catch (NumberFormatException e) {
                throw new ApiServer.Refusal("参数错误：folderIdList");
            }
        }
        if (list.isEmpty()) throw new ApiServer.Refusal("请选择课件");
        return list;
    }

    ApiServer.Reply delete(Map<String, String> p) {
        ApiServer.User u = server.userOf(p);
        List<Source> list = ownList(u, ApiServer.str(p, "folderIdList"));
        for (Source s : list) {
            if (s.type == TYPE_FOLDER && !children(s.folderId, u.userId).isEmpty()) throw new ApiServer.Refusal("非空文件夹不可删除");
            if (s.linkNum > 0) throw new ApiServer.Refusal("已被引用的课件不可删除");
        }
        for (Source s : list) sources.remove(s.folderId);
        return ApiServer.ok("删除成功", list.size());
    }

    ApiServer.Reply move(Map<String, String> p) {
        ApiServer.User u = server.userOf(p);
        int target = ApiServer.intParam(p, "targetFolderId", 0);
        checkFolder(u, target);
        List<Source> list = ownList(u, ApiServer.str(p, "folderIdList"));
        for (Source s : list) {
            for (int f = target; f != 0; f = sources.get(f).parentId) {
                if (f == s.folderId) throw new ApiServer.Refusal("不能移动到自身或其子文件夹中");
            }
        }
        for (Source s : list) s.parentId = target;
        return ApiServer.ok("移动成功", list.size());
    }

    ApiServer.Reply share(Map<String, String> p) {
        Source s = own(server.userOf(p), ApiServer.intParam(p, "coursewareId", 0));
        if (s.type == TYPE_FOLDER) throw new ApiServer.Refusal("文件夹不能分享");
        s.sourceExplain = ApiServer.str(p, "sourceExplain");
        s.tagName = ApiServer.str(p, "tagName");
        s.shareTimes++;
        return ApiServer.ok("分享成功", s.shareTimes);
    }

    ApiServer.Reply addSource(Map<String, String> p) {
        ApiServer.User u = server.userOf(p);
        int parentId = ApiServer.intParam(p, "parentId", 0);
        checkFolder(u, parentId);
        String url = ApiServer.str(p, "url");
        File file = new File(root, url);
        if (url.isEmpty() || url.contains("..") || !file.isFile()) throw new ApiServer.Refusal("文件不存在，请重新上传");
        Source s = new Source(nextFolderId++, nextSourceId++, u.userId);
        s.parentId = parentId;
        s.name = checkName(ApiServer.str(p, "name"));
        s.url = url;
        s.postfix = postfixOf(url);
        s.type = typeOf(s.postfix);
        s.oriSize = file.length();
        sources.put(s.folderId, s);
        processor.execute(() -> process(s, file));
        return ApiServer.ok("添加成功", s.folderId);
    }

    /** Makes the file's pages (see the top comment); sets publishurl and page when done. */
    void process(Source s, File file) {
        String publishurl = s.url;
        int pages;
        try {
            File dir = new File(file.getParentFile(), "pages");
            String pagesKey = s.url.substring(0, s.url.lastIndexOf('/') + 1) + "pages/";
            if (s.type == TYPE_JPG) {
                pages = ImageIO.read(file) == null ? -1 : 1;
            } else if (s.type == TYPE_PDF) {
                dir.mkdirs();
                try (PDDocument doc = PDDocument.load(file)) {
                    PDFRenderer renderer = new PDFRenderer(doc);
                    pages = doc.getNumberOfPages();
                    for (int i = 0; i < pages; i++) {
                        ImageIO.write(renderer.renderImageWithDPI(i, 72), "png", new File(dir, (i + 1) + ".png"));
                    }
                }
                publishurl = pagesKey + "1.png";
            } else if (s.type == TYPE_PPT || s.type == TYPE_DOC) {
                dir.mkdirs();
                BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(0xDDE6F0));
                g.fillRect(0, 0, 640, 360);
                g.dispose();
                ImageIO.write(image, "png", new File(dir, "1.png"));
                publishurl = pagesKey + "1.png";
                pages = 1;
            } else {
                pages = 1;
            }
        } catch (IOException | RuntimeException e) {
            pages = -1;
        }
        synchronized (server) {
            s.publishurl = publishurl;
            s.page = pages == 0 ? -1 : pages;
        }
    }

    // ---------------------------------------------------------------- Java API for tests

    /** The page count of the source: 0 while it is processed, −1 if that failed, null if it is gone. */
    public Integer page(int folderId) {
        synchronized (server) {
            Source s = sources.get(folderId);
            return s == null ? null : s.page;
        }
    }

    /** Makes a folder for the user in the parent folder (0 = the top); returns its id. */
    public int addFolder(String userId, int parentId, String name) {
        synchronized (server) {
            Source s = new Source(nextFolderId++, 0, userId);
            s.parentId = parentId;
            s.type = TYPE_FOLDER;
            s.name = name;
            sources.put(s.folderId, s);
            return s.folderId;
        }
    }

    /** Stores the file as UPLOAD_URL does and adds it to the folder as ADD_SOURCE does; returns its id. */
    public int addFile(String userId, int parentId, String fileName, byte[] content) throws IOException {
        synchronized (server) {
            String key = addDownload(fileName, content);
            File file = new File(root, key);
            Source s = new Source(nextFolderId++, nextSourceId++, userId);
            s.parentId = parentId;
            s.name = fileName.substring(0, fileName.lastIndexOf('.'));
            s.url = key;
            s.postfix = postfixOf(key);
            s.type = typeOf(s.postfix);
            s.oriSize = content.length;
            sources.put(s.folderId, s);
            processor.execute(() -> process(s, file));
            return s.folderId;
        }
    }

    /** Marks the source as used by a lecture (it can't be deleted then). */
    public void link(int folderId) {
        synchronized (server) {
            sources.get(folderId).linkNum++;
        }
    }

    /** The folder the source is in (0 = the top). */
    public int parentOf(int folderId) {
        synchronized (server) {
            return sources.get(folderId).parentId;
        }
    }

    /** How often the source was shared. */
    public int shareTimes(int folderId) {
        synchronized (server) {
            return sources.get(folderId).shareTimes;
        }
    }

    /** Stores the file as UPLOAD_URL does; returns its key under the download prefix. */
    public String addDownload(String fileName, byte[] content) throws IOException {
        synchronized (server) {
            String key = (nextFileKey++) + "/" + fileName;
            File file = new File(root, key);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content);
            return key;
        }
    }
}
