// Stand-in for the app's backend server: its in-memory data (categories, users, posts, favourites, SMS codes, files).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
    /**
     * Kinds of posts: machines (sale/sell_publish), job seekers (sale/yp_publish), job ads (sale/zp_publish),
     * circle posts (talk/friend_publish; their pictures are the row's "images", see Circles).
     */
    public static final String SELL = "sell", YP = "yp", ZP = "zp", CIRCLE = "circle";
    /** The top categories a machine post ends up under: 9 sell, 12 rent out, 13 buy, 14 want to rent. */
    public static final List<String> TOP = Arrays.asList("9", "12", "13", "14");

    /** Columns of each kind of post (the fields the forms send); a field not sent is stored as "". */
    static final Map<String, List<String>> COLUMNS = new HashMap<String, List<String>>();
    static {
        COLUMNS.put(SELL, Arrays.asList("catid", "brand", "version", "cartype", "worktime", "madetime", "price",
                "conditions", "application", "place", "long", "lat", "contacts", "phone", "description"));
        COLUMNS.put(YP, Arrays.asList("catid", "title", "name", "sex", "brithday", "household", "educational",
                "salary", "phone", "workplace", "jobtype", "hytype", "jobback"));
        COLUMNS.put(CIRCLE, Arrays.asList("content", "address", "long", "lat"));
        COLUMNS.put(ZP, Arrays.asList("catid", "title", "companyname", "place", "phone", "workback", "numbers",
                "jobtype", "highlights", "content"));
    }

    final File dataDir;
    final File uploadsDir;
    final List<Map<String, String>> categories;
    final List<String> provinces;
    final List<Map<String, String>> posters;
    final Map<String, String> version;

    final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
    final Map<String, List<Map<String, Object>>> posts = new HashMap<String, List<Map<String, Object>>>();
    final List<Map<String, Object>> favourites = new ArrayList<Map<String, Object>>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    private int nextId = 1, nextColid = 1, nextFile = 1;

    public Store(File dataDir) throws IOException {
        this.dataDir = dataDir;
        uploadsDir = Files.createTempDirectory("stubserver-uploads").toFile();
        uploadsDir.deleteOnExit();
        categories = read("categories.json", new TypeToken<List<Map<String, String>>>() {});
        provinces = read("provinces.json", new TypeToken<List<String>>() {});
        posters = read("posters.json", new TypeToken<List<Map<String, String>>>() {});
        version = read("version.json", new TypeToken<Map<String, String>>() {});
        for (String kind : COLUMNS.keySet()) {
            posts.put(kind, new ArrayList<Map<String, Object>>());
        }
    }

    private <T> T read(String name, TypeToken<T> type) throws IOException {
        String json = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return new Gson().fromJson(json, type.getType());
    }

    // ---- users and SMS codes ----

    public synchronized Map<String, String> addUser(String username, String password, String nickname) {
        Map<String, String> u = new LinkedHashMap<String, String>();
        u.put("username", username);
        u.put("password", password);
        u.put("nickname", nickname == null ? "" : nickname);
        u.put("sex", "");
        u.put("sign", "");
        u.put("address", "");
        u.put("hdimg", "");
        users.put(username, u);
        return u;
    }

    public synchronized Map<String, String> user(String username) {
        return username == null ? null : users.get(username);
    }

    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    synchronized void putSmsCode(String mobile, String code) {
        smsCodes.put(mobile, code);
    }

    /** True when code is the last one sent to mobile; a matching code is used up. */
    synchronized boolean useSmsCode(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    // ---- the app version offered by index/getversion ----

    /** title is the versionCode, fileup the file's path on the server (e.g. /data/app.apk). */
    public synchronized void setVersion(String title, String description, String fileup) {
        version.put("title", title);
        version.put("description", description);
        version.put("fileup", fileup);
    }

    // ---- categories ----

    public synchronized Map<String, String> category(String catid) {
        for (Map<String, String> c : categories) {
            if (c.get("catid").equals(catid)) {
                return c;
            }
        }
        return null;
    }

    public synchronized List<Map<String, String>> children(String catid) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> c : categories) {
            if (c.get("parentid").equals(catid)) {
                out.add(c);
            }
        }
        return out;
    }

    /** The catid followed by its parents up to the top: [90101, 901, 9]; empty for an unknown catid. */
    public synchronized List<String> lineage(String catid) {
        List<String> out = new ArrayList<String>();
        Map<String, String> c = category(catid);
        while (c != null && !out.contains(c.get("catid"))) {
            out.add(c.get("catid"));
            c = category(c.get("parentid"));
        }
        return out;
    }

    // ---- posts ----

    /** Same as addPost(kind, fields, no pictures). */
    public int addPost(String kind, Map<String, String> fields) {
        return addPost(kind, fields, new ArrayList<byte[]>());
    }

    /**
     * Stores a post of the given kind with every field as given (columns not given are ""), the time,
     * status 1 (waiting for review) and the pictures written to files. A machine post must carry a
     * brand's or model's catid; it is placed under the top category that catid belongs to.
     * Returns the new post's id.
     */
    public synchronized int addPost(String kind, Map<String, String> fields, List<byte[]> pictures) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        int id = nextId++;
        row.put("id", id);
        for (String col : COLUMNS.get(kind)) {
            row.put(col, "");
        }
        row.putAll(fields);
        row.put("id", id);
        if (kind.equals(SELL)) {
            List<String> line = lineage(fields.get("catid"));
            if (line.isEmpty() || !TOP.contains(line.get(line.size() - 1))) {
                nextId--;
                throw new IllegalArgumentException("unknown catid " + fields.get("catid"));
            }
            row.put("parentid", line.get(line.size() - 1));
            List<Map<String, String>> picture = new ArrayList<Map<String, String>>();
            for (byte[] bytes : pictures) {
                picture.add(one("image", saveFile("p" + id + "_", bytes)));
            }
            if (picture.isEmpty()) {
                picture.add(one("image", "0"));
            }
            row.put("picture", picture);
        }
        row.put("username", fields.get("username") == null ? "" : fields.get("username"));
        row.put("inputtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        row.put("status", "1");
        posts.get(kind).add(row);
        return id;
    }

    public synchronized List<Map<String, Object>> posts(String kind) {
        return new ArrayList<Map<String, Object>>(posts.get(kind));
    }

    public synchronized Map<String, Object> post(int id) {
        for (List<Map<String, Object>> rows : posts.values()) {
            for (Map<String, Object> row : rows) {
                if (row.get("id").equals(id)) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Deletes a post of the given kind and the favourites pointing to it. */
    public synchronized boolean deletePost(String kind, int id) {
        Map<String, Object> row = post(id);
        if (row == null || !posts.get(kind).remove(row)) {
            return false;
        }
        for (Iterator<Map<String, Object>> it = favourites.iterator(); it.hasNext(); ) {
            if (it.next().get("id").equals(id)) {
                it.remove();
            }
        }
        return true;
    }

    // ---- friends ----

    /** Who is whose friend, both ways. */
    final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();

    public synchronized Set<String> friendsOf(String username) {
        Set<String> f = friends.get(username);
        return f == null ? new HashSet<String>() : new HashSet<String>(f);
    }

    public synchronized void addFriends(String a, String b) {
        if (!friends.containsKey(a)) {
            friends.put(a, new HashSet<String>());
        }
        if (!friends.containsKey(b)) {
            friends.put(b, new HashSet<String>());
        }
        friends.get(a).add(b);
        friends.get(b).add(a);
    }

    public synchronized void removeFriends(String a, String b) {
        if (friends.containsKey(a)) {
            friends.get(a).remove(b);
        }
        if (friends.containsKey(b)) {
            friends.get(b).remove(a);
        }
    }

    // ---- favourites ----

    public synchronized List<Map<String, Object>> favourites() {
        return new ArrayList<Map<String, Object>>(favourites);
    }

    /** Adds a favourite and returns its colid, or -1 when the user already has this post. */
    public synchronized int addFavourite(String username, String type, int id) {
        for (Map<String, Object> f : favourites) {
            if (f.get("username").equals(username) && f.get("id").equals(id)) {
                return -1;
            }
        }
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        int colid = nextColid++;
        f.put("colid", colid);
        f.put("username", username);
        f.put("type", type);
        f.put("id", id);
        favourites.add(f);
        return colid;
    }

    public synchronized boolean deleteFavourite(int colid) {
        for (Iterator<Map<String, Object>> it = favourites.iterator(); it.hasNext(); ) {
            if (it.next().get("colid").equals(colid)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    // ---- files ----

    /** Writes an uploaded picture and returns its path under the server root, e.g. "uploads/h3.jpg". */
    public synchronized String saveFile(String prefix, byte[] bytes) {
        boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        String name = prefix + (nextFile++) + (png ? ".png" : ".jpg");
        try {
            File f = new File(uploadsDir, name);
            Files.write(f.toPath(), bytes);
            f.deleteOnExit();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return "uploads/" + name;
    }

    public File uploadsDir() {
        return uploadsDir;
    }

    static Map<String, String> one(String key, String value) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put(key, value);
        return m;
    }
}
