package com.edu.ljl.kt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.edu.ljl.kt.app.SPUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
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
        while (System.currentTimeMillis() < end) {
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
}
