// Part of the replacement for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** 分页: {"all":"<总数>","pagecount":n,"nowpage":n,"over":bool,"data":[...]} */
public final class Paging {
    private Paging() {
    }

    public static JSONObject page(List<?> rows, Req req, int defaultLength) {
        int page = req.getInt("page", 0);
        if (page <= 0) {
            page = req.getInt("nowPage", 1);
        }
        if (page <= 0) {
            page = 1;
        }
        int length = req.getInt("length", defaultLength);
        if (length <= 0) {
            length = defaultLength;
        }
        int total = rows.size();
        int pagecount = (total + length - 1) / length;
        JSONArray data = new JSONArray();
        int from = (page - 1) * length;
        for (int i = from; i < total && i < from + length; i++) {
            data.add(rows.get(i));
        }
        JSONObject r = new JSONObject(true);
        r.put("all", String.valueOf(total));
        r.put("pagecount", pagecount);
        r.put("nowpage", page);
        r.put("over", page >= pagecount);
        r.put("data", data);
        return r;
    }
}
