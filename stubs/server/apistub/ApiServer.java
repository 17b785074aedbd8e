// Stand-in for the app's backend (the server behind http://<host>/api/loader):
// a JDK-only HTTP server keeping users, trips, forum posts and money in memory, seeded from a JSON
// file. POST /api/loader takes form fields (url-encoded or multipart with a file field `photo`) and
// dispatches on `action`; GET /pic/<name>.png serves a generated picture, GET /upload/<name> an
// uploaded file, /home/... the site's pages (Site). SMS codes go to an outbox file and the log.
// Launch: java -cp <classes> apistub.ApiServer <bindAddress> <seed.json> <smsOutbox>
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ApiServer {
    static final int PAGE_SIZE = 30;
    static final String BASE = "http://server.example";

    static Map<String, Object> settings = new LinkedHashMap<>();
    static Users users;
    static Trips trips;
    static Forum forum;
    static Money money;
    static Site site;
    static final Map<String, Req.Part> uploads = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: ApiServer <bindAddress> <seed.json> <smsOutbox>");
            System.exit(2);
        }
        Map<String, Object> seed = new LinkedHashMap<>();
        Path seedPath = Paths.get(args[1]);
        if (Files.exists(seedPath)) {
            seed = map(Json.parse(new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8)));
        }
        if (seed.get("settings") != null) settings = map(seed.get("settings"));
        users = new Users(seed, Paths.get(args[2]));
        money = new Money(seed);
        trips = new Trips(seed);
        forum = new Forum(seed);
        site = new Site(seed);

        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(args[0], 80), 50);
        } catch (BindException e) {
            System.out.println("apistub: " + args[0] + ":80 is already in use (another instance runs); exiting");
            return;
        }
        server.createContext("/", ApiServer::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("apistub: listening on " + args[0] + ":80 with " + users.all.size() + " users, "
                + trips.all.size() + " trips, " + forum.posts.size() + " posts; SMS outbox " + args[2]);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api/loader")) {
                Req r = Req.read(ex);
                Map<String, Object> reply;
                synchronized (ApiServer.class) {
                    reply = dispatch(r);
                }
                log(r, reply);
                send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/upload/")) {
                Req.Part p;
                synchronized (ApiServer.class) {
                    p = uploads.get(path.substring(8));
                }
                if (p == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, p.type, p.bytes);
            } else if (path.startsWith("/home/")) {
                Req r = Req.read(ex);
                String page;
                synchronized (ApiServer.class) {
                    page = site.page(path, ex.getRequestMethod(), r);
                }
                if (page == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".png")) {
                send(ex, 200, "image/png", Png.solid(path, 96));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static Map<String, Object> dispatch(Req r) {
        String action = r.id("action");
        if (action.equals("3000")) {
            String code = System.getProperty("apistub.ver_code", s(settings, "ver_code"));
            String url = System.getProperty("apistub.ver_url", s(settings, "ver_url"));
            Map<String, Object> v = obj("ver_code", Long.valueOf(code.isEmpty() ? "1" : code),
                    "ver_url", url.isEmpty() ? "http://www.angler-site.example/download/yuediao.apk" : url);
            return ok("当前版本" + v.get("ver_code"), list(v));
        }
        Map<String, Object> reply = users.handle(action, r);
        if (reply == null) reply = trips.handle(action, r);
        if (reply == null) reply = forum.handle(action, r);
        if (reply == null) reply = money.handle(action, r);
        return reply != null ? reply : fail("未知的操作: " + action);
    }

    private static void log(Req r, Map<String, Object> reply) {
        StringBuilder sb = new StringBuilder(new SimpleDateFormat("HH:mm:ss").format(new Date()));
        sb.append(" action=").append(r.get("action"));
        for (Map.Entry<String, String> e : r.fields.entrySet()) {
            if (e.getKey().equals("action")) continue;
            String v = e.getValue();
            sb.append(' ').append(e.getKey()).append('=').append(v.length() > 40 ? v.substring(0, 40) + "…" : v);
        }
        for (Map.Entry<String, Req.Part> e : r.files.entrySet()) {
            sb.append(' ').append(e.getKey()).append("=<").append(e.getValue().bytes.length).append(" bytes>");
        }
        Object msg = reply.get("msg");
        sb.append(" -> ").append(reply.get("success")).append(' ').append(msg);
        System.out.println(sb);
    }

    /** Keeps an uploaded file in memory and gives the URL that serves it. */
    static String store(Req.Part p) {
        String ext = p.filename.contains(".") ? p.filename.substring(p.filename.lastIndexOf('.')) : ".jpg";
        String name = (uploads.size() + 1) + "_" + System.currentTimeMillis() + ext.replaceAll("[^.A-Za-z0-9]", "");
        uploads.put(name, p);
        return BASE + "/upload/" + name;
    }

    // ---- helpers shared by the areas ----

    static Map<String, Object> ok(Object msg, Object data) {
        return obj("success", 1, "msg", msg, "data", data);
    }

    static Map<String, Object> fail(String msg) {
        return obj("success", 0, "msg", msg, "data", new ArrayList<>());
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    /** The seed's array under key as mutable records. */
    static List<Map<String, Object>> records(Map<String, Object> seed, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        Object v = seed.get(key);
        if (v instanceof List) for (Object o : (List<?>) v) out.add(new LinkedHashMap<>(map(o)));
        return out;
    }

    /** A record's value as text, "" when absent. */
    static String s(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v.toString();
    }

    static long num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    }

    static long nextId(List<Map<String, Object>> recs, String key) {
        long max = 0;
        for (Map<String, Object> m : recs) max = Math.max(max, num(m, key));
        return max + 1;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Newest first: by createtime, then by id. */
    static void newestFirst(List<Map<String, Object>> recs, String idKey) {
        recs.sort(Comparator.comparing((Map<String, Object> m) -> s(m, "createtime"))
                .thenComparingLong(m -> num(m, idKey)).reversed());
    }

    /** One page (from 1, PAGE_SIZE rows) of recs; a missing or bad page number is page 1. */
    static <T> List<T> page(List<T> recs, String pageText) {
        int p;
        try {
            p = Math.max(1, Integer.parseInt(pageText.trim()));
        } catch (NumberFormatException e) {
            p = 1;
        }
        int from = (p - 1) * PAGE_SIZE;
        if (from >= recs.size()) return new ArrayList<>();
        return new ArrayList<>(recs.subList(from, Math.min(recs.size(), from + PAGE_SIZE)));
    }

    /** Yuan text ("12.5", "30") to cents; -1 when it is not a positive amount. */
    static long cents(String yuan) {
        try {
            BigDecimal b = new BigDecimal(yuan.trim()).setScale(2, RoundingMode.HALF_UP);
            return b.signum() > 0 ? b.movePointRight(2).longValueExact() : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Cents to yuan text: "30" for whole yuan, else "12.50". */
    static String yuan(long cents) {
        return cents % 100 == 0 ? String.valueOf(cents / 100) : String.format("%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    static List<Object> strings(Object v) {
        return v instanceof List ? new ArrayList<>((List<?>) v) : new ArrayList<>();
    }

    /** The request's fields (url-encoded or multipart) and uploaded files. */
    static final class Req {
        static final class Part {
            final String filename, type;
            final byte[] bytes;

            Part(String filename, String type, byte[] bytes) {
                this.filename = filename;
                this.type = type;
                this.bytes = bytes;
            }
        }

        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();

        String get(String k) {
            String v = fields.get(k);
            return v == null ? "" : v;
        }

        String id(String k) {
            return get(k).trim();
        }

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) r.form(q);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.toLowerCase().startsWith("multipart/form-data")) {
                String b = param(ct, "boundary");
                if (b != null) r.multipart(body, b);
            } else {
                r.form(new String(body, StandardCharsets.UTF_8));
            }
            return r;
        }

        private void form(String text) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, first, 0);
            if (pos < 0) return;
            pos += first.length;
            while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
                if (body[pos] == '\r') pos += 2;
                int he = indexOf(body, headEnd, pos);
                if (he < 0) return;
                String headers = new String(body, pos, he - pos, StandardCharsets.UTF_8);
                int start = he + headEnd.length, end = indexOf(body, delim, start);
                if (end < 0) return;
                String name = null, filename = null, type = "";
                for (String h : headers.split("\r\n")) {
                    String lower = h.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        name = param(h, "name");
                        filename = param(h, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        type = h.substring(13).trim();
                    }
                }
                byte[] data = Arrays.copyOfRange(body, start, end);
                if (name != null) {
                    if (filename != null) {
                        files.put(name, new Part(filename, type.isEmpty() ? "application/octet-stream" : type, data));
                    } else {
                        fields.put(name, new String(data, charset(type)));
                    }
                }
                pos = end + delim.length;
            }
        }

        /** The charset a part's Content-Type names; UTF-8 when none or unknown. */
        private static Charset charset(String type) {
            String cs = param(type, "charset");
            try {
                return cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
            } catch (RuntimeException e) {
                return StandardCharsets.UTF_8;
            }
        }

        /** A header parameter (name=value or name="value"); null when absent. */
        private static String param(String header, String key) {
            for (String piece : header.split(";")) {
                String t = piece.trim();
                int eq = t.indexOf('=');
                if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(key)) {
                    String v = t.substring(eq + 1).trim();
                    return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
                }
            }
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
