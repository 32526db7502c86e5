/*
 * Drives the account screens through Robolectric against the replacement server, following the
 * app's own navigation by clicks, typed text and started activities. Each test seeds rows through
 * state(), acts on the screens, and waits for replies with waitUntil or waitForToast. It then
 * checks what the screens show, the rows the server holds, and the preferences saved on the
 * device. The Token preference ties the two sides together: a login writes it, the server maps it
 * back to a user row, and logging out empties it. The private helpers click and settle, fill the
 * login form, wait for filled drop-downs, and find tab fragments by their tag.
 */
package com.edu.ljl.kt;

import static com.edu.ljl.kt.ScreenSteps.next;
import static com.edu.ljl.kt.ScreenSteps.text;
import static com.edu.ljl.kt.ScreenSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.edu.ljl.kt.activity.DetailArticleListActivity;
import com.edu.ljl.kt.activity.ForgetPasswordActivty;
import com.edu.ljl.kt.activity.ModifyPayPasswordActivity;
import com.edu.ljl.kt.activity.RegistAddressActivity;
import com.edu.ljl.kt.activity.RegisterActivity;
import com.edu.ljl.kt.activity.RegisterFinishActivity;
import com.edu.ljl.kt.activity.SecuritySetActivity;
import com.edu.ljl.kt.activity.SettingActivity;
import com.edu.ljl.kt.activity.UserLoginActivity;
import com.edu.ljl.kt.app.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import stubserver.SystemApi;

/**
 * Log in, register, read the agreement, reset the login password, change the pay
 * password, log out, and log in again when the session has expired.
 */
public class AccountJobsTest extends ServerTestBase {

    @Test
    public void logInFromTheMineTab() {
        // newPhone gives the number that both the seeded user and the login form use.
        String phone = newPhone();
        // insert returns the stored row, which is compared at the end with the user the server
        // resolves from the saved token.
        JSONObject user = state().insert("users", SystemApi.newUser(state(), phone, "abc12345", "0"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.tab_mine);
        // While logged out, the Mine tab shows its login link; the tab fragment is looked up by
        // the tag it was added under.
        assertEquals(View.VISIBLE, tab(main.get(), "tab_mine").findViewById(R.id.tv_login).getVisibility());
        click(main.get(), R.id.tv_login);
        UserLoginActivity login = next(UserLoginActivity.class);

        // An empty form is refused with a toast that can be read at once, without waiting for a
        // reply.
        click(login, R.id.btn_login);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        logIn(login, phone, "wrong123");
        waitForToast("手机号或密码错误");
        // A refused login must store no Token.
        assertEquals("", SPUtils.getString("Token", ""));

        logIn(login, phone, "abc12345");
        // The login screen finishes itself after a successful login, so finishing is the sign that
        // the token has been saved.
        waitUntil(login::isFinishing);
        // The saved token must map back to exactly the seeded user row.
        assertEquals(user, state().userByToken(SPUtils.getString("Token", "")));
        assertEquals(phone, SPUtils.getString("userName", ""));

        // Pausing and resuming MainActivity makes the Mine tab show its logged-in state, with the
        // login link hidden.
        main.pause().resume();
        assertEquals(View.GONE, tab(main.get(), "tab_mine").findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void registerThenLogIn() {
        // The referrer is an existing user; its area ids are set on the returned row, and the
        // finish screen is later expected to show that area once this number is typed as the
        // referrer.
        JSONObject referrer = state().insert("users", SystemApi.newUser(state(), newPhone(), "abc12345", "0"));
        referrer.put("register_province_id", "2");
        referrer.put("register_city_id", "201");
        referrer.put("register_area_id", "20101");
        String phone = newPhone();

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        RegisterActivity register = next(RegisterActivity.class);
        // Reusing the referrer's number must be refused as already registered, whatever code is
        // typed.
        type(register, R.id.et_phone, referrer.getString("telephone"));
        type(register, R.id.et_code, "123456");
        click(register, R.id.btn_next_step);
        waitForToast("该手机号已注册");

        type(register, R.id.et_phone, phone);
        // Requesting a code disables the code button at once, before any reply; the code is then
        // read back from the server's smsCodes map rather than guessed.
        click(register, R.id.tv_code);
        assertFalse(register.findViewById(R.id.tv_code).isEnabled());
        waitUntil(() -> state().smsCodes.containsKey(phone));
        waitForToast("验证码发送成功");
        type(register, R.id.et_code, state().smsCodes.get(phone));
        // rb_login_2 picks the registration kind that is later stored as type "2" on the new user.
        click(register, R.id.rb_login_2);
        click(register, R.id.btn_next_step);
        waitUntil(register::isFinishing);
        RegisterFinishActivity finish = next(RegisterFinishActivity.class);

        // the agreement: register stays disabled until it is ticked, and its link shows article 55
        assertFalse(finish.findViewById(R.id.btn_register).isEnabled());
        // The agreement link opens the article screen, which has loaded once its title text
        // arrives.
        click(finish, R.id.tv_protocol);
        DetailArticleListActivity agreement = next(DetailArticleListActivity.class);
        waitUntil(() -> "平台服务协议".equals(text(agreement, R.id.tv_article_title)));

        type(finish, R.id.et_password_set, "pass1234");
        type(finish, R.id.et_ensure_password, "pass1234");
        // a referrer fills in his area, and the picker still opens
        type(finish, R.id.et_recommend_telephone, referrer.getString("telephone"));
        // With a referrer typed, tapping the address row fills the address text from the
        // referrer's area and still starts the picker for a result.
        click(finish, R.id.layout_address);
        waitUntil(() -> "广东省 广州市 天河区".equals(text(finish, R.id.tv_register_address)));
        // The picker is built by hand from the intent the finish screen started for a result,
        // because Robolectric does not launch started activities by itself.
        ShadowActivity.IntentForResult forResult = shadowOf(finish).getNextStartedActivityForResult();
        RegistAddressActivity picker = Robolectric.buildActivity(RegistAddressActivity.class, forResult.intent).setup().get();
        // the provinces drop down by themselves; cities and districts on a tap once they are loaded
        assertTrue(dropDown(null).performItemClick(0));
        // For cities and districts, dropDown keeps tapping the row until a new popup shows with
        // rows in it, and then the first entry is picked.
        assertTrue(dropDown(() -> click(picker, R.id.tv_address_2)).performItemClick(0));
        assertTrue(dropDown(() -> click(picker, R.id.tv_address_3)).performItemClick(0));
        // tv_title2 confirms the choice and finishes the picker with a result intent.
        click(picker, R.id.tv_title2);
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        // The first row at each level gives this address, which replaces the referrer's area shown
        // earlier.
        assertEquals("北京市-北京市-东城区", picked.getStringExtra("address"));
        // The result is handed back to the finish screen by hand, under the same request intent.
        shadowOf(finish).receiveResult(forResult.intent, Activity.RESULT_OK, picked);

        ((CheckBox) finish.findViewById(R.id.cb_select)).setChecked(true);
        // With the box ticked and matching passwords, registration goes through and the screen
        // finishes with a success toast.
        click(finish, R.id.btn_register);
        waitUntil(finish::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The new row is found by its phone number; its area id comes from the district picked
        // first, not from the referrer.
        JSONObject user = state().find("users", "telephone", phone);
        assertEquals("2", user.getString("type"));
        assertEquals("10101", user.getString("area_id"));
        // recommend_id links the new user to the referrer whose number was typed.
        assertEquals(referrer.getString("id"), user.getString("recommend_id"));

        // The first login screen is still alive under the register flow, so that same instance
        // logs the new user in.
        logIn(login, phone, "pass1234");
        waitUntil(login::isFinishing);
        assertEquals(user, state().userByToken(SPUtils.getString("Token", "")));
    }

    @Test
    public void registrationRefusesAWrongCode() {
        String phone = newPhone();
        state().issueCode(phone);
        // The finish screen is started directly with the extras the register screen would pass,
        // carrying a code that does not match the one issued.
        Intent intent = new Intent().putExtra("phone", phone).putExtra("code", "wrong!").putExtra("reg_type", "0");
        RegisterFinishActivity finish = Robolectric.buildActivity(RegisterFinishActivity.class, intent).setup().get();
        click(finish, R.id.btn_register);
        // With nothing filled in, the address check is the first to answer.
        assertEquals("请选择注册地址", ShadowToast.getTextOfLatestToast());
        // A hand-built picker result with the three area ids and the joined address.
        Intent picked = new Intent().putExtra("areaId1", "1").putExtra("areaId2", "101")
                .putExtra("areaId3", "10101").putExtra("address", "北京市-北京市-东城区");
        click(finish, R.id.layout_address);
        // The result goes back under the intent that the address row just started.
        shadowOf(finish).receiveResult(shadowOf(finish).getNextStartedActivity(), Activity.RESULT_OK, picked);
        type(finish, R.id.et_password_set, "pass1234");
        type(finish, R.id.et_ensure_password, "pass1234");
        ((CheckBox) finish.findViewById(R.id.cb_select)).setChecked(true);
        click(finish, R.id.btn_register);
        // The wrong code is caught with the reply, so the screen stays open and no user row is
        // created for the number.
        waitForToast("验证码错误");
        assertFalse(finish.isFinishing());
        assertNull(state().find("users", "telephone", phone));
    }

    @Test
    public void readPlatformArticlesFromTheMineTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.tab_mine);
        // layout_5 on the Mine tab opens the article screen with the common-questions title.
        click(main.get(), R.id.layout_5);
        DetailArticleListActivity article = next(DetailArticleListActivity.class);
        assertEquals("常见问题", text(article, R.id.tv_title));
        // The title shown must equal the one stored for article 53, which proves that article was
        // loaded.
        waitUntil(() -> state().find("articles", "id", "53").getString("title").equals(text(article, R.id.tv_article_title)));
        assertEquals(View.GONE, article.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void resetTheLoginPasswordFromTheLoginScreen() {
        String phone = newPhone();
        state().insert("users", SystemApi.newUser(state(), phone, "abc12345", "0"));
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // The typed phone carries over into the reset screen.
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_forget);
        ForgetPasswordActivty forget = next(ForgetPasswordActivty.class);
        assertEquals(phone, text(forget, R.id.et_phone));
        click(forget, R.id.tv_code);
        waitUntil(() -> state().smsCodes.containsKey(phone));
        type(forget, R.id.et_password_set, "newpass99");
        type(forget, R.id.et_ensure_password, "newpass99");
        // Picks a code that must differ from the issued one: if the issued code is 000000, then
        // 111111 is typed, otherwise 000000.
        type(forget, R.id.et_code, "000000".equals(state().smsCodes.get(phone)) ? "111111" : "000000");
        click(forget, R.id.btn_change);
        waitForToast("验证码错误");
        // With the issued code the reset succeeds, and the screen closes with a toast.
        type(forget, R.id.et_code, state().smsCodes.get(phone));
        click(forget, R.id.btn_change);
        waitUntil(forget::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Afterwards the old password is refused and the new one logs in.
        logIn(login, phone, "abc12345");
        waitForToast("手机号或密码错误");
        logIn(login, phone, "newpass99");
        waitUntil(login::isFinishing);
        assertEquals(phone, state().userByToken(SPUtils.getString("Token", "")).getString("telephone"));
    }

    @Test
    public void changeThePayPasswordFromSecuritySettings() {
        // The returned user row is read again at the end to see the pay password the server
        // stored.
        JSONObject user = loginNewUser("0");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.tab_mine);
        click(main.get(), R.id.iv_setting);
        SettingActivity settings = next(SettingActivity.class);
        // The path is settings, then security, then the pay-password screen, where the user's
        // phone is prefilled.
        click(settings, R.id.layout_setting_3);
        SecuritySetActivity security = next(SecuritySetActivity.class);
        click(security, R.id.layout_security_4);
        ModifyPayPasswordActivity modify = next(ModifyPayPasswordActivity.class);
        assertEquals(user.getString("telephone"), text(modify, R.id.et_phone));
        click(modify, R.id.tv_code);
        waitUntil(() -> state().smsCodes.containsKey(user.getString("telephone")));
        type(modify, R.id.et_code, state().smsCodes.get(user.getString("telephone")));
        // The pay-password widget is a group whose first child is the edit text that holds the
        // digits.
        EditText digits = (EditText) ((ViewGroup) modify.findViewById(R.id.pay_password)).getChildAt(0);
        digits.setText("654321");
        digits.setText("6543"); // two digits taken back: what shows is sent, and refused
        click(modify, R.id.btn_modify);
        // The four remaining digits are refused with the six-digit toast, and no pay password is
        // stored.
        waitForToast("支付密码须为6位数字");
        assertEquals("", user.getString("pay_password"));
        digits.setText("123456");
        click(modify, R.id.btn_modify);
        waitUntil(modify::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Six digits are accepted: the row gets the password and is_set_paypwd becomes "1".
        assertEquals("123456", user.getString("pay_password"));
        assertEquals("1", user.getString("is_set_paypwd"));
    }

    @Test
    public void logOutShowsTheLoginPrompts() {
        loginNewUser("0");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Opening the course and schedule tabs first makes their fragments exist, so their login
        // prompts can be checked after logout.
        click(main.get(), R.id.tab_course);
        click(main.get(), R.id.tab_schedule);
        click(main.get(), R.id.tab_mine);
        assertEquals(View.GONE, tab(main.get(), "tab_mine").findViewById(R.id.tv_login).getVisibility());
        click(main.get(), R.id.iv_setting);
        SettingActivity settings = next(SettingActivity.class);
        // The exit button finishes the settings screen and empties the Token.
        click(settings, R.id.btn_exit);
        assertTrue(settings.isFinishing());
        assertEquals("", SPUtils.getString("Token", ""));

        // After a pause and resume, every visited tab shows its logged-out prompt.
        main.pause().resume();
        assertEquals(View.VISIBLE, tab(main.get(), "tab_mine").findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.VISIBLE, tab(main.get(), "tab_course").findViewById(R.id.layout_no_login).getVisibility());
        assertEquals(View.VISIBLE, tab(main.get(), "tab_schedule").findViewById(R.id.layout_no_login).getVisibility());
    }

    @Test
    public void anExpiredSessionOpensTheLoginScreen() {
        // A token the server never issued, so the first request that needs a login is refused.
        SPUtils.putString("Token", "a-token-the-server-does-not-know");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.tab_course);
        // the 点播 page asks for the user's lessons, which the server refuses with SIGNFAIL
        waitUntil(() -> ShadowToast.showedToast("登录过期,请重新登录"));
        // The login screen must be the next screen started.
        next(UserLoginActivity.class);
    }

    // ---- helpers ----

    private static void click(Activity a, int id) {
        // Clicks the view and then settles briefly, so short follow-up work has run before the
        // next step reads the screen.
        a.findViewById(id).performClick();
        settle(50);
    }

    /**
     * Fills the phone and password of the login screen and presses login; callers wait for the
     * toast or the finish themselves.
     */
    private static void logIn(UserLoginActivity login, String phone, String password) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
    }

    /** Opens (or waits for) a new drop-down with rows in it, tapping again while its rows are still loading. */
    private static ListPopupWindow dropDown(Runnable open) {
        // The popup that was showing before the call; when a tap callback is given, only a
        // different popup counts as the new drop-down.
        ListPopupWindow before = ShadowListPopupWindow.getLatestListPopupWindow();
        waitUntil(() -> {
            ListPopupWindow lpw = ShadowListPopupWindow.getLatestListPopupWindow();
            // Accepted once the latest popup is showing with rows; a null open accepts any such
            // popup, as for the province list that opens by itself.
            if (lpw != null && (open == null || lpw != before) && lpw.isShowing() && lpw.getListView().getCount() > 0) {
                return true;
            }
            // Not ready yet, so tap again: the rows may still be loading, and an earlier tap may
            // have found nothing to show.
            if (open != null) {
                open.run();
            }
            return false;
        });
        return ShadowListPopupWindow.getLatestListPopupWindow();
    }

    /**
     * Finds the tab fragment by the tag it was added under and returns its root view.
     */
    private static View tab(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }
}
