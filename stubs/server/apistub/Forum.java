// Part of the API stand-in (the app's backend): the forum (鱼吧) posts with their
// likes, and the comments on posts and on trips (3001-3006).
package apistub;

import static apistub.ApiServer.*;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Forum {
    final List<Map<String, Object>> posts;
    /** Comments; "kind" "0" is on a trip (circle_id = diao_id), "1" on a post. */
    final List<Map<String, Object>> comments;
    /** "user_id>circle_id" for each like. */
    private final Set<String> likes = new LinkedHashSet<>();

    Forum(Map<String, Object> seed) {
        posts = records(seed, "posts");
        comments = records(seed, "comments");
        for (Map<String, Object> l : records(seed, "likes")) likes.add(s(l, "user_id") + ">" + s(l, "circle_id"));
    }

    void addComment(String kind, long circleId, String userId, String body) {
        comments.add(obj("c_id", nextId(comments, "c_id"), "kind", kind, "circle_id", circleId, "user_id", userId,
                "body", body, "createtime", now(), "hits", "0"));
    }

    private Map<String, Object> post(String circleId) {
        for (Map<String, Object> p : posts) if (s(p, "circle_id").equals(circleId)) return p;
        return null;
    }

    private Map<String, Object> view(Map<String, Object> p) {
        Map<String, Object> u = users.byId(s(p, "user_id"));
        return obj("circle_id", num(p, "circle_id"), "user_id", s(p, "user_id"),
                "nickname", u == null ? "" : s(u, "nickname"), "top_pic", u == null ? "" : s(u, "top_pic"),
                "title", s(p, "title"), "pic", s(p, "pic"), "file_type", s(p, "file_type"), "c_type", s(p, "c_type"),
                "praise", s(p, "praise"), "hits", s(p, "hits"), "city_name", s(p, "city_name"),
                "coordinates", s(p, "coordinates"), "createtime", s(p, "createtime"));
    }

    private List<Object> views(Predicate<Map<String, Object>> keep) {
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> p : posts) if (keep.test(p)) hits.add(p);
        newestFirst(hits, "circle_id");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : hits) out.add(view(p));
        return out;
    }

    Map<String, Object> handle(String action, Req r) {
        switch (action) {
            case "3001": return ok("查询成功", page(views(p -> true), r.get("page")));
            case "3003": {
                String cType = r.id("c_type");
                return ok("查询成功", page(views(p -> cType.isEmpty() || cType.equals(s(p, "c_type"))), r.get("page")));
            }
            case "3005": return ok("查询成功", views(p -> s(p, "user_id").equals(r.id("user_id"))));
            case "3002": {
                String kind = r.id("type").equals("0") ? "0" : "1", circle = r.id("circle_id");
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> c : comments) {
                    if (!s(c, "kind").equals(kind) || !s(c, "circle_id").equals(circle)) continue;
                    Map<String, Object> u = users.byId(s(c, "user_id"));
                    out.add(obj("c_id", num(c, "c_id"), "circle_id", num(c, "circle_id"), "user_id", s(c, "user_id"),
                            "nickname", u == null ? "" : s(u, "nickname"), "top_pic", u == null ? "" : s(u, "top_pic"),
                            "body", s(c, "body"), "createtime", s(c, "createtime"), "hits", s(c, "hits")));
                }
                newestFirst(out, "c_id");
                return ok(out.isEmpty() ? "暂无评论" : "共" + out.size() + "条评论", out);
            }
            case "3004": {
                Map<String, Object> p = post(r.id("circle_id"));
                if (p == null) return fail("帖子不存在");
                if (users.byId(r.id("user_id")) == null) return fail("请先登录");
                if (r.id("body").isEmpty()) return fail("评论内容不能为空");
                addComment("1", num(p, "circle_id"), r.id("user_id"), r.id("body"));
                return ok("评论成功", "");
            }
            case "3006": {
                Map<String, Object> p = post(r.id("id"));
                if (p == null) return fail("帖子不存在");
                if (users.byId(r.id("user_id")) == null) return fail("请先登录");
                if (!likes.add(r.id("user_id") + ">" + s(p, "circle_id"))) return fail("您已经赞过了");
                p.put("praise", String.valueOf(num(p, "praise") + 1));
                return ok("点赞成功", obj("praise", p.get("praise")));
            }
            default: return null;
        }
    }
}
