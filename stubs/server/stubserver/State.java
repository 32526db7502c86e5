// Part of the replacement for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 服务端内存状态: 表 (data.json 播种), 会话, 短信验证码, 上传文件, 测试用的故障开关 */
public final class State {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, JSONArray> tables = new LinkedHashMap<String, JSONArray>();
    /** 手机号 -> 最近一次发出的验证码 */
    public final Map<String, String> smsCodes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, byte[]> uploadData = new HashMap<String, byte[]>();
    private final Map<String, String> failures = new HashMap<String, String>();

    public State() {
    }

    /** 从系统属性 kt.server.data (默认 stubs/server/data.json) 读种子数据 */
    public static State load() {
        State s = new State();
        String path = System.getProperty("kt.server.data", "stubs/server/data.json");
        File f = new File(path);
        if (!f.isFile()) {
            System.out.println("[server] no seed data at " + f.getAbsolutePath());
            return s;
        }
        try {
            String text = new String(Files.readAllBytes(f.toPath()), Charset.forName("UTF-8"));
            s.seed(JSON.parseObject(text, Feature.OrderedField));
        } catch (Exception e) {
            throw new IllegalStateException("bad seed data " + path + ": " + e, e);
        }
        return s;
    }

    /** 顶层 key = 表名, 值 = 对象数组 */
    public synchronized void seed(JSONObject data) {
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (e.getValue() instanceof JSONArray) {
                JSONArray rows = (JSONArray) e.getValue();
                for (Object o : rows) {
                    if (o instanceof JSONObject) {
                        resolveDates((JSONObject) o);
                    }
                }
                tables.put(e.getKey(), rows);
            }
        }
    }

    private static final Pattern RELATIVE_DATE = Pattern.compile("^today([+-]\\d+)?( .*)?$");

    /** 种子里的 "today", "today+N", "today-N" (可带 " HH:mm:ss") 换成实际日期 */
    private static void resolveDates(JSONObject row) {
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (!(e.getValue() instanceof String)) {
                continue;
            }
            Matcher m = RELATIVE_DATE.matcher((String) e.getValue());
            if (m.matches()) {
                Calendar c = Calendar.getInstance();
                if (m.group(1) != null) {
                    c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
                }
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
                e.setValue(m.group(2) == null ? day : day + m.group(2));
            }
        }
    }

    public synchronized JSONArray table(String name) {
        JSONArray t = tables.get(name);
        if (t == null) {
            t = new JSONArray();
            tables.put(name, t);
        }
        return t;
    }

    /** 表的全部行 (副本列表, 行本身是同一对象) */
    public synchronized List<JSONObject> rows(String name) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : table(name)) {
            out.add((JSONObject) o);
        }
        return out;
    }

    public synchronized String nextId(String table) {
        long max = 0;
        for (Object o : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(String.valueOf(((JSONObject) o).get("id"))));
            } catch (NumberFormatException ignore) {
                // 非数字 id 不计
            }
        }
        return String.valueOf(max + 1);
    }

    public synchronized JSONObject find(String table, String field, String value) {
        for (Object o : table(table)) {
            JSONObject row = (JSONObject) o;
            if (row.containsKey(field) && String.valueOf(row.get(field)).equals(value)) {
                return row;
            }
        }
        return null;
    }

    public synchronized List<JSONObject> where(String table, String field, String value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : table(table)) {
            JSONObject row = (JSONObject) o;
            if (row.containsKey(field) && String.valueOf(row.get(field)).equals(value)) {
                out.add(row);
            }
        }
        return out;
    }

    public synchronized JSONObject insert(String table, JSONObject row) {
        if (row.get("id") == null || "".equals(row.getString("id"))) {
            row.put("id", nextId(table));
        }
        table(table).add(row);
        return row;
    }

    public synchronized boolean remove(String table, JSONObject row) {
        return table(table).remove(row);
    }

    // ---- 会话 ----

    public synchronized String issueToken(JSONObject user) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        String token = sb.toString();
        JSONObject row = new JSONObject(true);
        row.put("token", token);
        row.put("user_id", user.getString("id"));
        row.put("time", now());
        insert("sessions", row);
        return token;
    }

    /** token 对应的用户, 没有则 null */
    public synchronized JSONObject userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        JSONObject s = find("sessions", "token", token);
        return s == null ? null : find("users", "id", s.getString("user_id"));
    }

    // ---- 短信验证码 (没有短信网关: 打印到控制台) ----

    public String issueCode(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (smsCodes) {
            smsCodes.remove(mobile); // 保持"最近发出"的顺序
            smsCodes.put(mobile, code);
        }
        System.out.println("[sms] " + mobile + " " + code);
        return code;
    }

    public boolean checkCode(String mobile, String code) {
        return code != null && !code.isEmpty() && code.equals(smsCodes.get(mobile));
    }

    /** 最近一次收到该验证码的手机号, 没有则 null */
    public String mobileOfCode(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        String found = null;
        synchronized (smsCodes) {
            for (Map.Entry<String, String> e : smsCodes.entrySet()) {
                if (code.equals(e.getValue())) {
                    found = e.getKey();
                }
            }
        }
        return found;
    }

    // ---- 上传 ----

    public synchronized String saveUpload(String filename, byte[] data) {
        String name = filename == null ? "file" : filename;
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty()) {
            name = "file";
        }
        String id = nextId("uploads");
        String path = "/uploads/" + id + "_" + name;
        JSONObject row = new JSONObject(true);
        row.put("id", id);
        row.put("filename", filename);
        row.put("path", path);
        row.put("size", String.valueOf(data.length));
        row.put("time", now());
        insert("uploads", row);
        uploadData.put(path, data);
        return path;
    }

    public synchronized byte[] uploadBytes(String path) {
        return uploadData.get(path);
    }

    // ---- 测试开关 ----

    public synchronized void failRoute(String p, String m, String a, String errmsg) {
        failures.put(Routes.key(p, m, a), errmsg);
    }

    public synchronized void clearFailures() {
        failures.clear();
    }

    synchronized String failureOf(String p, String m, String a) {
        return failures.get(Routes.key(p, m, a));
    }

    // ---- 小工具 ----

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** 数字字符串转 double, 不是数字则 0 */
    public static double num(Object v) {
        if (v == null) {
            return 0;
        }
        try {
            return Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** obj("k1", v1, "k2", v2 ...) 有序 JSONObject */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return o;
    }
}
