// Part of the replacement for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.regex.Pattern;

/** api.md 5.1: 注册、验证码、地区、密码/手机/邮箱修改, 以及登录 (p=login) */
public final class SystemApi {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    private SystemApi() {
    }

    static void register(Routes r, final State s) {
        // 手机号是否可注册: SUCCESS 表示还没注册
        r.on("register", "", "isRegister", new Handler() {
            public Object handle(Req q) {
                String tel = q.get("telephone").trim();
                if (!MOBILE.matcher(tel).matches()) {
                    throw Fail.of("手机号码格式不正确");
                }
                if (s.find("users", "telephone", tel) != null) {
                    throw Fail.of("该手机号已注册");
                }
                return null;
            }
        });
        r.on("system", "message", "sendCode", new Handler() {
            public Object handle(Req q) {
                String mobile = q.get("mobile").trim();
                if (!MOBILE.matcher(mobile).matches()) {
                    throw Fail.of("手机号码格式不正确");
                }
                s.issueCode(mobile);
                return null;
            }
        });
        r.on("register", "", "registerByApp", new Handler() {
            public Object handle(Req q) {
                String tel = q.get("telephone").trim();
                String password = q.get("password");
                if (!MOBILE.matcher(tel).matches()) {
                    throw Fail.of("手机号码格式不正确");
                }
                if (s.find("users", "telephone", tel) != null) {
                    throw Fail.of("该手机号已注册");
                }
                if (password.length() < 6) {
                    throw Fail.of("密码格式不正确");
                }
                useCode(s, tel, q.get("code"));
                String type = "2".equals(q.get("type")) ? "2" : "0";
                String recommendId = "";
                String rt = q.get("recommend_telephone").trim();
                if (!rt.isEmpty()) {
                    JSONObject ref = s.find("users", "telephone", rt);
                    if (ref == null) {
                        throw Fail.of("推荐人手机号未注册");
                    }
                    recommendId = ref.getString("id");
                }
                JSONObject u = newUser(s, tel, password, type);
                u.put("recommend_id", recommendId);
                setArea(s, u, q.get("province_id"), q.get("city_id"), q.get("area_id"));
                u.put("register_province_id", u.getString("province_id"));
                u.put("register_city_id", u.getString("city_id"));
                u.put("register_area_id", u.getString("area_id"));
                s.insert("users", u);
                return u.getString("id");
            }
        });
        // 账号密码登录 (LOGIN_ACCOUNT_URL); p=login&m=login 也接受验证码登录
        Handler login = new Handler() {
            public Object handle(Req q) {
                String tel = first(q, "telephone", "mobile", "username").trim();
                if (tel.isEmpty()) {
                    throw Fail.of("请输入手机号码");
                }
                JSONObject u = s.find("users", "telephone", tel);
                String code = q.get("code");
                if (!q.get("password").isEmpty()) {
                    if (u == null || !q.get("password").equals(u.getString("password"))) {
                        throw Fail.of("手机号或密码错误");
                    }
                } else if (!code.isEmpty()) {
                    if (u == null) {
                        throw Fail.of("该手机号未注册");
                    }
                    useCode(s, tel, code);
                } else {
                    throw Fail.of("请输入密码");
                }
                if ("0".equals(u.getString("status"))) {
                    throw Fail.of("账号已被禁用");
                }
                u.put("last_login_time", State.now());
                u.put("login_number", String.valueOf((long) State.num(u.get("login_number")) + 1));
                return State.obj("id", u.getString("id"), "token", s.issueToken(u),
                        "type", u.getString("type"), "telephone", u.getString("telephone"),
                        "nickname", u.getString("nickname"));
            }
        };
        r.on("login", "", "", login);
        r.on("login", "login", "", login);
        r.on("system", "area", "getAreaList", new Handler() {
            public Object handle(Req q) {
                String parent = q.get("id").isEmpty() ? "0" : q.get("id");
                JSONArray out = new JSONArray();
                for (JSONObject a : s.where("areas", "parentid", parent)) {
                    out.add(State.obj("id", a.getString("id"), "parentid", a.getString("parentid"),
                            "areaname", a.getString("areaname")));
                }
                return out;
            }
        });
        // 修改/找回登录密码: 有 token 认 token, 否则认验证码最近发到的手机号
        r.on("system", "mail", "changeLoginPwd", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.userOrNull();
                if (u == null) {
                    String mobile = s.mobileOfCode(q.get("code"));
                    if (mobile == null) {
                        throw Fail.of("验证码错误");
                    }
                    u = s.find("users", "telephone", mobile);
                    if (u == null) {
                        throw Fail.of("该手机号未注册");
                    }
                }
                if (q.get("password").length() < 6) {
                    throw Fail.of("密码格式不正确");
                }
                useCode(s, u.getString("telephone"), q.get("code"));
                u.put("password", q.get("password"));
                u.put("update_time", State.now());
                return null;
            }
        });
        r.on("system", "mail", "changePayPwd", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.user();
                if (!q.get("password").matches("\\d{6}")) {
                    throw Fail.of("支付密码须为6位数字");
                }
                useCode(s, u.getString("telephone"), q.get("code"));
                u.put("pay_password", q.get("password"));
                u.put("is_set_paypwd", "1");
                u.put("update_time", State.now());
                return null;
            }
        });
        r.on("system", "mail", "changeTelByTel", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.user();
                String origin = q.get("originTelephone").trim();
                String tel = q.get("telephone").trim();
                if (!origin.equals(u.getString("telephone"))) {
                    throw Fail.of("原手机号码不正确");
                }
                if (!MOBILE.matcher(tel).matches()) {
                    throw Fail.of("新手机号码格式不正确");
                }
                JSONObject other = s.find("users", "telephone", tel);
                if (other != null) {
                    throw Fail.of("该手机号已注册");
                }
                if (!s.checkCode(origin, q.get("code"))) {
                    throw Fail.of("原手机验证码错误");
                }
                if (!s.checkCode(tel, q.get("newCode"))) {
                    throw Fail.of("新手机验证码错误");
                }
                s.smsCodes.remove(origin);
                s.smsCodes.remove(tel);
                u.put("telephone", tel);
                u.put("update_time", State.now());
                return tel;
            }
        });
        // 没有邮件网关: 验证码对了就记下邮箱
        r.on("system", "mail", "bindEmail", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.user();
                String email = checkEmail(q.get("email"));
                useCode(s, u.getString("telephone"), q.get("code"));
                u.put("email", email);
                u.put("update_time", State.now());
                return "激活邮件已发送到" + email + "，";
            }
        });
        r.on("system", "mail", "changeEmail", new Handler() {
            public Object handle(Req q) {
                JSONObject u = q.user();
                String email = checkEmail(q.get("email"));
                if (email.equals(u.getString("email"))) {
                    throw Fail.of("新邮箱与原邮箱相同");
                }
                useCode(s, u.getString("telephone"), q.get("code"));
                u.put("email", email);
                u.put("update_time", State.now());
                return "激活邮件已发送到" + email;
            }
        });
    }

    private static String first(Req q, String... names) {
        for (String n : names) {
            if (!q.get(n).isEmpty()) {
                return q.get(n);
            }
        }
        return "";
    }

    private static String checkEmail(String email) {
        email = email.trim();
        if (!email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) {
            throw Fail.of("邮箱格式不正确");
        }
        return email;
    }

    /** 校验并用掉验证码 */
    static void useCode(State s, String mobile, String code) {
        if (!s.checkCode(mobile, code)) {
            throw Fail.of("验证码错误");
        }
        s.smsCodes.remove(mobile);
    }

    /** 新用户行: 全部字段都是字符串, 账户金额也在这一行; 昵称空着, 用户在资料页设一次 */
    public static JSONObject newUser(State s, String telephone, String password, String type) {
        String now = State.now();
        JSONObject u = State.obj("id", s.nextId("users"), "telephone", telephone, "password", password,
                "pay_password", "", "is_set_paypwd", "0", "type", type, "status", "1",
                "nickname", "",
                "fullname", "", "headimg", "/static/head_default.png", "sex", "0", "birthday", "", "email", "",
                "qq", "", "intro", "", "tag", "", "content", "", "education", "", "work", "", "school_name", "",
                "section_id", "", "grade_id", "", "subject_id", "",
                "province_id", "", "city_id", "", "area_id", "", "address", "",
                "register_province_id", "", "register_city_id", "", "register_area_id", "", "recommend_id", "",
                "is_real_auth", "0", "is_teacher_auth", "0", "is_education", "0", "is_major", "0",
                "is_school_auth", "0", "is_poor", "0", "is_register_im", "0", "teach_age", "0",
                "home_recommend", "0", "bbs_recommend", "0",
                "register_time", now, "last_login_time", "", "login_number", "0",
                "balance", "0.00", "k_coin", "0.00", "love_coin", "0.00", "points", "0", "profit", "0.00",
                "fronzen", "0.00");
        return u;
    }

    /** 记下省市区 id 和由名称拼成的 address */
    static void setArea(State s, JSONObject u, String provinceId, String cityId, String areaId) {
        u.put("province_id", provinceId);
        u.put("city_id", cityId);
        u.put("area_id", areaId);
        u.put("address", areaText(s, provinceId, cityId, areaId));
    }

    static String areaText(State s, String... ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            JSONObject a = id == null || id.isEmpty() ? null : s.find("areas", "id", id);
            if (a != null) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(a.getString("areaname"));
            }
        }
        return sb.toString();
    }
}
