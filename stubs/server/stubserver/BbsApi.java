// Part of the replacement for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** api.md 5.6: 社区 (版块、帖子、评论、点赞、发帖) */
final class BbsApi {
    private BbsApi() {
    }

    static void register(Routes r, final State s) {
        r.on("bbs", "", "getCateList", new Handler() {
            public Object handle(Req q) {
                JSONArray out = new JSONArray();
                for (JSONObject c : s.rows("bbs_cates")) {
                    out.add(State.obj("id", c.getString("id"), "name", c.getString("name")));
                }
                return out;
            }
        });
        r.on("bbs", "", "getList", new Handler() {
            public Object handle(Req q) {
                String pid = q.get("pid");
                List<JSONObject> posts = new ArrayList<JSONObject>();
                for (JSONObject p : s.rows("bbs_posts")) {
                    if ("1".equals(p.getString("status")) && (pid.isEmpty() || "0".equals(pid) || pid.equals(p.getString("pid")))) {
                        posts.add(p);
                    }
                }
                IndexApi.sortBy(posts, "create_time", false);
                List<JSONObject> out = new ArrayList<JSONObject>();
                for (JSONObject p : posts) {
                    JSONObject u = s.find("users", "id", p.getString("user_id"));
                    JSONObject o = counts(s, p);
                    o.put("id", p.getString("id"));
                    o.put("title", p.getString("title"));
                    o.put("content", p.getString("content"));
                    String img = IndexApi.firstImage(p.getString("img"));
                    o.put("figure", img.isEmpty() ? null : IndexApi.enc(img)); // 客户端 URL 解码; null 则不显示图片
                    o.put("publish_name", u == null ? "" : u.getString("nickname"));
                    o.put("publish_id", p.getString("user_id"));
                    o.put("create_time", p.getString("create_time"));
                    out.add(o);
                }
                return Paging.page(out, q, 10);
            }
        });
        // 帖子详情, 顺便记一次浏览
        r.on("bbs", "", "getDetail", new Handler() {
            public Object handle(Req q) {
                JSONObject p = post(s, q.get("id"));
                p.put("pageview", String.valueOf((long) State.num(p.get("pageview")) + 1));
                JSONObject u = s.find("users", "id", p.getString("user_id"));
                JSONObject o = counts(s, p);
                o.put("status", p.getString("status"));
                o.put("title", p.getString("title"));
                o.put("headimg", u == null ? "" : IndexApi.str(u.getString("headimg")));
                o.put("nickname", u == null ? "" : u.getString("nickname"));
                o.put("create_time", p.getString("create_time"));
                o.put("update_time", IndexApi.str(p.getString("update_time")));
                o.put("content", p.getString("content") + images(p.getString("img")));
                return o;
            }
        });
        r.on("bbs", "", "getCommentList", new Handler() {
            public Object handle(Req q) {
                JSONObject p = post(s, q.get("id"));
                List<JSONObject> top = new ArrayList<JSONObject>();
                List<JSONObject> all = s.where("bbs_comments", "post_id", p.getString("id"));
                IndexApi.sortBy(all, "create_time", false);
                for (JSONObject c : all) {
                    if ("0".equals(IndexApi.str(c.getString("reply_id"))) || c.getString("reply_id") == null) {
                        JSONObject o = commentRow(s, c);
                        JSONArray son = new JSONArray();
                        List<JSONObject> replies = s.where("bbs_comments", "reply_id", c.getString("id"));
                        IndexApi.sortBy(replies, "create_time", true);
                        for (JSONObject x : replies) {
                            son.add(commentRow(s, x));
                        }
                        o.put("update_time", IndexApi.str(c.getString("update_time")));
                        o.put("reply_number", String.valueOf(son.size()));
                        o.put("son", son);
                        top.add(o);
                    }
                }
                return Paging.page(top, q, 10);
            }
        });
        // 两个分支都显示 result, 失败时也带上文字
        r.on("bbs", "item", "addComment", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.userOrNull();
                if (u == null) {
                    throw new Fail("SIGNFAIL", "登录过期,请重新登录", "请先登录");
                }
                String content = q.get("content").trim();
                if (content.isEmpty()) {
                    throw new Fail("FAIL", "评论内容不能为空", "评论内容不能为空");
                }
                JSONObject p = s.find("bbs_posts", "id", q.get("id"));
                if (p == null) {
                    throw new Fail("FAIL", "帖子不存在", "帖子不存在");
                }
                String replyId = q.get("reply_id").isEmpty() ? "0" : q.get("reply_id");
                if (!"0".equals(replyId)) {
                    JSONObject parent = s.find("bbs_comments", "id", replyId);
                    if (parent == null || !p.getString("id").equals(parent.getString("post_id"))) {
                        throw new Fail("FAIL", "回复的评论不存在", "回复的评论不存在");
                    }
                }
                String now = State.now();
                s.insert("bbs_comments", State.obj("post_id", p.getString("id"), "user_id", u.getString("id"),
                        "reply_id", replyId, "content", content, "create_time", now, "update_time", now));
                p.put("last_reply_id", u.getString("id"));
                p.put("last_reply_time", now);
                return "评论成功";
            }
        });
        r.on("bbs", "item", "giveUp", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.user();
                JSONObject p = post(s, q.get("id"));
                for (JSONObject l : s.where("bbs_likes", "post_id", p.getString("id"))) {
                    if (u.getString("id").equals(l.getString("user_id"))) {
                        throw Fail.of("您已经点过赞了");
                    }
                }
                s.insert("bbs_likes", State.obj("post_id", p.getString("id"), "user_id", u.getString("id"),
                        "create_time", State.now()));
                return String.valueOf(s.where("bbs_likes", "post_id", p.getString("id")).size());
            }
        });
        r.on("bbs", "item", "publish", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.user();
                String title = q.get("title").trim();
                String content = q.get("content").trim();
                if (title.isEmpty()) {
                    throw Fail.of("请输入标题");
                }
                if (content.isEmpty()) {
                    throw Fail.of("请输入内容");
                }
                String pid = q.get("pid").isEmpty() ? "0" : q.get("pid");
                if (!"0".equals(pid) && s.find("bbs_cates", "id", pid) == null) {
                    throw Fail.of("版块不存在");
                }
                String file = q.get("file");
                if ("null".equals(file)) {
                    file = "";
                }
                String now = State.now();
                JSONObject p = s.insert("bbs_posts", State.obj("pid", pid, "user_id", u.getString("id"), "title", title,
                        "content", content, "img", file, "desc", content.length() > 40 ? content.substring(0, 40) : content,
                        "pageview", "0", "share_number", "0", "is_recommend", "0", "status", "1",
                        "create_time", now, "update_time", now));
                p.put("sort", p.getString("id"));
                return "发布成功";
            }
        });
    }

    private static JSONObject post(State s, String id) {
        JSONObject p = id.isEmpty() ? null : s.find("bbs_posts", "id", id);
        if (p == null) {
            throw Fail.of("帖子不存在");
        }
        return p;
    }

    /** 点赞数、回复数由 bbs_likes / bbs_comments 算出 */
    private static JSONObject counts(State s, JSONObject p) {
        String id = p.getString("id");
        JSONObject o = new JSONObject(true);
        List<JSONObject> comments = s.where("bbs_comments", "post_id", id);
        String last = IndexApi.str(p.getString("last_reply_time"));
        for (JSONObject c : comments) {
            if (c.getString("create_time").compareTo(last) > 0) {
                last = c.getString("create_time");
            }
        }
        o.put("last_reply_time", last);
        o.put("up_number", String.valueOf(s.where("bbs_likes", "post_id", id).size()));
        o.put("share_number", IndexApi.str(p.getString("share_number")).isEmpty() ? "0" : p.getString("share_number"));
        o.put("reply_number", String.valueOf(comments.size()));
        o.put("pageview", IndexApi.str(p.getString("pageview")).isEmpty() ? "0" : p.getString("pageview"));
        return o;
    }

    private static JSONObject commentRow(State s, JSONObject c) {
        JSONObject u = s.find("users", "id", c.getString("user_id"));
        return State.obj("id", c.getString("id"), "user_id", c.getString("user_id"), "content", c.getString("content"),
                "create_time", c.getString("create_time"), "nickname", u == null ? "" : u.getString("nickname"),
                "headimg", u == null ? "" : IndexApi.str(u.getString("headimg")));
    }

    /** 帖子正文里的图片写全地址 (本服务器地址, 启动时设在 kt.api.url, 加路径): 客户端 loadData 没有 base URL */
    private static String images(String list) {
        StringBuilder sb = new StringBuilder();
        for (String img : IndexApi.str(list).split(",")) {
            if (!img.trim().isEmpty()) {
                sb.append("<p><img src=\"").append(System.getProperty("kt.api.url", "")).append(img.trim()).append("\"/></p>");
            }
        }
        return sb.toString();
    }

    /** 老师主页里的帖子: img 是 URL 编码的逗号列表 */
    static JSONObject teacherPost(State s, JSONObject p, JSONObject author) {
        JSONObject o = counts(s, p);
        for (String f : new String[]{"id", "pid", "user_id", "title", "content", "desc", "is_recommend", "sort", "status",
                "create_time", "update_time", "last_reply_id"}) {
            o.put(f, IndexApi.str(p.getString(f)));
        }
        o.put("nickname", author.getString("nickname"));
        o.put("headimg", IndexApi.str(author.getString("headimg")));
        o.put("figure", IndexApi.firstImage(p.getString("img")));
        o.put("img", IndexApi.enc(IndexApi.str(p.getString("img"))));
        JSONObject last = s.find("users", "id", IndexApi.str(p.getString("last_reply_id")));
        o.put("last_reply_name", last == null ? "" : last.getString("nickname"));
        return o;
    }
}
