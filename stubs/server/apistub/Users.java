// Part of the API stand-in (the app's backend): accounts, SMS codes, profiles,
// follows, user search and the system messages (1001-1019, 6002).
package apistub;

import static apistub.ApiServer.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Users {
    final List<Map<String, Object>> all;
    /** "fans_id>user_id": fans_id follows user_id. */
    final Set<String> follows = new LinkedHashSet<>();
    final List<Map<String, Object>> notices;
    /** send_id -> {mobile, code}. */
    private final Map<String, String[]> codes = new LinkedHashMap<>();
    private final Path outbox;
    private final SecureRandom random = new SecureRandom();

    Users(Map<String, Object> seed, Path outbox) {
        this.outbox = outbox;
        all = records(seed, "users");
        notices = records(seed, "notices");
        for (Map<String, Object> f : records(seed, "follows")) follows.add(s(f, "fans_id") + ">" + s(f, "user_id"));
    }

    Map<String, Object> byId(String id) {
        for (Map<String, Object> u : all) if (s(u, "user_id").equals(id)) return u;
        return null;
    }

    Map<String, Object> byMobile(String mobile) {
        for (Map<String, Object> u : all) if (s(u, "mobile").equals(mobile)) return u;
        return null;
    }

    String nick(String id) {
        Map<String, Object> u = byId(id);
        return u == null ? "" : s(u, "nickname");
    }

    /** Writes a system message for the user (1012); circleId is the trip's diao_id or 0. */
    void notify(String userId, String body, long circleId) {
        if (byId(userId) == null) return;
        notices.add(obj("id", nextId(notices, "id"), "user_id", userId, "body", body, "createtime", now(),
                "circle_id", circleId));
    }

    /** The record the app reads from 1004, 1008 and 1009. */
    Map<String, Object> view(Map<String, Object> u) {
        String id = s(u, "user_id");
        int focus = 0, fans = 0;
        for (String f : follows) {
            if (f.startsWith(id + ">")) focus++;
            if (f.endsWith(">" + id)) fans++;
        }
        return obj("user_id", id, "nickname", s(u, "nickname"), "top_pic", s(u, "top_pic"),
                "balance", money.balanceText(id), "user_name", s(u, "user_name"), "is_cert", s(u, "is_cert"),
                "my_focus", focus, "my_fans", fans, "skills", s(u, "skills"), "want_learn", s(u, "want_learn"),
                "birthday", s(u, "birthday"), "sex", s(u, "sex"), "score", s(u, "score"), "level", s(u, "level"),
                "mobile", s(u, "mobile"), "qq", s(u, "qq"), "work", s(u, "work"), "slogan", s(u, "slogan"),
                "add", s(u, "add"));
    }

    /** The row of the follow and fans lists (1014, 1015). */
    private Map<String, Object> contact(Map<String, Object> u) {
        return obj("id", s(u, "user_id"), "top_pic", s(u, "top_pic"), "birthday", s(u, "birthday"),
                "sex", s(u, "sex"), "level", s(u, "level"), "nickname", s(u, "nickname"), "add", s(u, "add"),
                "skills", s(u, "skills"));
    }

    Map<String, Object> handle(String action, Req r) {
        switch (action) {
            case "1001": return sendCode(r.id("mobile"), false);
            case "1018": return sendCode(r.id("mobile"), true);
            case "1002": {
                String[] c = codes.get(r.id("send_id"));
                return c != null && c[1].equals(r.id("verfiy_code")) ? ok("验证成功", "") : fail("验证码错误");
            }
            case "1003": return register(r);
            case "1004": {
                Map<String, Object> u = byMobile(r.id("mobile"));
                if (u == null || !s(u, "login_pass").equals(r.get("login_pass"))) return fail("手机号或密码错误");
                return ok("登录成功", list(view(u)));
            }
            case "1005": {
                Map<String, Object> u = byId(r.id("user_id"));
                if (u == null) return fail("用户不存在");
                if (r.get("new_pass").isEmpty()) return fail("密码不能为空");
                u.put("login_pass", r.get("new_pass"));
                return ok("密码修改成功", "");
            }
            case "1007": return realName(r);
            case "1008": {
                Map<String, Object> u = byId(r.id("user_id"));
                return u == null ? fail("用户不存在") : ok("查询成功", list(view(u)));
            }
            case "1009": {
                Map<String, Object> u = byId(r.id("yueban_id"));
                if (u == null) return fail("用户不存在");
                String focus = follows.contains(r.id("user_id") + ">" + r.id("yueban_id")) ? "1" : "0";
                return ok("查询成功", obj("isFocus", focus, "user_info", list(view(u))));
            }
            case "1010": return follow(r.id("fans_id"), r.id("user_id"));
            case "1019": {
                if (!follows.remove(r.id("user_id") + ">" + r.id("yueban_id"))) return fail("您还没有关注TA");
                return ok("已取消关注", "");
            }
            case "1011": return saveProfile(r);
            case "1012": {
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> n : notices) {
                    if (s(n, "user_id").equals(r.id("user_id"))) {
                        mine.add(obj("id", num(n, "id"), "body", s(n, "body"), "createtime", s(n, "createtime"),
                                "circle_id", num(n, "circle_id")));
                    }
                }
                newestFirst(mine, "id");
                return ok("共" + mine.size() + "条消息", mine);
            }
            case "1013": {
                boolean removed = notices.removeIf(n -> s(n, "id").equals(r.id("notice_id"))
                        && s(n, "user_id").equals(r.id("user_id")));
                return removed ? ok("删除成功", "") : fail("消息不存在");
            }
            case "1014":
            case "1015": {
                List<Object> out = new ArrayList<>();
                String me = r.id("user_id");
                for (String f : follows) {
                    String[] p = f.split(">");
                    String other = action.equals("1014") ? (p[0].equals(me) ? p[1] : null) : (p[1].equals(me) ? p[0] : null);
                    Map<String, Object> u = other == null ? null : byId(other);
                    if (u != null) out.add(contact(u));
                }
                return ok("共" + out.size() + "人", out);
            }
            case "1016": {
                Map<String, Object> u = byId(r.id("user_id"));
                if (u == null) return fail("用户不存在");
                Req.Part photo = r.files.get("photo");
                if (photo == null || photo.bytes.length == 0) return fail("请选择头像图片");
                u.put("top_pic", store(photo));
                return ok("头像修改成功", obj("top_pic", u.get("top_pic")));
            }
            case "6002": {
                String key = r.id("key");
                List<Object> out = new ArrayList<>();
                if (!key.isEmpty()) {
                    for (Map<String, Object> u : all) {
                        if (s(u, "nickname").contains(key) || s(u, "mobile").contains(key)) {
                            out.add(obj("user_id", s(u, "user_id"), "nickname", s(u, "nickname"), "top_pic", s(u, "top_pic")));
                        }
                    }
                }
                return ok(out.isEmpty() ? "没有找到该用户" : "找到" + out.size() + "个用户", out);
            }
            default: return null;
        }
    }

    private Map<String, Object> sendCode(String mobile, boolean reset) {
        if (!mobile.matches("\\d{6,15}")) return fail("手机号格式不正确");
        Map<String, Object> u = byMobile(mobile);
        if (reset && u == null) return obj("success", 0, "msg", "该手机号尚未注册", "data", "0");
        if (!reset && u != null) return fail("该手机号已注册");
        String code = String.format("%06d", random.nextInt(1000000));
        String sendId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        codes.put(sendId, new String[] {mobile, code});
        try {
            if (outbox.getParent() != null) Files.createDirectories(outbox.getParent());
            Files.write(outbox, (mobile + " " + code + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.out.println("apistub: cannot write the SMS outbox: " + e);
        }
        System.out.println("SMS: " + mobile + " " + code);
        return obj("success", 1, "msg", sendId, "data", reset ? s(u, "user_id") : "");
    }

    private Map<String, Object> register(Req r) {
        String mobile = r.id("mobile");
        if (!mobile.matches("\\d{6,15}")) return fail("手机号格式不正确");
        if (r.get("login_pass").isEmpty()) return fail("密码不能为空");
        if (byMobile(mobile) != null) return fail("该手机号已注册");
        String id = String.valueOf(Math.max(10000, nextId(all, "user_id")));
        String nick = r.id("nickname").isEmpty() ? "钓友" + mobile.substring(mobile.length() - 4) : r.id("nickname");
        all.add(obj("user_id", id, "mobile", mobile, "login_pass", r.get("login_pass"), "nickname", nick,
                "top_pic", BASE + "/pic/avatar_" + id + ".png", "user_name", "", "is_cert", "false",
                "sex", "null", "birthday", "null", "qq", "null", "work", "0", "slogan", "null", "skills", "",
                "want_learn", "", "score", "0", "level", "1", "add", ""));
        return ok("注册成功", "");
    }

    private Map<String, Object> realName(Req r) {
        Map<String, Object> u = byId(r.id("user_id"));
        if (u == null) return fail("用户不存在");
        if (r.id("real_name").isEmpty() || r.id("code").isEmpty()) return fail("请填写真实姓名和身份证号");
        u.put("user_name", r.id("real_name"));
        u.put("cert_code", r.id("code"));
        Req.Part photo = r.files.get("photo");
        if (photo != null && photo.bytes.length > 0) u.put("cert_photo", store(photo));
        return ok("提交成功，请等待审核", "");
    }

    private Map<String, Object> follow(String fan, String target) {
        Map<String, Object> f = byId(fan), t = byId(target);
        if (f == null || t == null) return fail("用户不存在");
        if (fan.equals(target)) return fail("不能关注自己");
        if (!follows.add(fan + ">" + target)) return fail("您已经关注过TA了");
        notify(target, s(f, "nickname") + " 关注了你", 0);
        return ok("关注成功", "");
    }

    private Map<String, Object> saveProfile(Req r) {
        Map<String, Object> u = byId(r.id("user_id"));
        if (u == null) return fail("用户不存在");
        String mobile = r.id("mobile");
        if (r.fields.containsKey("mobile") && !mobile.isEmpty()) {
            Map<String, Object> other = byMobile(mobile);
            if (other != null && other != u) return fail("该手机号已被使用");
            u.put("mobile", mobile);
        }
        if (r.fields.containsKey("nickname") && !r.id("nickname").isEmpty()) u.put("nickname", r.id("nickname"));
        // Unset values are kept as the app expects them: "null", and "0" for work.
        for (String k : new String[] {"slogan", "qq", "birthday", "sex", "work"}) {
            if (r.fields.containsKey(k)) u.put(k, r.id(k).isEmpty() ? (k.equals("work") ? "0" : "null") : r.id(k));
        }
        for (String k : new String[] {"skills", "want_learn"}) if (r.fields.containsKey(k)) u.put(k, r.id(k));
        return ok("保存成功", "");
    }
}
