// Stand-in for the campus servers (apps, SSO and news hosts), written for running and testing
// this app on this machine. It serves plain HTTP on 127.0.0.1 only, from the seed files in
// stubs/seed/ and an in-memory state (see README.md).
package campus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CampusServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] SEEDS = {"users", "tiles", "news", "votes", "bus_runs", "bus_stops",
            "lastbus", "courses", "books", "ping"};

    private final int requestedPort;
    private final Supplier<String> key, iv;
    private final Map<String, List<Map<String, String>>> seed = new HashMap<>();
    /** Everything the app leaves here, by kind: fcm, login, like, sos, webreport, wifi, signin, boarding, hold. */
    private final Map<String, List<Map<String, String>>> stored = new HashMap<>();
    private final List<Vote> votes = new ArrayList<>();
    private int nextId = 1001;
    private HttpServer server;
    private ExecutorService pool;

    /** One iVoting question with its tally. */
    private static final class Vote {
        String id, title, desc, user, passwd, type;
        LocalDateTime start, end;
        final int[] counts = new int[5];
        final Map<String, String> answers = new LinkedHashMap<>(); // stuid -> "1".."5"
    }

    private record Reply(int code, String type, byte[] body) {}

    public CampusServer(int port, Path seedDir, Supplier<String> key, Supplier<String> iv) {
        this.requestedPort = port;
        this.key = key;
        this.iv = iv;
        try {
            for (String name : SEEDS) seed.put(name, readTsv(seedDir.resolve(name + ".tsv")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (Map<String, String> r : seed.get("votes")) {
            Vote v = new Vote();
            v.id = r.get("id"); v.title = r.get("title"); v.desc = r.get("desc");
            v.user = r.get("user"); v.passwd = r.get("passwd"); v.type = r.get("type");
            v.start = now.plusMinutes(Long.parseLong(r.get("startMin")));
            v.end = v.start.plusSeconds(Long.parseLong(r.get("limitSec")));
            String[] c = r.get("counts").split(",");
            for (int i = 0; i < 5 && i < c.length; i++) v.counts[i] = Integer.parseInt(c[i].trim());
            votes.add(v);
        }
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "campus-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
        server = null;
        pool = null;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Read-only copy of what the app left under a kind (fcm, like, sos, webreport, wifi, signin, boarding, hold). */
    public synchronized List<Map<String, String>> reports(String kind) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : stored.getOrDefault(kind, List.of())) out.add(Map.copyOf(r));
        return Collections.unmodifiableList(out);
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            String text = new String(body, StandardCharsets.UTF_8);
            if (!ctype.contains("json")) form(text, p);
            String caller = ex.getRemoteAddress().getAddress().getHostAddress();
            synchronized (this) {
                reply = route(rawPath.substring(1), p, text, caller);
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain; charset=utf-8", "Server Error".getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
        try (var out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    /** Adds the pairs of a form-encoded text ('+' is a space, %XX is UTF-8) to p; a bare name gets "". */
    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException bad) {
                p.put(k, v);
            }
        }
    }

    /** Percent-decodes a raw path as UTF-8, leaving '+' alone; raw non-ASCII bytes are taken as UTF-8 too. */
    private static String decodePath(String raw) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            boolean hex = c == '%' && i + 2 < raw.length()
                    && Character.digit(raw.charAt(i + 1), 16) >= 0 && Character.digit(raw.charAt(i + 2), 16) >= 0;
            if (hex) {
                b.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) {
                b.write(c);
            } else {
                b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply xml(String s) {
        return new Reply(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String s) {
        return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Element with escaped text, no whitespace around it. */
    private static String el(String tag, String text) {
        return "<" + tag + ">" + esc(text) + "</" + tag + ">";
    }

    private String base() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private void store(String kind, Map<String, String> record) {
        stored.computeIfAbsent(kind, k -> new ArrayList<>()).add(new LinkedHashMap<>(record));
    }

    private List<Map<String, String>> stored(String kind) {
        return stored.getOrDefault(kind, List.of());
    }

    private Map<String, String> find(String table, String col, String value) {
        for (Map<String, String> r : seed.get(table)) if (r.get(col).equals(value)) return r;
        return null;
    }

    /** Tab-separated table: '#' lines and blank lines skipped, the first other line names the columns. */
    private static List<Map<String, String>> readTsv(Path file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] head = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            if (head == null) { head = cells; continue; }
            Map<String, String> r = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) r.put(head[i], i < cells.length ? cells[i] : "");
            rows.add(r);
        }
        return rows;
    }

    /** AES/CBC/PKCS5 with the handed-in key and IV; Base64 with line breaks, a '+' that became ' ', or URL-safe. */
    private String decrypt(String b64) {
        String k = key.get(), v = iv.get();
        if (b64 == null || k == null || v == null || k.isEmpty() || v.isEmpty()) return null;
        try {
            String clean = b64.replace(' ', '+').replaceAll("\\s", "").replace('-', '+').replace('_', '/');
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(v.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getDecoder().decode(clean)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** An encrypted stuid is Encrypt("yyyyMMddHHmmss" + stuid): the stuid ("" for none), or null if unreadable. */
    private String stuid(String enc) {
        String s = decrypt(enc);
        if (s == null || s.length() < 14 || !s.substring(0, 14).chars().allMatch(Character::isDigit)) return null;
        return s.substring(14);
    }

    // ---------------------------------------------------------------- routes

    private Reply route(String raw, Map<String, String> p, String body, String caller) {
        String path = decodePath(raw);
        switch (path) {
            case "login.php": return login(p);
            case "WebServices/ajaxFCMToken.aspx":
                store("fcm", Map.of("token", p.getOrDefault("token", ""), "stuid", p.getOrDefault("stuid", ""), "time", now()));
                return text("OK");
            case "APP_API/Service.aspx": return sso(p);
            case "nknu_News/RSS.ashx": return rss();
            case "nknu_News/Content.aspx": return article(p.getOrDefault("unid", ""));
            case "NEWS/check_likedV2.php": return text(liked(p.get("link"), stuid(p.get("stuid"))) ? "true" : "false");
            case "NEWS/add_like_countV2.php": return addLike(p.get("link"), stuid(p.get("stuid")));
            case "NEWS/get_like_count.php": {
                int n = 0;
                for (Map<String, String> r : stored("like")) if (r.get("link").equals(p.get("link"))) n++;
                return text(String.valueOf(n));
            }
            case "iVoting/question_list.php": return questionList();
            case "iVoting/q_create.php": return createQuestion(p);
            case "iVoting/check_voted.php": {
                Vote v = vote(p.get("qid"));
                String a = v == null ? null : v.answers.get(p.getOrDefault("stuid", ""));
                return text(a == null ? "false" : a);
            }
            case "iVoting/check_time.php": return text(isOpen(vote(p.get("id"))) ? "true" : "false");
            case "iVoting/question_reply.php": return reply(p);
            case "iVoting/answer_list.php": return answerList(p.get("id"));
            case "sos/g_group.php": return sosGroup(p);
            case "sos/historyMsgv2": return sosHistory(stuid(p.get("stuid")));
            case "sos/get_client_ip.php": return html("<html><body>Current IP Address: " + caller + "</body></html>");
            case "pingIPList.php": {
                StringBuilder b = new StringBuilder("<list>");
                for (Map<String, String> r : seed.get("ping"))
                    b.append("<dt>").append(el("IP", r.get("IP"))).append(el("Area", r.get("Area")))
                            .append(el("Buildings", r.get("Buildings"))).append("</dt>");
                return xml(b.append("</list>").toString());
            }
            case "webreport.php":
                store("webreport", Map.of("stuid", p.getOrDefault("stuid", ""),
                        "qrCodeResult", p.getOrDefault("qrCodeResult", ""), "time", now()));
                return text("OK");
            case "wifi/report.php": {
                Map<String, String> r = new LinkedHashMap<>();
                String who = stuid(p.get("stuid"));
                r.put("stuid", who == null ? "" : who);
                for (String f : new String[]{"timestamp", "ssid", "MAC", "dbm", "neighbor", "score"}) r.put(f, p.getOrDefault(f, ""));
                store("wifi", r);
                return text("OK");
            }
            case "bus_nosql/toYCXML": return buses("YC");
            case "bus_nosql/toHPXML": return buses("HP");
            case "bus_nosql/stopsXML": {
                Set<String> names = new LinkedHashSet<>();
                for (Map<String, String> r : seed.get("bus_stops")) names.add(r.get("stop"));
                StringBuilder b = new StringBuilder("<stops>");
                for (String n : names) b.append("<stop>").append(el("name", n)).append("</stop>");
                return xml(b.append("</stops>").toString());
            }
            case "Staff/ajaxServices/ajaxLastBusReserveQRCode.aspx": return lastBus(body);
            case "rank/holdbookV2": return hold(p);
        }
        if (path.startsWith("bus_nosql/lineTimeXML/")) return lineTime(path.substring("bus_nosql/lineTimeXML/".length()));
        if (path.startsWith("bus_nosql/stopsXML/"))
            return stopTimes(decodePath(raw.substring("bus_nosql/stopsXML/".length()).replace('+', ' ')));
        if (path.startsWith("rank/deletehold/")) {
            String id = path.substring("rank/deletehold/".length());
            return text(stored.getOrDefault("hold", new ArrayList<>()).removeIf(h -> h.get("id").equals(id)) ? "true" : "false");
        }
        if (path.startsWith("rank/") && path.indexOf('/', 5) < 0) {
            Map<String, String> u = find("users", "stuid", path.substring(5));
            return text(u == null ? "None" : u.get("rank"));
        }
        if (path.startsWith("img/") && path.endsWith(".png"))
            return new Reply(200, "image/png", png(48, path.contains("bus") ? 0xF39C12 : 0x2EB6D3));
        return notFound();
    }

    // ---------------------------------------------------------------- login, SSO API

    private Reply login(Map<String, String> p) {
        Map<String, String> u = find("users", "stuid", p.getOrDefault("stuid", ""));
        if (u == null || !u.get("password").equals(p.get("password")))
            return json(map("success", 0, "message", "帳號或密碼錯誤"));
        return json(map("success", 1, "name", u.get("name"), "dept", u.get("dept")));
    }

    private Reply sso(Map<String, String> p) {
        String plain = decrypt(p.get("cData"));
        Map<String, Object> env, data;
        try {
            env = Json.object(plain);
            Object d = env.get("data");
            data = d == null || d.toString().isBlank() ? new HashMap<>() : Json.object(d.toString());
        } catch (RuntimeException bad) {
            return json(map("cJson", "", "bErrOn", "true"));
        }
        String ta = String.valueOf(env.getOrDefault("timeAccount", ""));
        String user = data.containsKey("cAccount") ? String.valueOf(data.get("cAccount")) : ta.length() >= 14 ? ta.substring(14) : "";
        switch (String.valueOf(env.get("apiName"))) {
            case "systemList": {
                List<Object> tiles = new ArrayList<>();
                for (Map<String, String> t : seed.get("tiles")) {
                    if (!t.get("group").equals(String.valueOf(data.get("iGroupIndex")))) continue;
                    String android = t.get("android");
                    tiles.add(map("cTitle", t.get("cTitle"), "cImage", host(t.get("cImage")), "cTarget", host(t.get("cTarget")),
                            "bAuth_Method", t.get("bAuth_Method"), "cData", android.isEmpty() ? "" : Json.write(map("Android", android))));
                }
                return json(map("cJson", Json.write(tiles)));
            }
            case "courseList": {
                List<Object> out = new ArrayList<>();
                for (Map<String, String> c : seed.get("courses"))
                    if (c.get("stuid").equals(user))
                        out.add(map("SCHEKEY", c.get("SCHEKEY"), "SCHEYEAR", c.get("SCHEYEAR"), "SCHESEM", c.get("SCHESEM"),
                                "OLD_SSFKEY", c.get("OLD_SSFKEY"), "CHDESC", c.get("CHDESC")));
                return json(map("cJson", Json.write(out)));
            }
            case "signIn_Wait4Confirm_Save": {
                String k = String.valueOf(data.get("cScheduleKey"));
                Map<String, String> course = null;
                for (Map<String, String> c : seed.get("courses"))
                    if (c.get("stuid").equals(user) && c.get("SCHEKEY").equals(k)) course = c;
                String err = course == null ? "查無此課程" : null;
                for (Map<String, String> s : stored("signin"))
                    if (err == null && s.get("stuid").equals(user) && s.get("SCHEKEY").equals(k)) err = "已簽到過";
                if (err != null) return json(map("cJson", Json.write(map("cMsg", err)), "bErrOn", "true"));
                store("signin", Map.of("stuid", user, "SCHEKEY", k, "dTime", LocalDateTime.now().format(ISO)));
                return json(map("cJson", Json.write(map("cMsg", "簽到成功")), "bErrOn", "false"));
            }
            case "signIn_Log_List": {
                List<Object> out = new ArrayList<>();
                for (Map<String, String> s : stored("signin")) {
                    if (!s.get("stuid").equals(user)) continue;
                    Map<String, String> c = find("courses", "SCHEKEY", s.get("SCHEKEY"));
                    out.add(map("cCourse5Code", c.get("course5"), "cCourseName", c.get("CHDESC"), "cRoom", c.get("room"),
                            "cBy", "APP線上點名", "dTime", s.get("dTime")));
                }
                return json(map("cJson", Json.write(out)));
            }
            case "uberBook_Role": {
                Map<String, String> u = find("users", "stuid", user);
                String roles = u == null ? "" : u.get("roles");
                return json(map("cJson", Json.write(map("bIsReader", String.valueOf(roles.contains("R")),
                        "bIsSender", String.valueOf(roles.contains("S")), "bIsManager", String.valueOf(roles.contains("M"))))));
            }
            case "findBook": {
                Map<String, String> b = find("books", "barcode", String.valueOf(data.get("cKey")));
                if (b == null) return json(map("cJson", ""));
                boolean held = stored("hold").stream().anyMatch(h -> h.get("barcode").equals(b.get("barcode")));
                return json(map("cJson", Json.write(map("cTitle", b.get("title"), "cAuthor", b.get("author"), "cISBN", b.get("isbn"),
                        "cStatus", held ? "已預約" : "在架上", "cLocation", b.get("location")))));
            }
            default:
                return json(map("cJson", "", "bErrOn", "true"));
        }
    }

    private String host(String s) {
        return s.replace("{sso}", base()).replace("{apps}", base()).replace("{news}", base());
    }

    // ---------------------------------------------------------------- news

    private Reply rss() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel>"
                + "<title><![CDATA[國立高雄師範大學 最新消息公告]]></title>"
                + "<link><![CDATA[https://news.lorvetia.edu.tw/nknu_News/lastNewsList.aspx]]></link>"
                + "<description><![CDATA[最新消息]]></description>");
        for (Map<String, String> n : seed.get("news"))
            b.append("<item><title><![CDATA[").append(n.get("title")).append("]]></title><link><![CDATA[")
                    .append(base()).append("nknu_News/Content.aspx?unid=").append(n.get("unid"))
                    .append("]]></link><description><![CDATA[").append(n.get("description")).append("]]></description></item>");
        return xml(b.append("</channel></rss>").toString());
    }

    private Reply article(String unid) {
        Map<String, String> n = find("news", "unid", unid);
        if (n == null) return notFound();
        StringBuilder files = new StringBuilder();
        for (String a : n.get("attachments").split(";")) {
            int bar = a.indexOf('|');
            if (bar > 0) files.append("<a href=\"").append(a.substring(bar + 1)).append("\">")
                    .append(esc(a.substring(0, bar))).append("</a><br>");
        }
        return html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(n.get("title")) + "</title></head><body>"
                + "<h2 id=\"lbl_Title\">" + esc(n.get("title")) + "</h2><span id=\"lbl_Content\">" + n.get("content")
                + "</span><span id=\"lbl_FileLink\">" + (files.length() == 0 ? "無" : files) + "</span></body></html>");
    }

    private boolean liked(String link, String who) {
        for (Map<String, String> r : stored("like"))
            if (who != null && r.get("link").equals(link) && r.get("stuid").equals(who)) return true;
        return false;
    }

    private Reply addLike(String link, String who) {
        if (who == null || who.isEmpty() || link == null || find("news", "unid", link) == null) return text("false");
        if (liked(link, who)) return text("false");
        store("like", Map.of("link", link, "stuid", who, "time", now()));
        return text("true");
    }

    // ---------------------------------------------------------------- iVoting

    private Vote vote(String id) {
        for (Vote v : votes) if (v.id.equals(id)) return v;
        return null;
    }

    private static boolean isOpen(Vote v) {
        LocalDateTime now = LocalDateTime.now();
        return v != null && !now.isBefore(v.start) && now.isBefore(v.end);
    }

    private Reply questionList() {
        List<Object> out = new ArrayList<>();
        for (int i = votes.size() - 1; i >= 0; i--) {
            Vote v = votes.get(i);
            out.add(map("id", v.id, "title", v.title, "desc", v.desc, "user", v.user, "passwd", v.passwd, "type", v.type,
                    "startTime", v.start.format(TIME), "endTime", v.end.format(TIME)));
        }
        return json(map("success", 1, "question_list", out));
    }

    private Reply createQuestion(Map<String, String> p) {
        String who = stuid(p.get("user"));
        String type = p.getOrDefault("type", "");
        long limit;
        try {
            limit = Long.parseLong(p.getOrDefault("timeLimit", ""));
        } catch (NumberFormatException e) {
            limit = -1;
        }
        if (who == null || who.isEmpty() || !type.matches("[123]") || limit <= 0)
            return json(map("success", 0, "message", "參數錯誤"));
        Vote v = new Vote();
        int max = 0;
        for (Vote o : votes) max = Math.max(max, Integer.parseInt(o.id));
        v.id = String.valueOf(max + 1);
        v.title = p.getOrDefault("title", "");
        v.desc = p.getOrDefault("desc", "");
        v.passwd = p.getOrDefault("passwd", "");
        v.user = who;
        v.type = type;
        v.start = LocalDateTime.now().withNano(0);
        v.end = v.start.plusSeconds(limit);
        votes.add(v);
        return json(map("success", 1, "message", "建立成功", "id", v.id));
    }

    private Reply reply(Map<String, String> p) {
        Vote v = vote(p.get("id"));
        String who = p.getOrDefault("stuid", ""), ans = p.getOrDefault("ans", "");
        if (!isOpen(v) || who.isEmpty() || !ans.matches("[1-5]") || v.answers.containsKey(who))
            return json(map("success", 0, "message", "無法投票"));
        v.answers.put(who, ans);
        return json(map("success", 1, "product", List.of(map("id", v.id, "stuid", who, "ans", ans))));
    }

    private Reply answerList(String id) {
        Vote v = vote(id);
        if (v == null) return json(map("success", 0, "message", "查無此投票"));
        int[] n = v.counts.clone();
        for (String a : v.answers.values()) n[Integer.parseInt(a) - 1]++;
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < 5; i++) row.put("ans" + (i + 1), String.valueOf(n[i]));
        row.put("type", v.type);
        return json(map("success", 1, "product", List.of(row)));
    }

    // ---------------------------------------------------------------- SOS

    private Reply sosGroup(Map<String, String> p) {
        String who = stuid(p.get("stuid"));
        if (who == null) return text("");
        String gid = String.valueOf(nextId++);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("id", gid);
        r.put("stuid", who);
        for (String f : new String[]{"kind", "suboption", "lat", "lon"}) r.put(f, p.getOrDefault(f, ""));
        r.put("generate_time", now());
        store("sos", r);
        return text(gid);
    }

    private Reply sosHistory(String who) {
        List<Object> out = new ArrayList<>();
        List<Map<String, String>> all = stored("sos");
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, String> r = all.get(i);
            if (who != null && r.get("stuid").equals(who))
                out.add(map("id", r.get("id"), "generate_time", r.get("generate_time"), "kind", r.get("kind")));
        }
        return out.isEmpty() ? json(map("success", 0, "message", "查無通報紀錄")) : json(map("success", 1, "historyMsg_list", out));
    }

    // ---------------------------------------------------------------- bus

    private Reply buses(String dir) {
        StringBuilder b = new StringBuilder("<buses>");
        for (Map<String, String> r : seed.get("bus_runs"))
            if (r.get("dir").equals(dir))
                b.append("<bus>").append(el("id", r.get("id"))).append(el("locations", r.get("locations")))
                        .append(el("start_time", r.get("start_time"))).append(el("name", r.get("name"))).append("</bus>");
        return xml(b.append("</buses>").toString());
    }

    private Reply lineTime(String rest) {
        int slash = rest.indexOf('/');
        String loc = slash < 0 ? rest : rest.substring(0, slash), time = slash < 0 ? "" : rest.substring(slash + 1);
        StringBuilder b = new StringBuilder("<stops>");
        for (Map<String, String> s : seed.get("bus_stops"))
            if (s.get("locations").equals(loc) && s.get("start_time").equals(time))
                b.append("<stop>").append(el("id", s.get("seq"))).append(el("locations", s.get("stop")))
                        .append(el("stop_time", s.get("stop_time"))).append(el("note", s.get("note")))
                        .append(el("lat", s.get("lat"))).append(el("lng", s.get("lng"))).append("</stop>");
        return xml(b.append("</stops>").toString());
    }

    private Reply stopTimes(String name) {
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> s : seed.get("bus_stops")) if (s.get("stop").equals(name)) hits.add(s);
        hits.sort((a, c) -> a.get("stop_time").compareTo(c.get("stop_time")));
        StringBuilder b = new StringBuilder("<stops>");
        for (Map<String, String> s : hits) {
            String dir = "";
            for (Map<String, String> r : seed.get("bus_runs"))
                if (r.get("locations").equals(s.get("locations")) && r.get("start_time").equals(s.get("start_time")))
                    dir = r.get("dir").equals("YC") ? "往燕巢" : "往和平";
            b.append("<stop>").append(el("stop_time", s.get("stop_time"))).append(el("name", dir))
                    .append(el("note", s.get("note"))).append("</stop>");
        }
        return xml(b.append("</stops>").toString());
    }

    private Reply lastBus(String body) {
        String status;
        try {
            Map<String, Object> in = Json.object(body);
            String value = String.valueOf(in.get("cValue"));
            if (!value.startsWith("nknu://")) {
                status = "無效車票";
            } else {
                String code = URLDecoder.decode(value.substring("nknu://".length()), StandardCharsets.UTF_8);
                Map<String, String> t = find("lastbus", "code", code);
                if (t == null) status = "查無此車票";
                else if (stored("boarding").stream().anyMatch(r -> r.get("code").equals(code))) status = "此車票已使用";
                else {
                    store("boarding", Map.of("code", code, "stuid", t.get("stuid"), "by", String.valueOf(in.get("cAccount")), "time", now()));
                    status = "請上車";
                }
            }
        } catch (RuntimeException bad) {
            status = "無效車票";
        }
        return json(map("result", map("status", status)));
    }

    // ---------------------------------------------------------------- library holds

    private Reply hold(Map<String, String> p) {
        String who = stuid(p.get("stuid"));
        String barcode = p.getOrDefault("barcode", "");
        if (who == null || find("users", "stuid", who) == null || find("books", "barcode", barcode) == null
                || stored("hold").stream().anyMatch(h -> h.get("barcode").equals(barcode)))
            return text("");
        String id = String.valueOf(nextId++);
        store("hold", Map.of("id", id, "stuid", who, "barcode", barcode, "time", now()));
        return text(id);
    }

    // ---------------------------------------------------------------- tile image

    /** A solid square PNG (8-bit RGB), so the app's image-download branch has a real picture to decode. */
    private static byte[] png(int size, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
