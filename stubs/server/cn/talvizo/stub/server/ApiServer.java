// Stand-in for the app's API server (Constants' addresses, UpdateChecker's version check, DownloadActivity's
// resource packs, NewMainActivity.uploadImage): a JDK HttpServer on a loopback port keeping everything in memory.
// Paths below /api/users, /api/weixin and /api/video need the session cookie that login opened, else 401.
// Its public methods play what the app never calls: a WeChat user asking to follow, videos, versions, files to
// download, the SMS that carries a code, and reading what the app sent.
package cn.talvizo.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    /** Name of the session cookie the app sends (NewMainActivity.uploadImage, AuthJsonObjectRequest). */
    public static final String COOKIE = "PRESSROUTERPHPSESSID";
    /** Where head photos are kept; NewMainActivity builds the same path from the answered imagename. */
    public static final String PHOTOS = "/public/upload/users/";
    /** Where files to download are kept (the path of Constants.HTTP_RES_DOWNLOAD_URL). */
    public static final String DOWNLOADS = "/api/test/appupdate/";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static ApiServer shared;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, User> users = new LinkedHashMap<>();      // by user id
    private final Map<String, String> sessions = new HashMap<>();       // session id -> user id
    private final Map<String, String> smsCodes = new HashMap<>();       // phone -> code
    private final Map<String, byte[]> files = new HashMap<>();          // path -> content
    private final List<Video> videos = new ArrayList<>();
    private final Random random = new Random();
    private JsonObject version;
    private int nextUserId = 1;
    private int nextFileId = 1;

    private static class User {
        String id, userName, password, name, phone, gender, birthday, email, image = "", serial = "", deviceToken;
        boolean vip;
        final List<JsonObject> uploads = new ArrayList<>();
        final Map<String, JsonObject> followers = new LinkedHashMap<>();  // by WeChat id
    }

    private static class Video {
        JsonObject info;
        boolean trailer;
        String url;
        int libId;
    }

    private static class Part {
        String name, fileName;
        byte[] data;
    }

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    /**
     * One server per class loader (a Robolectric sandbox), pointed at by the property talvizo.server
     * that Constants reads on first use: call it before anything touches Constants.
     */
    public static synchronized ApiServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
            System.setProperty("talvizo.server", shared.url());
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("API server stand-in at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- the stand-in's own calls, for runs and tests ----

    /** The code the last smscode request sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A WeChat user asks to follow userName; the request waits (state 0) until the app replies. */
    public synchronized void addFollowRequest(String userName, String wechatId, String nickName, String headUrl) {
        JsonObject f = new JsonObject();
        f.addProperty("id", wechatId);
        f.addProperty("nick_name", nickName);
        f.addProperty("headurl", headUrl);
        f.addProperty("state", 0);
        f.addProperty("time_bind", now());
        byName(userName).followers.put(wechatId, f);
    }

    /** Adds a video to the playing list (or the trailers); answers its id. timeEnd is "yyyy-MM-dd ...". */
    public synchronized String addVideo(boolean trailer, String name, String introduction, String imgUrl,
                                        String timeEnd, String playUrl, int libId) {
        Video v = new Video();
        v.info = new JsonObject();
        v.info.addProperty("id", String.valueOf(videos.size() + 1));
        v.info.addProperty("video_id", String.valueOf(videos.size() + 1));
        v.info.addProperty("name", name);
        v.info.addProperty("introduction", introduction);
        v.info.addProperty("img_url", imgUrl);
        v.info.addProperty("time_began", now());
        v.info.addProperty("time_end", timeEnd);
        v.info.addProperty("praise_cnt", "0");
        v.info.addProperty("click_cnt", "0");
        v.info.add("type", new JsonArray());
        v.trailer = trailer;
        v.url = playUrl;
        v.libId = libId;
        videos.add(v);
        return v.info.get("id").getAsString();
    }

    /** Publishes an app version: its APK is placed for download and the version check answers it. */
    public synchronized void publishVersion(int versionCode, int force, String info, String apkName, byte[] apk) {
        version = new JsonObject();
        version.addProperty("version", versionCode);
        version.addProperty("url", placeFile(apkName, apk));
        version.addProperty("force", force);
        version.addProperty("info", info);
    }

    /** Places a file (a resource pack, an APK) for download; answers its URL. */
    public synchronized String placeFile(String name, byte[] data) {
        files.put(DOWNLOADS + name, data);
        return url() + DOWNLOADS + name;
    }

    /** A kept file (e.g. PHOTOS + imagename), or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized String deviceToken(String userName) {
        return byName(userName).deviceToken;
    }

    /** The results users/upload_data kept for this user, oldest first. */
    public synchronized List<JsonObject> uploads(String userName) {
        return new ArrayList<>(byName(userName).uploads);
    }

    public synchronized void setVip(String userName, boolean vip) {
        byName(userName).vip = vip;
    }

    /** Forgets the user's sessions, as when they expire: the app's next call gets 401. */
    public synchronized void expireSessions(String userName) {
        sessions.values().removeIf(byName(userName).id::equals);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().toString().replaceFirst("\\?.*", "").replaceAll("/+", "/");
            byte[] body = readAll(ex.getRequestBody());
            if (!path.startsWith("/api/") && !path.startsWith("/app/")
                    || path.startsWith(DOWNLOADS)) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path);
                }
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendFile(ex, path, data);
                }
                return;
            }
            JsonObject answer;
            int status = 200;
            synchronized (this) {
                User user = sessions.containsKey(session(ex)) ? users.get(sessions.get(session(ex))) : null;
                if (user == null && path.matches("/api/(users/(?!uploadImage)|weixin/|video/).*")) {
                    status = 401;
                    answer = answer(401, "请先登录", null);
                } else {
                    answer = route(ex, path, body, user);
                }
            }
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(HttpExchange ex, String path, byte[] body, User user) {
        if (path.startsWith("/app/version/")) {
            return version == null ? answer(404, "暂无版本", null) : answer(200, "", version);
        }
        if (path.equals("/api/logout")) {
            sessions.remove(session(ex));
            return answer(200, "已退出", null);
        }
        if (path.equals("/api/users/uploadImage") || path.equals("/api/users/editImage")) {
            return image(ex, body, path.endsWith("editImage") ? user : null);
        }
        Matcher id = Pattern.compile("/api/(users/basicInfo|weixin/remove_bind|video/videourl)/(.*)").matcher(path);
        if (id.matches()) {
            return byId(id.group(1), id.group(2), user);
        }
        JsonObject b;
        try {
            b = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            b = new JsonObject();
        }
        switch (path) {
            case "/api/register":
                return register(b);
            case "/api/login":
                return login(b);
            case "/api/smscode":
                return smsCode(b);
            case "/api/resetpassword":
                return resetPassword(b);
            case "/api/users/edit":
                user.name = or(str(b, "name"), user.name);
                user.gender = or(str(b, "gender"), user.gender);
                user.birthday = or(str(b, "birthday"), user.birthday);
                user.phone = or(str(b, "phone_num"), user.phone);
                user.email = or(str(b, "email"), user.email);
                return answer(200, "修改成功", null);
            case "/api/users/activation":
                if (empty(str(b, "serial_num"))) {
                    return answer(400, "缺少设备序列号", null);
                }
                user.serial = str(b, "serial_num");
                JsonObject d = new JsonObject();
                d.addProperty("serial_num", user.serial);
                d.addProperty("is_vip", user.vip);
                return answer(200, "绑定成功", d);
            case "/api/users/devicetoken":
                if (empty(str(b, "device_token"))) {
                    return answer(400, "缺少设备令牌", null);
                }
                user.deviceToken = str(b, "device_token");
                return answer(200, "", null);
            case "/api/users/upload_data":
                return uploadData(b, user);
            case "/api/users/down_data":
                return downData(b, user);
            case "/api/weixin/get_bind_list":
                JsonArray list = new JsonArray();
                user.followers.values().forEach(list::add);
                return answer(200, "", list);
            case "/api/weixin/reply_bind":
                JsonObject f = user.followers.get(str(b, "wechat_id"));
                if (f == null) {
                    return answer(404, "关注申请不存在", null);
                }
                if (b.has("reply") && b.get("reply").getAsBoolean()) {
                    f.addProperty("state", 1);
                    f.addProperty("time_bind", now());
                } else {
                    user.followers.remove(str(b, "wechat_id"));
                }
                return answer(200, "", null);
            case "/api/video/videolist":
                JsonObject lists = new JsonObject();
                lists.add("play", new JsonArray());
                lists.add("trailer", new JsonArray());
                for (Video v : videos) {
                    lists.getAsJsonArray(v.trailer ? "trailer" : "play").add(v.info);
                }
                return answer(200, "", lists);
            default:
                return answer(404, "没有这个接口: " + path, null);
        }
    }

    private JsonObject register(JsonObject b) {
        String userName = str(b, "username");
        String picture = str(b, "picture");
        if (empty(userName) || empty(str(b, "password"))) {
            return answer(400, "用户名和密码不能为空", null);
        } else if (!str(b, "password").equals(str(b, "password_again"))) {
            return answer(400, "两次输入的密码不一致", null);
        } else if (byNameOrNull(userName) != null) {
            return answer(409, "用户名已存在", null);
        } else if (!empty(str(b, "phone_num")) && byPhone(str(b, "phone_num")) != null) {
            return answer(409, "手机号已注册", null);
        } else if (!empty(picture) && !files.containsKey(PHOTOS + picture)) {
            return answer(400, "头像未上传", null);
        }
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.userName = userName;
        u.password = str(b, "password");
        u.name = or(str(b, "name"), "");
        u.phone = or(str(b, "phone_num"), "");
        u.gender = or(str(b, "gender"), "");
        u.birthday = or(str(b, "birthday"), "");
        u.email = str(b, "email");
        u.image = empty(picture) ? "" : PHOTOS + picture;
        users.put(u.id, u);
        JsonObject d = new JsonObject();
        d.addProperty("username", userName);
        d.addProperty("user_id", u.id);
        return answer(200, "注册成功", d);
    }

    private JsonObject login(JsonObject b) {
        User u = byNameOrNull(str(b, "username"));
        if (u == null || !u.password.equals(str(b, "password"))) {
            return answer(400, "用户名或密码错误", null);
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, u.id);
        JsonObject d = new JsonObject();
        d.addProperty("name", u.name);
        d.addProperty("username", u.userName);
        d.addProperty("session_id", session);
        d.addProperty("user_id", u.id);
        d.addProperty("image", u.image);
        d.addProperty("serial_num", u.serial);
        d.addProperty("is_vip", u.vip);
        d.addProperty("age", age(u.birthday));
        d.addProperty("gender", u.gender);
        return answer(200, "登录成功", d);
    }

    private JsonObject smsCode(JsonObject b) {
        if (empty(str(b, "phone"))) {
            return answer(400, "手机号不能为空", null);
        }
        smsCodes.put(str(b, "phone"), String.format("%06d", random.nextInt(1000000)));
        return answer(200, "验证码已发送", null);
    }

    private JsonObject resetPassword(JsonObject b) {
        String phone = str(b, "phone");
        User u = byPhone(phone);
        if (str(b, "code") == null || !str(b, "code").equals(smsCodes.get(phone))) {
            return answer(400, "验证码错误", null);
        } else if (u == null) {
            return answer(404, "该手机号未注册", null);
        } else if (empty(str(b, "password"))) {
            return answer(400, "新密码不能为空", null);
        }
        u.password = str(b, "password");
        smsCodes.remove(phone);
        return answer(200, "密码已重置", null);
    }

    private JsonObject byId(String what, String id, User user) {
        if (what.equals("users/basicInfo")) {
            if (!user.id.equals(id)) {
                return answer(403, "无权查看该用户", null);
            }
            JsonObject d = new JsonObject();
            d.addProperty("name", user.name);
            d.addProperty("gender", user.gender);
            d.addProperty("birthday", user.birthday);
            d.addProperty("phone_num", user.phone);
            d.addProperty("email", user.email);
            return answer(200, "", d);
        } else if (what.equals("weixin/remove_bind")) {
            return user.followers.remove(id) == null ? answer(404, "关注者不存在", null) : answer(200, "", null);
        }
        for (Video v : videos) {
            if (v.info.get("id").getAsString().equals(id)) {
                v.info.addProperty("click_cnt", String.valueOf(v.info.get("click_cnt").getAsInt() + 1));
                JsonObject d = new JsonObject();
                d.addProperty("url", v.url);
                d.addProperty("lib_id", v.libId);
                return answer(200, "", d);
            }
        }
        return answer(404, "视频不存在", null);
    }

    /** Keeps the multipart file part; editImage (with a user) also makes it the user's head photo. */
    private JsonObject image(HttpExchange ex, byte[] body, User user) {
        for (Part p : parts(ex.getRequestHeaders().getFirst("Content-Type"), body)) {
            if (p.fileName != null) {
                String ext = p.fileName.contains(".") ? p.fileName.substring(p.fileName.lastIndexOf('.')) : "";
                String name = "img" + nextFileId++ + ext;
                files.put(PHOTOS + name, p.data);
                if (user != null) {
                    user.image = PHOTOS + name;
                }
                JsonObject d = new JsonObject();
                d.addProperty("imagename", name);
                return answer(200, "上传成功", d);
            }
        }
        return answer(400, "没有文件", null);
    }

    /** Keeps the result; answers the share (percent) of kept results of its program with a lower total score. */
    private JsonObject uploadData(JsonObject b, User user) {
        b.addProperty("userId", user.id);
        double score = number(b, "total_score");
        int others = 0, lower = 0;
        for (User u : users.values()) {
            for (JsonObject r : u.uploads) {
                if (String.valueOf(str(r, "programType")).equals(str(b, "programType"))) {
                    others++;
                    lower += number(r, "total_score") < score ? 1 : 0;
                }
            }
        }
        user.uploads.add(b);
        return answer(200, "上传成功", GSON.toJsonTree(String.valueOf(others == 0 ? 100 : lower * 100 / others)));
    }

    /**
     * The user's kept results of program_type, started before timestamp, newest first, at most size. The app
     * sends a program's name as program_type (TestingResult.PSY_PROGRAM_NAME_NAMES), so it is matched there.
     */
    private JsonObject downData(JsonObject b, User user) {
        String type = str(b, "program_type");
        long before = b.has("timestamp") ? b.get("timestamp").getAsLong() : Long.MAX_VALUE;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : user.uploads) {
            if ((type == null || type.equals(str(r, "programName"))) && time(r) <= before) {
                found.add(r);
            }
        }
        found.sort((x, y) -> Long.compare(time(y), time(x)));
        JsonArray list = new JsonArray();
        for (JsonObject r : found.subList(0, Math.max(0, Math.min(found.size(), b.has("size") ? b.get("size").getAsInt() : 0)))) {
            JsonObject copy = r.deepCopy();
            if (copy.has("data") && copy.get("data").isJsonObject() && copy.getAsJsonObject("data").has("sensorData1")) {
                JsonArray sensor = new JsonArray();
                for (int i = 1; i <= 9; i++) {
                    sensor.add(copy.getAsJsonObject("data").get("sensorData" + i));
                }
                copy.getAsJsonObject("data").add("sensorData", sensor);
            }
            list.add(copy);
        }
        return answer(200, "", list);
    }

    private void sendFile(HttpExchange ex, String path, byte[] data) throws IOException {
        int from = 0, to = data.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range);
        if (m.matches() && !(m.group(1) + m.group(2)).isEmpty()) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String type = URLConnection.guessContentTypeFromName(path);
        send(ex, status, type == null ? "application/octet-stream" : type, Arrays.copyOfRange(data, from, to + 1));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
        }
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(data);
            }
        } catch (IOException ignored) {
            // the client went away (DownloadTask only reads the length of its first connection)
        }
    }

    // ---- helpers ----

    private static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMessage", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static List<Part> parts(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headerEnd = indexOf(body, blank, pos);
            int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd);
            if (next < 0) {
                break;
            }
            String headers = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = param(headers, "name");
            p.fileName = param(headers, "filename");
            p.data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static String param(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String session(HttpExchange ex) {
        for (String cookie : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            Matcher m = Pattern.compile(COOKIE + "=([^;\\s]+)").matcher(cookie);
            if (m.find()) {
                return m.group(1);
            }
        }
        return "";
    }

    private User byNameOrNull(String userName) {
        for (User u : users.values()) {
            if (u.userName.equals(userName)) {
                return u;
            }
        }
        return null;
    }

    private User byName(String userName) {
        User u = byNameOrNull(userName);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userName);
        }
        return u;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    private static double number(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String or(String s, String otherwise) {
        return empty(s) ? otherwise : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** startTime as the app uploads it ("yyyy-MM-dd HH:mm:ss"), in millis; 0 when absent. */
    private static long time(JsonObject r) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(r, "startTime")).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    /** Whole years since a birthday written with year, month and day in that order (any separators). */
    private static int age(String birthday) {
        Matcher m = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})").matcher(birthday);
        try {
            m.find();
            LocalDate born = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)));
            return Period.between(born, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
