package com.edu.ljl.kt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.edu.ljl.kt.app.Constants;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.fragment.HomepageFragment;
import com.edu.ljl.kt.fragment.MineFragment;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.view.CustomListView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiServer;
import stubserver.State;
import stubserver.SystemApi;

/**
 * Base of the tests that run the app against the replacement server: the server starts once,
 * in-process on 127.0.0.1, and sets kt.api.url before any app class reads Constants.URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected static final ApiServer server = ApiServer.shared();
    private static final AtomicInteger PHONES = new AtomicInteger();

    protected static State state() {
        return server.state;
    }

    @After
    public void clearServerFailures() {
        server.state.clearFailures();
    }

    /** Runs the main looper until the condition holds, while the app's worker threads talk to the server. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for the app");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets worker threads finish for a while and runs the main looper, also what was posted with a delay. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // the looper's clock moves only here, so it goes the full time even when a slow machine takes fewer turns
        for (long passed = 0; passed < millis || System.currentTimeMillis() < end; passed += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone number no user of the server has yet. */
    protected static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + PHONES.incrementAndGet()) % 100000000L);
    }

    /** Registers a user of the given type ("0" student, "1" teacher, "2" institution) in the server and logs the app in with the token the server issued. */
    protected static JSONObject loginNewUser(String type) {
        String phone = newPhone();
        JSONObject user = state().insert("users", SystemApi.newUser(state(), phone, "abc12345", type));
        SPUtils.putString("Token", state().issueToken(user));
        SPUtils.putString("userName", phone);
        return user;
    }

    /** A load-more while the route fails: the footer has to finish loading. */
    protected static void failedLoadMore(ListView list, String p, String m, String a) {
        state().failRoute(p, m, a, "服务器维护中");
        ReflectionHelpers.callInstanceMethod(CustomListView.class, list, "loadMore");
        waitUntil(() -> !ReflectionHelpers.<Boolean>getField(list, "isLoading"));
        state().clearFailures();
    }

    /** Runs the main looper until a toast shows the text, even if a later one follows it; then forgets the toasts shown. */
    protected static void waitForToast(String text) {
        waitUntil(() -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    /** MainActivity with its Mine tab chosen. */
    protected static MainActivity openMine() {
        return openMine(50);
    }

    /** MainActivity with its Mine tab chosen, the main looper then run for the given time. */
    protected static MainActivity openMine(long settleMillis) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        settle(settleMillis);
        return main;
    }

    /** The Mine tab's view (the home tab has views with the same ids). */
    protected static View mineTab(MainActivity main) {
        return tabView(main, MineFragment.class);
    }

    /** The home tab's view. */
    protected static View homeTab(MainActivity main) {
        return tabView(main, HomepageFragment.class);
    }

    private static View tabView(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
    }

    /** The parameters a request of the logged-in app starts with: its token. */
    protected static Map<String, String> params() {
        Map<String, String> p = new HashMap<>();
        p.put("token", SPUtils.getString("Token", ""));
        return p;
    }

    /** Creates an order for the lesson as the lesson screens do; returns its order_no. */
    protected static String createOrder(String lessonId) {
        Map<String, String> p = params();
        p.put("lesson_id", lessonId);
        return JSON.parseObject(PostUtils.sendPostMsg(Constants.CREATE_ORDER_URL, p))
                .getJSONObject("result").getString("order_no");
    }

    /**
     * Pays the lesson's order as the pay screen does, with the pay password 123456 (order_type 0 balance,
     * 1 K币+balance, 2 love coins); returns the server's reply.
     */
    protected static String payOrder(String lessonId, String orderNo, String orderType) {
        Map<String, String> p = params();
        p.put("lesson_id", lessonId);
        p.put("order_no", orderNo);
        p.put("order_type", orderType);
        p.put("password", "123456");
        return PostUtils.sendPostMsg(Constants.ORDER_PAY_URL, p);
    }
}
