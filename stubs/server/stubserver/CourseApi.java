// Part of the replacement for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** api.md 5.3: 分类、课程评论、评测、我的课程 (老师)、课表、打包课、课件下载 */
final class CourseApi {
    private CourseApi() {
    }

    static void register(Routes r, final State s) {
        r.on("course", "", "getSubjectList", new Handler() {
            public Object handle(Req q) {
                String aux = q.get("is_aux");
                JSONArray out = new JSONArray();
                for (JSONObject x : s.rows("subjects")) {
                    if (aux.isEmpty() || aux.equals(x.getString("is_aux"))) {
                        out.add(taxon(x));
                    }
                }
                return out;
            }
        });
        r.on("course", "", "getGradeList", new Handler() {
            public Object handle(Req q) {
                String section = q.get("section_id");
                JSONArray out = new JSONArray();
                for (JSONObject x : s.rows("grades")) {
                    if (section.isEmpty() || section.equals(x.getString("section_id"))) {
                        out.add(taxon(x));
                    }
                }
                return out;
            }
        });
        r.on("course", "", "getMaterialList", new Handler() {
            public Object handle(Req q) {
                JSONArray out = new JSONArray();
                for (JSONObject x : s.rows("materials")) {
                    out.add(taxon(x));
                }
                return out;
            }
        });
        // 课程类型 0..5
        r.on("course", "", "getCourseList", new Handler() {
            public Object handle(Req q) {
                JSONArray out = new JSONArray();
                for (JSONObject x : s.rows("lesson_types")) {
                    out.add(taxon(x));
                }
                return out;
            }
        });
        // 评价已付款订单: 存评论, 订单 status 1 -> 2; 课程/老师评分由评论算出
        r.on("course", "comment", "add", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.user();
                JSONObject o = s.find("orders", "id", q.get("order_id"));
                if (o == null || !u.getString("id").equals(o.getString("user_id"))) {
                    throw Fail.of("订单不存在");
                }
                if (!q.get("lesson_id").isEmpty() && !q.get("lesson_id").equals(o.getString("lesson_id"))) {
                    throw Fail.of("订单与课程不符");
                }
                String st = o.getString("status");
                if ("2".equals(st)) {
                    throw Fail.of("您已经评价过了");
                }
                if (!"1".equals(st)) {
                    throw Fail.of("订单未支付，不能评价");
                }
                String content = q.get("content").trim();
                if (content.isEmpty()) {
                    throw Fail.of("请输入评价内容");
                }
                double point = q.get("point").isEmpty() || "null".equals(q.get("point")) ? 5 : State.num(q.get("point"));
                point = Math.max(0, Math.min(5, point));
                JSONObject l = s.find("lessons", "id", o.getString("lesson_id"));
                String now = State.now();
                s.insert("comments", State.obj("lesson_id", o.getString("lesson_id"), "order_id", o.getString("id"),
                        "user_id", u.getString("id"), "seller_id", o.getString("seller_id"), "pid", "0",
                        "title", l == null ? "" : l.getString("title"), "content", content,
                        "point", IndexApi.money1(point), "file", "", "status", "1", "reply_content", "",
                        "create_time", now, "update_time", now));
                o.put("status", "2");
                return "评论成功";
            }
        });
        r.on("course", "exam", "getExam", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.user();
                JSONObject l = lesson(s, q.get("lesson_id"));
                if (!"3".equals(l.getString("type"))) {
                    throw Fail.of("该课程不是评测");
                }
                JSONObject o = access(s, u, q.get("order_id"), l);
                String orderId = o == null ? "" : o.getString("id");
                JSONObject attempt = attempt(s, u, orderId, l.getString("id"));
                if (attempt == null) {
                    attempt = s.insert("exam_attempts", State.obj("user_id", u.getString("id"), "order_id", orderId,
                            "lesson_id", l.getString("id"), "status", "0", "start_time", State.now(), "end_time", ""));
                }
                JSONArray list = new JSONArray();
                for (JSONObject x : questions(s, l.getString("id"))) {
                    list.add(State.obj("point", IndexApi.str(x.getString("point")), "title", x.getString("title"),
                            "answer", JSON.toJSONString(x.getJSONObject("options")), "img", IndexApi.str(x.getString("img")),
                            "type", IndexApi.str(x.getString("type"))));
                }
                return State.obj("start_time", attempt.getString("start_time"), "title", l.getString("title"), "list", list);
            }
        });
        // answer: [["A"],["C"],...] (客户端已 URL 编码一次), 按题目顺序评分
        r.on("course", "exam", "postExam", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.user();
                JSONObject l = lesson(s, q.get("lesson_id"));
                JSONObject o = access(s, u, q.get("order_id"), l);
                if (o == null) {
                    throw Fail.of("请先购买该评测");
                }
                JSONObject attempt = attempt(s, u, o.getString("id"), l.getString("id"));
                if (attempt != null && "1".equals(attempt.getString("status"))) {
                    throw Fail.of("您已经提交过答案了");
                }
                String raw = q.get("answer").trim();
                JSONArray given;
                try {
                    given = JSON.parseArray(raw.startsWith("[") ? raw : Req.decode(raw));
                } catch (RuntimeException e) {
                    throw Fail.of("答案格式不正确");
                }
                if (given == null || given.isEmpty()) {
                    throw Fail.of("请先答题");
                }
                List<JSONObject> qs = questions(s, l.getString("id"));
                JSONArray answers = new JSONArray();
                int right = 0;
                double score = 0;
                for (int i = 0; i < qs.size(); i++) {
                    String a = i < given.size() ? letter(given.get(i)) : "";
                    answers.add(a);
                    if (!a.isEmpty() && a.equals(qs.get(i).getString("right_answer"))) {
                        right++;
                        score += State.num(qs.get(i).get("point"));
                    }
                }
                String now = State.now();
                if (attempt == null) {
                    attempt = s.insert("exam_attempts", State.obj("user_id", u.getString("id"), "order_id", o.getString("id"),
                            "lesson_id", l.getString("id"), "start_time", now));
                }
                attempt.put("status", "1");
                attempt.put("answers", answers.toJSONString());
                attempt.put("total_number", String.valueOf(qs.size()));
                attempt.put("right_number", String.valueOf(right));
                attempt.put("wrong_number", String.valueOf(qs.size() - right));
                attempt.put("score", String.format(Locale.US, "%.1f", score));
                attempt.put("end_time", now);
                if (l.getString("id").equals(o.getString("lesson_id"))) {
                    o.put("is_kaoshi", "1");
                }
                return "提交成功";
            }
        });
        r.on("course", "exam", "getResult", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.user();
                JSONObject l = lesson(s, q.get("lesson_id"));
                JSONObject o = access(s, u, q.get("order_id"), l);
                JSONObject at = attempt(s, u, o == null ? "" : o.getString("id"), l.getString("id"));
                if (at == null || !"1".equals(at.getString("status"))) {
                    throw Fail.of("您还没有提交答案");
                }
                List<JSONObject> done = new ArrayList<JSONObject>();
                for (JSONObject x : s.where("exam_attempts", "lesson_id", l.getString("id"))) {
                    if ("1".equals(x.getString("status"))) {
                        done.add(x);
                    }
                }
                int rank = 1;
                Set<String> persons = new LinkedHashSet<String>();
                for (JSONObject x : done) {
                    persons.add(x.getString("user_id"));
                    if (State.num(x.get("score")) > State.num(at.get("score"))) {
                        rank++;
                    }
                }
                JSONArray answers = JSON.parseArray(at.getString("answers"));
                List<JSONObject> qs = questions(s, l.getString("id"));
                JSONArray list = new JSONArray();
                for (int i = 0; i < qs.size(); i++) {
                    JSONObject x = qs.get(i);
                    String a = i < answers.size() ? answers.getString(i) : "";
                    JSONArray mine = new JSONArray();
                    if (!a.isEmpty()) {
                        mine.add(a);
                    }
                    JSONArray rightAnswer = new JSONArray();
                    for (String ra : IndexApi.str(x.getString("right_answer")).split(",")) {
                        if (!ra.trim().isEmpty()) {
                            rightAnswer.add(ra.trim());
                        }
                    }
                    JSONObject opts = x.getJSONObject("options");
                    // 未答的题不给 answer: 客户端 answer 不为 null 时就读 answer[0]
                    list.add(State.obj("img", IndexApi.str(x.getString("img")), "title", x.getString("title"),
                            "answer", mine.isEmpty() ? null : mine,
                            "answer_list", State.obj("A", opt(opts, "A"), "B", opt(opts, "B"), "C", opt(opts, "C"), "D", opt(opts, "D")),
                            "right_answer", rightAnswer, "is_right", !a.isEmpty() && rightAnswer.contains(a) ? 1 : 0));
                }
                return State.obj("total_number", qs.size(), "right_number", at.getString("right_number"),
                        "wrong_number", at.getString("wrong_number"), "score", at.getString("score"),
                        "rank", String.valueOf(rank), "total_person", String.valueOf(persons.size()),
                        "lesson_title", l.getString("title"), "start_time", at.getString("start_time"),
                        "end_time", at.getString("end_time"), "user_id", u.getString("id"), "list", list);
            }
        });
        // 老师模式: 我自己的某类课程
        r.on("course", "lesson", "getList", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.user();
                String type = q.get("type");
                List<JSONObject> out = new ArrayList<JSONObject>();
                List<JSONObject> mine = s.where("lessons", "user_id", u.getString("id"));
                IndexApi.sortBy(mine, "create_time", false);
                for (JSONObject l : mine) {
                    if (!type.isEmpty() && !"-1".equals(type) && !type.equals(l.getString("type"))) {
                        continue;
                    }
                    JSONObject c = IndexApi.lessonCard(s, l);
                    out.add(State.obj("id", l.getString("id"), "title", l.getString("title"), "figure", c.getString("figure"),
                            "type", l.getString("type"), "price", l.getString("price"), "nickname", c.getString("nickname"),
                            "last_id", "", "guid", l.getString("guid"), "lesson_id", l.getString("id"),
                            "count", c.getString("buy_number"), "remark", IndexApi.str(l.getString("desc")),
                            "create_time", l.getString("create_time"), "order_time", l.getString("create_time"),
                            "order_id", "", "status", l.getString("status"), "is_kaoshi", "0"));
                }
                return Paging.page(out, q, 10);
            }
        });
        // 老师课表: 我的课次, 按日期 (yyyy-MM-dd) 和状态过滤
        r.on("course", "lesson", "getShedule", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.user();
                List<JSONObject> out = new ArrayList<JSONObject>();
                for (JSONObject x : schedules(s, q, s.where("schedules", "user_id", u.getString("id")))) {
                    JSONObject l = s.find("lessons", "id", x.getString("lesson_id"));
                    JSONObject o = new JSONObject(true);
                    for (String f : new String[]{"id", "lesson_id", "user_id", "room_id", "channel_id", "channel_name",
                            "start_time", "accept_number", "end_time", "push_url", "rtmp_pull_url", "http_pull_url",
                            "hls_pull_url", "filename", "format", "status", "create_time", "update_time", "is_change",
                            "real_start_time"}) {
                        o.put(f, IndexApi.str(x.getString(f)));
                    }
                    o.put("school_id", "");
                    o.put("course_id", x.getString("lesson_id"));
                    o.put("fullname", u.getString("fullname"));
                    o.put("nickname", u.getString("nickname"));
                    o.put("figure", l == null ? "" : l.getString("figure"));
                    o.put("sign_number", IndexApi.buyNumber(s, x.getString("lesson_id")));
                    o.put("type", l == null ? "" : l.getString("type"));
                    o.put("price", l == null ? "0.00" : l.getString("price"));
                    o.put("title", (l == null ? "" : l.getString("title") + " ") + x.getString("title"));
                    out.add(o);
                }
                return Paging.page(out, q, 50);
            }
        });
        // 学生课表: 已购课程的课次
        r.on("course", "lesson", "getLessonListByDate", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.user();
                List<JSONObject> mine = new ArrayList<JSONObject>();
                Map<String, String> orderOf = new HashMap<String, String>();
                for (JSONObject o : s.where("orders", "user_id", u.getString("id"))) {
                    if (IndexApi.isPaid(o) && !orderOf.containsKey(o.getString("lesson_id"))) {
                        orderOf.put(o.getString("lesson_id"), o.getString("id"));
                        mine.addAll(s.where("schedules", "lesson_id", o.getString("lesson_id")));
                    }
                }
                JSONArray out = new JSONArray();
                for (JSONObject x : schedules(s, q, mine)) {
                    JSONObject l = s.find("lessons", "id", x.getString("lesson_id"));
                    JSONObject t = s.find("users", "id", x.getString("user_id"));
                    out.add(State.obj("status", x.getString("status"),
                            "title", (l == null ? "" : l.getString("title") + " ") + x.getString("title"),
                            "figure", l == null ? "" : l.getString("figure"), "nickname", t == null ? "" : t.getString("nickname"),
                            "start_time", x.getString("start_time"), "type", l == null ? "" : l.getString("type"),
                            "order_id", orderOf.get(x.getString("lesson_id")), "lesson_id", x.getString("lesson_id"),
                            "schedule_id", x.getString("id")));
                }
                return out;
            }
        });
        // 打包课的子课程 (买家或课程的老师)
        r.on("course", "lesson", "getPackageCourse", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.user();
                JSONObject pkg = lesson(s, q.get("lesson_id"));
                if (!"5".equals(pkg.getString("type"))) {
                    throw Fail.of("该课程不是打包课程");
                }
                JSONObject o = access(s, u, q.get("order_id"), pkg);
                JSONArray out = new JSONArray();
                for (JSONObject c : IndexApi.children(s, pkg)) {
                    JSONObject at = o == null ? null : attempt(s, u, o.getString("id"), c.getString("id"));
                    out.add(State.obj("title", c.getString("title"), "figure", c.getString("figure"), "type", c.getString("type"),
                            "price", c.getString("price"), "lesson_id", c.getString("id"),
                            "order_id", o == null ? "" : o.getString("id"), "guid", c.getString("guid"),
                            "buy_time", o == null ? "" : IndexApi.str(o.getString("order_time")),
                            "is_kaoshi", at != null && "1".equals(at.getString("status")) ? "1" : "0"));
                }
                return out;
            }
        });
        // 课件下载地址 (只给买家或课程的老师)
        r.on("course", "lesson", "getDownloadUrl", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.user();
                JSONObject l = lesson(s, q.get("lesson_id"));
                access(s, u, q.get("order_id"), l);
                String file = IndexApi.str(l.getString("file"));
                if (file.isEmpty()) {
                    throw Fail.of("该课程没有课件");
                }
                return file;
            }
        });
    }

    private static JSONObject taxon(JSONObject x) {
        return State.obj("id", x.getString("id"), "section_id", IndexApi.str(x.getString("section_id")), "name", x.getString("name"));
    }

    private static JSONObject lesson(State s, String id) {
        JSONObject l = id.isEmpty() ? null : s.find("lessons", "id", id);
        if (l == null) {
            throw Fail.of("课程不存在");
        }
        return l;
    }

    /**
     * 是否可以使用该课程: 课程的老师返回 null; 买家返回其已付款订单 (订单在该课程上, 或在包含它的打包课上);
     * 其余 Fail。
     */
    static JSONObject access(State s, JSONObject u, String orderId, JSONObject l) {
        String uid = u.getString("id");
        String lid = l.getString("id");
        List<JSONObject> candidates = new ArrayList<JSONObject>();
        if (!orderId.isEmpty()) {
            JSONObject o = s.find("orders", "id", orderId);
            if (o != null) {
                candidates.add(o);
            }
        } else {
            candidates.addAll(s.where("orders", "user_id", uid));
        }
        for (JSONObject o : candidates) {
            if (!uid.equals(o.getString("user_id")) || !IndexApi.isPaid(o)) {
                continue;
            }
            if (lid.equals(o.getString("lesson_id"))) {
                return o;
            }
            JSONObject bought = s.find("lessons", "id", o.getString("lesson_id"));
            if (bought != null && "5".equals(bought.getString("type"))) {
                for (JSONObject c : IndexApi.children(s, bought)) {
                    if (lid.equals(c.getString("id"))) {
                        return o;
                    }
                }
            }
        }
        if (uid.equals(l.getString("user_id"))) {
            return null;
        }
        throw Fail.of("请先购买该课程");
    }

    private static List<JSONObject> questions(State s, String lessonId) {
        List<JSONObject> qs = s.where("exams", "lesson_id", lessonId);
        IndexApi.sortBy(qs, "sort", true);
        return qs;
    }

    private static JSONObject attempt(State s, JSONObject u, String orderId, String lessonId) {
        JSONObject found = null;
        for (JSONObject x : s.where("exam_attempts", "lesson_id", lessonId)) {
            if (u.getString("id").equals(x.getString("user_id")) && orderId.equals(IndexApi.str(x.getString("order_id")))) {
                found = x;
            }
        }
        return found;
    }

    private static String letter(Object o) {
        if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            return a.isEmpty() ? "" : String.valueOf(a.get(0)).trim();
        }
        return o == null ? "" : String.valueOf(o).trim();
    }

    private static String opt(JSONObject opts, String key) {
        return opts == null || opts.getString(key) == null ? "" : opts.getString(key);
    }

    /** 课次按 time (日期前缀) 和 status 过滤, 按开始时间排序 */
    private static List<JSONObject> schedules(State s, Req q, List<JSONObject> rows) {
        String time = "null".equals(q.get("time")) ? "" : q.get("time").trim();
        String status = q.get("status");
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject x : rows) {
            if ((time.isEmpty() || x.getString("start_time").startsWith(time))
                    && (status.isEmpty() || "-1".equals(status) || status.equals(x.getString("status")))) {
                out.add(x);
            }
        }
        IndexApi.sortBy(out, "start_time", true);
        return out;
    }
}
