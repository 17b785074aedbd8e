// Part of the API stand-in (the app's backend): the wallet — balances, withdrawal
// holds, bank cards, bills, paying a trip from the balance, and WeChat orders (5000-5005, 2010).
// WeChat is the billing service: an order is written as 待支付 and nothing here marks it paid.
package apistub;

import static apistub.ApiServer.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Money {
    /** Available balance and withdrawals on hold, in cents, by user_id. */
    private final Map<String, Long> balance = new LinkedHashMap<>(), held = new LinkedHashMap<>();
    private final List<Map<String, Object>> cards, bills;
    /** "user_id>groupid" for each trip fee paid. */
    private final Set<String> paid = new LinkedHashSet<>();
    private final SecureRandom random = new SecureRandom();

    Money(Map<String, Object> seed) {
        for (Map<String, Object> u : records(seed, "users")) {
            balance.put(s(u, "user_id"), seedCents(s(u, "balance")));
            held.put(s(u, "user_id"), seedCents(s(u, "held")));
        }
        cards = records(seed, "cards");
        bills = records(seed, "bills");
        for (Map<String, Object> p : records(seed, "payments")) paid.add(s(p, "user_id") + ">" + s(p, "groupid"));
    }

    private static long seedCents(String yuan) {
        return yuan.isEmpty() ? 0 : new BigDecimal(yuan).movePointRight(2).longValueExact();
    }

    String balanceText(String userId) {
        return yuan(balance.getOrDefault(userId, 0L));
    }

    boolean paid(String userId, String groupid) {
        return paid.contains(userId + ">" + groupid);
    }

    private void add(String userId, long delta) {
        balance.put(userId, balance.getOrDefault(userId, 0L) + delta);
    }

    private Map<String, Object> bill(String userId, String type, long cents, String state, String closeMsg) {
        Map<String, Object> b = obj("id", nextId(bills, "id"), "user_id", userId, "type", type, "money", yuan(cents),
                "state", state, "close_msg", closeMsg, "createtime", now(), "balance_after", balanceText(userId));
        bills.add(b);
        return b;
    }

    Map<String, Object> handle(String action, Req r) {
        String uid = r.id("user_id");
        switch (action) {
            case "2010": return paid(uid, r.id("groupid")) ? ok("已支付", "") : fail("未支付");
            case "5004": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> c : cards) {
                    if (s(c, "user_id").equals(uid)) {
                        out.add(obj("id", num(c, "id"), "bank_type", s(c, "bank_type"), "bank_info", s(c, "bank_info")));
                    }
                }
                return ok("查询成功", out);
            }
            case "5005": {
                Map<String, Object> u = users.byId(uid);
                if (u == null) return fail("用户不存在");
                if (s(u, "user_name").isEmpty()) return fail("请先实名认证");
                String info = r.id("bank_info").replace(" ", "");
                if (r.id("bank_type").isEmpty() || !info.matches("\\d{8,30}")) return fail("请填写正确的银行卡号");
                cards.add(obj("id", nextId(cards, "id"), "user_id", uid, "bank_type", r.id("bank_type"), "bank_info", info));
                return ok("添加成功", "");
            }
            case "5003": {
                if (users.byId(uid) == null) return fail("用户不存在");
                boolean mine = false;
                for (Map<String, Object> c : cards) mine |= s(c, "id").equals(r.id("bank_id")) && s(c, "user_id").equals(uid);
                if (!mine) return fail("请选择收款账号");
                long c = cents(r.get("money"));
                if (c < 0) return fail("请输入正确的提现金额");
                if (c > balance.getOrDefault(uid, 0L)) return fail("提现金额超出您的余额");
                add(uid, -c);
                held.put(uid, held.getOrDefault(uid, 0L) + c);
                bill(uid, "3", c, "待支付", "");
                return ok("提现申请已提交", "");
            }
            case "5002": return payFromBalance(r);
            case "5001": return weChatOrder(r);
            case "5000": {
                if (users.byId(uid) == null) return fail("用户不存在");
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> b : bills) {
                    if (s(b, "user_id").equals(uid)) {
                        mine.add(obj("id", num(b, "id"), "type", s(b, "type"), "money", s(b, "money"), "state", s(b, "state"),
                                "close_msg", s(b, "close_msg"), "createtime", s(b, "createtime"),
                                "balance_after", s(b, "balance_after")));
                    }
                }
                newestFirst(mine, "id");
                List<Map<String, Object>> out = page(mine, r.get("page"));
                if (out.isEmpty() && !mine.isEmpty()) return fail("没有更多记录");
                // ConsumerItemizedAdapter shows the last row as the balance: each page ends with it.
                out.add(obj("id", 0, "type", "", "money", "", "state", "", "close_msg", "", "createtime", now(),
                        "balance_after", balanceText(uid)));
                return ok("共" + mine.size() + "条记录", out);
            }
            default: return null;
        }
    }

    private Map<String, Object> payFromBalance(Req r) {
        String uid = r.id("user_id");
        Map<String, Object> u = users.byId(uid), t = trips.byGroup(r.id("groupid"));
        if (u == null) return fail("请先登录");
        if (t == null) return fail("约钓不存在");
        if (s(t, "user_id").equals(uid)) return fail("这是您自己发起的约钓");
        if (paid(uid, s(t, "groupid"))) return fail("您已支付过该约钓");
        long c = cents(r.get("money"));
        if (c < 0 || (s(t, "cope_mode").equals("0") && c != cents(s(t, "cope")))) return fail("支付金额与约钓费用不符");
        if (c > balance.getOrDefault(uid, 0L)) return fail("您的余额不足，请先充值！");
        String starter = s(t, "user_id");
        add(uid, -c);
        bill(uid, "0", c, "支付成功", "");
        add(starter, c);
        bill(starter, "2", c, "支付成功", "");
        paid.add(uid + ">" + s(t, "groupid"));
        long diao = num(t, "diao_id");
        users.notify(uid, "您已用余额支付约钓「" + s(t, "title") + "」费用" + yuan(c) + "元", diao);
        users.notify(starter, s(u, "nickname") + " 支付了您的约钓「" + s(t, "title") + "」费用" + yuan(c) + "元", diao);
        return ok("支付成功", "");
    }

    private Map<String, Object> weChatOrder(Req r) {
        String uid = r.id("user_id");
        if (users.byId(uid) == null) return fail("请先登录");
        String type = r.id("type").isEmpty() ? (r.id("groupid").equals("0") ? "1" : "0") : r.id("type");
        long c = cents(r.get("money"));
        if (c < 0) return fail("请输入正确的金额");
        if (type.equals("0")) {
            Map<String, Object> t = trips.byGroup(r.id("groupid"));
            if (t == null) return fail("约钓不存在");
            if (paid(uid, s(t, "groupid"))) return fail("您已支付过该约钓");
        } else if (!type.equals("1")) {
            return fail("未知的订单类型");
        }
        Map<String, Object> b = bill(uid, type, c, "待支付", "");
        // The prepayid is built here from the local clock and the bill id; in WeChat Pay a prepay
        // id is issued by WeChat's own order API, so WeChat has no order behind this one.
        String prepay = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%010d", num(b, "id"));
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        Map<String, String> order = new TreeMap<>();
        order.put("appid", setting("wx_appid", "WX_APP_ID_PLACEHOLDER"));
        order.put("partnerid", setting("wx_partnerid", "1900000109"));
        order.put("prepayid", prepay);
        order.put("noncestr", hex(nonce));
        order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        order.put("package", "Sign=WXPay");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : order.entrySet()) signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
        signed.append("key=").append(setting("wx_key", "apistub-merchant-key"));
        b.put("groupid", r.id("groupid"));
        b.put("body", r.get("body"));
        b.put("prepayid", prepay);
        Map<String, Object> data = new LinkedHashMap<>(order);
        data.put("sign", md5(signed.toString()));
        return ok("下单成功", data);
    }

    private static String setting(String key, String dflt) {
        String v = s(settings, key);
        return v.isEmpty() ? dflt : v;
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
