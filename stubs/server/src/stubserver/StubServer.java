// Stand-in for the app's backend server: answers the app's index.php and api.php calls and serves pictures.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * index.php?m=mmapi&c=C&a=A is answered by the method named C_A, api.php?op=OP by op_OP; each takes the
 * request's parameters (query and form body) and returns the reply (an object sent as JSON, or a String sent
 * as it is). Adding an action is adding such a method. Any other GET serves a file: /uploads/NAME from the
 * uploaded pictures, /data/NAME from the data folder (system property stubserver.data, default stubs/data).
 * The same is served over HTTPS (on 443 beside 80) with the key in the PKCS12 file that the system property
 * stubserver.keystore names (default target/stub-tls.p12, which the build makes; password stubtls). A request
 * that carries a password is refused over plain HTTP.
 */
public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();
    private static final int PAGE_SIZE = 10;
    /** Filter texts that mean "no filter": the list screens post their header captions as they are. */
    private static final List<String> NO_FILTER = Arrays.asList("", "品牌", "价格", "省份", "地区", "排序", "类型",
            "不限", "默认", "全部", "请选择", "买车", "卖车", "出租", "求租");

    private final HttpServer http;
    private final HttpsServer https;
    private final Store store;
    private final Circles circles;
    private final Contacts contacts;

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        circles = new Circles(store);
        contacts = new Contacts(store);
        InetAddress address = InetAddress.getByName(System.getProperty("stubserver.address", "127.0.0.1"));
        http = HttpServer.create(new InetSocketAddress(address, port), 0);
        https = HttpsServer.create(new InetSocketAddress(address, port == 0 ? 0 : 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        };
        http.createContext("/", handler);
        https.createContext("/", handler);
    }

    private static SSLContext tls() throws IOException {
        char[] password = "stubtls".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/stub-tls.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static StubServer start() {
        return start(80);
    }

    /** Starts a server on 127.0.0.1:port and :443 (0 picks free ports, see port()) with fresh data. */
    public static StubServer start(int port) {
        try {
            File data = new File(System.getProperty("stubserver.data", "stubs/data"));
            StubServer server = new StubServer(port, new Store(data));
            server.http.start();
            server.https.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /** The last SMS code sent to mobile (null if none is pending). */
    public String lastSmsCode(String mobile) {
        return store.lastSmsCode(mobile);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("stub server listening on " + server.http.getAddress());
    }

    // ---- HTTP plumbing ----

    /** A refused request: answered {state, msg}. */
    static class Refused extends IllegalArgumentException {
        final int state;

        Refused(int state, String msg) {
            super(msg);
            this.state = state;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            String action = path.endsWith("/index.php") ? p.get("c") + "_" + p.get("a")
                    : path.endsWith("/api.php") ? "op_" + p.get("op") : null;
            if (action == null) {
                sendFile(ex, path);
                return;
            }
            Method handler = handler(action);
            if (p.containsKey("password") && !(ex instanceof HttpsExchange)) {
                send(ex, 403, GSON.toJson(state(0, "passwords are taken over HTTPS only")), "application/json; charset=utf-8");
                return;
            }
            if (handler == null) {
                send(ex, 404, GSON.toJson(state(0, "unknown action " + action)), "application/json; charset=utf-8");
                return;
            }
            Object reply;
            try {
                reply = handler.invoke(this, p);
            } catch (InvocationTargetException e) {
                if (!(e.getCause() instanceof IllegalArgumentException)) {
                    throw e;
                }
                int state = e.getCause() instanceof Refused ? ((Refused) e.getCause()).state : 0;
                reply = state(state, e.getCause().getMessage());
            }
            if (reply instanceof String) {
                send(ex, 200, (String) reply, "text/plain; charset=utf-8");
            } else {
                send(ex, 200, GSON.toJson(reply), "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e), "text/plain; charset=utf-8");
        } finally {
            ex.close();
        }
    }

    private static Method handler(String action) {
        if (!action.matches("[a-z]+_[A-Za-z_]+")) {
            return null;
        }
        try {
            return StubServer.class.getDeclaredMethod(action, Map.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return p;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String body, String type) throws IOException {
        send(ex, code, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private void sendFile(HttpExchange ex, String path) throws IOException {
        File dir = path.startsWith("/uploads/") ? store.uploadsDir : path.startsWith("/data/") ? store.dataDir : null;
        String name = path.substring(path.lastIndexOf('/') + 1);
        File f = new File(dir == null ? new File(".") : dir, name);
        if (dir == null || name.isEmpty() || name.startsWith(".") || path.indexOf('/', 1) != path.lastIndexOf('/')
                || !f.isFile()) {
            send(ex, 404, "not found: " + path, "text/plain; charset=utf-8");
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream";
        send(ex, 200, Files.readAllBytes(f.toPath()), type);
    }

    // ---- parameter and reply helpers ----

    private static Map<String, Object> state(int state, String msg) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("state", state);
        r.put("msg", msg);
        return r;
    }

    static String str(Map<String, ?> p, String key) {
        Object v = p.get(key);
        return v == null ? "" : String.valueOf(v).trim();
    }

    static String need(Map<String, String> p, String key) {
        String v = str(p, key);
        if (v.isEmpty()) {
            throw new Refused(0, key + " 不能为空");
        }
        return v;
    }

    private static int id(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(str(p, key));
        } catch (NumberFormatException e) {
            throw new Refused(0, key + " 不对: " + str(p, key));
        }
    }

    /** A list filter's value, "" when it is a caption like 品牌 or 不限 that means no filter. */
    private static String filter(Map<String, String> p, String key) {
        String v = str(p, key);
        return NO_FILTER.contains(v) ? "" : v;
    }

    /** A posted list: key[0], key[1], ... */
    private static List<String> list(Map<String, String> p, String key) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; p.containsKey(key + "[" + i + "]"); i++) {
            out.add(p.get(key + "[" + i + "]"));
        }
        return out;
    }

    private static double number(Object v) {
        try {
            return Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static byte[] base64(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    private Map<String, String> existingUser(Map<String, String> p) {
        Map<String, String> u = store.user(str(p, "username"));
        if (u == null) {
            throw new Refused(0, "账号不存在");
        }
        return u;
    }

    /** A post as sent back: its fields plus the poster's avatar path. */
    private Map<String, Object> reply(Map<String, Object> row) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(row);
        Map<String, String> u = store.user((String) row.get("username"));
        out.put("hdimg", u == null ? "" : u.get("hdimg"));
        return out;
    }

    /** Page pagenow (10 rows a page) when sent, else every row; each as sent back. */
    private List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, String> p) {
        int from = 0, to = rows.size();
        if (!str(p, "pagenow").isEmpty()) {
            int page = Math.max(1, id(p, "pagenow"));
            from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
            to = Math.min(rows.size(), page * PAGE_SIZE);
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows.subList(from, to)) {
            out.add(reply(row));
        }
        return out;
    }

    /** The posts of a kind, newest first, kept by the username and status filters when sent. */
    private List<Map<String, Object>> posts(String kind, Map<String, String> p) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : store.posts(kind)) {
            if ((str(p, "username").isEmpty() || str(p, "username").equals(row.get("username")))
                    && (str(p, "status").isEmpty() || str(p, "status").equals(row.get("status")))) {
                out.add(row);
            }
        }
        Collections.reverse(out);
        return out;
    }

    private static boolean mentions(String keyword, Map<String, Object> row, List<String> extra, String... keys) {
        for (String key : keys) {
            if (String.valueOf(row.get(key)).contains(keyword)) {
                return true;
            }
        }
        for (String text : extra) {
            if (text.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** Price ranges as the list screen offers them: 10万以下, 10-15万, 35万以上. */
    private static boolean inPriceRange(double price, String range) {
        Matcher m = Pattern.compile("(\\d+)-(\\d+)万").matcher(range);
        if (m.matches()) {
            return price >= Double.parseDouble(m.group(1)) && price < Double.parseDouble(m.group(2));
        }
        m = Pattern.compile("(\\d+)万(以下|以上)").matcher(range);
        if (m.matches()) {
            double limit = Double.parseDouble(m.group(1));
            return m.group(2).equals("以下") ? price < limit : price >= limit;
        }
        return true;
    }

    private static boolean inProvince(String place, String province) {
        String shortName = province.replaceAll("(省|市|壮族自治区|回族自治区|维吾尔自治区|自治区|特别行政区)$", "");
        return place.contains(province) || place.contains(shortName);
    }

    private static Comparator<Map<String, Object>> byNumber(final String key) {
        return new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                double x = number(a.get(key)), y = number(b.get(key));
                return Double.compare(Double.isNaN(x) ? Double.MAX_VALUE : x, Double.isNaN(y) ? Double.MAX_VALUE : y);
            }
        };
    }

    private Map<String, Object> published(String kind, Map<String, String> p) {
        existingUser(p);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().contains("[") && !Arrays.asList("m", "c", "a").contains(e.getKey())) {
                fields.put(e.getKey(), e.getValue());
            }
        }
        List<byte[]> pictures = new ArrayList<byte[]>();
        for (String picture : list(p, "picture")) {
            pictures.add(base64(picture));
        }
        Map<String, Object> r = state(1, "发布成功,等待审核");
        r.put("id", store.addPost(kind, fields, pictures));
        return r;
    }

    private Object jobs(String kind, Map<String, String> p, String... searched) {
        String keyword = str(p, "keyword");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : posts(kind, p)) {
            if (keyword.isEmpty() || mentions(keyword, row, Collections.<String>emptyList(), searched)) {
                rows.add(row);
            }
        }
        List<Map<String, Object>> out = page(rows, p);
        return out.isEmpty() ? "没有更多数据" : out;
    }

    // ---- api.php ----

    /** mobile → makes a 6-digit code, keeps it for the mobile and prints it (the SMS gateway). */
    Object op_sms(Map<String, String> p) {
        String mobile = need(p, "mobile");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        store.putSmsCode(mobile, code);
        System.out.println("[SMS] " + mobile + " 验证码 " + code);
        System.out.flush();
        return state(1, "验证码已发送");
    }

    // ---- c=index ----

    Object index_getversion(Map<String, String> p) {
        Map<String, Object> r = state(100, "");
        r.put("data", Collections.singletonList(store.version));
        return r;
    }

    /** catid → [{catid, catname}] of its children. */
    Object index_get_cat(Map<String, String> p) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> c : store.children(str(p, "catid"))) {
            Map<String, String> m = Store.one("catid", c.get("catid"));
            m.put("catname", c.get("catname"));
            out.add(m);
        }
        return out;
    }

    Object index_poster(Map<String, String> p) {
        return store.posters;
    }

    // ---- c=member ----

    /** username, password, nickname, code → state 1; 101 when the number is registered; 0 for a wrong code. */
    Object member_regin(Map<String, String> p) {
        String username = need(p, "username"), password = need(p, "password");
        if (store.user(username) != null) {
            throw new Refused(101, "此号码已经注册");
        }
        if (!store.useSmsCode(username, str(p, "code"))) {
            throw new Refused(0, "验证码错误");
        }
        store.addUser(username, password, str(p, "nickname"));
        return state(1, "注册成功");
    }

    /** username, password → {state 1, data {username, nickname, hdimg}}; state 0 otherwise. */
    Object member_login(Map<String, String> p) {
        Map<String, String> u = existingUser(p);
        if (!u.get("password").equals(str(p, "password"))) {
            throw new Refused(0, "密码错误");
        }
        Map<String, String> data = Store.one("username", u.get("username"));
        data.put("nickname", u.get("nickname"));
        data.put("hdimg", u.get("hdimg"));
        Map<String, Object> r = state(1, "登录成功");
        r.put("data", data);
        return r;
    }

    /** username, password (the new one), code. */
    Object member_findpwd(Map<String, String> p) {
        Map<String, String> u = existingUser(p);
        String password = need(p, "password");
        if (!store.useSmsCode(u.get("username"), str(p, "code"))) {
            throw new Refused(0, "验证码错误");
        }
        u.put("password", password);
        return state(1, "密码已重置");
    }

    /** username, password (the old one), newpassword. */
    Object member_updpwd(Map<String, String> p) {
        Map<String, String> u = existingUser(p);
        if (!u.get("password").equals(str(p, "password"))) {
            throw new Refused(0, "原密码错误");
        }
        u.put("password", need(p, "newpassword"));
        return state(1, "修改成功");
    }

    Object member_getpro(Map<String, String> p) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (String name : store.provinces) {
            out.add(Store.one("name", name));
        }
        return out;
    }

    /** username → {state 1, username, nickname, sex, sign, address, hdimg}. */
    Object member_userinfo(Map<String, String> p) {
        Map<String, String> u = existingUser(p);
        Map<String, Object> r = state(1, "");
        for (String key : Arrays.asList("username", "nickname", "sex", "sign", "address", "hdimg")) {
            r.put(key, u.get(key));
        }
        return r;
    }

    /** username plus any of nickname, sex, sign, address. */
    Object member_upd_info(Map<String, String> p) {
        Map<String, String> u = existingUser(p);
        for (String key : Arrays.asList("nickname", "sex", "sign", "address")) {
            if (p.containsKey(key)) {
                u.put(key, str(p, key));
            }
        }
        return state(1, "修改成功");
    }

    /** username, headimg (Base64 picture) → {state 1, headimg: "/uploads/NAME"}, also the user's hdimg. */
    Object member_get_hd(Map<String, String> p) {
        Map<String, String> u = existingUser(p);
        String path = "/" + store.saveFile("h", base64(need(p, "headimg")));
        u.put("hdimg", path);
        Map<String, Object> r = state(1, "头像已保存");
        r.put("headimg", path);
        return r;
    }

    /** type, username, id → state 1 (colid); state 2 when the user already has it. */
    Object member_suresol(Map<String, String> p) {
        Map<String, String> u = existingUser(p);
        int id = id(p, "id");
        if (store.post(id) == null) {
            throw new Refused(0, "没有这条信息");
        }
        int colid = store.addFavourite(u.get("username"), str(p, "type"), id);
        if (colid < 0) {
            return state(2, "已经收藏");
        }
        Map<String, Object> r = state(1, "收藏成功");
        r.put("colid", colid);
        return r;
    }

    /** username, catid (the type given when saved) → [post fields + colid + type], newest first. */
    Object member_getsol(Map<String, String> p) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : store.favourites()) {
            Map<String, Object> row = store.post((Integer) f.get("id"));
            if (row != null && f.get("username").equals(str(p, "username"))
                    && (str(p, "catid").isEmpty() || f.get("type").equals(str(p, "catid")))) {
                Map<String, Object> r = reply(row);
                r.put("colid", f.get("colid"));
                r.put("type", f.get("type"));
                out.add(0, r);
            }
        }
        return out;
    }

    Object member_del_sol(Map<String, String> p) {
        if (!store.deleteFavourite(id(p, "colid"))) {
            throw new Refused(0, "没有这条收藏");
        }
        return state(1, "删除成功");
    }

    // ---- c=sale ----

    Object sale_sell_publish(Map<String, String> p) {
        return published(Store.SELL, p);
    }

    Object sale_yp_publish(Map<String, String> p) {
        return published(Store.YP, p);
    }

    Object sale_zp_publish(Map<String, String> p) {
        return published(Store.ZP, p);
    }

    /**
     * Machine posts: catid (a top category or brand), cartype, brand, price (a range), address (a province),
     * keyword, username, status, order (价格, 小时数, else newest first), long + lat (nearest first, only posts
     * with a place on the map), pagenow (10 a page). A bare array.
     */
    Object sale_get_pub(Map<String, String> p) {
        String catid = str(p, "catid"), cartype = filter(p, "cartype"), brand = filter(p, "brand");
        String price = filter(p, "price"), address = filter(p, "address"), keyword = str(p, "keyword");
        final double lon = number(p.get("long")), lat = number(p.get("lat"));
        boolean near = !Double.isNaN(lon) && !Double.isNaN(lat);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : posts(Store.SELL, p)) {
            List<String> line = store.lineage((String) row.get("catid"));
            List<String> names = new ArrayList<String>();
            for (String c : line) {
                names.add(store.category(c).get("catname"));
            }
            if ((catid.isEmpty() || line.contains(catid))
                    && (cartype.isEmpty() || cartype.equals(row.get("cartype")))
                    && (brand.isEmpty() || brand.equals(row.get("brand")) || names.contains(brand))
                    && (price.isEmpty() || inPriceRange(number(row.get("price")), price))
                    && (address.isEmpty() || inProvince(String.valueOf(row.get("place")), address))
                    && (keyword.isEmpty() || mentions(keyword, row, names, "brand", "version", "cartype", "place",
                            "description"))
                    && (!near || !Double.isNaN(number(row.get("long"))) && !Double.isNaN(number(row.get("lat"))))) {
                rows.add(row);
            }
        }
        String order = str(p, "order");
        if (near) {
            Collections.sort(rows, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Double.compare(distance(a), distance(b));
                }

                private double distance(Map<String, Object> row) {
                    double dx = (number(row.get("long")) - lon) * Math.cos(Math.toRadians(lat));
                    double dy = number(row.get("lat")) - lat;
                    return dx * dx + dy * dy;
                }
            });
        } else if (order.equals("价格")) {
            Collections.sort(rows, byNumber("price"));
        } else if (order.equals("小时数")) {
            Collections.sort(rows, byNumber("worktime"));
        }
        return page(rows, p);
    }

    /** Job ads: keyword, username, status, pagenow; "没有更多数据" when none. */
    Object sale_get_zparc(Map<String, String> p) {
        return jobs(Store.ZP, p, "title", "companyname", "jobtype", "place", "highlights", "content");
    }

    /** Job seekers: keyword, username, status, pagenow; "没有更多数据" when none. */
    Object sale_get_yp(Map<String, String> p) {
        return jobs(Store.YP, p, "title", "name", "jobtype", "hytype", "workplace", "household");
    }

    Object sale_del_pub(Map<String, String> p) {
        return deleted(store.deletePost(Store.SELL, id(p, "id")));
    }

    Object sale_del_zp(Map<String, String> p) {
        return deleted(store.deletePost(Store.ZP, id(p, "id")));
    }

    Object sale_del_yp(Map<String, String> p) {
        return deleted(store.deletePost(Store.YP, id(p, "id")));
    }

    private static Object deleted(boolean done) {
        if (!done) {
            throw new Refused(0, "没有这条信息");
        }
        return state(1, "删除成功");
    }

    // ---- c=talk: friends' circle, albums, comments ----
    // (with the circle background member/get_friendqimg and the listing details sale/get_*friend*; see Circles)

    Object talk_get_friendsq(Map<String, String> p) {
        return circles.friends(p);
    }

    Object talk_get_wordsfriendq(Map<String, String> p) {
        return circles.world(p);
    }

    Object talk_get_myfriendq(Map<String, String> p) {
        return circles.album(p);
    }

    Object talk_get_friendarc(Map<String, String> p) {
        return circles.detail(Store.CIRCLE, p);
    }

    Object sale_get_friendarc(Map<String, String> p) {
        return circles.detail(Store.SELL, p);
    }

    Object sale_get_zpfriend(Map<String, String> p) {
        return circles.detail(Store.ZP, p);
    }

    Object sale_get_ypfriarc(Map<String, String> p) {
        return circles.detail(Store.YP, p);
    }

    Object talk_evalution(Map<String, String> p) {
        return circles.comment(p);
    }

    Object talk_dianzan(Map<String, String> p) {
        return circles.like(p, true);
    }

    Object talk_deldianzan(Map<String, String> p) {
        return circles.like(p, false);
    }

    Object talk_del_firneq(Map<String, String> p) {
        return circles.delete(p);
    }

    Object talk_get_evalution(Map<String, String> p) {
        return circles.unread(p);
    }

    Object talk_updevastatus(Map<String, String> p) {
        return circles.markRead(p);
    }

    Object talk_friend_publish(Map<String, String> p) {
        return circles.publish(p);
    }

    Object member_get_friendqimg(Map<String, String> p) {
        return circles.background(p);
    }

    // ---- c=talk: contacts, friends and groups ----
    // (the state is in Contacts; who is whose friend in the Store)

    /** Makes a group of the creator and the members (no picture); returns its id. */
    public String addGroup(String creator, String title, String... members) {
        return contacts.addGroup(creator, title, "", Arrays.asList(members));
    }

    /** The group: id, title, g_images, user_id, members (a Set of usernames); null when there is none. */
    public Map<String, Object> group(String id) {
        return contacts.group(id);
    }

    Object talk_sq_friend(Map<String, String> p) {
        return contacts.request(p);
    }

    Object talk_edit_remark(Map<String, String> p) {
        return contacts.remark(p);
    }

    Object talk_del_friend(Map<String, String> p) {
        return contacts.delete(p);
    }

    Object talk_get_photoalb(Map<String, String> p) {
        return contacts.album(p);
    }

    Object talk_creategroup(Map<String, String> p) {
        return contacts.createGroup(p);
    }

    Object talk_getgroupinfo(Map<String, String> p) {
        return contacts.groupInfo(p);
    }

    Object talk_getgroupuer(Map<String, String> p) {
        return contacts.groupMembers(p);
    }

    Object talk_updgroupname(Map<String, String> p) {
        return contacts.rename(p);
    }

    Object talk_updgroupimg(Map<String, String> p) {
        return contacts.picture(p);
    }

    Object talk_groupJoin(Map<String, String> p) {
        return contacts.join(p);
    }

    Object talk_groupQuit(Map<String, String> p) {
        return contacts.quit(p);
    }

    Object talk_groupDismiss(Map<String, String> p) {
        return contacts.dismiss(p);
    }
}
