/*
 * Runs the lesson screens end to end under Robolectric: most tests open MainActivity, wait for a
 * home grid, click a row by the text it shows and then follow taps through detail, order
 * confirmation and payment screens. Logging in is done either by storing a token issued by state()
 * under "Token" or through loginNewUser. Started activities are only recorded by the Robolectric
 * shadow, so next takes that record and builds the target, and each step must take its intent
 * before the following tap. Many checks read the server rows behind state() to see that a tap
 * changed them.
 */
package com.edu.ljl.kt;

import static com.edu.ljl.kt.ScreenSteps.start;
import static com.edu.ljl.kt.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.edu.ljl.kt.activity.BuySuccessActivity;
import com.edu.ljl.kt.activity.DetailLessonAcitivity3;
import com.edu.ljl.kt.activity.DetailLessonAcitivity6;
import com.edu.ljl.kt.activity.DetailOrderMsgActivity;
import com.edu.ljl.kt.activity.NEVideoPlayerActivity;
import com.edu.ljl.kt.activity.OrderEnsureActivity;
import com.edu.ljl.kt.activity.PayActivity;
import com.edu.ljl.kt.activity.TeacherIntroActivity;
import com.edu.ljl.kt.activity.UserLoginActivity;
import com.edu.ljl.kt.app.Constants;
import com.edu.ljl.kt.app.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The six lesson screens, comments, collect, share, videos, buy and pay, from the home tab.
 */
public class LessonJobsTest extends ServerTestBase {

    @Test
    public void viewsEachKindOfLesson() {
        // User 6 is logged in from the start, so the package screen at the end of this test opens
        // as that user.
        SPUtils.putString("Token", state().issueToken(state().find("users", "id", "6")));
        // 班课: session plan
        Activity a = openFromHome(R.id.gv_pic_1, "初二数学暑期提高班");
        waitText(a, R.id.tv_lesson_title, "初二数学暑期提高班");
        assertEquals("班课", text(a, R.id.tv_type));
        List<String> plan = texts(a.findViewById(R.id.lv_msg));
        // The plan must list both a finished and a not-yet-started session, as well as a named
        // session row.
        assertTrue(plan.toString(), plan.contains("第1节") && plan.contains("第1次课 实数复习") && plan.contains("已结束") && plan.contains("未开始"));
        a.findViewById(R.id.layout_teacher_intro).performClick();
        Intent teacher = shadowOf(a).getNextStartedActivity();
        assertEquals(TeacherIntroActivity.class.getName(), teacher.getComponent().getClassName());
        assertEquals("1", teacher.getStringExtra("teacher_id"));
        // 点播: chapters
        Activity vod = openFromHome(R.id.gv_pic_1, "初中几何精讲");
        // Waits on a chapter title instead of the lesson title, since the chapters arrive
        // separately.
        waitUntil(() -> texts(vod.findViewById(R.id.lv_msg)).contains("第二讲 平行四边形"));
        assertEquals("点播", text(vod, R.id.tv_type));
        // 评测 and 课件
        Activity exam = openFromHome(R.id.gv_pic_3, "初二数学单元测评");
        waitText(exam, R.id.tv_lesson_title, "初二数学单元测评");
        assertEquals("评测", text(exam, R.id.tv_type));
        Activity ware = openFromHome(R.id.gv_pic_1, "初中数学课件合集");
        waitText(ware, R.id.tv_lesson_title, "初中数学课件合集");
        assertEquals("课件", text(ware, R.id.tv_type));
        // 打包, as "my courses" opens it for the buyer (user 6 bought lesson 112 in order 4)
        Intent pkg = new Intent(RuntimeEnvironment.getApplication(), DetailLessonAcitivity6.class)
                .putExtra("guid", "lesson-112").putExtra("course_id", "112")
                .putExtra("order_id", "4").putExtra("lesson_id", "112");
        // Built straight from an intent carrying the order id, not from the home tab.
        Activity six = Robolectric.buildActivity(DetailLessonAcitivity6.class, pkg).setup().get();
        AdapterView<?> lessons = six.findViewById(R.id.lv_msg_lesson);
        waitUntil(() -> lessons.getCount() == 2);
        assertEquals("打包", text(six, R.id.tv_type));
        assertTrue(texts(lessons).contains("高中英语语法精讲"));
        click(lessons, "高中英语语法精讲");
        // A lesson tapped inside the package opens on its own detail screen, here the
        // DetailLessonAcitivity3 type.
        Activity three = next(six);
        assertTrue(three instanceof DetailLessonAcitivity3);
        waitText(three, R.id.tv_lesson_title, "高中英语语法精讲");
    }

    @Test
    public void readsCommentsOrNone() {
        Activity a = openFromHome(R.id.gv_pic_1, "初中几何精讲");
        a.findViewById(R.id.layout_3).performClick();
        waitUntil(() -> texts(a.findViewById(R.id.lv_msg_comment)).contains("讲得很清楚，几何题终于会做了。"));
        assertTrue(texts(a.findViewById(R.id.lv_msg_comment)).contains("小明"));
        for (JSONObject c : state().where("comments", "lesson_id", "109")) {
            // With lesson 109's comments gone, the second lesson opened below is expected to show
            // the empty-comment text rather than an empty list.
            state().remove("comments", c); // other tests' orders may have commented on it
        }
        Activity b = openFromHome(R.id.gv_pic_1, "初中数学课件合集");
        waitUntil(() -> b.findViewById(R.id.tv_no_comment).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, b.findViewById(R.id.lv_msg_comment).getVisibility());
    }

    @Test
    public void collectsAndUncollectsWhenLoggedIn() {
        Activity a = openFromHome(R.id.gv_pic_3, "初二数学单元测评");
        // the icon shows before the is-collected reply; that reply must be in before the collect one
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(a.getClass().getName() + "$")));
        waitUntil(() -> a.findViewById(R.id.iv_collection).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.iv_collection).performClick();
        // Without a login the collect tap only opens the login screen.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        JSONObject user = loginNewUser("0");
        // The same screen, still open, is tapped again after the login.
        a.findViewById(R.id.iv_collection).performClick();
        waitUntil(() -> a.findViewById(R.id.iv_collection_have).getVisibility() == View.VISIBLE);
        // The tap must have added a collection row for this user and lesson 107 in the server
        // data.
        assertNotNull(collection(user, "107"));
        // un-collected on the same screen, with the login made from it
        a.findViewById(R.id.iv_collection_have).performClick();
        waitUntil(() -> a.findViewById(R.id.iv_collection).getVisibility() == View.VISIBLE);
        assertNull(collection(user, "107"));
        a.findViewById(R.id.iv_collection).performClick();
        // Collected again, so the freshly opened screen below has server state to show.
        waitUntil(() -> a.findViewById(R.id.iv_collection_have).getVisibility() == View.VISIBLE);
        // opened again it shows the state the server keeps
        Activity b = openFromHome(R.id.gv_pic_3, "初二数学单元测评");
        waitUntil(() -> b.findViewById(R.id.iv_collection_have).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sharesLinkAndChatsOnQqOnlyWhereInstalled() {
        Activity a = openFromHome(R.id.gv_pic_1, "初中数学一对一辅导");
        waitText(a, R.id.tv_lesson_title, "初中数学一对一辅导");
        a.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share tap starts a chooser wrapping an ACTION_SEND whose text is the web link built
        // from Constants.URL and the lesson's guid.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Constants.URL + "/index.html#/course/detail?id=lesson-101", send.getStringExtra(Intent.EXTRA_TEXT));
        // no QQ: nothing happens
        a.findViewById(R.id.iv_chat).performClick();
        // With no QQ package known to the package manager, the chat tap starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing the package in the shadow package manager is what lets the second chat tap go
        // through.
        shadowOf(a.getPackageManager()).installPackage(qq);
        a.findViewById(R.id.iv_chat).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100001&version=1", chat.getDataString());
    }

    @Test
    public void playsIntroVideo() {
        Activity a = openFromHome(R.id.gv_pic_1, "初中几何精讲");
        waitUntil(() -> a.findViewById(R.id.iv_play).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.iv_play).performClick();
        Activity player = next(a);
        assertTrue(player instanceof NEVideoPlayerActivity);
        assertEquals("videoondemand", player.getIntent().getStringExtra("media_type"));
        assertEquals("software", player.getIntent().getStringExtra("decode_type"));
        assertEquals(Constants.URL + "/files/lesson105-preview.mp4", player.getIntent().getStringExtra("videoPath"));
        // The player's state text reaching the finished label shows the video was played to its
        // end.
        waitText(player, R.id.tv_state, "播放完成");
    }

    @Test
    public void playsChapterOnlyOfBoughtLesson() {
        loginNewUser("0");
        Activity a = openFromHome(R.id.gv_pic_1, "初中几何精讲");
        AdapterView<?> chapters = a.findViewById(R.id.lv_msg);
        waitUntil(() -> chapters.getCount() == 2);
        // Row 1 is the second chapter; a user who has not bought the lesson gets only a toast.
        playButton(chapters, 1).performClick();
        assertEquals("请购买课程，才能观看视频", ShadowToast.getTextOfLatestToast());

        SPUtils.putString("Token", state().issueToken(state().find("users", "id", "5"))); // user 5 bought lesson 105
        Activity b = openFromHome(R.id.gv_pic_1, "初中几何精讲");
        AdapterView<?> bought = b.findViewById(R.id.lv_msg);
        waitUntil(() -> bought.getCount() == 2);
        playButton(bought, 1).performClick();
        // Unlike the refusal above, the bought case starts the player only after a reply, so the
        // test waits for it.
        waitUntil(() -> shadowOf(b).peekNextStartedActivity() != null);
        Activity player = next(b);
        assertTrue(player instanceof NEVideoPlayerActivity);
        // This chapter path has no Constants.URL prefix, unlike the intro video above.
        assertEquals("/files/lesson105-2.mp4", player.getIntent().getStringExtra("videoPath"));
        assertEquals("kt5", player.getIntent().getStringExtra("accid"));
        assertEquals(32, player.getIntent().getStringExtra("transfer_token").length());
        waitText(player, R.id.tv_state, "播放完成");
    }

    @Test
    public void buysOneToOneClassHours() {
        Activity a = openFromHome(R.id.gv_pic_1, "初中数学一对一辅导");
        a.findViewById(R.id.btn_buy).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        JSONObject user = loginNewUser("0"); // back on the same screen, the order goes with this login
        AdapterView<?> hours = a.findViewById(R.id.lv_msg);
        waitUntil(() -> hours.getCount() == 2);
        assertTrue(texts(hours).contains("课时：20课时"));
        a.findViewById(R.id.btn_buy).performClick();
        // With no package checked the buy tap only toasts.
        assertEquals("请选择课时", ShadowToast.getTextOfLatestToast());
        ((CheckBox) hours.getAdapter().getView(1, null, hours).findViewById(R.id.cb_select)).setChecked(true);
        a.findViewById(R.id.btn_buy).performClick();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Activity ensure = next(a);
        assertTrue(ensure instanceof OrderEnsureActivity);
        // The "order_id" extra carries the order number, which is used to look the order up.
        JSONObject order = state().find("orders", "order_no", ensure.getIntent().getStringExtra("order_id"));
        assertEquals(user.getString("id"), order.getString("user_id"));
        assertEquals("2", order.getString("course_id"));
        assertEquals("0", order.getString("status"));
        waitText(ensure, R.id.tv_lesson_title, "初中数学一对一辅导");
        assertEquals("2600.0", text(ensure, R.id.tv_pay_num));
        assertEquals("K币可抵扣￥100.00", text(ensure, R.id.tv_k_coin)); // the checked package's, not the lesson's 10.00
        ensure.findViewById(R.id.btn_pay).performClick();
        Intent pay = shadowOf(ensure).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.getString("order_no"), pay.getStringExtra("order_id"));
        assertEquals(order.getString("id"), pay.getStringExtra("order_id2"));
        // The amount passed on is the total less the K-coin deduction: 2600.0 − 100.00 = 2500.0.
        assertEquals("2500.0", pay.getStringExtra("pay_num2"));

        // the order did not load: paying waits for it
        state().failRoute("order", "", "getOrderInfoByOrderNo", "服务器维护中");
        // The same intent is reused, so only the failed order request differs from the screen
        // above.
        Activity unloaded = Robolectric.buildActivity(OrderEnsureActivity.class, ensure.getIntent()).setup().get();
        waitForToast("获取数据失败");
        unloaded.findViewById(R.id.btn_pay).performClick();
        // With no order loaded, the pay tap starts nothing.
        assertNull(shadowOf(unloaded).getNextStartedActivity());
    }

    @Test
    public void paysWithPayPasswordThenOpensTheOrder() {
        JSONObject user = loginNewUser("0");
        // The values are changed on the server row itself, before the pay screen loads the
        // account.
        user.put("balance", "500.00");
        user.put("k_coin", "20.00");
        user.put("pay_password", "123456");
        PayActivity pay = reachPay("初中几何精讲");
        JSONObject order = state().find("orders", "order_no", pay.getIntent().getStringExtra("order_id"));
        pay.findViewById(R.id.layout_pay_type).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) types.findViewById(R.id.rb_2)).setChecked(true);
        types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitText(pay, R.id.tv_type, "K币+余额");

        typePayPassword(pay, "654321");
        waitForToast("支付密码错误");
        // A wrong password leaves the order unpaid.
        assertEquals("0", order.getString("status"));
        typePayPassword(pay, "123456");
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("1", order.getString("status"));
        assertEquals("406.00", user.getString("balance")); // 99.00 less 5.00 in K-coins
        // K-coins drop by the 5.00 used: 20.00 − 5.00 = 15.00, while the balance pays the rest:
        // 500.00 − 94.00 = 406.00.
        assertEquals("15.00", user.getString("k_coin"));
        assertTrue(pay.isFinishing());

        Activity success = next(pay);
        assertTrue(success instanceof BuySuccessActivity);
        success.findViewById(R.id.tv_back_home).performClick();
        // getNextStartedActivity takes that intent, so next below sees the one for the
        // order-detail tap.
        assertEquals(MainActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        success.findViewById(R.id.tv_order_detail).performClick();
        Activity detail = next(success);
        assertTrue(detail instanceof DetailOrderMsgActivity);
        waitText(detail, R.id.tv_order_num, order.getString("order_no"));
        assertEquals("初中几何精讲", text(detail, R.id.tv_lesson_title));
        assertEquals("点播", text(detail, R.id.tv_lesson_type));
    }

    @Test
    public void refusesTooLittleBalanceAndCancelsTheOrder() {
        loginNewUser("0");
        PayActivity pay = reachPay("初中数学课件合集");
        pay.findViewById(R.id.btn_pay).performClick();
        // A fresh account cannot cover the price, so the tap only toasts and the order stays at
        // status 0.
        assertEquals("当前余额不足", ShadowToast.getTextOfLatestToast());
        JSONObject order = state().find("orders", "order_no", pay.getIntent().getStringExtra("order_id"));
        assertEquals("0", order.getString("status"));
        pay.findViewById(R.id.tv_cancel).performClick();
        // Cancelling moves the order to status 4 on the server; the screen then finishes.
        waitUntil(() -> "4".equals(order.getString("status")));
        waitUntil(pay::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** Home tab → the lesson in the grid → detail → 立即购买 → 确认订单 → 去支付; the account reply is in. */
    private static PayActivity reachPay(String title) {
        Activity a = openFromHome(R.id.gv_pic_1, title);
        waitText(a, R.id.tv_lesson_title, title);
        a.findViewById(R.id.btn_buy).performClick();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Activity ensure = next(a);
        // Waiting for the amount means the order has loaded; without it the pay tap starts
        // nothing, as buysOneToOneClassHours shows.
        waitUntil(() -> text(ensure, R.id.tv_pay_num).length() > 0);
        ensure.findViewById(R.id.btn_pay).performClick();
        PayActivity pay = (PayActivity) next(ensure);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the account reply is in
        return pay;
    }

    private static void typePayPassword(PayActivity pay, String password) {
        pay.findViewById(R.id.btn_pay).performClick();
        // The latest dialog is the password dialog. The test only types into it and presses no
        // confirm button, so submitting is expected to follow from the entry itself.
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup ppet = d.findViewById(R.id.ppet);
        ((EditText) ppet.getChildAt(0)).setText(password);
    }

    private static Activity openFromHome(int grid, String title) {
        // A new MainActivity is built on each call, so a test opening several lessons builds
        // several.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> list = homeTab(main).findViewById(grid);
        waitUntil(() -> list.getCount() > 0);
        click(list, title);
        return next(main);
    }

    /** Clicks the row that shows the given text. */
    private static void click(AdapterView<?> list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(label)) {
                // The row position is also passed as its id.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // The failure lists every text in the list, to show which rows were there.
        throw new AssertionError("no row " + label + " in " + texts(list));
    }

    private static View playButton(AdapterView<?> list, int position) {
        // Returns the play button of a freshly built row view; a click on it relies on the
        // listener the adapter sets in getView.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.tv_play);
    }

    /** Starts the activity that the given one asked for. */
    private static Activity next(Activity from) {
        // Taking the intent clears it, so a second call sees the following start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        try {
            // start builds the activity class the intent names, with that intent.
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject collection(JSONObject user, String lessonId) {
        for (JSONObject c : state().where("collections", "user_id", user.getString("id"))) {
            // Only rows of type "0" for the given resource id count; returns null when none is
            // found.
            if ("0".equals(c.getString("type")) && lessonId.equals(c.getString("resource_id"))) {
                return c;
            }
        }
        return null;
    }

    private static void waitText(Activity a, int id, String expected) {
        waitUntil(() -> expected.equals(text(a, id)));
    }

    /** The texts under a view; for a list or grid, those of every row. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Rows are built through the adapter rather than read from attached children. An
        // AdapterView with no adapter falls through to the ViewGroup branch, and an EditText
        // counts as a TextView because that check comes first.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.addAll(texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
