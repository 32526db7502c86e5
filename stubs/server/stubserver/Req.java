// Part of the replacement for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 一次请求: 路由 p/m/a 取自查询串, 参数合并自查询串 + urlencoded + multipart + JSON 请求体 (UTF-8) */
public final class Req {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public final String p, m, a;
    /** multipart 文件部分, 按字段名 (同名多个时保留最后一个) */
    public final Map<String, Upload> files;
    /** 全部文件部分, 按到达顺序 */
    public final List<Upload> allFiles;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final State state;

    /** route: 非 null 时是固定的 p (如 "alipay.php", 此时 m、a 为 "") */
    Req(State state, String rawQuery, String contentType, byte[] body, String route) {
        this.state = state;
        Map<String, String> query = new LinkedHashMap<String, String>();
        parseUrlEncoded(rawQuery, query);
        p = route != null ? route : nz(query.get("p"));
        m = route != null ? "" : nz(query.get("m"));
        a = route != null ? "" : nz(query.get("a"));
        params.putAll(query);
        Map<String, Upload> fs = new LinkedHashMap<String, Upload>();
        List<Upload> all = new ArrayList<Upload>();
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (body != null && body.length > 0) {
            if (ct.startsWith("multipart/")) {
                parseMultipart(contentType, body, fs, all);
            } else {
                String text = new String(body, UTF8).trim();
                if (ct.contains("json") || text.startsWith("{")) {
                    try {
                        JSONObject o = JSON.parseObject(text);
                        for (Map.Entry<String, Object> e : o.entrySet()) {
                            Object v = e.getValue();
                            params.put(e.getKey(), v == null ? "" : (v instanceof String ? (String) v : JSON.toJSONString(v)));
                        }
                    } catch (RuntimeException e) {
                        parseUrlEncoded(text, params);
                    }
                } else {
                    parseUrlEncoded(text, params);
                }
            }
        }
        files = Collections.unmodifiableMap(fs);
        allFiles = Collections.unmodifiableList(all);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** 参数值; 没有则 "" */
    public String get(String name) {
        return nz(params.get(name));
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    public int getInt(String name, int def) {
        String v = get(name).trim();
        if (v.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    /** 参数 token 对应的用户; 没有或未知则 SIGNFAIL */
    public JSONObject user() {
        JSONObject u = userOrNull();
        if (u == null) {
            throw new Fail("SIGNFAIL", "登录过期,请重新登录");
        }
        return u;
    }

    public JSONObject userOrNull() {
        return state.userByToken(get("token"));
    }

    // ---- 解析 ----

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // 残缺的 % 时原样保留
        }
    }

    static void parseUrlEncoded(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue; // p=news&&a=x
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
    }

    private void parseMultipart(String contentType, byte[] body, Map<String, Upload> fs, List<Upload> all) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                boundary = part.substring(9).trim();
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() >= 2) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // 结束
            }
            // 跳过行尾
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            } else if (start < body.length && body[start] == '\n') {
                start += 1;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            // 去掉分隔符前的 \r\n
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(body, start, end, fs, all);
            pos = next;
        }
    }

    private void readPart(byte[] body, int start, int end, Map<String, Upload> fs, List<Upload> all) {
        int sep = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
        int skip = 4;
        if (sep < 0 || sep > end) {
            sep = indexOf(body, "\n\n".getBytes(UTF8), start);
            skip = 2;
        }
        if (sep < 0 || sep > end) {
            return;
        }
        String headers = new String(body, start, sep - start, UTF8);
        String name = null;
        String filename = null;
        for (String line : headers.split("\r?\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                name = attr(line, "name");
                filename = attr(line, "filename");
            }
        }
        if (name == null) {
            return;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(body, sep + skip, Math.max(0, end - sep - skip));
        if (filename != null) {
            Upload u = new Upload(filename, data.toByteArray());
            fs.put(name, u);
            all.add(u);
        } else {
            params.put(name, new String(data.toByteArray(), UTF8));
        }
    }

    private static String attr(String line, String key) {
        String lower = line.toLowerCase();
        int i = 0;
        while (true) {
            i = lower.indexOf(key + "=", i);
            if (i < 0) {
                return null;
            }
            char before = i == 0 ? ' ' : lower.charAt(i - 1);
            if (before == ' ' || before == ';') {
                break;
            }
            i += key.length();
        }
        int v = i + key.length() + 1;
        if (v < line.length() && line.charAt(v) == '"') {
            int close = line.indexOf('"', v + 1);
            return close < 0 ? line.substring(v + 1) : line.substring(v + 1, close);
        }
        int semi = line.indexOf(';', v);
        return (semi < 0 ? line.substring(v) : line.substring(v, semi)).trim();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
