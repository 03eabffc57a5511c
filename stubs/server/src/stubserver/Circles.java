// Stand-in for the app's backend server: the friends' circle, the world circle, albums, likes and comments.
package stubserver;

import static stubserver.StubServer.need;
import static stubserver.StubServer.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A circle shows circle posts (talk/friend_publish, kept in the Store as Store.CIRCLE) and the users'
 * listings (sell, yp, zp), newest first, 10 a page. Comments and likes are kept here by post id.
 * Replies carry state "1" (a string, as the screens compare it) and data[]; lists also myinfo[].
 */
class Circles {
    private static final int PAGE_SIZE = 10;
    private static final List<String> KINDS = Arrays.asList(Store.CIRCLE, Store.SELL, Store.YP, Store.ZP);

    private final Store store;
    /** Comments, oldest first: post (its id), user_id, content, evatime, is_from, read. */
    private final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
    private final Map<Integer, Set<String>> likes = new HashMap<Integer, Set<String>>();
    /** Listings taken out of the circles by talk/del_firneq (the listing itself stays). */
    private final Set<Integer> hidden = new HashSet<Integer>();

    Circles(Store store) {
        this.store = store;
    }

    // ---- lists ----

    /** username, pagenow: the user's and the user's friends' posts; myinfo is the user's. */
    synchronized Object friends(Map<String, String> p) {
        String username = need(p, "username");
        Set<String> owners = new HashSet<String>(store.friendsOf(username));
        owners.add(username);
        return list(owners, p, username, false);
    }

    /** pagenow, username: everybody's posts; myinfo is the user's. */
    synchronized Object world(Map<String, String> p) {
        return list(null, p, str(p, "username"), false);
    }

    /** username (the album's owner), pagenow: the owner's posts; myinfo is the owner's. */
    synchronized Object album(Map<String, String> p) {
        String owner = need(p, "username");
        return list(Collections.singleton(owner), p, owner, true);
    }

    private Object list(Set<String> owners, Map<String, String> p, String viewer, boolean album) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (String kind : KINDS) {
            for (Map<String, Object> row : store.posts(kind)) {
                String owner = str(row, "username");
                if (!owner.isEmpty() && !hidden.contains(row.get("id")) && (owners == null || owners.contains(owner))) {
                    rows.add(new Object[] { kind, row });
                }
            }
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return ((Integer) ((Map<?, ?>) b[1]).get("id")).compareTo((Integer) ((Map<?, ?>) a[1]).get("id"));
            }
        });
        int page = str(p, "pagenow").isEmpty() ? 1 : Math.max(1, Integer.parseInt(str(p, "pagenow")));
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            @SuppressWarnings("unchecked")
            Map<String, Object> row = (Map<String, Object>) rows.get(i)[1];
            data.add(item((String) rows.get(i)[0], row, viewer, album));
        }
        if (data.isEmpty()) {
            return ok("没有更多数据", "0");
        }
        Map<String, Object> r = ok("", "1");
        r.put("data", data);
        r.put("myinfo", Collections.singletonList(info(viewer)));
        return r;
    }

    /** A post as a circle row (or album row): the same fields whatever its kind. */
    private Map<String, Object> item(String kind, Map<String, Object> row, String viewer, boolean album) {
        int id = (Integer) row.get("id");
        Map<String, String> u = user(str(row, "username"));
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("id", String.valueOf(id));
        out.put("user_id", str(row, "username"));
        out.put("nickname", u.get("nickname"));
        out.put("hdimg", u.get("hdimg"));
        String time = str(row, "inputtime");
        out.put("fbtime", album ? time.substring(0, 10) : time.substring(0, 16));
        if (album) {
            out.put("nfbtime", time.substring(0, 16));
        }
        out.put("conid", String.valueOf(id));
        out.put("parentid", 0);
        if (kind.equals(Store.CIRCLE)) {
            out.put("catid", "");
            out.put("title", "");
            out.put("content", str(row, "content"));
            out.put("address", str(row, "address"));
        } else if (kind.equals(Store.SELL)) {
            out.put("catid", str(row, "catid"));
            out.put("parentid", Integer.parseInt(str(row, "parentid")));
            out.put("title", (str(row, "brand") + " " + str(row, "version")).trim());
            out.put("content", str(row, "description"));
            out.put("address", str(row, "place"));
        } else if (kind.equals(Store.ZP)) {
            out.put("catid", "10");
            out.put("title", str(row, "title"));
            out.put("content", str(row, "content"));
            out.put("address", str(row, "place"));
        } else {
            out.put("catid", "11");
            out.put("title", str(row, "title"));
            out.put("content", str(row, "jobtype"));
            out.put("address", str(row, "workplace"));
        }
        List<String> images = images(row);
        out.put("images", images);
        out.put("newPicthumb", images);
        out.put("newImges", images);
        counts(out, id, viewer);
        out.put("dzs", String.valueOf(likesOf(id).size()));
        return out;
    }

    /** Picture paths under the server root ("uploads/NAME"), for the app's "http://host/" + path. */
    @SuppressWarnings("unchecked")
    private static List<String> images(Map<String, Object> row) {
        List<String> out = new ArrayList<String>();
        if (row.get("images") != null) {
            out.addAll((List<String>) row.get("images"));
        }
        if (row.get("picture") != null) {
            for (Map<String, String> picture : (List<Map<String, String>>) row.get("picture")) {
                if (!"0".equals(picture.get("image"))) {
                    out.add(picture.get("image"));
                }
            }
        }
        return out;
    }

    /** count, dz (1 liked by viewer, 2 not) and evalution (newest first; left out while there is none). */
    private void counts(Map<String, Object> out, int id, String viewer) {
        List<Map<String, Object>> list = commentsOf(id);
        out.put("count", list.size());
        out.put("dz", likesOf(id).contains(viewer) ? 1 : 2);
        if (!list.isEmpty()) {
            List<Map<String, String>> evalution = new ArrayList<Map<String, String>>();
            for (Map<String, Object> c : list) {
                Map<String, String> u = user((String) c.get("user_id"));
                Map<String, String> e = new LinkedHashMap<String, String>();
                e.put("content", (String) c.get("content"));
                e.put("hdimg", u.get("hdimg"));
                e.put("evatime", (String) c.get("evatime"));
                e.put("nickname", u.get("nickname"));
                e.put("user_id", (String) c.get("user_id"));
                evalution.add(0, e);
            }
            out.put("evalution", evalution);
        }
    }

    private Map<String, String> info(String username) {
        Map<String, String> u = user(username);
        Map<String, String> out = new LinkedHashMap<String, String>();
        out.put("friendqimg", u.get("friendqimg"));
        out.put("hdimg", u.get("hdimg"));
        out.put("nickname", u.get("nickname"));
        return out;
    }

    /** The user's fields with "" for any missing (also for an unknown user). */
    private Map<String, String> user(String username) {
        Map<String, String> out = new HashMap<String, String>();
        Map<String, String> u = store.user(username);
        for (String key : Arrays.asList("nickname", "hdimg", "friendqimg")) {
            out.put(key, u == null || u.get(key) == null ? "" : u.get(key));
        }
        return out;
    }

    // ---- one post in detail ----

    /**
     * A post's detail: id (or conid for a listing) of the given kind, user_id the viewer for dz. The
     * reply's data[] is the post with count, dz, evalution; myinfo[] the poster's nickname and hdimg.
     */
    synchronized Object detail(String kind, Map<String, String> p) {
        String key = kind.equals(Store.CIRCLE) || str(p, "conid").isEmpty() ? "id" : "conid";
        int id = number(p, key);
        Map<String, Object> row = store.post(id);
        if (row == null || !store.posts(kind).contains(row)) {
            throw new StubServer.Refused(0, "没有这条信息");
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>(row);
        out.remove("picture");
        out.remove("images");
        Map<String, String> u = user(str(row, "username"));
        out.put("hdimg", u.get("hdimg"));
        out.put("fbtime", str(row, "inputtime").substring(0, 16));
        out.put("images", images(row));
        out.put("newImges", images(row));
        counts(out, id, str(p, "user_id"));
        Map<String, Object> r = ok("", "1");
        r.put("data", Collections.singletonList(out));
        r.put("myinfo", Collections.singletonList(info(str(row, "username"))));
        return r;
    }

    // ---- comments, likes, deleting ----

    /** id, is_from, user_id (the commenter), content. */
    synchronized Object comment(Map<String, String> p) {
        int id = post(p);
        String username = need(p, "user_id"), content = need(p, "content");
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("post", id);
        c.put("user_id", username);
        c.put("content", content);
        c.put("evatime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        c.put("is_from", str(p, "is_from"));
        c.put("read", username.equals(str(store.post(id), "username")));
        comments.add(c);
        return ok("评论成功", "1");
    }

    /** id, user_id: like (liked true) or take the like back. */
    synchronized Object like(Map<String, String> p, boolean liked) {
        int id = post(p);
        String username = need(p, "user_id");
        if (liked ? !likesOf(id).add(username) : !likesOf(id).remove(username)) {
            throw new StubServer.Refused(0, liked ? "已经赞过了" : "还没有赞过");
        }
        return ok(liked ? "点赞成功" : "已取消", "1");
    }

    /** id: a circle post is deleted; a listing only leaves the circles. */
    synchronized Object delete(Map<String, String> p) {
        int id = post(p);
        if (!store.deletePost(Store.CIRCLE, id)) {
            hidden.add(id);
        }
        return ok("删除成功", "1");
    }

    /** username: the comments by others on the user's posts not yet read, oldest first. */
    synchronized Object unread(Map<String, String> p) {
        String username = need(p, "username");
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (Map<String, Object> c : comments) {
            int id = (Integer) c.get("post");
            Map<String, Object> row = store.post(id);
            if (row == null || !username.equals(row.get("username")) || (Boolean) c.get("read")) {
                continue;
            }
            Map<String, String> u = user((String) c.get("user_id"));
            Map<String, String> d = new LinkedHashMap<String, String>();
            d.put("ids", String.valueOf(id));
            d.put("conid", String.valueOf(id));
            d.put("user_id", username);
            d.put("is_from", (String) c.get("is_from"));
            d.put("content", (String) c.get("content"));
            d.put("evatime", (String) c.get("evatime"));
            d.put("catid", (String) item(kindOf(id), row, username, false).get("catid"));
            d.put("uerid", (String) c.get("user_id"));
            d.put("hdimg", u.get("hdimg"));
            d.put("nickname", u.get("nickname"));
            data.add(d);
        }
        Map<String, Object> r = ok("", "1");
        r.put("data", data);
        return r;
    }

    /** user_id: every comment on the user's posts is read. */
    synchronized Object markRead(Map<String, String> p) {
        String username = need(p, "user_id");
        for (Map<String, Object> c : comments) {
            Map<String, Object> row = store.post((Integer) c.get("post"));
            if (row != null && username.equals(row.get("username"))) {
                c.put("read", true);
            }
        }
        return ok("", "1");
    }

    // ---- publishing ----

    /** username, content, address, long, lat, img[n] (Base64 pictures): a new circle post. */
    synchronized Object publish(Map<String, String> p) {
        String username = need(p, "username");
        if (store.user(username) == null) {
            throw new StubServer.Refused(0, "账号不存在");
        }
        List<byte[]> pictures = new ArrayList<byte[]>();
        for (int i = 0; p.containsKey("img[" + i + "]"); i++) {
            pictures.add(Base64.getMimeDecoder().decode(p.get("img[" + i + "]")));
        }
        if (str(p, "content").isEmpty() && pictures.isEmpty()) {
            throw new StubServer.Refused(0, "说点什么或者添加图片吧");
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String key : Arrays.asList("username", "content", "address", "long", "lat")) {
            fields.put(key, str(p, key));
        }
        int id = store.addPost(Store.CIRCLE, fields);
        List<String> images = new ArrayList<String>();
        for (byte[] bytes : pictures) {
            images.add(store.saveFile("c" + id + "_", bytes));
        }
        store.post(id).put("images", images);
        Map<String, Object> r = ok("发布成功", "1");
        r.put("id", id);
        return r;
    }

    /** username, friendqimg (Base64 picture): the user's circle background, "/uploads/NAME". */
    synchronized Object background(Map<String, String> p) {
        Map<String, String> u = store.user(need(p, "username"));
        if (u == null) {
            throw new StubServer.Refused(0, "账号不存在");
        }
        String path = "/" + store.saveFile("f", Base64.getMimeDecoder().decode(need(p, "friendqimg")));
        u.put("friendqimg", path);
        Map<String, Object> r = ok("背景已保存", "1");
        r.put("friendqimg", path);
        return r;
    }

    // ---- helpers ----

    private List<Map<String, Object>> commentsOf(int id) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : comments) {
            if (c.get("post").equals(id)) {
                out.add(c);
            }
        }
        return out;
    }

    private Set<String> likesOf(int id) {
        if (!likes.containsKey(id)) {
            likes.put(id, new HashSet<String>());
        }
        return likes.get(id);
    }

    /** The id of an existing post that the circles show. */
    private int post(Map<String, String> p) {
        int id = number(p, "id");
        if (store.post(id) == null || hidden.contains(id)) {
            throw new StubServer.Refused(0, "没有这条信息");
        }
        return id;
    }

    private String kindOf(int id) {
        for (String kind : KINDS) {
            if (store.posts(kind).contains(store.post(id))) {
                return kind;
            }
        }
        return null;
    }

    private static Map<String, Object> ok(String msg, String state) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("state", state);
        r.put("msg", msg);
        return r;
    }

    private static int number(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(str(p, key));
        } catch (NumberFormatException e) {
            throw new StubServer.Refused(0, key + " 不对: " + str(p, key));
        }
    }
}
