// Part of the replacement for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.UsersApi.str;

/**
 * p=order: 下单, 订单详情, 订单列表, 支付 (余额 / K币+余额 / 爱心币), 取消 (api.md 5.5);
 * p=pay&m=charge&a=appWxPay 与 /appApi/alipay.php: 只生成待支付的充值单, 这里没有真实的支付渠道。
 * 订单行: id, order_no, user_id (买家), seller_id, lesson_id, course_id (一对一的课时包 id), price, total_price,
 * k_coin (可用 K 币抵扣上限), pay_type, status (0 未付 / 1 已付待评价 / 2 已评价 / 4 已取消), create_time, order_time, is_kaoshi
 */
final class OrderApi {
    private OrderApi() {
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    /** 微信 / 支付宝的应用参数: 客户端里也只是占位 */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_MCH_ID = "YOUR_MCH_ID";
    private static final String WX_API_KEY = "YOUR_WX_API_KEY";
    private static final String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";

    static void register(Routes r, final State s) {
        r.on("order", "", "createOrder", req -> {
            JSONObject u = req.user();
            JSONObject l = s.find("lessons", "id", req.get("lesson_id"));
            if (l == null) {
                throw Fail.of("课程不存在");
            }
            if (str(u, "id").equals(str(l, "user_id"))) {
                throw Fail.of("不能购买自己的课程");
            }
            String type = str(l, "type");
            String price = str(l, "price");
            String kCoin = str(l, "k_coin");
            String courseId = "";
            if ("0".equals(type)) {
                // 一对一: 按选中的课时包下单
                JSONObject e = s.find("lesson_extends", "id", req.get("course_id"));
                if (e == null || !str(e, "lesson_id").equals(str(l, "id"))) {
                    throw Fail.of("请选择课时");
                }
                courseId = str(e, "id");
                price = str(e, "price");
                kCoin = str(e, "k_coin");
            } else if (UsersApi.paidOrder(s, u, l) != null) {
                throw Fail.of("您已购买过该课程");
            }
            String id = s.nextId("orders");
            String now = State.now();
            JSONObject o = State.obj("id", id,
                    "order_no", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                            + String.format(Locale.US, "%06d", Long.parseLong(id)),
                    "user_id", str(u, "id"), "seller_id", str(l, "user_id"), "lesson_id", str(l, "id"),
                    "course_id", courseId, "price", State.money(State.num(price)),
                    "total_price", State.money(State.num(price)), "k_coin", State.money(State.num(kCoin)),
                    "pay_type", "0", "status", "0", "create_time", now, "order_time", "", "is_kaoshi", "0");
            s.insert("orders", o);
            return State.obj("order_no", o.getString("order_no"));
        });

        r.on("order", "", "getOrderInfoByOrderNo", req -> {
            JSONObject u = req.user();
            JSONObject o = own(s, u, req.get("order_no"));
            JSONObject l = s.find("lessons", "id", str(o, "lesson_id"));
            UsersApi.account(u);
            JSONObject res = State.obj("figure", str(l, "figure"), "title", str(l, "title"), "type", str(l, "type"),
                    "buy_number", IndexApi.buyNumber(s, str(l, "id")), "point", IndexApi.lessonPoint(s, str(l, "id")),
                    "lesson_id", str(o, "lesson_id"), "order_id", str(o, "id"), "total_price", str(o, "total_price"),
                    "create_time", str(o, "create_time"), "love_coin", str(u, "love_coin"));
            res.put("is_support_love_coin", UsersApi.nz(str(l, "is_support_love_coin"), "1"));
            return res;
        });

        r.on("order", "", "getOrderInfo", req -> {
            JSONObject u = req.user();
            JSONObject o = s.find("orders", "id", req.get("order_id"));
            if (o == null) {
                o = s.find("orders", "order_no", req.get("order_id"));
            }
            if (o == null || !(str(u, "id").equals(str(o, "user_id")) || str(u, "id").equals(str(o, "seller_id")))) {
                throw Fail.of("订单不存在");
            }
            JSONObject l = s.find("lessons", "id", str(o, "lesson_id"));
            JSONObject buyer = s.find("users", "id", str(o, "user_id"));
            JSONObject t = s.find("users", "id", str(l, "user_id"));
            JSONObject info = State.obj("id", str(o, "id"), "order_no", str(o, "order_no"), "lesson_id", str(o, "lesson_id"),
                    "order_time", UsersApi.nz(str(o, "order_time"), str(o, "create_time")), "price", str(o, "total_price"),
                    "telephone", str(buyer, "telephone"), "status", str(o, "status"), "pay_type", str(o, "pay_type"),
                    "nickname", str(buyer, "nickname"));
            JSONObject lesson = State.obj("id", str(l, "id"), "title", str(l, "title"), "old_price", str(l, "old_price"),
                    "price", str(o, "price"), "fullname", str(t, "fullname"), "telephone", str(t, "telephone"),
                    "type", str(l, "type"), "k_coin", str(o, "k_coin"), "figure", str(l, "figure"),
                    "nickname", str(t, "nickname"));
            return State.obj("order_info", info, "lesson_info", lesson);
        });

        r.on("order", "", "getOrderList", req -> {
            JSONObject u = req.user();
            boolean seller = "1".equals(req.get("which")) && !"0".equals(UsersApi.nz(str(u, "type"), "0"));
            String status = req.get("status"), type = req.get("type"), keyword = req.get("keyword").trim();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject o : UsersApi.newest(s.where("orders", seller ? "seller_id" : "user_id", str(u, "id")))) {
                JSONObject l = s.find("lessons", "id", str(o, "lesson_id"));
                if (l == null
                        || !(status.isEmpty() || "-1".equals(status) || status.equals(str(o, "status")))
                        || !(type.isEmpty() || "-1".equals(type) || type.equals(str(l, "type")))
                        || !(keyword.isEmpty() || str(l, "title").contains(keyword))) {
                    continue;
                }
                JSONObject row = UsersApi.lessonBrief(s, l);
                row.put("id", str(o, "id"));
                row.put("total_price", str(o, "total_price"));
                row.put("status", str(o, "status"));
                row.put("price", str(o, "price"));
                row.put("lesson_id", str(l, "id"));
                row.put("create_time", str(o, "create_time"));
                row.put("order_no", str(o, "order_no"));
                rows.add(row);
            }
            return Paging.page(rows, req, 10);
        });

        r.on("order", "pay", "", req -> pay(s, req));

        r.on("order", "", "cancelOrder", req -> {
            JSONObject u = req.user();
            String key = req.get("order_id").isEmpty() ? req.get("order_no") : req.get("order_id");
            JSONObject o = s.find("orders", "order_no", key); // 付款页传来的是订单号
            if (o == null) {
                o = s.find("orders", "id", key);
            }
            if (o == null || !str(u, "id").equals(str(o, "user_id"))) {
                throw Fail.of("订单不存在");
            }
            if (!"0".equals(str(o, "status"))) {
                throw Fail.of("该订单不能取消");
            }
            o.put("status", "4");
            o.put("update_time", State.now());
            return "订单已取消";
        });

        // ---- 充值: 只生成待支付的充值单 ----
        r.on("pay", "charge", "appWxPay", req -> {
            JSONObject c = recharge(s, req, "wx");
            Map<String, String> f = new TreeMap<String, String>();
            f.put("appid", WX_APP_ID);
            f.put("partnerid", WX_MCH_ID);
            // The prepayid is built here from the recharge order number, whereas WeChat Pay issues
            // a real prepay id from its unified-order API, so this id is one WeChat never issued.
            f.put("prepayid", "wx" + c.getString("order_no"));
            f.put("package", "Sign=WXPay");
            f.put("noncestr", hex(8));
            f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : f.entrySet()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            String sign = md5(sb.append("key=").append(WX_API_KEY).toString()).toUpperCase(Locale.US);
            c.put("prepayid", f.get("prepayid"));
            JSONObject res = new JSONObject(true);
            res.putAll(f);
            res.remove("package");
            res.put("sign", sign);
            res.put("Sign", sign);
            return res;
        });
        r.on("alipay.php", "", "", req -> {
            JSONObject c = recharge(s, req, "alipay");
            String biz = State.obj("out_trade_no", c.getString("order_no"), "total_amount", c.getString("amount"),
                    "subject", "账户充值", "product_code", "QUICK_MSECURITY_PAY").toJSONString();
            Map<String, String> f = new TreeMap<String, String>();
            f.put("app_id", ALIPAY_APP_ID);
            f.put("biz_content", biz);
            f.put("charset", "utf-8");
            f.put("method", "alipay.trade.app.pay");
            f.put("sign_type", "RSA2");
            f.put("timestamp", State.now());
            f.put("version", "1.0");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : f.entrySet()) {
                sb.append(e.getKey()).append('=').append(UsersApi.encode(e.getValue())).append('&');
            }
            // sign_type says RSA2, which Alipay defines as an RSA signature over SHA-256, but this
            // stub puts an unkeyed MD5 hex digest of the URL-encoded string, trailing '&'
            // included, into sign.
            return sb.append("sign=").append(md5(sb.toString())).toString(); // PayTask.pay 的 orderInfo, 不是 JSON
        });
    }

    /** 用户自己的订单 (按订单号) */
    private static JSONObject own(State s, JSONObject u, String orderNo) {
        JSONObject o = s.find("orders", "order_no", orderNo);
        if (o == null || !str(u, "id").equals(str(o, "user_id"))) {
            throw Fail.of("订单不存在");
        }
        return o;
    }

    /** order_type: 0 余额, 1 K币抵扣(不超过订单的 k_coin)+余额, 2 爱心币 */
    private static Object pay(State s, Req req) {
        JSONObject u = req.user();
        JSONObject o = own(s, u, req.get("order_no"));
        if ("4".equals(str(o, "status"))) {
            throw Fail.of("订单已取消");
        }
        if (!"0".equals(str(o, "status"))) {
            throw Fail.of("订单已支付");
        }
        String payType = req.get("order_type").isEmpty() ? "0" : req.get("order_type");
        UsersApi.checkPayPassword(u, req.get("password"));
        UsersApi.account(u);
        JSONObject l = s.find("lessons", "id", str(o, "lesson_id"));
        String orderNo = str(o, "order_no");
        String remark = "购买课程: " + str(l, "title");
        double total = State.num(o.get("total_price"));
        double kc = 0, cash = total;
        if ("1".equals(payType)) {
            kc = Math.min(State.num(o.get("k_coin")), Math.min(State.num(u.get("k_coin")), total));
            cash = total - kc;
        } else if ("2".equals(payType)) {
            if ("0".equals(str(l, "is_support_love_coin"))) {
                throw Fail.of("该课程不支持爱心币支付");
            }
            if (State.num(u.get("love_coin")) + 1e-9 < total) {
                throw Fail.of("爱心币不足");
            }
            cash = 0;
        } else if (!"0".equals(payType)) {
            throw Fail.of("不支持的支付方式");
        }
        if (State.num(u.get("balance")) + 1e-9 < cash) {
            throw Fail.of("余额不足");
        }
        if ("2".equals(payType)) {
            UsersApi.add(u, "love_coin", -total);
            UsersApi.log(s, "love_coin_log", u, "0", -total, remark, orderNo);
        }
        if (kc > 0) {
            UsersApi.add(u, "k_coin", -kc);
            UsersApi.log(s, "kbi_log", u, "0", -kc, remark, orderNo);
        }
        if (cash > 0) {
            UsersApi.add(u, "balance", -cash);
            UsersApi.log(s, "balance_log", u, "0", -cash, remark, orderNo);
        }
        o.put("status", "1");
        o.put("pay_type", payType);
        o.put("order_time", State.now());
        o.put("pay_k_coin", State.money(kc));
        o.put("pay_balance", State.money(cash));
        if (l != null) {
            JSONObject t = s.find("users", "id", str(l, "user_id"));
            if (t != null && total > 0) {
                UsersApi.add(t, "profit", total);
                UsersApi.log(s, "profit_log", t, "1", total, "课程收入: " + str(l, "title"), orderNo);
            }
        }
        return "支付成功";
    }

    /** 待支付的充值单 (表 recharges); 这里没有支付渠道, 所以它不会变成已支付 */
    private static JSONObject recharge(State s, Req req, String channel) {
        JSONObject u = req.user();
        double amount = State.num(req.get("amount"));
        if (amount <= 0) {
            throw Fail.of("请输入充值金额");
        }
        String id = s.nextId("recharges");
        JSONObject c = State.obj("id", id, "user_id", str(u, "id"), "channel", channel, "amount", State.money(amount),
                "order_no", "R" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                        + String.format(Locale.US, "%06d", Long.parseLong(id)),
                "status", "0", "create_time", State.now());
        return s.insert("recharges", c);
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
