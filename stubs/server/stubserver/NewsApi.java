// Part of the replacement for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** api.md 5.7: 文章 (路径是 p=news&&a=...) */
final class NewsApi {
    private NewsApi() {
    }

    static void register(Routes r, final State s) {
        // 全部文章 {id,title}; is_footer=1 只要页脚的几篇
        r.on("news", "", "getArticle", new Handler() {
            public Object handle(Req q) {
                boolean footer = "1".equals(q.get("is_footer"));
                String cat = q.get("catid");
                JSONArray out = new JSONArray();
                for (JSONObject a : s.rows("articles")) {
                    if ((footer && !"1".equals(a.getString("is_footer"))) || (!cat.isEmpty() && !cat.equals(a.getString("catid")))) {
                        continue;
                    }
                    out.add(State.obj("id", a.getString("id"), "title", a.getString("title")));
                }
                return out;
            }
        });
        r.on("news", "", "getCateArticle", new Handler() {
            public Object handle(Req q) {
                JSONArray out = new JSONArray();
                for (JSONObject c : s.rows("news_cates")) {
                    JSONArray son = new JSONArray();
                    List<JSONObject> articles = s.where("articles", "catid", c.getString("id"));
                    for (JSONObject a : articles) {
                        son.add(State.obj("id", a.getString("id"), "title", a.getString("title")));
                    }
                    out.add(State.obj("id", c.getString("id"), "title", c.getString("title"),
                            "seo_title", IndexApi.str(c.getString("seo_title")),
                            "seo_keywords", IndexApi.str(c.getString("seo_keywords")),
                            "seo_description", IndexApi.str(c.getString("seo_description")), "son", son));
                }
                return out;
            }
        });
        r.on("news", "", "getDetail", new Handler() {
            public Object handle(Req q) {
                JSONObject a = q.get("id").isEmpty() ? null : s.find("articles", "id", q.get("id"));
                if (a == null) {
                    throw Fail.of("文章不存在");
                }
                JSONObject o = new JSONObject(true);
                for (String f : new String[]{"id", "catid", "title", "introduction", "source", "author", "content", "imgpath"}) {
                    o.put(f, IndexApi.str(a.getString(f)));
                }
                return o;
            }
        });
    }
}
