// Stand-in for the app's backend server: friends (requests, remarks, removal), a user's album and chat groups.
package stubserver;

import static stubserver.StubServer.need;
import static stubserver.StubServer.str;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Friendship itself is kept in the Store (friendsOf, both ways); here are the remarks each user gave.
 * Friend and album replies carry state 1; the group member changes and dismissal answer code 200 as their
 * callers read it (another code when refused).
 */
class Contacts {
    private final Store store;
    /** owner → friend → the name the owner gave the friend. */
    private final Map<String, Map<String, String>> remarks = new HashMap<String, Map<String, String>>();
    /** Groups by id: id, title, g_images ("/uploads/NAME"), user_id (the creator), members (usernames). */
    private final Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
    private int nextGroup = 1;

    Contacts(Store store) {
        this.store = store;
    }

    // ---- friends ----

    /** username, friend, remark: they become friends. */
    synchronized Object request(Map<String, String> p) {
        String username = user(p, "username"), friend = user(p, "friend");
        if (username.equals(friend)) {
            throw new StubServer.Refused(0, "不能添加自己");
        }
        if (store.friendsOf(username).contains(friend)) {
            throw new StubServer.Refused(0, "已经是好友");
        }
        store.addFriends(username, friend);
        remarksOf(username).put(friend, str(p, "remark"));
        return answer("state", 1, "添加成功");
    }

    /** username, friend, remark. */
    synchronized Object remark(Map<String, String> p) {
        String username = user(p, "username"), friend = friendOf(username, p);
        remarksOf(username).put(friend, str(p, "remark"));
        return answer("state", 1, "修改成功");
    }

    /** username, friend: no longer friends, either way. */
    synchronized Object delete(Map<String, String> p) {
        String username = user(p, "username"), friend = friendOf(username, p);
        store.removeFriends(username, friend);
        remarksOf(username).remove(friend);
        remarksOf(friend).remove(username);
        return answer("state", 1, "删除成功");
    }

    /**
     * username: the user's circle posts with pictures, newest first, each {id, images}; images are the paths
     * under the server root followed by an empty element (the list as the old backend split "a,b,").
     */
    synchronized Object album(Map<String, String> p) {
        String username = user(p, "username");
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : store.posts(Store.CIRCLE)) {
            Object images = row.get("images");
            if (username.equals(row.get("username")) && images instanceof List && !((List<?>) images).isEmpty()) {
                List<Object> paths = new ArrayList<Object>((List<?>) images);
                paths.add("");
                Map<String, Object> entry = new LinkedHashMap<String, Object>();
                entry.put("id", String.valueOf(row.get("id")));
                entry.put("images", paths);
                data.add(0, entry);
            }
        }
        Map<String, Object> r = answer("state", 1, "");
        r.put("data", data);
        return r;
    }

    // ---- groups ----

    /** userid (the creator), arruserid[n] (members), groupname, g_images (Base64 picture). */
    synchronized Object createGroup(Map<String, String> p) {
        String creator = user(p, "userid"), title = need(p, "groupname");
        String picture = "/" + store.saveFile("g", Base64.getMimeDecoder().decode(need(p, "g_images")));
        String id = addGroup(creator, title, picture, list(p, "arruserid"));
        Map<String, Object> r = answer("state", 1, "创建成功");
        r.put("groupid", id);
        r.put("g_images", picture);
        return r;
    }

    /** A new group of the creator and the members; returns its id. */
    synchronized String addGroup(String creator, String title, String picture, List<String> members) {
        Map<String, Object> g = new LinkedHashMap<String, Object>();
        String id = String.valueOf(nextGroup++);
        g.put("id", id);
        g.put("title", title);
        g.put("g_images", picture);
        g.put("user_id", creator);
        Set<String> all = new LinkedHashSet<String>(members);
        all.add(creator);
        g.put("members", all);
        groups.put(id, g);
        return id;
    }

    /** A copy of the group (members a copy too), null when there is none. */
    synchronized Map<String, Object> group(String id) {
        Map<String, Object> g = groups.get(id);
        if (g == null) {
            return null;
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>(g);
        out.put("members", new LinkedHashSet<String>(members(g)));
        return out;
    }

    /** groupid → data [{id, title, g_images, user_id}]. */
    synchronized Object groupInfo(Map<String, String> p) {
        Map<String, Object> g = existing(str(p, "groupid"));
        Map<String, Object> info = new LinkedHashMap<String, Object>(g);
        info.remove("members");
        Map<String, Object> r = answer("state", 1, "");
        r.put("data", Collections.singletonList(info));
        return r;
    }

    /** groupid → data [{username, nickname, hdimg}]. */
    synchronized Object groupMembers(Map<String, String> p) {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (String member : members(existing(str(p, "groupid")))) {
            Map<String, String> u = store.user(member);
            Map<String, String> m = Store.one("username", member);
            m.put("nickname", u == null ? "" : u.get("nickname"));
            m.put("hdimg", u == null ? "" : u.get("hdimg"));
            data.add(m);
        }
        Map<String, Object> r = answer("state", 1, "");
        r.put("data", data);
        return r;
    }

    /** id, groupname. */
    synchronized Object rename(Map<String, String> p) {
        existing(str(p, "id")).put("title", need(p, "groupname"));
        return answer("state", 1, "修改成功");
    }

    /** id, groupimg (Base64 picture) → headimg "/uploads/NAME". */
    synchronized Object picture(Map<String, String> p) {
        Map<String, Object> g = existing(str(p, "id"));
        g.put("g_images", "/" + store.saveFile("g", Base64.getMimeDecoder().decode(need(p, "groupimg"))));
        Map<String, Object> r = answer("state", 1, "修改成功");
        r.put("headimg", g.get("g_images"));
        return r;
    }

    /** userid[n], groupid. */
    synchronized Object join(Map<String, String> p) {
        Map<String, Object> g = groups.get(str(p, "groupid"));
        if (g == null) {
            return answer("code", 404, "群组不存在");
        }
        members(g).addAll(list(p, "userid"));
        return answer("code", 200, "加入成功");
    }

    /** userid[n], groupid: they leave the group. */
    synchronized Object quit(Map<String, String> p) {
        Map<String, Object> g = groups.get(str(p, "groupid"));
        if (g == null) {
            return answer("code", 404, "群组不存在");
        }
        members(g).removeAll(list(p, "userid"));
        return answer("code", 200, "退出成功");
    }

    /** userid (must be the creator), groupid. */
    synchronized Object dismiss(Map<String, String> p) {
        Map<String, Object> g = groups.get(str(p, "groupid"));
        if (g == null) {
            return answer("code", 404, "群组不存在");
        }
        if (!g.get("user_id").equals(str(p, "userid"))) {
            return answer("code", 403, "只有群主可以解散群组");
        }
        groups.remove(str(p, "groupid"));
        return answer("code", 200, "群组已解散");
    }

    // ---- helpers ----

    private Map<String, String> remarksOf(String owner) {
        Map<String, String> m = remarks.get(owner);
        if (m == null) {
            m = new HashMap<String, String>();
            remarks.put(owner, m);
        }
        return m;
    }

    private String user(Map<String, String> p, String key) {
        String username = str(p, key);
        if (store.user(username) == null) {
            throw new StubServer.Refused(0, "用户不存在");
        }
        return username;
    }

    private String friendOf(String username, Map<String, String> p) {
        String friend = str(p, "friend");
        if (!store.friendsOf(username).contains(friend)) {
            throw new StubServer.Refused(0, "还不是好友");
        }
        return friend;
    }

    private Map<String, Object> existing(String id) {
        Map<String, Object> g = groups.get(id);
        if (g == null) {
            throw new StubServer.Refused(0, "群组不存在");
        }
        return g;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> members(Map<String, Object> group) {
        return (Set<String>) group.get("members");
    }

    private static Map<String, Object> answer(String key, int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put(key, code);
        r.put("msg", msg);
        return r;
    }

    /** A posted list: key[0], key[1], ... */
    private static List<String> list(Map<String, String> p, String key) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; p.containsKey(key + "[" + i + "]"); i++) {
            out.add(p.get(key + "[" + i + "]"));
        }
        return out;
    }
}
