/*
 * Checks utility rules of the app under Robolectric: phone, email, password and amount patterns;
 * date formats and comparisons; a listener that reports whether every registered field has text;
 * the verification-code countdown service; and form POSTs through PostUtils against a throwaway
 * local HttpServer. Each test sets up its own inputs, and the timer test moves time by advancing
 * the main looper's clock instead of waiting in real time.
 */
package com.edu.ljl.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.edu.ljl.kt.app.DateUtils;
import com.edu.ljl.kt.app.IEditTextChangeListener;
import com.edu.ljl.kt.app.RegularUtils;
import com.edu.ljl.kt.app.WorksSizeCheckUtil;
import com.edu.ljl.kt.service.AuthCodeTimerService;
import com.edu.ljl.kt.service.RegisterCodeTimer;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.TimeUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 输入校验、日期比较、输入框联动、验证码倒计时、表单 POST 的规则.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void regularRules() {
        // Valid numbers are 11 digits with an accepted prefix: a 128 prefix fails, and so do 10 or
        // 12 digits.
        assertTrue(RegularUtils.isMobileNO("13812345678"));
        assertTrue(RegularUtils.isMobileNO("19900001111"));
        assertFalse(RegularUtils.isMobileNO("12812345678"));
        assertFalse(RegularUtils.isMobileNO("1381234567"));
        assertFalse(RegularUtils.isMobileNO("138123456789"));
        assertFalse(RegularUtils.isMobileNO(""));

        assertTrue(RegularUtils.isEmail("li.ming@mail.example.com"));
        assertFalse(RegularUtils.isEmail("li.ming@example"));
        assertFalse(RegularUtils.isEmail("li.ming.example.com"));
        assertFalse(RegularUtils.isEmail("a@@example.com"));

        // 8-16 位, 数字/字母/字符至少两种
        assertTrue(RegularUtils.isPwd("abc12345"));
        assertTrue(RegularUtils.isPwd("abc!@#xyz"));
        // Digits only is one kind of character, so it fails; the next two fail on length (7 and 17
        // characters), and the last fails on its space.
        assertFalse(RegularUtils.isPwd("12345678"));
        assertFalse(RegularUtils.isPwd("abc1234"));
        assertFalse(RegularUtils.isPwd("abc1234567890abcd"));
        assertFalse(RegularUtils.isPwd("abc 12345"));

        // Amounts must be positive with at most two decimals, with no leading zero and no trailing
        // dot.
        assertTrue(RegularUtils.isSum("100"));
        assertTrue(RegularUtils.isSum("0.5"));
        assertTrue(RegularUtils.isSum("12.34"));
        assertFalse(RegularUtils.isSum("0"));
        assertFalse(RegularUtils.isSum("-1"));
        assertFalse(RegularUtils.isSum("1.234"));
        assertFalse(RegularUtils.isSum("01"));
        assertFalse(RegularUtils.isSum("1."));
        assertFalse(RegularUtils.isSum("abc"));
    }

    @Test
    public void dateRules() {
        // getTime gives a date only and getTime2 gives date and time, which are the forms the
        // comparisons below take.
        assertTrue(DateUtils.getTime().matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(DateUtils.getTime2().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // 课时日期在今天之后 = 未开始
        assertTrue(DateUtils.isDate2Bigger(DateUtils.getTime(), "2999-01-01"));
        assertFalse(DateUtils.isDate2Bigger(DateUtils.getTime(), "2000-01-01"));
        // Equal dates give false, so the second date must be strictly later.
        assertFalse(DateUtils.isDate2Bigger("2024-05-01", "2024-05-01"));

        // 当前时间已过开课时间 -> true (未上课)
        assertTrue(TimeUtils.compare_date(DateUtils.getTime2(), "2000-01-01 09:00:00"));
        assertFalse(TimeUtils.compare_date(DateUtils.getTime2(), "2999-01-01 09:00:00"));
        // A one-second difference decides the result, so compare_date works to the second.
        assertTrue(TimeUtils.compare_date("2024-05-01 10:00:00", "2024-05-01 09:59:59"));

        // 简历: 结束日期不能小于开始日期 (日期选择器给出 yyyy-M-d)
        assertTrue(TimeUtils.compare_date2("2020-1-5", "2020-01-05"));
        // Padded and unpadded month or day compare as dates, not as text; equal dates pass, so
        // this checks that the end is not before the start.
        assertTrue(TimeUtils.compare_date2("2020-01-04", "2020-2-1"));
        assertFalse(TimeUtils.compare_date2("2020-1-5", "2020-01-04"));

        // 946728000000 ms is 2000-01-01 12:00 UTC, so the date stays 2000-01-01 in any time zone
        // from UTC-12 to UTC+11.
        assertEquals("2000-01-01", TimeUtils.timeMillisLongToDateStr(946728000000L));
    }

    @Test
    public void buttonEnabledOnlyWhenEveryFieldHasText() {
        EditText phone = new EditText(RuntimeEnvironment.getApplication());
        EditText code = new EditText(RuntimeEnvironment.getApplication());
        final List<Boolean> states = new ArrayList<>();
        // The check listener is registered statically, after the fields are added; each text
        // change appends the current all-filled state to states.
        new WorksSizeCheckUtil.textChangeListener().addAllEditText(phone, code);
        WorksSizeCheckUtil.setChangeListener(new IEditTextChangeListener() {
            @Override
            public void textChange(boolean hasText) {
                states.add(hasText);
            }
        });

        phone.setText("13812345678");
        // Only one of the two fields has text, so the state is still false.
        assertEquals(Boolean.FALSE, last(states));
        code.setText("1234");
        assertEquals(Boolean.TRUE, last(states));
        phone.setText("");
        assertEquals(Boolean.FALSE, last(states));
    }

    @Test
    public void codeTimerTicksThenEnds() {
        final List<Message> msgs = new ArrayList<>();
        AuthCodeTimerService.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original
                // after handleMessage returns.
                msgs.add(Message.obtain(msg));
            }
        });
        Robolectric.buildService(AuthCodeTimerService.class).create().startCommand(0, 1);
        // 61 seconds of looper time cover 60 one-second ticks, "60s" down to "1s" at index 59,
        // then the end message at index 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertEquals(61, msgs.size());
        assertEquals(1001, msgs.get(0).what);
        assertEquals("60s", msgs.get(0).obj.toString());
        assertEquals("1s", msgs.get(59).obj.toString());
        for (int i = 0; i < 60; i++) {
            assertEquals(1001, msgs.get(i).what);
        }
        assertEquals(RegisterCodeTimer.END_RUNNING, msgs.get(60).what);
        assertEquals("获取验证码", msgs.get(60).obj.toString());

        // 页面关闭 (stopService) 后不再计时
        msgs.clear();
        // This second service reuses the static handler set above; it is destroyed after 3 seconds
        // of ticks.
        ServiceController<AuthCodeTimerService> second =
                Robolectric.buildService(AuthCodeTimerService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        second.destroy();
        int before = msgs.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertEquals(before, msgs.size());
        // The last message is a tick, not END_RUNNING, so destroying the service stops the
        // countdown without sending the end message.
        assertEquals(1001, msgs.get(before - 1).what);
    }

    @Test
    public void postUtilsSendsUtf8FormAndReturnsBody() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // 回显: 方法, Content-Type, 解码后的表单
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            // TreeMap sorts the keys, so the echoed map prints nickname before token, the order
            // the assertion at the end expects.
            Map<String, String> form = new TreeMap<>();
            for (String pair : new String(buf.toByteArray(), "UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String reply = exchange.getRequestMethod() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + form;
            byte[] out = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/appApi/?p=users&a=info";
        try {
            Map<String, String> params = new HashMap<>();
            // The & and = in the value only survive as one field if the client percent-encodes the
            // form and the server decodes each pair.
            params.put("token", "t&k=1");
            params.put("nickname", "张三");
            String body = PostUtils.sendPostMsg(url, params);
            assertTrue(body, body.startsWith("POST application/x-www-form-urlencoded"));
            assertTrue(body, body.endsWith("{nickname=张三, token=t&k=1}"));
        } finally {
            server.stop(0);
        }
        // 服务器不可达: 返回 null, 不抛异常
        assertNull(PostUtils.sendPostMsg(url, new HashMap<String, String>()));
    }

    /**
     * Returns null for an empty list, so an assertion fails cleanly if the listener never fired.
     */
    private static <T> T last(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
