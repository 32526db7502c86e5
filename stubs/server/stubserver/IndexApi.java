// Part of the replacement for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** api.md 5.2: 公开的首页/课程/老师目录; 另有各区共用的小工具 (课程卡片、购买数、评分) */
final class IndexApi {
    private IndexApi() {
    }

    static void register(Routes r, final State s) {
        r.on("index", "", "getFocusList", new Handler() {
            public Object handle(Req q) {
                String type = q.get("type").isEmpty() ? "0" : q.get("type");
                List<JSONObject> rows = s.where("banners", "type", type);
                sortBy(rows, "sort", true);
                JSONArray out = new JSONArray();
                for (JSONObject b : rows) {
                    out.add(State.obj("id", b.getString("id"), "name", b.getString("name"),
                            "image", b.getString("image"), "mobile_image", b.getString("mobile_image"),
                            "url", b.getString("url"), "mobile_url", b.getString("mobile_url")));
                }
                return out;
            }
        });
        r.on("index", "", "getHome", new Handler() {
            public Object handle(Req q) {
                String city = q.get("city_id");
                JSONArray base = new JSONArray(), aux = new JSONArray(), exam = new JSONArray();
                for (JSONObject l : published(s)) {
                    if (!city.isEmpty() && !city.equals(l.getString("city_id"))) {
                        continue;
                    }
                    if ("1".equals(l.getString("is_aux"))) {
                        add(aux, lessonCard(s, l), 8);
                    } else if ("3".equals(l.getString("type"))) {
                        add(exam, lessonCard(s, l), 8);
                    } else {
                        add(base, lessonCard(s, l), 8);
                    }
                }
                JSONArray teachers = new JSONArray();
                for (JSONObject t : teachers(s)) {
                    if (city.isEmpty() || city.equals(t.getString("city_id"))) {
                        add(teachers, State.obj("id", t.getString("id"), "headimg", t.getString("headimg"),
                                "nickname", t.getString("nickname"), "fullname", t.getString("fullname"),
                                "tag", t.getString("tag"), "follow", followers(s, t.getString("id"))), 8);
                    }
                }
                JSONArray bbs = new JSONArray();
                List<JSONObject> posts = s.where("bbs_posts", "is_recommend", "1");
                sortBy(posts, "create_time", false);
                for (JSONObject p : posts) {
                    JSONObject author = s.find("users", "id", p.getString("user_id"));
                    add(bbs, State.obj("id", p.getString("id"), "figure", enc(str(p.getString("img"))), // 客户端解码后取第一张
                            "intro", p.getString("desc"), "title", p.getString("title"),
                            "nickname", author == null ? "" : author.getString("nickname"),
                            "follow", String.valueOf(s.where("bbs_likes", "post_id", p.getString("id")).size())), 4);
                }
                return State.obj("base_lesson", base, "aux_lesson", aux, "exam_lesson", exam,
                        "rec_teacher", teachers, "rec_bbs", bbs);
            }
        });
        r.on("index", "", "getList", new Handler() {
            public Object handle(Req q) {
                return Paging.page(search(s, q, ""), q, 10);
            }
        });
        r.on("index", "", "searchByApp", new Handler() {
            public Object handle(Req q) {
                return State.obj("lesson_list", Paging.page(search(s, q, q.get("keyword").trim()), q, 10));
            }
        });
        r.on("index", "", "lessonDetail", new Handler() {
            public Object handle(Req q) {
                JSONObject l = lessonByGuid(s, q.get("guid"));
                countVisit(s, l.getString("user_id"));
                return lessonDetail(s, l, q.userOrNull());
            }
        });
        r.on("index", "", "lessonComment", new Handler() {
            public Object handle(Req q) {
                JSONObject l = q.get("guid").isEmpty() ? s.find("lessons", "id", q.get("lesson_id"))
                        : lessonByGuid(s, q.get("guid"));
                if (l == null) {
                    throw Fail.of("课程不存在");
                }
                List<JSONObject> rows = s.where("comments", "lesson_id", l.getString("id"));
                sortBy(rows, "create_time", false);
                List<JSONObject> out = new ArrayList<JSONObject>();
                for (JSONObject c : rows) {
                    out.add(comment(s, c));
                }
                return Paging.page(out, q, 10);
            }
        });
        r.on("index", "", "getTeacherList", new Handler() {
            public Object handle(Req q) {
                String subject = q.get("subject_id"), section = q.get("section_id"), grade = q.get("grade_id");
                if (section.isEmpty() && !grade.isEmpty()) {
                    JSONObject g = s.find("grades", "id", grade);
                    section = g == null ? "" : g.getString("section_id");
                }
                List<JSONObject> out = new ArrayList<JSONObject>();
                for (JSONObject t : teachers(s)) {
                    if ((!subject.isEmpty() && !"-1".equals(subject) && !subject.equals(t.getString("subject_id")))
                            || (!section.isEmpty() && !"-1".equals(section) && !section.equals(t.getString("section_id")))) {
                        continue;
                    }
                    out.add(State.obj("id", t.getString("id"), "headimg", t.getString("headimg"),
                            "nickname", t.getString("nickname"), "fullname", t.getString("fullname"),
                            "tag", t.getString("tag"), "intro", t.getString("intro"),
                            "section_name", name(s, "sections", t.getString("section_id")),
                            "subject_name", name(s, "subjects", t.getString("subject_id")),
                            "follow", followers(s, t.getString("id"))));
                }
                return Paging.page(out, q, 10);
            }
        });
        // 公开页面: 空 token 不报 SIGNFAIL; token 不对时才 SIGNFAIL
        r.on("index", "", "getTeacherHomePage", new Handler() {
            public Object handle(Req q) {
                JSONObject me = q.get("token").isEmpty() ? null : q.user();
                String id = q.get("teacher_id");
                if (id.isEmpty() && me != null) {
                    id = me.getString("id");
                }
                JSONObject t = s.find("users", "id", id);
                if (t == null) {
                    throw Fail.of("老师不存在");
                }
                return teacherHome(s, t);
            }
        });
        r.on("index", "", "getCommentByTeacherID", new Handler() {
            public Object handle(Req q) {
                String id = q.get("id").isEmpty() ? q.get("teacher_id") : q.get("id");
                if (s.find("users", "id", id) == null) {
                    throw Fail.of("老师不存在");
                }
                List<JSONObject> rows = s.where("comments", "seller_id", id);
                sortBy(rows, "create_time", false);
                List<JSONObject> out = new ArrayList<JSONObject>();
                for (JSONObject c : rows) {
                    JSONObject u = s.find("users", "id", c.getString("user_id"));
                    JSONObject l = s.find("lessons", "id", c.getString("lesson_id"));
                    out.add(State.obj("id", c.getString("id"), "title", l == null ? "" : l.getString("title"),
                            "nickname", u == null ? "" : u.getString("nickname"),
                            "headimg", u == null ? "" : u.getString("headimg"),
                            "point", str(c.getString("point")), "content", c.getString("content"),
                            "reply_content", str(c.getString("reply_content")), "create_time", c.getString("create_time")));
                }
                return Paging.page(out, q, 10);
            }
        });
        // 城市选择: 省 -> 其下的市, 可按名称过滤
        r.on("index", "", "getCityList", new Handler() {
            public Object handle(Req q) {
                String key = q.get("name").trim();
                JSONArray out = new JSONArray();
                for (JSONObject p : s.where("areas", "parentid", "0")) {
                    JSONArray son = new JSONArray();
                    for (JSONObject c : s.where("areas", "parentid", p.getString("id"))) {
                        if (key.isEmpty() || c.getString("areaname").contains(key) || p.getString("areaname").contains(key)) {
                            son.add(State.obj("id", c.getString("id"), "name", c.getString("areaname")));
                        }
                    }
                    if (!son.isEmpty()) {
                        out.add(State.obj("id", p.getString("id"), "name", p.getString("areaname"), "son", son));
                    }
                }
                return out;
            }
        });
        r.on("index", "", "getPlatInfo", new Handler() {
            public Object handle(Req q) {
                JSONObject p = platform(s);
                return State.obj("site_name", str(p.getString("site_name")), "site_tel", str(p.getString("site_tel")),
                        "site_qq", str(p.getString("site_qq")));
            }
        });
        r.on("index", "", "getAreaByTelephone", new Handler() {
            public Object handle(Req q) {
                JSONObject u = s.find("users", "telephone", q.get("telephone").trim());
                if (u == null) {
                    throw Fail.of("该手机号未注册");
                }
                String p = u.getString("register_province_id"), c = u.getString("register_city_id"),
                        a = u.getString("register_area_id");
                if (str(p).isEmpty()) {
                    p = u.getString("province_id");
                    c = u.getString("city_id");
                    a = u.getString("area_id");
                }
                return State.obj("address", SystemApi.areaText(s, p, c, a), "province_id", str(p),
                        "city_id", str(c), "area_id", str(a));
            }
        });
    }

    // ---- 课程 ----

    static List<JSONObject> published(State s) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject l : s.rows("lessons")) {
            if ("1".equals(l.getString("status"))) {
                out.add(l);
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = Double.compare(State.num(b.get("is_recommend")), State.num(a.get("is_recommend")));
                return c != 0 ? c : Double.compare(State.num(a.get("sort")), State.num(b.get("sort")));
            }
        });
        return out;
    }

    static JSONObject lessonByGuid(State s, String guid) {
        JSONObject l = guid.isEmpty() ? null : s.find("lessons", "guid", guid);
        if (l == null) {
            throw Fail.of("课程不存在");
        }
        return l;
    }

    /** 列表筛选: type / section_id / grade_id / subject_id / material_id, 关键字, 排序 time|price|buy_number */
    private static List<JSONObject> search(State s, Req q, String keyword) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject l : published(s)) {
            if (!match(q, "type", l) || !match(q, "section_id", l) || !match(q, "grade_id", l)
                    || !match(q, "subject_id", l) || !match(q, "material_id", l)) {
                continue;
            }
            JSONObject card = lessonCard(s, l);
            if (!keyword.isEmpty() && !(l.getString("title").contains(keyword) || l.getString("desc").contains(keyword)
                    || card.getString("nickname").contains(keyword) || card.getString("subject_name").contains(keyword))) {
                continue;
            }
            rows.add(card);
        }
        if ("1".equals(q.get("time"))) {
            sortBy(rows, "create_time", false);
        } else if ("1".equals(q.get("price"))) {
            sortBy(rows, "price", true);
        } else if ("1".equals(q.get("buy_number"))) {
            sortBy(rows, "buy_number", false);
        }
        return rows;
    }

    private static boolean match(Req q, String field, JSONObject l) {
        String v = q.get(field);
        return v.isEmpty() || "-1".equals(v) || "0".equals(v) && !"type".equals(field) || v.equals(l.getString(field));
    }

    /** 各种课程列表项共用的字段 */
    static JSONObject lessonCard(State s, JSONObject l) {
        JSONObject t = s.find("users", "id", l.getString("user_id"));
        return State.obj("id", l.getString("id"), "guid", l.getString("guid"), "lesson_id", l.getString("id"),
                "type", l.getString("type"), "title", l.getString("title"), "desc", str(l.getString("desc")),
                "price", l.getString("price"), "old_price", str(l.getString("old_price")), "k_coin", str(l.getString("k_coin")),
                "buy_number", buyNumber(s, l.getString("id")), "figure", str(l.getString("figure")),
                "subject_name", name(s, "subjects", l.getString("subject_id")),
                "section_name", name(s, "sections", l.getString("section_id")),
                "nickname", t == null ? "" : t.getString("nickname"), "fullname", t == null ? "" : t.getString("fullname"),
                "point", lessonPoint(s, l.getString("id")), "create_time", l.getString("create_time"));
    }

    static JSONObject lessonDetail(State s, JSONObject l, JSONObject me) {
        String id = l.getString("id");
        JSONObject t = s.find("users", "id", l.getString("user_id"));
        JSONObject d = new JSONObject(true);
        for (String f : new String[]{"id", "guid", "user_id", "subject_id", "section_id", "grade_id", "type", "title",
                "content", "figure", "desc", "material_id", "update_time", "status", "k_coin", "sort", "notes",
                "stock_num", "price", "old_price", "create_time", "video_figure", "is_recommend"}) {
            d.put(f, str(l.getString(f)));
        }
        List<JSONObject> comments = s.where("comments", "lesson_id", id);
        d.put("total_point", money1(sum(comments, "point")));
        d.put("sign_num", buyNumber(s, id));
        d.put("buy_number", buyNumber(s, id));
        d.put("collect_count", String.valueOf(countCollect(s, "0", id)));
        JSONObject order = me == null ? null : paidOrder(s, me.getString("id"), id);
        d.put("order_id", order == null ? "" : order.getString("id"));
        d.put("is_play", order != null || me != null && me.getString("id").equals(l.getString("user_id")) ? "1" : "0");
        d.put("section_name", name(s, "sections", l.getString("section_id")));
        d.put("subject_name", name(s, "subjects", l.getString("subject_id")));
        d.put("user_info", State.obj("fullname", t == null ? "" : str(t.getString("fullname")),
                "nickname", t == null ? "" : str(t.getString("nickname")), "headimg", t == null ? "" : str(t.getString("headimg")),
                "qq", t == null ? "" : str(t.getString("qq")), "telephone", t == null ? "" : str(t.getString("telephone")),
                "intro", t == null ? "" : str(t.getString("intro")), "is_real_auth", t == null ? "0" : str(t.getString("is_real_auth")),
                "is_school_auth", t == null ? "0" : str(t.getString("is_school_auth")),
                "is_teacher_auth", t == null ? "0" : str(t.getString("is_teacher_auth")),
                "user_type", t == null ? "" : str(t.getString("type"))));
        JSONArray extend = new JSONArray();
        String type = l.getString("type");
        if ("1".equals(type) || "0".equals(type) && s.where("lesson_extends", "lesson_id", id).isEmpty()) {
            List<JSONObject> sessions = s.where("schedules", "lesson_id", id);
            sortBy(sessions, "start_time", true);
            for (JSONObject x : sessions) {
                extend.add(State.obj("id", x.getString("id"), "lesson_id", id, "title", x.getString("title"),
                        "start_time", x.getString("start_time"), "time", x.getString("end_time"), "status", x.getString("status"),
                        "desc", "", "path", "", "number", "", "course_id", "", "encrypt_id", "", "is_audition", "0",
                        "push_url", "", "pull_url", "", "source_url", "", "k_coin", "", "price", ""));
            }
        } else {
            List<JSONObject> rows = s.where("lesson_extends", "lesson_id", id);
            sortBy(rows, "sort", true);
            for (JSONObject x : rows) {
                JSONObject e = State.obj("id", x.getString("id"), "lesson_id", id, "course_id", x.getString("id"),
                        "title", str(x.getString("title")), "desc", str(x.getString("desc")), "path", str(x.getString("path")),
                        "number", str(x.getString("number")), "encrypt_id", str(x.getString("encrypt_id")),
                        "status", "1", "time", str(x.getString("time")), "is_audition", str(x.getString("is_audition")),
                        "push_url", "", "pull_url", "", "source_url", str(x.getString("path")), "start_time", "",
                        "k_coin", str(x.getString("k_coin")), "price", str(x.getString("price")));
                extend.add(e);
            }
        }
        d.put("extend", extend);
        d.put("section_count", "5".equals(type) ? children(s, l).size() : extend.size());
        JSONArray materials = new JSONArray();
        String materialName = name(s, "materials", l.getString("material_id"));
        if (!materialName.isEmpty()) {
            materials.add(State.obj("name", materialName));
        }
        d.put("material_info", materials);
        JSONArray grades = new JSONArray();
        String gradeName = name(s, "grades", l.getString("grade_id"));
        if (!gradeName.isEmpty()) {
            grades.add(State.obj("name", gradeName));
        }
        d.put("grade_info", grades);
        d.put("comment", State.obj("count", String.valueOf(comments.size()), "point", lessonPoint(s, id)));
        return d;
    }

    /** 打包课的子课程 */
    static List<JSONObject> children(State s, JSONObject pkg) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (String id : str(pkg.getString("children")).split(",")) {
            JSONObject c = id.trim().isEmpty() ? null : s.find("lessons", "id", id.trim());
            if (c != null) {
                out.add(c);
            }
        }
        return out;
    }

    static JSONObject comment(State s, JSONObject c) {
        JSONObject u = s.find("users", "id", c.getString("user_id"));
        JSONObject o = new JSONObject(true);
        for (String f : new String[]{"id", "lesson_id", "user_id", "seller_id", "order_id", "pid", "title", "content",
                "create_time", "update_time", "status", "point", "file", "reply_content"}) {
            o.put(f, str(c.getString(f)));
        }
        o.put("nickname", u == null ? "" : u.getString("nickname"));
        o.put("headimg", u == null ? "" : u.getString("headimg"));
        return o;
    }

    // ---- 老师 ----

    static List<JSONObject> teachers(State s) {
        List<JSONObject> out = s.where("users", "type", "1");
        Collections.sort(out, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = Double.compare(State.num(b.get("home_recommend")), State.num(a.get("home_recommend")));
                return c != 0 ? c : Double.compare(State.num(a.get("id")), State.num(b.get("id")));
            }
        });
        return out;
    }

    private static JSONObject teacherHome(State s, JSONObject t) {
        String id = t.getString("id");
        JSONObject info = new JSONObject(true);
        for (String f : new String[]{"id", "nickname", "fullname", "headimg", "content", "sex", "tag", "intro", "address",
                "subject_id", "section_id", "teach_age", "area_id", "is_real_auth", "is_teacher_auth", "is_major",
                "is_education", "telephone", "qq"}) {
            info.put(f, str(t.getString(f)));
        }
        info.put("follow", followers(s, id));
        List<JSONObject> lessons = new ArrayList<JSONObject>();
        for (JSONObject l : published(s)) {
            if (id.equals(l.getString("user_id"))) {
                lessons.add(l);
            }
        }
        Set<String> students = new LinkedHashSet<String>();
        for (JSONObject o : s.where("orders", "seller_id", id)) {
            if (isPaid(o)) {
                students.add(o.getString("user_id"));
            }
        }
        List<JSONObject> comments = s.where("comments", "seller_id", id);
        info.put("student_number", String.valueOf(students.size()));
        info.put("lesson_number", String.valueOf(lessons.size()));
        info.put("comment_number", String.valueOf(comments.size()));
        info.put("point", teacherPoint(s, id));
        info.put("avg", teacherPoint(s, id));
        info.put("subject_name", name(s, "subjects", t.getString("subject_id")));
        info.put("section_name", name(s, "sections", t.getString("section_id")));
        JSONArray lessonList = new JSONArray();
        for (JSONObject l : lessons) {
            lessonList.add(lessonCard(s, l));
        }
        JSONArray bbs = new JSONArray();
        List<JSONObject> posts = s.where("bbs_posts", "user_id", id);
        sortBy(posts, "create_time", false);
        for (JSONObject p : posts) {
            bbs.add(BbsApi.teacherPost(s, p, t));
        }
        JSONArray resume = new JSONArray();
        List<JSONObject> rs = s.where("resumes", "user_id", id);
        sortBy(rs, "start_time", true);
        for (JSONObject x : rs) {
            resume.add(State.obj("id", x.getString("id"), "user_id", id, "start_time", x.getString("start_time"),
                    "end_time", x.getString("end_time"), "content", x.getString("content"), "sort", str(x.getString("sort")),
                    "create_time", str(x.getString("create_time")), "update_time", str(x.getString("update_time"))));
        }
        return State.obj("teacher_info", info, "lesson_list", lessonList, "bbs_list", bbs, "resume", resume);
    }

    // ---- 共用小工具 ----

    static boolean isPaid(JSONObject order) {
        String st = order.getString("status");
        return "1".equals(st) || "2".equals(st);
    }

    /** 购买数: 该课程已付款 (status 1 或 2) 的订单数 */
    static String buyNumber(State s, String lessonId) {
        int n = 0;
        for (JSONObject o : s.where("orders", "lesson_id", lessonId)) {
            if (isPaid(o)) {
                n++;
            }
        }
        return String.valueOf(n);
    }

    /** 用户在该课程上最近的已付款订单, 没有则 null */
    static JSONObject paidOrder(State s, String userId, String lessonId) {
        JSONObject found = null;
        for (JSONObject o : s.where("orders", "lesson_id", lessonId)) {
            if (userId.equals(o.getString("user_id")) && isPaid(o)) {
                found = o;
            }
        }
        return found;
    }

    static String lessonPoint(State s, String lessonId) {
        return avgPoint(s.where("comments", "lesson_id", lessonId));
    }

    static String teacherPoint(State s, String teacherId) {
        return avgPoint(s.where("comments", "seller_id", teacherId));
    }

    private static String avgPoint(List<JSONObject> comments) {
        return comments.isEmpty() ? "0.0" : money1(sum(comments, "point") / comments.size());
    }

    private static double sum(List<JSONObject> rows, String field) {
        double t = 0;
        for (JSONObject r : rows) {
            t += State.num(r.get(field));
        }
        return t;
    }

    static String money1(double v) {
        return String.format(Locale.US, "%.1f", v);
    }

    static String followers(State s, String userId) {
        return String.valueOf(countCollect(s, "1", userId));
    }

    private static int countCollect(State s, String type, String resourceId) {
        int n = 0;
        for (JSONObject c : s.where("collections", "resource_id", resourceId)) {
            if (type.equals(c.getString("type"))) {
                n++;
            }
        }
        return n;
    }

    /** 表中 id 对应的 name, 没有则 "" */
    static String name(State s, String table, String id) {
        JSONObject row = id == null || id.isEmpty() ? null : s.find(table, "id", id);
        return row == null ? "" : str(row.getString("name"));
    }

    static JSONObject platform(State s) {
        List<JSONObject> rows = s.rows("platform");
        return rows.isEmpty() ? new JSONObject() : rows.get(0);
    }

    /** 老师"数据中心": 课程详情被查看一次, 该老师当天访问数加一 */
    private static void countVisit(State s, String teacherId) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (JSONObject v : s.where("visits", "user_id", teacherId)) {
            if (day.equals(v.getString("time"))) {
                v.put("number", String.valueOf((long) State.num(v.get("number")) + 1));
                return;
            }
        }
        s.insert("visits", State.obj("user_id", teacherId, "time", day, "number", "1"));
    }

    static String firstImage(String list) {
        String l = str(list);
        int comma = l.indexOf(',');
        return comma < 0 ? l : l.substring(0, comma);
    }

    static String enc(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    static String str(String v) {
        return v == null ? "" : v;
    }

    private static void add(JSONArray a, Object o, int max) {
        if (a.size() < max) {
            a.add(o);
        }
    }

    /** 按字段排序: 数字按数值, 其余按字符串 */
    static void sortBy(List<JSONObject> rows, final String field, final boolean asc) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                String x = str(a.getString(field)), y = str(b.getString(field));
                int c;
                if (x.matches("-?\\d+(\\.\\d+)?") && y.matches("-?\\d+(\\.\\d+)?")) {
                    c = Double.compare(Double.parseDouble(x), Double.parseDouble(y));
                } else {
                    c = x.compareTo(y);
                }
                return asc ? c : -c;
            }
        });
    }
}
