// Part of the API stand-in (the app's backend): fishing trips (约钓) — publish,
// list, search, detail, comments, join, the trips a user started or joined (2001-2009).
package apistub;

import static apistub.ApiServer.*;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Trips {
    private static final List<String> TYPES = Arrays.asList("xiuxian", "liangan", "jingji");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Trip records; "members" holds the user ids who joined (the starter not included). */
    final List<Map<String, Object>> all;

    Trips(Map<String, Object> seed) {
        all = records(seed, "trips");
        for (Map<String, Object> t : all) t.put("members", strings(t.get("members")));
    }

    Map<String, Object> byId(String diaoId) {
        for (Map<String, Object> t : all) if (s(t, "diao_id").equals(diaoId)) return t;
        return null;
    }

    Map<String, Object> byGroup(String groupid) {
        for (Map<String, Object> t : all) if (s(t, "groupid").equals(groupid)) return t;
        return null;
    }

    @SuppressWarnings("unchecked")
    List<Object> members(Map<String, Object> t) {
        return (List<Object>) t.get("members");
    }

    /** A trip as the app reads it, with the starter's current fields and the members' avatars. */
    Map<String, Object> view(Map<String, Object> t) {
        String starter = s(t, "user_id");
        Map<String, Object> u = users.byId(starter);
        List<String> pics = new ArrayList<>();
        pics.add(u == null ? "" : s(u, "top_pic"));
        for (Object m : members(t)) {
            Map<String, Object> mu = users.byId(m.toString());
            if (mu != null) pics.add(s(mu, "top_pic"));
        }
        return obj("diao_id", num(t, "diao_id"), "user_id", starter, "nickname", u == null ? "" : s(u, "nickname"),
                "sex", u == null ? "null" : s(u, "sex"), "level", u == null ? "1" : s(u, "level"),
                "score", u == null ? "0" : s(u, "score"), "top_pic", pics.get(0), "title", s(t, "title"),
                "body", s(t, "body"), "type", s(t, "type"), "fish_mode", s(t, "fish_mode"),
                "start_time", s(t, "start_time"), "end_time", s(t, "end_time"), "cope_mode", s(t, "cope_mode"),
                "cope", s(t, "cope"), "pic", s(t, "pic"), "groupid", s(t, "groupid"),
                "add_ids", String.join(",", pics), "city_name", s(t, "city_name"), "createtime", s(t, "createtime"));
    }

    private List<Object> views(Predicate<Map<String, Object>> keep) {
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> t : all) if (keep.test(t)) hits.add(t);
        newestFirst(hits, "diao_id");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : hits) out.add(view(t));
        return out;
    }

    /** 2002 and 2006: one page, msg = the total count as a number; a page past the last fails. */
    private Map<String, Object> pageReply(Predicate<Map<String, Object>> keep, String page) {
        List<Object> hits = views(keep), rows = page(hits, page);
        if (rows.isEmpty() && page(Arrays.asList((Object) 0), page).isEmpty()) return fail("没有更多了");
        return obj("success", 1, "msg", (long) hits.size(), "data", rows);
    }

    private static boolean typeMatches(String wanted, Map<String, Object> t) {
        return wanted.isEmpty() || wanted.equals("all") || wanted.equals(s(t, "type"));
    }

    private static String city(String name) {
        String c = name.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    /** "yyyy-M-d" (time part ignored) to a date; null when it is not one. */
    private static LocalDate day(String text) {
        String[] p = text.trim().split("[ T]")[0].split("-");
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "yyyy-M-d[ H:m[:s]]" to "yyyy-MM-dd HH:mm:ss"; null when it is not one. */
    private static String time(String text) {
        LocalDate d = day(text);
        if (d == null) return null;
        String[] parts = text.trim().split("[ T]");
        int[] hms = new int[3];
        if (parts.length > 1) {
            String[] p = parts[1].split(":");
            try {
                for (int i = 0; i < p.length && i < 3; i++) hms[i] = Integer.parseInt(p[i]);
                return d.atTime(hms[0], hms[1], hms[2]).format(TIME);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return d.atStartOfDay().format(TIME);
    }

    Map<String, Object> handle(String action, Req r) {
        switch (action) {
            case "2001": return publish(r);
            case "2002": {
                String type = r.id("type"), cityName = city(r.get("city_name"));
                LocalDate from = day(r.get("start_time")), to = day(r.get("end_time"));
                return pageReply(t -> {
                    LocalDate start = day(s(t, "start_time"));
                    return typeMatches(type, t) && (cityName.isEmpty() || cityName.equals(city(s(t, "city_name"))))
                            && (from == null || (start != null && !start.isBefore(from)))
                            && (to == null || (start != null && !start.isAfter(to)));
                }, r.get("page"));
            }
            case "2006": {
                String type = r.id("type"), key = r.id("keyword");
                return pageReply(t -> typeMatches(type, t) && (key.isEmpty() || s(t, "title").contains(key)
                        || s(t, "body").contains(key) || users.nick(s(t, "user_id")).contains(key)), r.get("page"));
            }
            case "2003": {
                Map<String, Object> t = byId(r.id("yuediao_id"));
                return t == null ? fail("约钓不存在") : ok("查询成功", list(view(t)));
            }
            case "2004": {
                Map<String, Object> t = byId(r.id("comments_id"));
                Map<String, Object> u = users.byId(r.id("user_id"));
                if (t == null) return fail("约钓不存在");
                if (u == null) return fail("请先登录");
                if (r.id("body").isEmpty()) return fail("评论内容不能为空");
                forum.addComment("0", num(t, "diao_id"), s(u, "user_id"), r.id("body"));
                if (!s(t, "user_id").equals(s(u, "user_id"))) {
                    users.notify(s(t, "user_id"), s(u, "nickname") + " 评论了您的约钓「" + s(t, "title") + "」：" + r.id("body"),
                            num(t, "diao_id"));
                }
                return ok("评论成功", "");
            }
            case "2005": return join(r);
            case "2008": return ok("查询成功", views(t -> members(t).contains(r.id("user_id"))));
            case "2009": return ok("查询成功", views(t -> s(t, "user_id").equals(r.id("user_id"))));
            default: return null;
        }
    }

    private Map<String, Object> publish(Req r) {
        Map<String, Object> u = users.byId(r.id("user_id"));
        if (u == null) return fail("请先登录");
        if (!TYPES.contains(r.id("type"))) return fail("请选择约钓类型");
        if (r.id("title").isEmpty()) return fail("请填写钓点");
        String start = time(r.get("start_time")), end = r.id("end_time").isEmpty() ? start : time(r.get("end_time"));
        if (start == null || end == null) return fail("请填写正确的开始和结束时间");
        if (end.compareTo(start) < 0) return fail("结束时间不能早于开始时间");
        String copeMode = r.id("cope_mode").equals("0") ? "0" : "1";
        String cope = "0";
        if (copeMode.equals("0")) {
            long c = cents(r.get("cope"));
            if (c < 0) return fail("请填写费用");
            cope = yuan(c);
        }
        List<String> pics = new ArrayList<>();
        if (!r.id("pic").isEmpty()) pics.add(r.id("pic"));
        for (Req.Part p : r.files.values()) if (p.bytes.length > 0) pics.add(store(p));
        long group = 3000000000L;
        for (Map<String, Object> t : all) {
            try {
                group = Math.max(group, Long.parseLong(s(t, "groupid")));
            } catch (NumberFormatException ignored) {
                // a seed group id that is not a number takes no part in numbering
            }
        }
        Map<String, Object> t = obj("diao_id", nextId(all, "diao_id"), "user_id", s(u, "user_id"),
                "title", r.id("title"), "body", r.id("body"), "type", r.id("type"), "fish_mode", r.id("fish_mode"),
                "start_time", start, "end_time", end, "cope_mode", copeMode, "cope", cope,
                "pic", String.join(",", pics), "groupid", String.valueOf(group + 1), "members", new ArrayList<>(),
                "city_name", city(r.get("city_name")), "createtime", now());
        all.add(t);
        return ok("发布成功", list(view(t)));
    }

    private Map<String, Object> join(Req r) {
        Map<String, Object> t = byId(r.id("diao_id"));
        if (t == null && !r.id("groupid").isEmpty()) t = byGroup(r.id("groupid"));
        Map<String, Object> u = users.byId(r.id("user_id"));
        if (t == null) return fail("约钓不存在");
        if (u == null) return fail("请先登录");
        String uid = s(u, "user_id");
        if (uid.equals(s(t, "user_id")) || members(t).contains(uid)) return ok("您已在该约钓中", "");
        if (s(t, "cope_mode").equals("0") && cents(s(t, "cope")) > 0 && !money.paid(uid, s(t, "groupid"))) {
            return fail("请先支付约钓费用");
        }
        members(t).add(uid);
        users.notify(s(t, "user_id"), s(u, "nickname") + " 加入了您的约钓「" + s(t, "title") + "」", num(t, "diao_id"));
        return ok("加入成功", "");
    }
}
