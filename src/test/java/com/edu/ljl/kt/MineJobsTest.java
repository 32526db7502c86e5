/*
 * Drives the Mine tab of MainActivity and the screens reached from it under Robolectric, while app
 * requests are answered by a stub server whose in-memory tables, reached through state(), the
 * tests seed, read and change directly. Each test logs in, either through base-class helpers or by
 * writing a token and user name into SPUtils, then opens screens by clicking views or by starting
 * recorded intents, and compares what the views show with the rows in state(). failRoute and
 * clearFailures make a route fail for a while, to check that lists survive a failed reload or
 * load-more. Replies are awaited through waitUntil conditions, with short settle pauses in a few
 * places, some before checking that a refused input changed nothing.
 */
package com.edu.ljl.kt;

import static com.edu.ljl.kt.ScreenSteps.open;
import static com.edu.ljl.kt.ScreenSteps.start;
import static com.edu.ljl.kt.ScreenSteps.text;
import static com.edu.ljl.kt.ScreenSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.edu.ljl.kt.activity.AttentionActivity;
import com.edu.ljl.kt.activity.AuthListActivity;
import com.edu.ljl.kt.activity.BandingEmailActivity;
import com.edu.ljl.kt.activity.BandingEmailDetailActivity;
import com.edu.ljl.kt.activity.BandingPhoneDetailActivity;
import com.edu.ljl.kt.activity.ChangeEmailActivity;
import com.edu.ljl.kt.activity.ChangePhoneByPhoneActivity;
import com.edu.ljl.kt.activity.DetailArticleListActivity;
import com.edu.ljl.kt.activity.FeedbackActivity;
import com.edu.ljl.kt.activity.GeneralizeManageActivity;
import com.edu.ljl.kt.activity.LessonSettingActivity;
import com.edu.ljl.kt.activity.MyCollectListActivity;
import com.edu.ljl.kt.activity.PersonalDataActivity;
import com.edu.ljl.kt.activity.RecommentMemberActivity;
import com.edu.ljl.kt.activity.SecuritySetActivity;
import com.edu.ljl.kt.activity.SettingActivity;
import com.edu.ljl.kt.activity.ShareRecommendActivity;
import com.edu.ljl.kt.activity.StudentManageActivity;
import com.edu.ljl.kt.activity.SwitchDialogActivity;
import com.edu.ljl.kt.activity.TeacherIntroActivity;
import com.edu.ljl.kt.activity.TodaySheduleActivity;
import com.edu.ljl.kt.activity.UserLoginActivity;
import com.edu.ljl.kt.activity.chart.LineChartView;
import com.edu.ljl.kt.activity.chart.SizeConvert;
import com.edu.ljl.kt.activity.chart.TestDataCenterActivity2;
import com.edu.ljl.kt.activity.chart.TestDataCenterActivity5;
import com.edu.ljl.kt.app.Constants;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.utils.HideDataUtil;
import com.edu.ljl.kt.view.CustomListView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.List;

import stubserver.State;
import stubserver.SystemApi;

/**
 * The Mine tab of MainActivity and the screens it opens, against the replacement server.
 */
public class MineJobsTest extends ServerTestBase {

    /** The Mine tab asks for these on every resume; granted, no permission screen comes between the screens it opens. */
    @Before
    public void grantPermissions() {
        // Granting through the application's shadow applies to the whole package, so every
        // activity built later in the test sees these permissions as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void dashboardShowsLoginPromptThenTheAccount() {
        // Before any login, only the login prompt is visible; the account block, the login tile
        // and both role menus are GONE.
        View out = mineTab(openMine());
        assertEquals(View.VISIBLE, out.findViewById(R.id.tv_login).getVisibility());
        for (int id : new int[]{R.id.layout_my_account, R.id.layout_login_tile, R.id.layout_student_menu, R.id.layout_teacher_menu}) {
            assertEquals(View.GONE, out.findViewById(id).getVisibility());
        }

        // The returned row is the live server record (later tests see it change after server
        // calls), so the puts below alter what the server will reply with.
        final JSONObject me = loginNewUser("0");
        me.put("nickname", "小明");
        me.put("balance", "120.50");
        me.put("profit", "8.00");
        me.put("k_coin", "30.00");
        me.put("love_coin", "5.00");
        // One collected lesson before the tab opens means tv_collect_num must read 1.
        collect(me, "0", firstLesson().getString("id"));
        MainActivity main = openMine();
        final View m = mineTab(main);
        // The balance is stored as 120.50 but expected as 120.5, and the profit 8.00 as 8.0, so
        // those two fields go through a numeric conversion, while k_coin and love_coin keep their
        // text. site_tel comes from a separate platform reply, so it is part of the condition too.
        waitUntil(() -> me.getString("nickname").equals(text(m, R.id.tv_name)) && "120.5".equals(text(m, R.id.tv_balance))
                && "1".equals(text(m, R.id.tv_collect_num)) && !"".equals(SPUtils.getString("site_tel", "")));
        assertEquals(View.GONE, m.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.iv_head_img).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.layout_student_menu).getVisibility());
        assertEquals("未认证", text(m, R.id.tv_auth));
        assertEquals("8.0", text(m, R.id.tv_earnings));
        assertEquals("30.00", text(m, R.id.tv_kcoin));
        assertEquals("5.00", text(m, R.id.tv_love_coin));
        // UserType 0 is the type the user was created with, and NickName is the nickname set on
        // the row above.
        assertEquals("0", SPUtils.getString("UserType", ""));
        assertEquals(me.getString("nickname"), SPUtils.getString("NickName", ""));
        // The stored site_tel must equal the phone in the first row of the platform table.
        assertEquals(state().rows("platform").get(0).getString("site_tel"), SPUtils.getString("site_tel", ""));
        // a footer link opens its article
        final Activity article = open(m.findViewById(R.id.layout_5), DetailArticleListActivity.class);
        // layout_5 is expected to open article 53 of the articles table, whose title must appear
        // once its reply is in.
        waitUntil(() -> state().find("articles", "id", "53").getString("title").equals(text(article, R.id.tv_article_title)));
    }

    @Test
    public void teacherModeShowsLessonsFollowersAndTodaysClasses() {
        JSONObject teacher = seededTeacherLogin();
        final View m = mineTab(teacherMine());
        // Switch reads teacher because teacherMine clicked layout_switch; UserType 1 comes from
        // the teacher's own row.
        assertEquals("teacher", SPUtils.getString("Switch", ""));
        assertEquals("1", SPUtils.getString("UserType", ""));
        assertEquals(View.VISIBLE, m.findViewById(R.id.layout_teacher_menu).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.layout_3_2).getVisibility());

        // three replies of their own
        final String lessons = String.valueOf(teacherLessons(teacher).size());
        // Each expected count is worked out from state with the helper filters below: active
        // lessons, type 1 collections pointing at the teacher, and schedules that start today.
        final String followed = String.valueOf(followers(teacher).size());
        final String classes = String.valueOf(todaysClasses(teacher));
        waitUntil(() -> lessons.equals(text(m, R.id.tv_lesson_setting)) && followed.equals(text(m, R.id.tv_attention))
                && classes.equals(text(m, R.id.tv_class)));
    }

    @Test
    public void settingsShowCacheDialSupportAndOpenTheirScreens() throws Exception {
        loginNewUser("0");
        MainActivity main = openMine();
        waitUntil(() -> !"".equals(SPUtils.getString("site_tel", "")));
        // A 2048-byte file, that is 2 KB, is written to the cache directory before SettingActivity
        // opens, so the cache size shown has something to report in KB.
        File junk = new File(main.getCacheDir(), "junk.bin");
        try (FileOutputStream f = new FileOutputStream(junk)) {
            f.write(new byte[2048]);
        }
        final SettingActivity setting = open(mineTab(main).findViewById(R.id.iv_setting), SettingActivity.class);
        String tel = state().rows("platform").get(0).getString("site_tel");
        assertEquals(tel, text(setting, R.id.tv_phone));
        assertTrue(text(setting, R.id.tv_cache).endsWith("KB"));

        // null skips the class check, because a dial intent carries an action and a tel: URI
        // instead of a component.
        Intent dial = clickOpens(setting, R.id.layout_setting_5, null);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + tel, dial.getDataString());
        Intent about = clickOpens(setting, R.id.layout_setting_6, DetailArticleListActivity.class);
        assertEquals("关于我们", about.getStringExtra("title"));
        // The about intent is started by hand, so its tId extra picks the article whose title must
        // appear.
        final Activity article = start(DetailArticleListActivity.class, about);
        waitUntil(() -> state().find("articles", "id", about.getStringExtra("tId")).getString("title").equals(text(article, R.id.tv_article_title)));
        clickOpens(setting, R.id.layout_setting_1, PersonalDataActivity.class);
        clickOpens(setting, R.id.layout_setting_2, AuthListActivity.class);
        clickOpens(setting, R.id.layout_setting_3, SecuritySetActivity.class);

        // Clearing must delete the junk file and blank tv_cache; the success toast is checked only
        // after both are seen.
        setting.findViewById(R.id.layout_setting_4).performClick();
        waitUntil(() -> !junk.exists() && "".equals(text(setting, R.id.tv_cache)));
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void securityShowsMaskedPhoneAndChangesThePhone() {
        JSONObject me = loginNewUser("0");
        String old = me.getString("telephone");
        final SecuritySetActivity security = openSecurity();
        // The expected mask is computed with the app's own HideDataUtil instead of being
        // hard-coded.
        assertEquals(HideDataUtil.hidePhoneNo(old), text(security, R.id.tv_phone));
        assertEquals("请输入邮箱地址", text(security, R.id.tv_email));

        Activity detail = open(security.findViewById(R.id.layout_security_1), BandingPhoneDetailActivity.class);
        assertEquals(HideDataUtil.hidePhoneNo(old), text(detail, R.id.et_phone));
        // A code for the old phone is typed before btn_change, which opens the new-phone screen.
        String oldCode = requestCode(detail, R.id.tv_get_code, old);
        type(detail, R.id.et_code, oldCode);
        final Activity change = open(detail.findViewById(R.id.btn_change), ChangePhoneByPhoneActivity.class);
        String tel = newPhone();
        type(change, R.id.et_phone2, tel);
        String newCode = requestCode(change, R.id.tv_get_code2, tel);
        // The wrong code always differs from the real one: if the real code happens to be 000000,
        // 111111 is typed instead.
        type(change, R.id.et_code2, "000000".equals(newCode) ? "111111" : "000000");
        change.findViewById(R.id.btn_change).performClick();
        waitForToast("新手机验证码错误");
        // The refused change leaves the server row's phone untouched.
        assertEquals(old, me.getString("telephone"));

        type(change, R.id.et_code2, newCode);
        change.findViewById(R.id.btn_change).performClick();
        waitUntil(change::isFinishing);
        assertEquals("手机号码更改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(tel, me.getString("telephone"));

        // the user then logs in with the new phone
        SPUtils.putString("Token", "");
        // With the token blanked, the Mine tab shows the login prompt again. A login with the new
        // phone and password abc12345 must store a token and the new phone as userName.
        MainActivity main = openMine();
        Activity login = open(mineTab(main).findViewById(R.id.tv_login), UserLoginActivity.class);
        type(login, R.id.et_phone, tel);
        type(login, R.id.et_password, "abc12345");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> !"".equals(SPUtils.getString("Token", "")));
        assertEquals(tel, SPUtils.getString("userName", ""));
    }

    /**
     * A malformed address is refused before the server row changes; a valid one is bound, and a
     * second flow through the detail screen replaces it.
     */
    @Test
    public void bindsThenChangesTheEmailAndRefusesAMalformedOne() {
        JSONObject me = loginNewUser("0");
        String tel = me.getString("telephone");
        SecuritySetActivity security = openSecurity();
        // clickOpens only records the intent, so its title extra is checked and then the screen is
        // started by hand.
        Intent bindIntent = clickOpens(security, R.id.layout_security_2, BandingEmailActivity.class);
        assertEquals("绑定邮箱", bindIntent.getStringExtra("title"));
        final Activity bind = start(BandingEmailActivity.class, bindIntent);
        // The code is requested for the account's telephone, not for an email address.
        type(bind, R.id.et_code, requestCode(bind, R.id.tv_code, tel));
        type(bind, R.id.et_new_email, "not-an-address");
        bind.findViewById(R.id.btn_change).performClick();
        assertEquals("请输入正确邮箱地址", ShadowToast.getTextOfLatestToast());
        // The malformed address is refused with a toast. After a short pause the server row's
        // email is still empty.
        settle(200);
        assertEquals("", me.getString("email"));

        type(bind, R.id.et_new_email, "me@example.com");
        bind.findViewById(R.id.btn_change).performClick();
        // the progress dialog shows until the reply is in; then the tip dialog follows it
        waitUntil(() -> "me@example.com".equals(me.getString("email")) && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip)).getText().toString().contains("me@example.com"));

        // Reopening security shows the bound address, and layout_security_2 now leads to the
        // detail screen instead of the binding one.
        security = openSecurity();
        assertEquals("me@example.com", text(security, R.id.tv_email));
        Activity detail = open(security.findViewById(R.id.layout_security_2), BandingEmailDetailActivity.class);
        assertEquals("me@example.com", text(detail, R.id.et_email));
        final Activity change = open(detail.findViewById(R.id.btn_change), ChangeEmailActivity.class);
        type(change, R.id.et_code, requestCode(change, R.id.tv_code, tel));
        type(change, R.id.et_new_email, "new@example.org");
        change.findViewById(R.id.btn_change).performClick();
        waitUntil(() -> "new@example.org".equals(me.getString("email")));
    }

    @Test
    public void feedbackIsSentAndEmptyTextRefused() {
        JSONObject me = loginNewUser("0");
        MainActivity main = openMine();
        mineTab(main).findViewById(R.id.layout_8).performClick();
        // The screen is built with an ActivityController instead of open, so the test can later
        // drive it through pause, stop and destroy.
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final Activity feedback = screen.get();
        // Text made only of spaces counts as empty: the commit is refused and no feedback row is
        // written for the user.
        type(feedback, R.id.et_info, "   ");
        feedback.findViewById(R.id.btn_commit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        settle(200);
        assertTrue(state().where("feedback", "user_id", me.getString("id")).isEmpty());

        type(feedback, R.id.et_info, "希望增加夜间模式");
        feedback.findViewById(R.id.btn_commit).performClick();
        waitUntil(feedback::isFinishing);
        // Exactly one row must exist for the user, so the refused attempt added nothing.
        List<JSONObject> rows = state().where("feedback", "user_id", me.getString("id"));
        assertEquals(1, rows.size());
        assertEquals("希望增加夜间模式", rows.get(0).getString("content"));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // gone, the screen leaves no listener with the downloader
        screen.pause().stop().destroy();
        // FileDownloader keeps its listeners in static lists, so any listener left there keeps the
        // screen reachable after destroy. Both of the screen's listener fields are read by
        // reflection and must be absent from both lists.
        assertFalse(ReflectionHelpers.<List<?>>getStaticField(FileDownloader.class, "statusListeners")
                .contains(ReflectionHelpers.getField(feedback, "mOnFileDownloadStatusListener")));
        assertFalse(ReflectionHelpers.<List<?>>getStaticField(FileDownloader.class, "changeListeners")
                .contains(ReflectionHelpers.getField(feedback, "mOnDownloadFileChangeListener")));
    }

    @Test
    public void favouritesListOpenAndRemove() {
        final JSONObject me = loginNewUser("0");
        JSONObject lesson = firstLesson();
        // A type 1 user is a teacher; a type 1 collection points at a user id and a type 0
        // collection at a lesson id.
        JSONObject teacher = state().where("users", "type", "1").get(0);
        collect(me, "0", lesson.getString("id"));
        collect(me, "1", teacher.getString("id"));
        MainActivity main = openMine();
        FragmentActivity favourites = open(mineTab(main).findViewById(R.id.layout_mine_1), MyCollectListActivity.class);
        // The activity's first fragment holds a pager whose child fragments are the tabs: index 0
        // lists lessons and index 1 lists teachers.
        List<Fragment> tabs = favourites.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
        final ListView lessons = (ListView) tabs.get(0).getView().findViewById(R.id.lv_msg);
        final ListView teachers = (ListView) tabs.get(1).getView().findViewById(R.id.lv_msg);
        waitUntil(() -> lessons.getAdapter() != null && teachers.getAdapter() != null);
        // Adapter position 1 is the first row, because each list has a header at position 0.
        assertEquals(lesson.getString("title"), itemText(lessons, 1, R.id.tv_name));
        assertEquals(teacher.getString("fullname"), itemText(teachers, 1, R.id.tv_name));

        // a lesson opens its detail screen, a teacher their page
        lessons.performItemClick(null, 1, 0);
        // The started activity is awaited before it is taken; its guid extra must be the lesson's
        // guid.
        waitUntil(() -> shadowOf(favourites).peekNextStartedActivity() != null);
        Intent detail = shadowOf(favourites).getNextStartedActivity();
        assertTrue(detail.getComponent().getClassName().contains("DetailLessonAcitivity"));
        assertEquals(lesson.getString("guid"), detail.getStringExtra("guid"));
        // a reload that fails leaves the list showing the rows its adapter holds
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) tabs.get(0).getView().findViewById(R.id.refresh);
        // The refresh listener is read from SwipeRefreshLayout's private field, so a reload can be
        // driven without a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener reload = ReflectionHelpers.getField(refresh, "mListener");
        state().failRoute("users", "", "getCollectList", "服务器维护中");
        refresh.setRefreshing(true);
        reload.onRefresh();
        waitUntil(() -> !refresh.isRefreshing());
        state().clearFailures();
        // After the failed reload, the list's count must still equal its adapter's count.
        assertEquals(lessons.getAdapter().getCount(), lessons.getCount());
        // With the failure cleared, a second reload must show the single collected lesson again.
        refresh.setRefreshing(true);
        reload.onRefresh();
        waitUntil(() -> !refresh.isRefreshing() && count(lessons) == 1);
        teachers.performItemClick(null, 1, 0);
        // Taken straight after the click, with no wait, unlike the lesson detail above.
        Intent intro = shadowOf(favourites).getNextStartedActivity();
        assertEquals(TeacherIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(teacher.getString("id"), intro.getStringExtra("teacher_id"));

        // removing the lesson takes it off the list and the server
        ListAdapter adapter = lessons.getAdapter();
        // The delete button is clicked on a row view freshly built by the adapter. The row leaves
        // the wrapped adapter at once; the server removal is awaited, and the teacher favourite
        // must survive it.
        adapter.getView(1, null, lessons).findViewById(R.id.layout_delete).performClick();
        assertEquals(0, ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount());
        waitUntil(() -> collections(me, "0").isEmpty());
        assertEquals(1, collections(me, "1").size());
    }

    @Test
    public void favouriteTeachersLoadMoreThenReloadFromTheFirstPage() {
        JSONObject me = loginNewUser("0");
        // Eleven followed teachers is one more than a first page of ten, so a load-more has
        // exactly one row to bring.
        for (int i = 0; i < 11; i++) {
            collect(me, "1", state().insert("users", SystemApi.newUser(state(), newPhone(), "abc12345", "1")).getString("id"));
        }
        MainActivity main = openMine();
        mineTab(main).findViewById(R.id.layout_mine_1).performClick();
        ActivityController<MyCollectListActivity> screen = Robolectric.buildActivity(MyCollectListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ((ViewPager) screen.get().findViewById(R.id.vp_FindFragment_pager)).setCurrentItem(1);
        final ListView teachers = (ListView) screen.get().getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.lv_msg);
        waitUntil(() -> teachers.getAdapter() != null && count(teachers) == 10);
        // a load-more that fails completes, and the next one asks for the same page
        failedLoadMore(teachers, "users", "", "getCollectList");
        // The private loadMore is called directly in place of scrolling to the end; the list
        // reaches 11 only if the failed attempt did not move past the page it asked for.
        ReflectionHelpers.callInstanceMethod(CustomListView.class, teachers, "loadMore");
        waitUntil(() -> count(teachers) == 11);
        // a reload that fails leaves the list knowing what its adapter holds
        state().failRoute("users", "", "getCollectList", "服务器维护中");
        // Here a pause and resume of the screen is what sets off the reload, which fails while the
        // route is failing.
        screen.pause().resume();
        // The loading view sits two levels above the list, in the tab's root; it turning GONE
        // marks the failed reload as finished.
        View loading = ((View) teachers.getParent().getParent()).findViewById(R.id.layout_loading);
        waitUntil(() -> loading.getVisibility() == View.GONE);
        assertEquals(teachers.getAdapter().getCount(), teachers.getCount());
        state().clearFailures();
        screen.pause().resume();
        // A successful reload starts again from the first page, so the 11 rows drop back to 10.
        waitUntil(() -> count(teachers) == 10);
    }

    @Test
    public void favouritesAddedAfterAnEmptyListShowOnRefreshAndPageAgain() {
        JSONObject me = loginNewUser("0");
        MainActivity main = openMine();
        FragmentActivity favourites = open(mineTab(main).findViewById(R.id.layout_mine_1), MyCollectListActivity.class);
        List<Fragment> tabs = favourites.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
        for (Fragment tab : tabs.subList(0, 2)) { // both first loads find nothing
            waitUntil(() -> tab.getView().findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        }
        for (int i = 0; i < 11; i++) {
            // The same lesson collected eleven times still gives eleven rows, one beyond a page of
            // ten, alongside eleven new teachers.
            collect(me, "0", firstLesson().getString("id"));
            collect(me, "1", state().insert("users", SystemApi.newUser(state(), newPhone(), "abc12345", "1")).getString("id"));
        }
        for (Fragment tab : tabs.subList(0, 2)) {
            ((ViewPager) favourites.findViewById(R.id.vp_FindFragment_pager)).setCurrentItem(tabs.indexOf(tab));
            final View root = tab.getView();
            final ListView list = (ListView) root.findViewById(R.id.lv_msg);
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
            SwipeRefreshLayout.OnRefreshListener reload = ReflectionHelpers.getField(refresh, "mListener");
            for (int round = 0; round < 2; round++) { // the second round starts after the last page
                // Round 0 shows that a refresh after an empty first load finds the new rows. Round
                // 1 refreshes after load-more has reached the end, and must again show ten rows
                // and allow another load-more.
                reload.onRefresh();
                waitUntil(() -> list.getAdapter() != null && count(list) == 10);
                assertEquals(View.GONE, root.findViewById(R.id.tv_no_data).getVisibility());
                if (round == 0 && tab == tabs.get(0)) { // the teachers' tab does this in its own test
                    failedLoadMore(list, "users", "", "getCollectList");
                }
                ReflectionHelpers.callInstanceMethod(CustomListView.class, list, "loadMore");
                waitUntil(() -> count(list) == 11);
            }
        }
    }

    @Test
    public void teacherSeesFollowersStudentsLessonsAndTodaysSchedule() {
        JSONObject teacher = seededTeacherLogin();
        MainActivity main = teacherMine();

        // layout_mine_1_teacher opens the followers screen, whose row count must equal the type 1
        // collections pointing at this teacher.
        final Activity attention = open(mineTab(main).findViewById(R.id.layout_mine_1_teacher), AttentionActivity.class);
        final ListView followers = (ListView) attention.findViewById(R.id.lv_msg);
        waitUntil(() -> followers.getAdapter() != null);
        List<JSONObject> fans = followers(teacher);
        assertEquals(fans.size(), count(followers));

        // This clickOpens form searches for the id only within the Mine tab's view.
        Intent studentsIntent = clickOpens(main, mineTab(main), R.id.layout_3_1, StudentManageActivity.class);
        assertEquals("学生管理", studentsIntent.getStringExtra("title"));
        final Activity students = start(StudentManageActivity.class, studentsIntent);
        final ListView list = (ListView) students.findViewById(R.id.lv_msg);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("学生管理", text(students, R.id.tv_title));
        // The first student's phone must be a real user's telephone, and that row's chat button
        // must dial the same number.
        String first = itemText(list, 1, R.id.tv_phone);
        assertNotNull(state().find("users", "telephone", first));
        list.getAdapter().getView(1, null, list).findViewById(R.id.layout_chat).performClick();
        Intent dial = shadowOf(students).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + first, dial.getDataString());

        Intent lessonsIntent = clickOpens(main, mineTab(main), R.id.layout_mine_2_teacher, LessonSettingActivity.class);
        assertEquals(teacher.getString("id"), lessonsIntent.getStringExtra("teacher_id"));
        final Activity lessons = start(LessonSettingActivity.class, lessonsIntent);
        final GridView gv = (GridView) lessons.findViewById(R.id.gv_lesson);
        waitUntil(() -> gv.getAdapter() != null);
        // The grid has no header, so it holds one cell per active lesson of the teacher, and
        // position 0 is the first of them.
        assertEquals(teacherLessons(teacher).size(), gv.getAdapter().getCount());
        gv.performItemClick(null, 0, 0);
        Intent lessonDetail = shadowOf(lessons).getNextStartedActivity();
        assertEquals(teacherLessons(teacher).get(0).getString("guid"), lessonDetail.getStringExtra("guid"));

        final Activity today = open(mineTab(main).findViewById(R.id.layout_mine_3_teacher), TodaySheduleActivity.class);
        final ListView classes = (ListView) today.findViewById(R.id.lv_msg);
        waitUntil(() -> classes.getAdapter() != null);
        assertEquals(todaysClasses(teacher), count(classes));
    }

    @Test
    public void dataCentreChartsVisitsPerPeriod() {
        JSONObject teacher = loginNewUser("1");
        String id = teacher.getString("id");
        LocalDate today = LocalDate.now();
        // Visits 6 days ago (7) and today (3) fall in the 7-day window, summing to 10; the one 20
        // days ago (5) only joins the 30-day view, giving 15.
        state().insert("visits", State.obj("user_id", id, "time", today.minusDays(6).toString(), "number", "7"));
        state().insert("visits", State.obj("user_id", id, "time", today.toString(), "number", "3"));
        state().insert("visits", State.obj("user_id", id, "time", today.minusDays(20).toString(), "number", "5"));
        MainActivity main = teacherMine();
        final TestDataCenterActivity5 centre = open(mineTab(main).findViewById(R.id.layout_3_2), TestDataCenterActivity5.class);
        final BarChart chart = (BarChart) centre.findViewById(R.id.barchart);
        // mData is the chart's private data field; a non-null value marks the first reply as
        // applied.
        waitUntil(() -> ReflectionHelpers.getField(chart, "mData") != null);
        BarData week = ReflectionHelpers.getField(chart, "mData");
        assertEquals(7, week.getXValCount());
        // substring(5) of an ISO yyyy-MM-dd date drops the year and keeps MM-dd; the oldest day of
        // the window is the first label.
        assertEquals(today.minusDays(6).toString().substring(5), week.getXVals().get(0));
        assertEquals(7f, week.getDataSet().getYVals().get(0).getVal(), 0f);
        assertEquals(10f, sum(week), 0f);

        // a tap on the first bar shows its value in the marker
        Bitmap canvas = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        // The chart is drawn once before the tap, then the tap lands 2 pixels inside the left edge
        // of the content area at mid-height, on the first bar; drawing again renders the marker
        // with that bar's value of 7.
        chart.draw(new Canvas(canvas));
        RectF content = ReflectionHelpers.getField(chart, "mContent");
        tap(chart, content.left + 2, content.centerY());
        chart.draw(new Canvas(canvas));
        View marker = ReflectionHelpers.getField(chart, "mMarkerView");
        assertEquals("7", text(marker, R.id.tvContent));

        centre.findViewById(R.id.tv_time2).performClick();
        // tv_time2 switches the chart to 30 buckets and tv_time3 to 12.
        waitUntil(() -> ((BarData) ReflectionHelpers.getField(chart, "mData")).getXValCount() == 30);
        assertEquals(15f, sum(ReflectionHelpers.getField(chart, "mData")), 0f);
        centre.findViewById(R.id.tv_time3).performClick();
        waitUntil(() -> ((BarData) ReflectionHelpers.getField(chart, "mData")).getXValCount() == 12);
    }

    /** The line chart variant of the data centre, which nothing opens: its width follows the points that come. */
    @Test
    public void lineChartWidensForTheLoadedVisits() {
        loginNewUser("1");
        TestDataCenterActivity2 centre = Robolectric.buildActivity(TestDataCenterActivity2.class).setup().get();
        final View chart = centre.findViewById(R.id.histogram_view_item_1);
        // Computed with SizeConvert.dip2px per term; at a density of 1 this is 4 × 80 + 2 × 12 =
        // 344 pixels.
        final int wide = 4 * SizeConvert.dip2px(centre, 80) + 2 * SizeConvert.dip2px(centre, 12); // two points
        waitUntil(() -> chart.getWidth() == wide);
        LineChartView made = new LineChartView(centre); // a chart made in code draws as well
        // The colour arguments are ARGB ints; the test only requires that measuring, laying out
        // and drawing the view complete.
        made.setPaints(0, 0, 0xff999999, 0xffee5200, 0xff424242, 0xffee5200, 0xffee5200, 0xff424242, 0xff424242);
        made.measure(0, 0);
        made.layout(0, 0, made.getMeasuredWidth(), made.getMeasuredHeight());
        made.draw(new Canvas(Bitmap.createBitmap(made.getWidth(), made.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The promotion screen variant, which nothing opens: its three tabs page through collected lessons. */
    @Test
    public void generalizeListsLoadTheirNextPage() {
        JSONObject me = loginNewUser("0");
        // Eleven distinct lessons is one beyond a page of ten, so each tab has exactly one row
        // left to load.
        for (JSONObject l : state().rows("lessons").subList(0, 11)) {
            collect(me, "0", l.getString("id"));
        }
        FragmentActivity promo = Robolectric.buildActivity(GeneralizeManageActivity.class).setup().get();
        List<Fragment> tabs = promo.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
        for (int i = 0; i < 3; i++) {
            ((ViewPager) promo.findViewById(R.id.vp_FindFragment_pager)).setCurrentItem(i);
            final ListView list = (ListView) tabs.get(i).getView().findViewById(R.id.lv_msg);
            waitUntil(() -> list.getAdapter() != null && count(list) == 10);
            failedLoadMore(list, "users", "", "getCollectList");
            ReflectionHelpers.callInstanceMethod(CustomListView.class, list, "loadMore");
            waitUntil(() -> count(list) > 10);
            // After the eleventh row arrives, a short pause lets any further load finish, so the
            // exact count of 11 shows that no page was added twice.
            settle(200);
            assertEquals(11, count(list));
        }
    }

    @Test
    public void promotionListsReferredMembersAndSharesTheQrCode() {
        JSONObject me = loginNewUser("0");
        // One referred user of each type 0, 1 and 2, each tagged with this user's recommend_id;
        // tab i must list only the user of type i.
        String[] kinds = {"0", "1", "2"};
        for (String kind : kinds) {
            JSONObject u = state().insert("users", SystemApi.newUser(state(), newPhone(), "abc12345", kind));
            u.put("recommend_id", me.getString("id"));
            u.put("nickname", "推荐" + kind);
        }
        MainActivity main = openMine();
        final FragmentActivity promo = open(mineTab(main).findViewById(R.id.layout_4), RecommentMemberActivity.class);
        List<Fragment> tabs = promo.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
        ViewPager pager = (ViewPager) promo.findViewById(R.id.vp_FindFragment_pager);
        for (int i = 0; i < kinds.length; i++) {
            pager.setCurrentItem(i);
            final ListView list = (ListView) tabs.get(i).getView().findViewById(R.id.lv_msg);
            waitUntil(() -> list.getAdapter() != null);
            assertEquals(1, count(list));
            assertEquals("推荐" + kinds[i], itemText(list, 1, R.id.tv_name));
            failedLoadMore(list, "users", "", "getExtendUsers");
        }

        settle(300);
        Intent share = clickOpens(promo, R.id.layout_share, ShareRecommendActivity.class);
        // The expected share text is built from Constants.URL with the user's phone as the
        // register query parameter.
        String link = Constants.URL + "/index.html#/register?telephone=" + me.getString("telephone");
        assertEquals(link, share.getStringExtra("content1"));
        assertEquals(me.getString("telephone"), share.getStringExtra("content3"));
        Bitmap qr = share.getParcelableExtra("bitmap");
        assertNotNull(qr);
        Activity shown = start(ShareRecommendActivity.class, share);
        assertEquals(link, text(shown, R.id.tv_name_2));
        assertEquals(me.getString("telephone"), text(shown, R.id.tv_name_3));
        // The shown screen's ImageView must display the same bitmap that was passed in the share
        // intent.
        assertEquals(qr, ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.iv_pic)).getDrawable()).getBitmap());
    }

    // ---- helpers ----

    /** The Mine tab switched to teacher mode, once the user info has come back. */
    private static MainActivity teacherMine() {
        MainActivity main = openMine();
        // The click waits for a non-empty UserType. The dialog's intent is only taken from the
        // queue, never started, yet the Switch preference reads teacher afterwards.
        waitUntil(() -> !"".equals(SPUtils.getString("UserType", "")));
        clickOpens(main, mineTab(main), R.id.layout_switch, SwitchDialogActivity.class);
        return main;
    }

    /** MainActivity, Mine tab, settings, security; once the user info has come back. */
    private static SecuritySetActivity openSecurity() {
        MainActivity main = openMine();
        Activity setting = open(mineTab(main).findViewById(R.id.iv_setting), SettingActivity.class);
        final SecuritySetActivity s = open(setting.findViewById(R.id.layout_setting_3), SecuritySetActivity.class);
        // tv_phone is filled from the user info reply, so a non-empty value marks the screen as
        // loaded.
        waitUntil(() -> !"".equals(text(s, R.id.tv_phone)));
        return s;
    }

    /** Logs the app in as the first seeded teacher (its lessons, followers and classes are seed data). */
    private static JSONObject seededTeacherLogin() {
        // Writing a token issued by the stub server, and the phone as userName, logs the app in
        // without the login screen; the first type 1 user is taken as the teacher.
        JSONObject t = state().where("users", "type", "1").get(0);
        SPUtils.putString("Token", state().issueToken(t));
        SPUtils.putString("userName", t.getString("telephone"));
        return t;
    }

    private static void collect(JSONObject user, String type, String id) {
        // Each call inserts a new row, so the same resource can be collected more than once; type
        // 0 is a lesson and type 1 a teacher.
        state().insert("collections", State.obj("user_id", user.getString("id"), "type", type, "resource_id", id,
                "create_time", State.now()));
    }

    private static List<JSONObject> collections(JSONObject user, String type) {
        List<JSONObject> out = state().where("collections", "user_id", user.getString("id"));
        // Keeps only the user's collections of the given type.
        out.removeIf(c -> !type.equals(c.getString("type")));
        return out;
    }

    private static List<JSONObject> followers(JSONObject teacher) {
        List<JSONObject> out = state().where("collections", "resource_id", teacher.getString("id"));
        // A follower is any type 1 collection whose resource_id is this teacher's id.
        out.removeIf(c -> !"1".equals(c.getString("type")));
        return out;
    }

    private static List<JSONObject> teacherLessons(JSONObject teacher) {
        List<JSONObject> out = state().where("lessons", "user_id", teacher.getString("id"));
        // Only status 1 lessons count, the same filter firstLesson uses.
        out.removeIf(l -> !"1".equals(l.getString("status")));
        return out;
    }

    private static int todaysClasses(JSONObject teacher) {
        String today = LocalDate.now().toString();
        int n = 0;
        for (JSONObject x : state().where("schedules", "user_id", teacher.getString("id"))) {
            // start_time is compared as text: a row counts when it begins with today's date in
            // yyyy-MM-dd form.
            n += x.getString("start_time").startsWith(today) ? 1 : 0;
        }
        return n;
    }

    private static JSONObject firstLesson() {
        return state().where("lessons", "status", "1").get(0);
    }

    /** Taps the view, asks the server for an SMS code and returns the code it sent to the phone. */
    private static String requestCode(Activity a, int id, final String phone) {
        // The phone's old code is removed and the toasts reset first, so both the awaited success
        // toast and the code read afterwards come from this click.
        state().smsCodes.remove(phone);
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitForToast("验证码发送成功");
        return state().smsCodes.get(phone);
    }

    /** Clicks the view and returns the activity it started (of the given class, if given). */
    private static Intent clickOpens(Activity a, int id, Class<?> expected) {
        return clickOpens(a, a.getWindow().getDecorView(), id, expected);
    }

    private static Intent clickOpens(Activity a, View root, int id, Class<?> expected) {
        root.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // read only once; null means the click started nothing.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        if (expected != null) {
            assertEquals(expected.getName(), i.getComponent().getClassName());
        }
        return i;
    }

    /** Rows of a list, without its header. */
    private static int count(ListView list) {
        // Adapter positions include header and footer views, so they are subtracted; for example
        // one header and 10 rows give an adapter count of 11 and a result of 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String itemText(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter instead of reading a child on screen, so rows
        // outside the visible area can be read too.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private static float sum(BarData data) {
        float s = 0;
        // Adds up the bar values, for example 7 and 3 in the week view give 10.
        for (BarEntry e : data.getDataSet().getYVals()) {
            s += e.getVal();
        }
        return s;
    }

    private static void tap(View v, float x, float y) {
        // Down and up share one down time and are 50 ms apart, short enough to count as a tap
        // rather than a long press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
