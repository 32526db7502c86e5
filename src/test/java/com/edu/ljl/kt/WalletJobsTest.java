/*
 * Robolectric tests that drive the wallet, earnings, K币 and love-coin screens reached from the
 * Mine tab, and check both what the screens show and what the server tables hold afterwards.
 * account() gives each test a fresh logged-in user with fixed amounts, and tests add rows through
 * helpers such as addCard and pay before opening screens. openFromMine is the usual way in: it
 * waits for the Mine tab to load, clicks an entry and hands back the activity that click started.
 * Because screens load their data asynchronously, every read is wrapped in waitUntil, and shownLog
 * returns null until a log page has finished loading.
 */
package com.edu.ljl.kt;

import static com.edu.ljl.kt.ScreenSteps.next;
import static com.edu.ljl.kt.ScreenSteps.open;
import static com.edu.ljl.kt.ScreenSteps.text;
import static com.edu.ljl.kt.ScreenSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.edu.ljl.kt.activity.ChangeSafeCardActivity;
import com.edu.ljl.kt.activity.DealRecordActivity;
import com.edu.ljl.kt.activity.MyEarningsActivity;
import com.edu.ljl.kt.activity.MyKcoinActivity;
import com.edu.ljl.kt.activity.MyLoveCoinActivity;
import com.edu.ljl.kt.activity.RechargeActivity;
import com.edu.ljl.kt.activity.WalletManageActivity;
import com.edu.ljl.kt.activity.WithdrawActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Wallet jobs: from the Mine tab's wallet, earnings and coin entries, against the accounts and logs in the server. */
public class WalletJobsTest extends ServerTestBase {

    /**
     * The account set up in account(); tests read its fields again after screen actions to see
     * what the server changed, for example profit dropping to "0.00" after a withdrawal.
     */
    private JSONObject user;

    @Before
    public void account() {
        user = loginNewUser("0");
        // These amounts feed the expected values below: the K币 page shows 20.00 − 5.00 = 15.00
        // after pay("105", "1"), and the love-coin page shows 50.00 − 19.00 = 31.00 after
        // pay("107", "2").
        user.put("balance", "500.00");
        user.put("k_coin", "20.00");
        user.put("love_coin", "50.00");
        user.put("profit", "0.00");
        // Matches the password typed in withdrawsEarnings, so only the amount decides whether a
        // withdrawal passes.
        user.put("pay_password", "123456");
    }

    @Test
    public void showsTheWalletWithItsCard() {
        // The card's number ends in "0005", which the masked number shown on the wallet is checked
        // against.
        JSONObject card = addCard();
        WalletManageActivity w = openFromMine(R.id.layout_1, WalletManageActivity.class);
        View root = w.findViewById(android.R.id.content);
        // The card block only becomes visible once the card list has loaded, so nothing is read
        // before that.
        waitUntil(() -> w.findViewById(R.id.layout_card).getVisibility() == View.VISIBLE);
        // The balance field shows "500.0" for the stored "500.00", while the coin fields show the
        // stored text unchanged.
        assertEquals("500.0", text(root, R.id.tv_balance));
        assertEquals("20.00", text(root, R.id.tv_kcoin));
        assertEquals("50.00", text(root, R.id.tv_love_coin));
        assertEquals("招商银行", text(root, R.id.tv_bank_name));
        assertEquals("持卡人：" + card.getString("fullname"), text(root, R.id.tv_card_user_name));
        assertTrue(text(root, R.id.tv_card_num).endsWith("0005"));
    }

    @Test
    public void rechargeMakesNoPaymentWithoutTheApps() {
        WalletManageActivity w = openFromMine(R.id.layout_1, WalletManageActivity.class);
        RechargeActivity a = open(w.findViewById(R.id.tv_recharge), RechargeActivity.class);
        EditText sum = a.findViewById(R.id.et_sum);

        // Three decimals are refused before the pay way is checked, so the order of the two toasts
        // shows the order of the checks.
        sum.setText("12.345");
        a.findViewById(R.id.btn_pay).performClick();
        assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
        sum.setText("100");
        a.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择充值方式", ShadowToast.getTextOfLatestToast());

        choosePayWay(a, 1); // 支付宝: PayTask answers unpaid
        a.findViewById(R.id.btn_pay).performClick();
        waitForToast("支付取消");
        choosePayWay(a, 0); // 微信: the request is handed to the WeChat SDK
        a.findViewById(R.id.btn_pay).performClick();
        waitUntil(a::isFinishing);

        // Each of the two attempts leaves one recharge row, still at status "0", and the balance
        // stays at its starting value, so neither attempt credited anything.
        List<JSONObject> charges = state().where("recharges", "user_id", user.getString("id"));
        assertEquals(2, charges.size());
        for (JSONObject c : charges) {
            assertEquals("100.00", c.getString("amount"));
            assertEquals("0", c.getString("status"));
        }
        assertEquals("500.00", user.getString("balance"));
    }

    @Test
    public void listsTransactionRecords() {
        // Paid from the balance, so the purchase shows as a 99.00 debit on the second tab while
        // the first tab, for recharges, stays empty.
        pay("105", "0");
        WalletManageActivity w = openFromMine(R.id.layout_1, WalletManageActivity.class);
        DealRecordActivity a = open(w.findViewById(R.id.layout_1), DealRecordActivity.class);
        // shownLog gives null while the page is loading, so this waits for the first tab to
        // finish.
        waitUntil(() -> shownLog(a, 0) != null);
        assertEquals(Collections.emptyList(), shownLog(a, 0)); // 充值记录: none were paid
        selectTab(a, 1);
        waitUntil(() -> shownLog(a, 1) != null);
        assertEquals(Collections.singletonList("购买课程: 初中几何精讲|-99.00元"), shownLog(a, 1));
    }

    @Test
    public void withdrawsEarnings() {
        user.put("profit", "320.00");
        addCard();
        MyEarningsActivity e = openFromMine(R.id.layout_mine_2, MyEarningsActivity.class);
        // The stored "320.00" is shown as "320.0" here and on the withdraw screen.
        assertEquals("320.0", text(e, R.id.tv_profit));
        waitUntil(() -> shownLog(e, 0) != null);
        assertEquals(Collections.emptyList(), shownLog(e, 0)); // 收益记录

        WithdrawActivity a = open(e.findViewById(R.id.tv_title2), WithdrawActivity.class);
        // The bound card is loaded asynchronously; its bank name appearing shows the screen is
        // ready.
        waitUntil(() -> "招商银行".equals(text(a, R.id.tv_cart_name)));
        assertEquals("320.0", text(a, R.id.tv_amount));
        // 500 exceeds the 320 of profit, so the request is refused with "可提现收益不足" and profit stays
        // unchanged.
        type(a, R.id.et_num, "500");
        type(a, R.id.et_password, "123456");
        a.findViewById(R.id.btn_withdraw).performClick();
        waitForToast("可提现收益不足");
        assertEquals("320.00", user.getString("profit"));

        // tv_all fills in the whole withdrawable amount, and the password typed earlier is still
        // in place, so this withdrawal of 320.00 succeeds and leaves profit at "0.00".
        a.findViewById(R.id.tv_all).performClick();
        a.findViewById(R.id.btn_withdraw).performClick();
        waitUntil(a::isFinishing);
        assertEquals("提现成功,后台审核中", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", user.getString("profit"));

        MyEarningsActivity again = openFromMine(R.id.layout_mine_2, MyEarningsActivity.class);
        selectTab(again, 1);
        // Also waits for a row, because the page can show as empty before the new withdrawal
        // record arrives.
        waitUntil(() -> shownLog(again, 1) != null && !shownLog(again, 1).isEmpty());
        assertEquals(Collections.singletonList("提现申请|-320.00元"), shownLog(again, 1));
    }

    @Test
    public void withdrawWithoutACardAsksToBindOne() {
        user.put("profit", "50.00");
        MyEarningsActivity e = openFromMine(R.id.layout_mine_2, MyEarningsActivity.class);
        WithdrawActivity a = open(e.findViewById(R.id.tv_title2), WithdrawActivity.class);
        // With no card bound, the withdraw screen closes itself and starts the card form titled
        // "绑定安全卡".
        waitUntil(a::isFinishing);
        Intent bind = shadowOf(a).getNextStartedActivity();
        assertEquals(ChangeSafeCardActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("绑定安全卡", bind.getStringExtra("title"));
    }

    @Test
    public void bindsAndDeletesTheSecurityCard() {
        WalletManageActivity w = openFromMine(R.id.layout_1, WalletManageActivity.class);
        ChangeSafeCardActivity a = open(w.findViewById(R.id.tv_change), ChangeSafeCardActivity.class);
        assertEquals("修改安全卡", text(a, R.id.tv_title));
        // The phone field is filled from the account asynchronously, so the test waits for it
        // before typing.
        waitUntil(() -> user.getString("telephone").equals(text(a, R.id.et_phone)));
        type(a, R.id.et_name, "陈同学");
        type(a, R.id.et_card_type, "工商银行");
        type(a, R.id.et_card_name, "北京分行");
        type(a, R.id.et_card_number, "6222020200001234");
        type(a, R.id.et_card_number2, "6222020200001234");
        a.findViewById(R.id.tv_code).performClick();
        waitForToast("验证码发送成功");
        String code = state().smsCodes.get(user.getString("telephone"));

        // Picks a code that surely differs from the one sent: "111111" when the sent code is
        // "000000", otherwise "000000".
        type(a, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.btn_change).performClick();
        waitForToast("验证码错误");
        // A wrong code stores no card.
        assertTrue(state().where("cards", "user_id", user.getString("id")).isEmpty());

        type(a, R.id.et_code, code);
        a.findViewById(R.id.btn_change).performClick();
        waitUntil(a::isFinishing);
        JSONObject card = state().where("cards", "user_id", user.getString("id")).get(0);
        assertEquals("6222020200001234", card.getString("card_number"));
        assertEquals("陈同学", card.getString("fullname"));

        // back in the wallet the card list is read again
        shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The card block reappears only after the result delivered above makes the wallet reload
        // its card list.
        waitUntil(() -> w.findViewById(R.id.layout_card).getVisibility() == View.VISIBLE);
        assertEquals("工商银行", text(w, R.id.tv_bank_name));

        w.findViewById(R.id.tv_unbundle).performClick();
        // Unbinding first asks for confirmation; only the positive button deletes the card.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> w.findViewById(R.id.layout_card).getVisibility() == View.GONE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(state().where("cards", "user_id", user.getString("id")).isEmpty());
    }

    @Test
    public void showsKcoinAndLoveCoinLogs() {
        pay("105", "1"); // 5 K币 + balance
        pay("107", "2"); // 19 love coins
        MyKcoinActivity k = openFromMine(R.id.layout_mine_3, MyKcoinActivity.class);
        assertEquals("15.00", text(k, R.id.tv_k_coin));
        waitUntil(() -> shownLog(k, 0) != null);
        assertEquals(Collections.singletonList("购买课程: 初中几何精讲|-5.00 K币"), shownLog(k, 0)); // 使用记录

        MyLoveCoinActivity l = openFromMine(R.id.layout_mine_4, MyLoveCoinActivity.class);
        assertEquals("31.00", text(l, R.id.tv_love_coin));
        waitUntil(() -> shownLog(l, 0) != null);
        assertEquals(Collections.emptyList(), shownLog(l, 0)); // 获得记录
        selectTab(l, 1);
        waitUntil(() -> shownLog(l, 1) != null);
        assertEquals(Collections.singletonList("购买课程: 初二数学单元测评|-19.00 爱心币"), shownLog(l, 1));

        // The switch to MainActivity happens synchronously on the click, so no wait is needed
        // before the checks.
        l.findViewById(R.id.tv_use).performClick();
        assertTrue(l.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    /** A bound card as the card form leaves it in the server. */
    private JSONObject addCard() {
        // Inserts the card straight into the server's cards table, skipping the form and its SMS
        // code.
        JSONObject c = new JSONObject();
        c.put("user_id", user.getString("id"));
        c.put("fullname", "陈小明");
        c.put("bank_name", "招商银行");
        c.put("bank_address", "北京分行");
        c.put("card_number", "6225880100000005");
        c.put("telephone", user.getString("telephone"));
        c.put("create_time", "2024-05-01 10:00:00");
        return state().insert("cards", c);
    }

    /** Buys and pays a lesson as the purchase screens do (order_type 0 balance, 1 K币+balance, 2 love coins). */
    private static void pay(String lessonId, String orderType) {
        // createOrder's result is passed to payOrder, and the JSON answer must carry errcode
        // "SUCCESS", so a refused payment fails the test at once.
        assertEquals("SUCCESS", JSON.parseObject(payOrder(lessonId, createOrder(lessonId), orderType)).getString("errcode"));
    }

    /** MainActivity → Mine tab (once its account has loaded) → the entry with the given id. */
    private static <T extends Activity> T openFromMine(int entry, Class<T> type) {
        View view = mineTab(openMine(100));
        // A non-empty balance text is the sign that the Mine tab has loaded its account, so
        // entries are clicked only after that.
        waitUntil(() -> ((TextView) view.findViewById(R.id.tv_balance)).getText().length() > 0);
        view.findViewById(entry).performClick();
        // next returns the activity that the click started, typed as the given class.
        return next(type);
    }

    private static void choosePayWay(RechargeActivity a, int which) {
        // Opens the list of pay ways; per the test's notes index 0 is 微信 and 1 is 支付宝, and
        // performItemClick passes the index as both position and id.
        a.findViewById(R.id.layout_personal_3).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getListView().performItemClick(null, which, which);
        settle(50);
    }

    private static void selectTab(Activity a, int index) {
        // The same tab-bar id is shared by every log screen these tests open.
        TabLayout tabs = a.findViewById(R.id.tab_FindFragment_title);
        tabs.getTabAt(index).select();
        settle(50);
    }

    /**
     * The log page at the given tab as it shows: null while loading, empty when it shows "没有记录",
     * else "remark|change" per row.
     */
    private static List<String> shownLog(Activity a, int page) {
        ViewPager pager = a.findViewById(R.id.vp_FindFragment_pager);
        // The page's view is null until the fragment that the pager's adapter gives for that page
        // has been created, which shownLog reports as still loading.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        View v = f.getView();
        if (v == null || v.findViewById(R.id.layout_loading).getVisibility() == View.VISIBLE) {
            return null;
        }
        if (v.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE) {
            return Collections.emptyList();
        }
        ListView lv = v.findViewById(R.id.lv_msg);
        // No adapter yet means the rows have not arrived, so this also counts as loading.
        if (lv.getAdapter() == null) {
            return null;
        }
        // The cast expects the list to carry header or footer views; the wrapped adapter counts
        // only the data rows.
        ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            // Each row view is built fresh, with no recycled view, just to read its texts.
            View row = ad.getView(i, null, lv);
            out.add(text(row, R.id.tv_remark) + "|" + text(row, R.id.tv_change));
        }
        return out;
    }
}
