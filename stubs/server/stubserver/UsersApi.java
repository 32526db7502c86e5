// Part of the replacement for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** p=users: 账户资料, 认证, 钱包, 收藏/关注, 老师的学生与粉丝, 我的课程 (api.md 5.4) */
final class UsersApi {
    private UsersApi() {
    }

    /** getUserInfo 返回的字段 (UserInfoResultItem) */
    private static final String[] USER_INFO = {"id", "nickname", "headimg", "fullname", "sex", "birthday", "type", "status",
            "is_school_auth", "is_real_auth", "is_register_im", "province_id", "city_id", "area_id", "address", "recommend_id",
            "home_recommend", "home_sort", "bbs_recommend", "bbs_sort", "subscribe_msg_count", "user_msg_count",
            "system_msg_count", "register_time", "register_ip", "last_login_time", "last_login_ip", "login_number", "email",
            "allow_post", "im_token", "qq", "telephone", "update_time", "is_education", "is_teacher_auth", "is_major",
            "is_set_paypwd", "school_id", "school_nickname", "school_fullname", "is_change", "is_poor", "intro", "follow"};
    /** 标志位字段: 没有值时给 "0" */
    private static final String[] FLAGS = {"status", "is_school_auth", "is_real_auth", "is_register_im", "home_recommend",
            "bbs_recommend", "is_education", "is_teacher_auth", "is_major", "is_change", "is_poor", "allow_post",
            "subscribe_msg_count", "user_msg_count", "system_msg_count", "login_number", "home_sort", "bbs_sort"};
    /** completeUser 可改的字段 (生日、简历另外处理) */
    private static final String[] PROFILE = {"nickname", "fullname", "province_id", "city_id", "area_id", "sex", "headimg",
            "school_name", "intro", "grade_id", "address", "subject_id", "education", "qq", "tag", "work", "section_id"};
    /** 认证申请的字段 (AuthResultItem) */
    private static final String[] AUTH = {"id", "status", "user_id", "no", "goverment_name", "goverment_address",
            "goverment_phone", "goverment_prove", "file", "type", "remark", "school_address", "start_study", "content",
            "fullname", "sex", "id_no", "contact_address", "province_id", "city_id", "area_id", "update_time", "school_prove"};
    private static final String[] POOR = {"fullname", "sex", "start_study", "province_id", "city_id", "area_id", "id_no",
            "school_address", "contact_address", "school_prove", "goverment_name", "goverment_address", "goverment_phone",
            "goverment_prove", "content"};
    /** 账户里的金额字段 */
    static final String[] MONEY = {"balance", "k_coin", "love_coin", "points", "profit", "fronzen"};

    static void register(Routes r, final State s) {
        // ---- 资料 ----
        r.on("users", "", "getUserInfo", req -> userInfo(s, req.user()));
        r.on("users", "", "getCompleteInfo", req -> completeInfo(s, req.user()));
        r.on("users", "", "completeUser", req -> completeUser(s, req));
        r.on("users", "", "changeHeadimg", req -> {
            JSONObject u = req.user();
            String path = req.allFiles.isEmpty() ? req.get("image").trim() : saveAll(s, req);
            if (path.isEmpty()) {
                throw Fail.of("请选择头像图片");
            }
            u.put("headimg", path);
            u.put("update_time", State.now());
            return path;
        });
        Handler upload = req -> {
            req.user();
            if (req.allFiles.isEmpty()) {
                throw Fail.of("请选择图片");
            }
            return saveAll(s, req);
        };
        r.on("users", "upload", "addImg", upload);
        r.on("users", "", "authMajor", upload);

        // ---- 认证 ----
        r.on("users", "", "getAuth", req -> getAuth(s, req));
        r.on("users", "", "nameAuth", req -> {
            JSONObject u = req.user();
            String name = req.get("name").trim(), no = req.get("no").trim(), file = req.get("file").trim();
            if (name.isEmpty() || no.isEmpty()) {
                throw Fail.of("请填写姓名和身份证号");
            }
            if (file.isEmpty() || "null".equals(file)) {
                throw Fail.of("请上传身份证照片");
            }
            openAuth(s, u, "0", "您已通过实名认证");
            JSONObject a = newAuth(u, "0");
            a.put("fullname", name);
            a.put("no", no);
            a.put("file", file);
            s.insert("auths", a);
            return "提交成功,请等待审核";
        });
        r.on("users", "", "teacherAuth", req -> {
            JSONObject u = req.user();
            String file = req.get("file").trim();
            if (file.isEmpty() || "null".equals(file)) {
                throw Fail.of("请上传资格证书照片");
            }
            openAuth(s, u, "1", "您已通过老师认证");
            JSONObject a = newAuth(u, "1");
            a.put("fullname", str(u, "fullname"));
            a.put("file", file);
            s.insert("auths", a);
            return "提交成功,请等待审核";
        });
        r.on("users", "", "applyPoor", req -> {
            JSONObject u = req.user();
            for (String k : new String[]{"fullname", "id_no", "school_address", "contact_address"}) {
                if (req.get(k).trim().isEmpty()) {
                    throw Fail.of("请完整填写申请信息");
                }
            }
            JSONObject last = latestAuth(s, u, "3");
            if (last != null && !"2".equals(str(last, "status")) && !"4".equals(str(last, "status"))) {
                throw Fail.of("您已提交过申请");
            }
            JSONObject a = newAuth(u, "3");
            a.put("status", "0"); // 申请中
            for (String k : POOR) {
                a.put(k, req.get(k).trim());
            }
            a.put("no", a.getString("id_no"));
            s.insert("auths", a);
            return "申请已提交,请等待审核";
        });

        // ---- 钱包 ----
        r.on("users", "", "getUserAccount", req -> {
            JSONObject u = req.user();
            account(u);
            JSONObject o = State.obj("id", str(u, "id"), "user_id", str(u, "id"));
            for (String k : MONEY) {
                o.put(k, str(u, k));
            }
            o.put("version", str(u, "account_version"));
            return o;
        });
        r.on("users", "", "cardList", req -> {
            JSONObject u = req.user();
            List<JSONObject> cards = s.where("cards", "user_id", str(u, "id"));
            return cards.isEmpty() ? null : cards.get(0);
        });
        r.on("users", "", "addCard", req -> {
            JSONObject u = req.user();
            String tel = req.get("telephone").trim();
            for (String k : new String[]{"fullname", "bank_name", "card_number", "telephone"}) {
                if (req.get(k).trim().isEmpty()) {
                    throw Fail.of("请完整填写银行卡信息");
                }
            }
            SystemApi.useCode(s, tel, req.get("code").trim());
            List<JSONObject> cards = s.where("cards", "user_id", str(u, "id"));
            JSONObject c = cards.isEmpty() ? null : cards.get(0);
            if (c == null) {
                c = State.obj("user_id", str(u, "id"), "create_time", State.now());
                s.insert("cards", c);
            }
            for (String k : new String[]{"fullname", "bank_name", "bank_address", "card_number", "telephone"}) {
                c.put(k, req.get(k).trim());
            }
            c.put("update_time", State.now());
            return "修改成功";
        });
        r.on("users", "", "deleteCard", req -> {
            JSONObject u = req.user();
            JSONObject c = s.find("cards", "id", req.get("id"));
            if (c == null || !str(u, "id").equals(str(c, "user_id"))) {
                throw Fail.of("银行卡不存在");
            }
            if (req.has("code")) {
                // 解绑页: 验证码发到卡上预留的手机 (或账户手机)
                String code = req.get("code").trim();
                SystemApi.useCode(s, s.checkCode(str(c, "telephone"), code) ? str(c, "telephone") : str(u, "telephone"), code);
            }
            s.remove("cards", c);
            return "删除成功";
        });
        r.on("users", "", "applyCash", req -> {
            JSONObject u = req.user();
            double price = State.num(req.get("price"));
            if (price <= 0) {
                throw Fail.of("请输入提现金额");
            }
            checkPayPassword(u, req.get("password"));
            if (s.where("cards", "user_id", str(u, "id")).isEmpty()) {
                throw Fail.of("请先绑定安全卡");
            }
            account(u);
            if (State.num(u.get("profit")) + 1e-9 < price) {
                throw Fail.of("可提现收益不足");
            }
            add(u, "profit", -price);
            add(u, "fronzen", price);
            JSONObject w = State.obj("user_id", str(u, "id"), "price", State.money(price), "status", "0",
                    "create_time", State.now());
            s.insert("withdrawals", w);
            log(s, "profit_log", u, "0", -price, "提现申请", "");
            return "提现成功,后台审核中";
        });
        r.on("users", "icon", "getBalanceLog", req -> logPage(s, "balance_log", req));
        r.on("users", "icon", "getProfitLog", req -> logPage(s, "profit_log", req));
        r.on("users", "icon", "getKbiLog", req -> logPage(s, "kbi_log", req));
        r.on("users", "icon", "getLoveCoinLog", req -> logPage(s, "love_coin_log", req));

        // ---- 收藏 / 关注 ----
        r.on("users", "", "isCollection", req -> {
            JSONObject u = req.user();
            String id = req.get("id").isEmpty() ? req.get("resource_id") : req.get("id");
            String type = req.get("type").isEmpty() ? "0" : req.get("type");
            JSONObject c = collection(s, u, type, id);
            if (c == null) {
                throw Fail.of("未收藏");
            }
            return str(c, "id");
        });
        r.on("users", "", "collect", req -> {
            JSONObject u = req.user();
            String type = req.get("type").isEmpty() ? "0" : req.get("type");
            String id = req.get("resource_id");
            JSONObject target = "1".equals(type) ? s.find("users", "id", id) : s.find("lessons", "id", id);
            if (target == null || !("0".equals(type) || "1".equals(type))) {
                throw Fail.of("收藏的内容不存在");
            }
            if ("1".equals(type) && id.equals(str(u, "id"))) {
                throw Fail.of("不能关注自己");
            }
            JSONObject c = collection(s, u, type, id);
            if (c == null) {
                c = State.obj("user_id", str(u, "id"), "type", type, "resource_id", id, "create_time", State.now());
                s.insert("collections", c);
            }
            return State.obj("msg", "1".equals(type) ? "关注成功" : "收藏成功");
        });
        r.on("users", "", "delCollection", req -> {
            JSONObject u = req.user();
            JSONObject c;
            if (req.get("type").isEmpty()) {
                c = s.find("collections", "id", req.get("id")); // 列表里删: 收藏记录的 id
                if (c != null && !str(u, "id").equals(str(c, "user_id"))) {
                    c = null;
                }
            } else {
                c = collection(s, u, req.get("type"), req.get("id")); // 详情页: 课程 / 老师的 id
            }
            if (c == null) {
                throw Fail.of("没有这条收藏");
            }
            s.remove("collections", c);
            return "已取消";
        });
        r.on("users", "", "getCollectList", req -> {
            JSONObject u = req.user();
            String type = req.get("type").isEmpty() ? "0" : req.get("type");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject c : newest(collections(s, u, type))) {
                if ("1".equals(type)) {
                    JSONObject t = s.find("users", "id", str(c, "resource_id"));
                    if (t != null) {
                        rows.add(State.obj("id", str(c, "id"), "teacher_id", str(t, "id"), "fullname", str(t, "fullname"),
                                "nickname", str(t, "nickname"), "headimg", str(t, "headimg"), "intro", str(t, "intro"),
                                "type", str(t, "type"), "tag", str(t, "tag"), "follow", followers(s, t)));
                    }
                } else {
                    JSONObject l = s.find("lessons", "id", str(c, "resource_id"));
                    if (l != null) {
                        JSONObject row = lessonBrief(s, l);
                        row.put("id", str(c, "id"));
                        row.put("lesson_id", str(l, "id"));
                        rows.add(row);
                    }
                }
            }
            return Paging.page(rows, req, 10);
        });
        r.on("users", "", "getCollectNumber", req -> {
            JSONObject u = req.user();
            return String.valueOf(s.where("collections", "user_id", str(u, "id")).size());
        });
        r.on("users", "", "isSubscribeTeacher", req -> {
            JSONObject u = req.userOrNull();
            JSONObject c = u == null ? null : collection(s, u, "1", req.get("teacher_id"));
            return c == null ? null : str(c, "id");
        });

        // ---- 老师: 粉丝, 学生, 访问量 ----
        r.on("users", "teacher", "getSubscribeList", req -> {
            JSONObject u = req.user();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject c : newest(s.where("collections", "resource_id", str(u, "id")))) {
                JSONObject f = "1".equals(str(c, "type")) ? s.find("users", "id", str(c, "user_id")) : null;
                if (f != null) {
                    rows.add(person(f, str(c, "create_time")));
                }
            }
            return Paging.page(rows, req, 10);
        });
        r.on("users", "", "getMyStudentList", req -> {
            JSONObject u = req.user();
            Map<String, JSONObject> people = new LinkedHashMap<String, JSONObject>();
            if ("2".equals(str(u, "type"))) {
                // 机构: 挂在本机构下的老师
                for (JSONObject t : s.where("users", "school_id", str(u, "id"))) {
                    people.put(str(t, "id"), person(t, str(t, "register_time")));
                }
            }
            for (JSONObject o : newest(s.where("orders", "seller_id", str(u, "id")))) {
                JSONObject b = paid(o) ? s.find("users", "id", str(o, "user_id")) : null;
                if (b != null && !people.containsKey(str(b, "id"))) {
                    people.put(str(b, "id"), person(b, str(o, "order_time")));
                }
            }
            return Paging.page(new ArrayList<JSONObject>(people.values()), req, 10);
        });
        r.on("users", "", "getLessonVisit", req -> lessonVisit(s, req));

        // ---- 推广 ----
        r.on("users", "", "getExtendUsers", req -> {
            JSONObject u = req.user();
            String type = req.get("type");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject x : newest(s.where("users", "recommend_id", str(u, "id")), "register_time")) {
                if (type.isEmpty() || "-1".equals(type) || type.equals(str(x, "type"))) {
                    rows.add(State.obj("nickname", str(x, "nickname"), "headimg", str(x, "headimg"),
                            "telephone", str(x, "telephone"), "create_time", str(x, "register_time")));
                }
            }
            return Paging.page(rows, req, 10);
        });
        r.on("users", "", "getQrcodeUrl", req -> {
            JSONObject u = req.user();
            return System.getProperty("kt.api.url", "http://127.0.0.1:8080")
                    + "/index.html#/register?recommend=" + str(u, "telephone");
        });

        // ---- 我的课程 ----
        r.on("users", "", "getLessonList", req -> Paging.page(myLessons(s, req.user(), req.get("type")), req, 10));
        r.on("users", "", "getMyLesson", req -> {
            JSONObject u = req.userOrNull(); // 调用方不带 token
            List<JSONObject> rows = u == null ? new ArrayList<JSONObject>() : myLessons(s, u, "");
            return Paging.page(rows, req, req.getInt("rows", 10));
        });
        r.on("users", "", "isBuyLesson", req -> {
            JSONObject u = req.user();
            JSONObject l = s.find("lessons", "id", req.get("lesson_id"));
            if (l == null) {
                throw Fail.of("课程不存在");
            }
            JSONObject o = paidOrder(s, u, l);
            if (o == null && !str(u, "id").equals(str(l, "user_id"))) {
                throw new Fail("NOT_BUY", "您还没有购买该课程");
            }
            JSONObject res = new JSONObject(true);
            res.put("is_buy", true);
            res.put("is_attend", o != null);
            res.put("is_comment", o != null && "2".equals(str(o, "status")));
            return res;
        });

        // ---- 反馈 ----
        r.on("users", "", "addLiveMessage", req -> {
            JSONObject u = req.user();
            String content = req.get("content").trim();
            if (content.isEmpty()) {
                throw Fail.of("请输入反馈内容");
            }
            s.insert("feedback", State.obj("user_id", str(u, "id"), "content", content, "create_time", State.now()));
            return "感谢您的反馈";
        });
    }

    // ---- 资料 ----

    static JSONObject userInfo(State s, JSONObject u) {
        applyAuths(s, u);
        JSONObject o = new JSONObject(true);
        for (String k : USER_INFO) {
            o.put(k, str(u, k));
        }
        for (String k : FLAGS) {
            if (o.getString(k).isEmpty()) {
                o.put(k, "0");
            }
        }
        if (o.getString("type").isEmpty()) {
            o.put("type", "0");
        }
        o.put("is_set_paypwd", str(u, "pay_password").isEmpty() ? "0" : "1");
        o.put("follow", followers(s, u));
        JSONObject school = str(u, "school_id").isEmpty() ? null : s.find("users", "id", str(u, "school_id"));
        o.put("school_nickname", school == null ? "" : str(school, "nickname"));
        o.put("school_fullname", school == null ? "" : str(school, "fullname"));
        return o;
    }

    private static JSONObject completeInfo(State s, JSONObject u) {
        applyAuths(s, u);
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"nickname", "headimg", "fullname", "sex", "type", "birthday", "is_real_auth",
                "is_school_auth", "province_id", "city_id", "area_id", "address", "tag", "intro", "section_id",
                "is_teacher_auth", "is_education", "is_major", "school_name", "education", "content", "work", "grade_id",
                "qq", "subject_id", "register_province_id", "register_city_id", "register_area_id"}) {
            o.put(k, str(u, k));
        }
        for (String k : new String[]{"is_real_auth", "is_school_auth", "is_teacher_auth", "is_education", "is_major"}) {
            if (o.getString(k).isEmpty()) {
                o.put(k, "0");
            }
        }
        o.put("content", encode(str(u, "content"))); // 老师资料页先 URLDecoder.decode
        o.put("real_auth", authStatus(s, u, "0"));
        o.put("teacher_auth", authStatus(s, u, "1"));
        o.put("business_auth", "");
        o.put("major_auth", "");
        o.put("education_auth", "");
        o.put("register_province_name", areaName(s, str(u, "register_province_id")));
        o.put("register_city_name", areaName(s, str(u, "register_city_id")));
        o.put("register_area_name", areaName(s, str(u, "register_area_id")));
        JSONArray resume = new JSONArray();
        for (JSONObject e : s.where("resumes", "user_id", str(u, "id"))) {
            resume.add(State.obj("id", str(e, "id"), "start_time", str(e, "start_time"), "end_time", str(e, "end_time"),
                    "content", str(e, "content")));
        }
        o.put("resume", resume);
        return o;
    }

    private static Object completeUser(State s, Req req) {
        JSONObject u = req.user();
        if (req.has("nickname") && req.get("nickname").trim().isEmpty()) {
            throw Fail.of("昵称不能为空");
        }
        for (String k : PROFILE) {
            if (req.has(k) && !"null".equals(req.get(k))) {
                u.put(k, req.get(k).trim());
            }
        }
        if (req.has("content")) {
            u.put("content", maybeDecode(req.get("content")).trim());
        }
        if (req.has("birthday")) {
            u.put("birthday", epochSeconds(req.get("birthday").trim()));
        }
        if (req.has("resume")) {
            String resume = req.get("resume").trim();
            saveResume(s, u, resume.startsWith("[") ? resume : Req.decode(resume).trim()); // 调用方先 URL 编码了一次
        }
        u.put("update_time", State.now());
        return "保存成功";
    }

    /** 简历: 客户端发来完整列表 (URL 编码的 JSON 数组), 没有 id 的是新条目; 列表里没有的旧条目删除 */
    private static void saveResume(State s, JSONObject u, String json) {
        JSONArray list;
        try {
            list = json.isEmpty() ? new JSONArray() : JSON.parseArray(json);
        } catch (RuntimeException e) {
            throw Fail.of("简历格式错误");
        }
        List<JSONObject> old = s.where("resumes", "user_id", str(u, "id"));
        List<JSONObject> keep = new ArrayList<JSONObject>();
        for (Object x : list) {
            JSONObject e = (JSONObject) x;
            JSONObject row = null;
            for (JSONObject o : old) {
                if (str(o, "id").equals(str(e, "id"))) {
                    row = o;
                }
            }
            if (row == null) {
                row = State.obj("user_id", str(u, "id"), "create_time", State.now());
                s.insert("resumes", row);
            }
            row.put("start_time", str(e, "start_time"));
            row.put("end_time", str(e, "end_time"));
            row.put("content", str(e, "content"));
            row.put("update_time", State.now());
            keep.add(row);
        }
        for (JSONObject o : old) {
            if (!keep.contains(o)) {
                s.remove("resumes", o);
            }
        }
    }

    /** "yyyy-M-d" (日期选择器) 或 "yyyy-MM-dd ..." -> Unix 秒; 已是秒数则原样; 空则 "" */
    static String epochSeconds(String v) {
        if (v.isEmpty() || "null".equals(v)) {
            return "";
        }
        if (v.matches("\\d{9,11}")) {
            return v;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d", Locale.US);
            Date d = f.parse(v.length() > 10 ? v.substring(0, 10) : v);
            return String.valueOf(d.getTime() / 1000);
        } catch (ParseException e) {
            throw Fail.of("生日格式错误");
        }
    }

    /** 客户端对 resume 等字段多编码了一次; 只在值确实是编码形式时解码 (再编码回去与原值相同) */
    static String maybeDecode(String v) {
        try {
            String d = URLDecoder.decode(v, "UTF-8");
            return URLEncoder.encode(d, "UTF-8").equalsIgnoreCase(v.replace("%20", "+")) ? d : v;
        } catch (Exception e) {
            return v;
        }
    }

    static String encode(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    private static String areaName(State s, String id) {
        JSONObject a = id.isEmpty() ? null : s.find("areas", "id", id);
        return a == null ? "" : str(a, "areaname");
    }

    /** 存下全部文件部分, 返回最后一个的路径 */
    private static String saveAll(State s, Req req) {
        String path = "";
        for (Upload f : req.allFiles) {
            path = s.saveUpload(f.filename, f.data);
        }
        return path;
    }

    // ---- 认证 ----

    private static Object getAuth(State s, Req req) {
        JSONObject u = req.user();
        String type = req.get("type").isEmpty() ? "0" : req.get("type");
        applyAuths(s, u);
        JSONObject a = latestAuth(s, u, type);
        if (a == null) {
            if ("3".equals(type)) {
                throw new Fail("NO_APPLY", "尚未申请"); // 该页把任何 SUCCESS 当作已申请
            }
            return null;
        }
        JSONObject o = new JSONObject(true);
        for (String k : AUTH) {
            o.put(k, str(a, k));
        }
        o.put("file", encode(str(a, "file"))); // 客户端先 URLDecoder.decode 再按 , 拆
        return o;
    }

    private static JSONObject newAuth(JSONObject u, String type) {
        JSONObject a = State.obj("user_id", str(u, "id"), "type", type, "status", "3", "remark", "",
                "create_time", State.now());
        a.put("update_time", a.getString("create_time"));
        return a;
    }

    /** 已通过或审核中的申请不能再提交 */
    private static void openAuth(State s, JSONObject u, String type, String approvedMsg) {
        String flag = "0".equals(type) ? "is_real_auth" : "is_teacher_auth";
        if ("1".equals(str(u, flag))) {
            throw Fail.of(approvedMsg);
        }
        JSONObject last = latestAuth(s, u, type);
        if (last != null && "3".equals(str(last, "status"))) {
            throw Fail.of("您的申请正在审核中");
        }
    }

    static JSONObject latestAuth(State s, JSONObject u, String type) {
        JSONObject last = null;
        for (JSONObject a : s.where("auths", "user_id", str(u, "id"))) {
            if (type.equals(str(a, "type"))) {
                last = a;
            }
        }
        return last;
    }

    private static String authStatus(State s, JSONObject u, String type) {
        JSONObject a = latestAuth(s, u, type);
        return a == null ? "" : str(a, "status");
    }

    /**
     * 审核在后台完成 (这里没有后台: 测试把申请的 status 改成 "1"/"3"(平台已同意) 即可);
     * 读用户时把已通过的申请落到用户标志上: 实名 -> is_real_auth, 老师 -> is_teacher_auth 且 type 0 变 1, 助学 -> is_poor
     */
    static void applyAuths(State s, JSONObject u) {
        for (JSONObject a : s.where("auths", "user_id", str(u, "id"))) {
            String type = str(a, "type"), st = str(a, "status");
            if ("0".equals(type) && "1".equals(st)) {
                u.put("is_real_auth", "1");
            } else if ("1".equals(type) && "1".equals(st)) {
                u.put("is_teacher_auth", "1");
                if ("0".equals(str(u, "type")) || str(u, "type").isEmpty()) {
                    u.put("type", "1");
                }
            } else if ("3".equals(type) && ("1".equals(st) || "3".equals(st))) {
                u.put("is_poor", "1");
            }
        }
    }

    // ---- 钱包 ----

    /** 新用户账户: 各项为 "0.00" (余额只随支付/退款/收益变化; 测试可直接改用户行的 balance 等字段) */
    static void account(JSONObject u) {
        for (String k : MONEY) {
            if (str(u, k).isEmpty()) {
                u.put(k, "0.00");
            }
        }
        if (str(u, "account_version").isEmpty()) {
            u.put("account_version", "0");
        }
    }

    /** 金额字段加 delta, 存为两位小数字符串 */
    static void add(JSONObject u, String field, double delta) {
        account(u);
        u.put(field, State.money(State.num(u.get(field)) + delta));
        u.put("account_version", String.valueOf((long) State.num(u.get("account_version")) + 1));
    }

    /** 流水: status 见各表 (余额 1 充值 / 0 支付 / 2 退款; 其他 1 收入 / 0 支出) */
    static void log(State s, String table, JSONObject u, String status, double change, String remark, String orderNo) {
        s.insert(table, State.obj("user_id", str(u, "id"), "status", status,
                "change", (change > 0 ? "+" : "") + State.money(change), "remark", remark, "order_no", orderNo,
                "create_time", State.now()));
    }

    private static JSONObject logPage(State s, String table, Req req) {
        JSONObject u = req.user();
        String status = req.get("status");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject l : newest(s.where(table, "user_id", str(u, "id")))) {
            if (status.isEmpty() || "-1".equals(status) || status.equals(str(l, "status"))) {
                rows.add(State.obj("create_time", str(l, "create_time"), "remark", str(l, "remark"),
                        "change", str(l, "change"), "order_no", str(l, "order_no")));
            }
        }
        return Paging.page(rows, req, 10);
    }

    /** 支付密码: 必须已设置 (SystemApi changePayPwd), 且与输入一致 */
    static void checkPayPassword(JSONObject u, String password) {
        String pwd = str(u, "pay_password");
        if (pwd.isEmpty()) {
            throw Fail.of("请先设置支付密码");
        }
        if (!pwd.equals(password.trim())) {
            throw Fail.of("支付密码错误");
        }
    }

    // ---- 收藏 ----

    private static List<JSONObject> collections(State s, JSONObject u, String type) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : s.where("collections", "user_id", str(u, "id"))) {
            if (type.equals(str(c, "type"))) {
                out.add(c);
            }
        }
        return out;
    }

    private static JSONObject collection(State s, JSONObject u, String type, String resourceId) {
        for (JSONObject c : collections(s, u, type)) {
            if (str(c, "resource_id").equals(resourceId)) {
                return c;
            }
        }
        return null;
    }

    /** 粉丝数: 关注 (type 1 收藏) 这个用户的人数 */
    static String followers(State s, JSONObject t) {
        return IndexApi.followers(s, str(t, "id"));
    }

    private static JSONObject person(JSONObject p, String time) {
        return State.obj("user_id", str(p, "id"), "fullname", str(p, "fullname"), "nickname", str(p, "nickname"),
                "headimg", str(p, "headimg"), "create_time", time, "telephone", str(p, "telephone"));
    }

    // ---- 课程 ----

    /** 列表里的一门课 (与首页列表同样的字段) */
    static JSONObject lessonBrief(State s, JSONObject l) {
        return IndexApi.lessonCard(s, l);
    }

    static boolean paid(JSONObject o) {
        String st = str(o, "status");
        return "1".equals(st) || "2".equals(st);
    }

    /** 用户买下这门课的已付订单 (或买下包含它的打包课), 没有则 null */
    static JSONObject paidOrder(State s, JSONObject u, JSONObject lesson) {
        for (JSONObject o : s.where("orders", "user_id", str(u, "id"))) {
            if (!paid(o)) {
                continue;
            }
            if (str(o, "lesson_id").equals(str(lesson, "id"))) {
                return o;
            }
            JSONObject pkg = s.find("lessons", "id", str(o, "lesson_id"));
            if (pkg != null && "5".equals(str(pkg, "type")) && packageChildren(pkg).contains(str(lesson, "id"))) {
                return o;
            }
        }
        return null;
    }

    /** 打包课的子课程 id */
    static List<String> packageChildren(JSONObject pkg) {
        List<String> ids = new ArrayList<String>();
        Object c = pkg.get("children");
        if (c instanceof JSONArray) {
            for (Object x : (JSONArray) c) {
                ids.add(x instanceof JSONObject ? str((JSONObject) x, "id") : String.valueOf(x));
            }
        } else if (c != null) {
            for (String x : String.valueOf(c).split(",")) {
                if (!x.trim().isEmpty()) {
                    ids.add(x.trim());
                }
            }
        }
        return ids;
    }

    /** 我的课程: 已付订单, 新的在前, 可按课程类型过滤 */
    private static List<JSONObject> myLessons(State s, JSONObject u, String type) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject o : newest(s.where("orders", "user_id", str(u, "id")), "order_time")) {
            JSONObject l = paid(o) ? s.find("lessons", "id", str(o, "lesson_id")) : null;
            if (l == null || !(type.isEmpty() || "-1".equals(type) || type.equals(str(l, "type")))) {
                continue;
            }
            JSONObject t = s.find("users", "id", str(l, "user_id"));
            JSONObject row = State.obj("id", str(o, "id"), "title", str(l, "title"), "figure", str(l, "figure"),
                    "type", str(l, "type"), "price", str(o, "total_price"), "nickname", t == null ? "" : str(t, "nickname"),
                    "last_id", "", "guid", str(l, "guid"), "lesson_id", str(l, "id"));
            row.put("count", String.valueOf(s.where("lesson_extends", "lesson_id", str(l, "id")).size()));
            row.put("remark", str(o, "remark"));
            row.put("create_time", str(o, "create_time"));
            row.put("order_time", str(o, "order_time"));
            row.put("order_id", str(o, "id"));
            row.put("status", str(o, "status"));
            row.put("is_kaoshi", nz(str(o, "is_kaoshi"), "0"));
            rows.add(row);
        }
        return rows;
    }

    /** 老师的访问量: 表 visits {user_id (老师), lesson_id, time, number(可无, 记 1)}; type 0 近 7 天, 1 近 30 天, 2 近 12 个月 (按月) */
    private static Object lessonVisit(State s, Req req) {
        JSONObject u = req.user();
        String type = req.get("type");
        boolean monthly = "2".equals(type);
        int n = monthly ? 12 : "1".equals(type) ? 30 : 7;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Map<String, Integer> buckets = new LinkedHashMap<String, Integer>();
        Calendar c = Calendar.getInstance();
        if (monthly) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, -(n - 1));
        } else {
            c.add(Calendar.DAY_OF_MONTH, -(n - 1));
        }
        for (int i = 0; i < n; i++) {
            buckets.put(day.format(c.getTime()), 0);
            c.add(monthly ? Calendar.MONTH : Calendar.DAY_OF_MONTH, 1);
        }
        for (JSONObject v : s.where("visits", "user_id", str(u, "id"))) {
            String t = str(v, "time");
            if (t.length() < 10) {
                continue;
            }
            String key = monthly ? t.substring(0, 8) + "01" : t.substring(0, 10);
            Integer old = buckets.get(key);
            if (old != null) {
                buckets.put(key, old + (str(v, "number").isEmpty() ? 1 : (int) State.num(v.get("number"))));
            }
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> e : buckets.entrySet()) {
            out.add(State.obj("time", e.getKey(), "number", String.valueOf(e.getValue())));
        }
        return out;
    }

    // ---- 小工具 ----

    static String str(JSONObject o, String k) {
        Object v = o == null ? null : o.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    static String nz(String v, String def) {
        return v.isEmpty() ? def : v;
    }

    static List<JSONObject> newest(List<JSONObject> rows) {
        return newest(rows, "create_time");
    }

    /** 按时间字段倒序, 时间相同按 id 倒序 */
    static List<JSONObject> newest(List<JSONObject> rows, final String field) {
        List<JSONObject> out = new ArrayList<JSONObject>(rows);
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                int c = str(y, field).compareTo(str(x, field));
                return c != 0 ? c : Double.compare(State.num(y.get("id")), State.num(x.get("id")));
            }
        });
        return out;
    }
}
