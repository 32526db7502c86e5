/*
 * Drives the order screens reached from the Mine tab through Robolectric and checks them against
 * orders made in the stub server, whose rows the tests read back through state(). Each test logs
 * in a fresh buyer and makes purchases with buy. It then opens the order list with openOrders and
 * reads what the list shows with rows, which renders every adapter row as "title|state". Filters
 * are chosen from popup menus with pickMenu. Row buttons go through clickRowButton, which checks
 * the button's label first, so a row in the wrong status fails on the label rather than on a wrong
 * screen.
 */
package com.edu.ljl.kt;

import static com.edu.ljl.kt.ScreenSteps.next;
import static com.edu.ljl.kt.ScreenSteps.open;
import static com.edu.ljl.kt.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.edu.ljl.kt.activity.AddLessonCommentActivity;
import com.edu.ljl.kt.activity.BuySuccessActivity;
import com.edu.ljl.kt.activity.DetailLessonAcitivity3;
import com.edu.ljl.kt.activity.DetailOrderMsgActivity;
import com.edu.ljl.kt.activity.OrderManageActivity2;
import com.edu.ljl.kt.activity.PayActivity;
import com.edu.ljl.kt.activity.QueryOrderKewordActivity;
import com.edu.ljl.kt.app.Constants;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.view.CustomListView;
import com.edu.ljl.kt.view.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Order jobs: from the Mine tab's order entry, against the orders the user's purchases made in the server. */
public class OrderJobsTest extends ServerTestBase {

    /**
     * The freshly logged-in buyer. buyer gives it a pay password and a 2000.00 balance before any
     * test runs, because buy pays its orders from the balance.
     */
    private JSONObject user;

    @Before
    public void buyer() {
        user = loginNewUser("0");
        user.put("pay_password", "123456");
        user.put("balance", "2000.00");
    }

    @Test
    public void listsOrdersByStatusAndType() {
        // Kept so the last step can compare the lesson_id of this 105 purchase with what the
        // opened lesson screen receives.
        JSONObject vod = buy("105", true);
        buy("109", false);
        buy("111", true);
        OrderManageActivity2 a = openOrders();
        ListView lv = a.findViewById(R.id.lv_msg);
        // Waiting for all three rows shows the first, unfiltered reply has arrived before any tab
        // is tapped.
        waitUntil(() -> rows(lv).size() == 3);

        a.findViewById(R.id.layout_4).performClick(); // 已支付
        // Rows come newest first: the paid 111 order (初中数学全能包) is listed above the older paid 105
        // order (初中几何精讲).
        waitUntil(() -> rows(lv).equals(Arrays.asList("初中数学全能包|待评价", "初中几何精讲|待评价")));

        a.findViewById(R.id.layout_1).performClick(); // 类型菜单: 课件
        // Index 5 of the type menu is the 课件 entry, as the tv_1 label check below confirms. Only
        // the unpaid 109 order has that type.
        pickMenu(5);
        waitUntil(() -> rows(lv).equals(Collections.singletonList("初中数学课件合集|未付款")));
        assertEquals("课件", text(a, R.id.tv_1));

        a.findViewById(R.id.layout_2).performClick(); // 已评价 + 课件: none
        // An empty result changes no rows, so the wait is on the progress view being hidden
        // instead.
        waitUntil(() -> a.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(Collections.emptyList(), rows(lv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_no_data).getVisibility());

        a.findViewById(R.id.layout_1).performClick(); // 全部类型, the item opens its lesson
        pickMenu(0);
        // Index 0 clears the type filter, and all three orders are back.
        waitUntil(() -> rows(lv).size() == 3);
        assertEquals(View.GONE, a.findViewById(R.id.layout_no_data).getVisibility());
        // The position counts the list's header rows. With the rows newest first, 3 reaches the
        // oldest order, the 105 purchase.
        lv.performItemClick(null, 3, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailLessonAcitivity3.class.getName(), open.getComponent().getClassName());
        assertEquals("lesson-105", open.getStringExtra("guid"));
        assertEquals(vod.getString("lesson_id"), open.getStringExtra("course_id"));
    }

    @Test
    public void aPageAskedBeforeATabIsPickedStaysOutOfIt() throws InterruptedException {
        // Eleven unpaid orders and one paid order make twelve in all. The first page shows ten of
        // them.
        for (int i = 0; i < 11; i++) {
            buy("109", false);
        }
        buy("105", true);
        OrderManageActivity2 a = openOrders();
        ListView lv = a.findViewById(R.id.lv_msg);
        waitUntil(() -> rows(lv).size() == 10);
        synchronized (state()) { // the server answers neither request until both are made
            // Calls the list's private load-more directly, which asks for page 2 while the lock is
            // held.
            ReflectionHelpers.callInstanceMethod(CustomListView.class, lv, "loadMore");
            // tPage reaching 2 shows the page-2 request has started. The sleep gives it time to
            // reach the server before the paid tab sends its own request.
            waitUntil(() -> ReflectionHelpers.<Integer>getField(a, "tPage") == 2);
            Thread.sleep(300);
            a.findViewById(R.id.layout_4).performClick(); // 已支付
            assertEquals(lv.getAdapter().getCount(), lv.getCount()); // told its rows are gone before the reply
        }
        // Once the lock is released, both replies can arrive.
        waitUntil(() -> rows(lv).size() == 1);
        // The settle lets the late page-2 reply come in. Only the single paid order may remain
        // afterwards, with none of the unpaid orders from page 2 added.
        settle(500);
        assertEquals(Collections.singletonList("初中几何精讲|待评价"), rows(lv));
    }

    @Test
    public void searchesOrdersByKeyword() {
        buy("105", true);
        buy("109", true);
        buy("111", true);
        OrderManageActivity2 list = openOrders();
        QueryOrderKewordActivity a = open(list.findViewById(R.id.layout_query), QueryOrderKewordActivity.class);
        ListView lv = a.findViewById(R.id.lv_msg);

        ((EditText) a.findViewById(R.id.et_search)).setText("数学");
        a.findViewById(R.id.iv_search).performClick();
        waitUntil(() -> rows(lv).equals(Arrays.asList("初中数学全能包|待评价", "初中数学课件合集|待评价")));

        a.findViewById(R.id.layout_2).performClick(); // 类型: 课件 (the menu the server's lesson types fill)
        pickMenu(5);
        assertEquals("课件", text(a, R.id.tv_2));
        // The type choice takes effect only with the next search tap.
        a.findViewById(R.id.iv_search).performClick();
        waitUntil(() -> rows(lv).equals(Collections.singletonList("初中数学课件合集|待评价")));

        a.findViewById(R.id.layout_1).performClick(); // 状态: 未支付
        pickMenu(1);
        // Every order here is paid, so the 未支付 filter together with 数学 and 课件 matches nothing. The
        // list is hidden and the no-data view is shown.
        a.findViewById(R.id.iv_search).performClick();
        waitUntil(() -> a.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lv.getVisibility());
    }

    @Test
    public void rowActionsFollowTheOrderStatus() {
        JSONObject unpaid = buy("109", false);
        JSONObject cancelled = buy("105", false);
        Map<String, String> p = params();
        // The cancel request takes the order number under the order_id key, and it is sent before
        // the list opens.
        p.put("order_id", cancelled.getString("order_no"));
        PostUtils.sendPostMsg(Constants.ORDER_CANCEL_URL, p);
        OrderManageActivity2 a = openOrders();
        ListView lv = a.findViewById(R.id.lv_msg);
        waitUntil(() -> rows(lv).equals(Arrays.asList("初中几何精讲|已取消", "初中数学课件合集|未付款")));

        // Row 1 is the older order, the unpaid 109 purchase, since rows come newest first.
        clickRowButton(lv, 1, "立即付款");
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen receives the order number as order_id and the row id as order_id2, along
        // with the price as text.
        assertEquals(unpaid.getString("order_no"), pay.getStringExtra("order_id"));
        assertEquals(unpaid.getString("id"), pay.getStringExtra("order_id2"));
        assertEquals("39.00", pay.getStringExtra("pay_num"));

        // A cancelled order offers buying again, which opens its lesson rather than the pay
        // screen.
        clickRowButton(lv, 0, "再次购买");
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailLessonAcitivity3.class.getName(), again.getComponent().getClassName());
        assertEquals("105", again.getStringExtra("course_id"));
        assertEquals("lesson-105", again.getStringExtra("guid"));
    }

    @Test
    public void commentsOnABoughtLesson() {
        JSONObject order = buy("109", true);
        OrderManageActivity2 list = openOrders();
        ListView lv = list.findViewById(R.id.lv_msg);
        waitUntil(() -> rows(lv).size() == 1);
        clickRowButton(lv, 0, "立即评价");
        AddLessonCommentActivity a = next(AddLessonCommentActivity.class);
        assertEquals("初中数学课件合集", text(a.findViewById(android.R.id.content), R.id.tv_lesson_title));
        assertTrue(text(a.findViewById(android.R.id.content), R.id.tv_stuty_num).matches("\\d+人学习过"));
        assertTrue(text(a.findViewById(android.R.id.content), R.id.tv_point).matches("[\\d.]+分"));

        a.findViewById(R.id.tv_publish).performClick(); // no text: refused on the screen
        // With no text, nothing is sent, and no comment row exists for the order.
        assertEquals("请填写评论", ShadowToast.getTextOfLatestToast());
        assertTrue(state().where("comments", "order_id", order.getString("id")).isEmpty());

        RatingBar rb = a.findViewById(R.id.rb);
        // Tapping the fourth star (child index 3) gives the 4.0 point stored below.
        rb.getChildAt(3).performClick();
        ((EditText) a.findViewById(R.id.et_comment)).setText("课件很全");
        a.findViewById(R.id.tv_publish).performClick();
        waitUntil(a::isFinishing);
        JSONObject c = state().where("comments", "order_id", order.getString("id")).get(0);
        assertEquals("课件很全", c.getString("content"));
        assertEquals("4.0", c.getString("point"));
        assertEquals("109", c.getString("lesson_id"));
        // order is the row fetched before commenting, and after the comment it is expected to read
        // status 2.
        assertEquals("2", order.getString("status"));
    }

    @Test
    public void viewsAnOrder() {
        JSONObject order = buy("105", true);
        // Opens the success screen directly, with the order's row id as order_id, rather than
        // through a purchase.
        Intent success = new Intent(RuntimeEnvironment.getApplication(), BuySuccessActivity.class);
        success.putExtra("order_id", order.getString("id"));
        BuySuccessActivity done = Robolectric.buildActivity(BuySuccessActivity.class, success).setup().get();
        DetailOrderMsgActivity a = open(done.findViewById(R.id.tv_order_detail), DetailOrderMsgActivity.class);
        View root = a.findViewById(android.R.id.content);
        // The order number appearing shows the detail reply has been drawn. The fields below are
        // read only after it.
        waitUntil(() -> order.getString("order_no").equals(text(root, R.id.tv_order_num)));
        assertEquals("初中几何精讲", text(root, R.id.tv_lesson_title));
        assertEquals("点播", text(root, R.id.tv_lesson_type));
        // The paid amount 99.0 and the original price 129.0 are shown separately. The original
        // price carries the 原价： prefix.
        assertEquals("99.0", text(root, R.id.tv_pay_num));
        assertEquals("原价：129.0", text(root, R.id.tv_price2));
        assertEquals(user.getString("telephone"), text(root, R.id.tv_phone));
        assertEquals(order.getString("order_time"), text(root, R.id.tv_buy_time));
        assertEquals("余额支付", text(root, R.id.tv_pay_type));
    }

    // ---- helpers ----

    /** A purchase as the lesson screens make it: create the order, then pay it from the balance if asked. */
    private static JSONObject buy(String lessonId, boolean pay) {
        // Pay flag false leaves the order unpaid, which the tests show as 未付款.
        String orderNo = createOrder(lessonId);
        if (pay) {
            payOrder(lessonId, orderNo, "0");
        }
        // Returns the order's server row looked up by its order number, so callers can read id,
        // order_no and status from it.
        return state().find("orders", "order_no", orderNo);
    }

    /** MainActivity → Mine tab → 订单管理. */
    private static OrderManageActivity2 openOrders() {
        MainActivity main = openMine(100);
        return open(mineTab(main).findViewById(R.id.layout_2), OrderManageActivity2.class);
    }

    /** Picks an entry of the filter menu that is showing, once the menu has it (the type menu is filled by a reply of its own). */
    private static void pickMenu(int pos) {
        // The latest popup is the menu opened by the layout tap just before the call.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = pop.getContentView().findViewById(R.id.popwin_supplier_list_lv);
        // Waits until the menu holds at least pos + 1 entries, so a menu still waiting for its
        // reply is not clicked past its end.
        waitUntil(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > pos);
        menu.performItemClick(null, pos, pos);
    }

    /** The order rows the list shows, "title|state", as its adapter draws them. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // A hidden list or one without an adapter counts as no rows. That lets the waits and empty
        // checks treat the no-data state as an empty list.
        if (lv.getVisibility() != View.VISIBLE || lv.getAdapter() == null) {
            return out;
        }
        // Unwraps the header adapter so index 0 is the first order rather than a header. Each
        // getView call with a null convertView builds a fresh row.
        ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            View row = ad.getView(i, null, lv);
            out.add(text(row, R.id.tv_title) + "|" + text(row, R.id.tv_state));
        }
        return out;
    }

    private static void clickRowButton(ListView lv, int index, String label) {
        ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // tv_buy_state is the row's action button, whose label depends on the order status.
        TextView button = ad.getView(index, null, lv).findViewById(R.id.tv_buy_state);
        assertEquals(label, button.getText().toString());
        button.performClick();
    }
}
