/*
 * Exercises the home tab's discovery screens under Robolectric and checks what each screen shows
 * against the rows held in the server state returned by state(). Every test starts from home(),
 * follows the Intent the home screen records as started, builds that Intent's activity, and waits
 * for its adapters before asserting. Expected values are rebuilt by filtering the state rows the
 * same way the screen's list should be filtered. The helpers below drive the drop-down menus
 * through the most recent PopupWindow, fake finger drags on the pull-to-refresh layout, and read
 * row labels by inflating adapter views. Some tests change the state (row status, failing routes)
 * and undo it before checking further.
 */
package com.edu.ljl.kt;

import static com.edu.ljl.kt.ScreenSteps.clickText;
import static com.edu.ljl.kt.ScreenSteps.open;
import static com.edu.ljl.kt.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.edu.ljl.kt.activity.DetailLessonAcitivity1;
import com.edu.ljl.kt.activity.DetailLessonAcitivity2;
import com.edu.ljl.kt.activity.DetailLessonAcitivity3;
import com.edu.ljl.kt.activity.DetailLessonAcitivity4;
import com.edu.ljl.kt.activity.DetailLessonAcitivity5;
import com.edu.ljl.kt.activity.DetailLessonAcitivity6;
import com.edu.ljl.kt.activity.HomepageKeywordQueryActivity;
import com.edu.ljl.kt.activity.HomepageMoreActivity;
import com.edu.ljl.kt.activity.RecommendTeacherActivity;
import com.edu.ljl.kt.activity.SelectCityActivity;
import com.edu.ljl.kt.activity.TeacherIntroActivity;
import com.edu.ljl.kt.activity.TestActivity2;
import com.edu.ljl.kt.activity.UserLoginActivity;
import com.edu.ljl.kt.view.MyPagerGalleryView;
import com.edu.ljl.kt.view.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Discovery jobs, each from MainActivity's home tab against the replacement server.
 */
public class DiscoveryJobsTest extends ServerTestBase {

    /**
     * Indexed by a lesson's type parsed as an integer: type "0" maps to DetailLessonAcitivity1 and
     * "5" to DetailLessonAcitivity6; any type outside 0 to 5 makes the lookup throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final Class<?>[] DETAIL = {DetailLessonAcitivity1.class, DetailLessonAcitivity2.class,
            DetailLessonAcitivity3.class, DetailLessonAcitivity4.class, DetailLessonAcitivity5.class,
            DetailLessonAcitivity6.class};

    /**
     * Picks 广州市 in the city screen, hands that screen's result back to the home activity, and
     * expects the home lesson grid to reload with that city's lessons.
     */
    @Test
    public void chooseCityReloadsHomeForIt() {
        MainActivity main = home();
        main.findViewById(R.id.layout_city_select).performClick();
        // Robolectric records started activities instead of launching them; this takes the Intent
        // the city tap produced.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), pick.getComponent().getClassName());

        // Built from the recorded Intent so the city screen gets the same extras the home screen
        // sent.
        SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
        final ListView list = (ListView) city.findViewById(R.id.lv_msg);
        waitUntil(() -> list.getAdapter() != null);
        // the province 广东省 lists its cities; tap 广州市
        View row = null;
        // The last row whose tv_name is 广东省 wins; if no row matches, row stays null when it is
        // handed to clickText.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row, so rows that were never laid
            // out can still be read and tapped.
            View r = list.getAdapter().getView(i, null, list);
            if ("广东省".equals(text(r, R.id.tv_name))) {
                row = r;
            }
        }
        clickText(row, "广州市");
        assertTrue(city.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        Intent data = shadowOf(city).getResultIntent();
        JSONObject guangzhou = state().find("areas", "areaname", "广州市");
        assertEquals(guangzhou.getString("id"), data.getStringExtra("id"));

        // Feeds the result to the home activity as if the city screen had returned it to the
        // request that started it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, data);
        assertEquals("广州市", text(main, R.id.tv_city_name));
        final List<String> expected = new ArrayList<>();
        for (JSONObject l : state().where("lessons", "city_id", guangzhou.getString("id"))) {
            // Mirrors the home grid's filter: status "1", is_aux not "1" and type not "3"; a
            // lesson with status "1", is_aux "0" and type "3" is left out.
            if ("1".equals(l.getString("status")) && !"1".equals(l.getString("is_aux")) && !"3".equals(l.getString("type"))) {
                expected.add(l.getString("title"));
            }
        }
        final GridView base = (GridView) main.findViewById(R.id.gv_pic_1);
        waitUntil(() -> base.getAdapter().getCount() == expected.size());
        // containsAll only shows that every shown title is expected; order is not checked, and the
        // count is covered by the wait above.
        assertTrue(expected.containsAll(texts(base, R.id.tv_title)));
    }

    /**
     * Walks the category list through paging, a failed page, opening a lesson, a grade filter, a
     * price sort and a filter that leaves nothing.
     */
    @Test
    public void categoryListFiltersSortsPagesAndOpensLesson() {
        MainActivity main = home();
        GridView cells = (GridView) main.findViewById(R.id.gv_home);
        // Position 7 of the home category grid; a null view is passed, so the click listener must
        // work without one.
        cells.performItemClick(null, 7, 0); // 兴趣: no filter but the type "-1"
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("兴趣", open.getStringExtra("title"));
        synchronized (state()) { // the server waits: the default banner image, tapped before any reply, opens nothing
            TestActivity2 early = Robolectric.buildActivity(TestActivity2.class, open).setup().get();
            ((MyPagerGalleryView) early.findViewById(R.id.adgallery)).getChildAt(0).performClick();
            assertNull(shadowOf(early).getNextStartedActivity());
        }
        // A second screen is built from the same Intent once the state is released; only its
        // replies are waited for.
        TestActivity2 list = Robolectric.buildActivity(TestActivity2.class, open).setup().get();
        final GridView grid = (GridView) list.findViewById(R.id.gv_class);
        waitUntil(() -> grid.getAdapter() != null);
        List<JSONObject> published = published();
        // The first page holds at most 10 lessons: with 14 published lessons it shows 10, with 6
        // it shows 6.
        assertEquals(Math.min(10, published.size()), grid.getAdapter().getCount());
        // the banner: one page per type-1 banner
        final MyPagerGalleryView gallery = (MyPagerGalleryView) list.findViewById(R.id.adgallery);
        // One gallery page is expected per banner row whose type is "1".
        final int banners = state().where("banners", "type", "1").size();
        waitUntil(() -> gallery.getAdapter().getCount() == banners);

        // pull up: the next page is appended
        pull(list, grid, -1);
        // After the pull-up the grid should hold up to two pages: 14 published lessons give 14, 25
        // give 20.
        waitUntil(() -> grid.getAdapter().getCount() == Math.min(20, published.size()));
        // a page that fails still puts the footer away
        settle(1200); // the footer of the page that came is put away first
        // Makes the index/getList route fail with that message, so the next page request fails and
        // a toast is expected.
        state().failRoute("index", "", "getList", "服务器维护中");
        pull(list, grid, -1);
        waitForToast("获取数据失败");
        // Cleared right after the toast so later requests in this test succeed.
        state().clearFailures();
        settle(1200);
        // Child 2 of refresh_view is read as the footer; after the failure it must be back to its
        // pull-up prompt.
        assertEquals("上拉加载更多", ((TextView) ((ViewGroup) list.findViewById(R.id.refresh_view)).getChildAt(2)).getText().toString());

        // an item opens the detail screen of its lesson's type
        String title = texts(grid, R.id.tv_title).get(0);
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        JSONObject lesson = state().find("lessons", "guid", detail.getStringExtra("guid"));
        assertEquals(title, lesson.getString("title"));
        // The opened class must match the lesson's type through DETAIL, and the title must match
        // the first grid cell.
        assertEquals(DETAIL[Integer.parseInt(lesson.getString("type"))].getName(), detail.getComponent().getClassName());

        // grade 高一, then the price sort
        waitUntil(() -> listMenu(list, R.id.layout_2).getCount() > 0);
        JSONObject grade = state().find("grades", "name", "高一");
        pickMenu(list, R.id.layout_2, "高一");
        // The progress view going GONE is taken as the sign that the filtered reload has finished.
        waitUntil(() -> list.findViewById(R.id.progress).getVisibility() == View.GONE);
        List<String> inGrade = new ArrayList<>();
        for (JSONObject l : published) {
            if (grade.getString("id").equals(l.getString("grade_id"))) {
                inGrade.add(l.getString("title"));
            }
        }
        assertEquals("高一", text(list, R.id.tv_2));
        // The grid must hold exactly the published lessons of grade 高一, checked by count and then
        // by titles.
        assertEquals(inGrade.size(), grid.getAdapter().getCount());
        assertTrue(inGrade.containsAll(texts(grid, R.id.tv_title)));
        list.findViewById(R.id.layout_select).performClick();
        // tv_select_2 is taken here as the price sort; the loop below checks prices never fall
        // from one cell to the next.
        latestPopup().getContentView().findViewById(R.id.tv_select_2).performClick();
        waitUntil(() -> list.findViewById(R.id.progress).getVisibility() == View.GONE);
        // Starting at -1 lets the first price pass; equal prices are allowed since the check is
        // >=.
        double last = -1;
        for (String t : texts(grid, R.id.tv_title)) {
            double price = Double.parseDouble(state().find("lessons", "title", t).getString("price"));
            assertTrue(price >= last);
            last = price;
        }
        assertEquals(inGrade.size(), grid.getAdapter().getCount());

        // a material none of those lessons uses: the list says there is nothing
        String unused = null;
        // The last material no published 高一 lesson uses is kept; if every material is used, unused
        // stays null and pickMenu fails on it.
        for (JSONObject m : state().rows("materials")) {
            boolean used = false;
            for (JSONObject l : published) {
                // |= accumulates over all published lessons, so one matching lesson marks the
                // material as used.
                used |= grade.getString("id").equals(l.getString("grade_id")) && m.getString("id").equals(l.getString("material_id"));
            }
            if (!used) {
                unused = m.getString("name");
            }
        }
        pickMenu(list, R.id.layout_4, unused);
        waitUntil(() -> list.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        // With no data the placeholder shows and the whole refresh layout is hidden, not just
        // emptied.
        assertEquals(View.GONE, list.findViewById(R.id.refresh_view).getVisibility());
    }

    /**
     * Opens the one-to-one category with none of its lessons published, expects the empty
     * placeholder, then switches to all lessons and expects the grid back.
     */
    @Test
    public void emptyCategoryShowsLessonsOnceAFilterHasSome() {
        MainActivity main = home();
        List<JSONObject> oneToOne = new ArrayList<>();
        for (JSONObject l : published()) {
            if ("0".equals(l.getString("type"))) {
                oneToOne.add(l);
                l.put("status", "0"); // no one-to-one lesson is published
            }
        }
        // Declared outside the try so the screen is still reachable after the rows are restored.
        TestActivity2 list;
        try {
            ((GridView) main.findViewById(R.id.gv_home)).performItemClick(null, 5, 0); // 一对一
            list = Robolectric.buildActivity(TestActivity2.class, shadowOf(main).getNextStartedActivity()).setup().get();
            waitUntil(() -> list.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        } finally {
            // Runs even when the wait fails, so the rows put back to status "1" do not affect the
            // later expectations.
            for (JSONObject l : oneToOne) {
                l.put("status", "1");
            }
        }
        // Picked after the restore, so the expected first page below counts the type-0 lessons
        // again.
        pickMenu(list, R.id.layout_1, "全部课程");
        final GridView grid = (GridView) list.findViewById(R.id.gv_class);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == Math.min(10, published().size()));
        assertEquals(View.GONE, list.findViewById(R.id.layout_no_data).getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    /**
     * Checks that a failed pull-up retries the same page and that a pull-down replaces the list
     * with the first page.
     */
    @Test
    public void categoryListPullDownReloadsFirstPage() {
        MainActivity main = home();
        ((GridView) main.findViewById(R.id.gv_home)).performItemClick(null, 7, 0);
        TestActivity2 list = Robolectric.buildActivity(TestActivity2.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final GridView grid = (GridView) list.findViewById(R.id.gv_class);
        waitUntil(() -> grid.getAdapter() != null);
        // Size of the first page, the target the pull-down must return to.
        final int first = grid.getAdapter().getCount();
        // a pull-up that fails asks for the same page the next time
        state().failRoute("index", "", "getList", "服务器维护中");
        pull(list, grid, -1);
        waitForToast("获取数据失败");
        state().clearFailures();
        settle(1100);
        // The retry must now append rows, so the count has to grow past the first page.
        pull(list, grid, -1);
        waitUntil(() -> grid.getAdapter().getCount() > first);
        // The extra wait keeps the next drag from arriving while the footer still blocks touches.
        settle(1100); // the footer shows its result for a second, then the layout takes touches again

        pull(list, grid, 1);
        // Back to the first page's size, so a refresh replaces the rows instead of appending to
        // them.
        waitUntil(() -> grid.getAdapter().getCount() == first);
        // the header the layout adds after its content: done, then back to its initial text
        TextView header = (TextView) ((ViewGroup) list.findViewById(R.id.refresh_view)).getChildAt(1);
        assertEquals("刷新成功", header.getText().toString());
        settle(1100);
        assertEquals("下拉刷新", header.getText().toString());
    }

    /**
     * Filters the more list to English lessons, sorts it, and checks the cells are the English
     * lessons with buyer counts that never rise.
     */
    @Test
    public void moreListFiltersBySubjectAndSortsByBuyers() {
        MainActivity main = home();
        HomepageMoreActivity more = open(main.findViewById(R.id.layout_more_1), HomepageMoreActivity.class);
        assertEquals("学科教育", text(more, R.id.tv_title));
        final GridView grid = (GridView) more.findViewById(R.id.gv_class);
        // Waits for both the lesson grid and the subject menu, since pickMenu needs menu entries
        // to exist.
        waitUntil(() -> grid.getAdapter() != null && listMenu(more, R.id.layout_5).getCount() > 0);

        pickMenu(more, R.id.layout_5, "英语");
        waitUntil(() -> more.findViewById(R.id.progress).getVisibility() == View.GONE);
        more.findViewById(R.id.layout_select).performClick();
        // tv_select_3 is taken here as the buyers sort; the loop below checks counts never rise.
        latestPopup().getContentView().findViewById(R.id.tv_select_3).performClick();
        waitUntil(() -> more.findViewById(R.id.progress).getVisibility() == View.GONE);
        String english = state().find("subjects", "name", "英语").getString("id");
        List<String> expected = new ArrayList<>();
        for (JSONObject l : published()) {
            if (english.equals(l.getString("subject_id"))) {
                expected.add(l.getString("title"));
            }
        }
        List<String> shown = texts(grid, R.id.tv_title);
        assertEquals(expected.size(), shown.size());
        // Integer.MAX_VALUE lets the first cell pass; equal buyer counts are allowed.
        int last = Integer.MAX_VALUE;
        for (String t : shown) {
            assertTrue(expected.contains(t));
            // Buyer counts come from the orders in state through buyers(), looked up by the
            // lesson's id.
            int buyers = buyers(state().find("lessons", "title", t).getString("id"));
            assertTrue(buyers <= last);
            last = buyers;
        }
    }

    /**
     * Checks a keyword with no match, a keyword with matches, and a type filter that takes effect
     * with the next sort.
     */
    @Test
    public void searchByKeywordWithTypeFilter() {
        MainActivity main = home();
        HomepageKeywordQueryActivity search = open(main.findViewById(R.id.layout_search), HomepageKeywordQueryActivity.class);
        EditText box = (EditText) search.findViewById(R.id.et_search);

        box.setText("没有这种课");
        search.findViewById(R.id.iv_search).performClick();
        // An unmatched keyword is expected to produce only a toast.
        waitForToast("没有查询到数据");

        box.setText("几何");
        search.findViewById(R.id.iv_search).performClick();
        final GridView grid = (GridView) search.findViewById(R.id.gv_class);
        waitUntil(() -> grid.getAdapter() != null);
        List<String> expected = new ArrayList<>();
        for (JSONObject l : published()) {
            // Title and desc are joined before the search, so a title ending in 几 followed by a
            // desc starting with 何 would also count as a match.
            if ((l.getString("title") + l.getString("desc")).contains("几何")) {
                expected.add(l.getString("title"));
            }
        }
        assertEquals(expected.size(), grid.getAdapter().getCount());
        assertTrue(expected.containsAll(texts(grid, R.id.tv_title)));

        // type 点播 only, applied with the next sort
        waitUntil(() -> listMenu(search, R.id.layout_2).getCount() > 0);
        // Picking the type alone does not reload; the sort tapped next applies it, then progress
        // going GONE marks the reload.
        pickMenu(search, R.id.layout_2, "点播");
        search.findViewById(R.id.layout_select).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_select_1).performClick();
        waitUntil(() -> search.findViewById(R.id.progress).getVisibility() == View.GONE);
        for (String t : texts(grid, R.id.tv_title)) {
            assertEquals("2", state().find("lessons", "title", t).getString("type"));
        }
        // Besides every cell having type "2", exactly one such 几何 lesson must remain.
        assertEquals(1, grid.getAdapter().getCount());
    }

    /**
     * Lists teachers (users of type "1"), filters them by subject, and checks a tapped teacher
     * opens that teacher's page.
     */
    @Test
    public void recommendedTeachersBySubjectOpenTeacherPage() {
        MainActivity main = home();
        main.findViewById(R.id.layout_more_4).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        RecommendTeacherActivity teachers = Robolectric.buildActivity(RecommendTeacherActivity.class, open).setup().get();
        assertEquals("名师推荐", text(teachers, R.id.tv_title));
        final GridView grid = (GridView) teachers.findViewById(R.id.gv_class);
        waitUntil(() -> grid.getAdapter() != null && listMenu(teachers, R.id.layout_5).getCount() > 0);
        // First page of teachers is capped at 10, like the lesson lists.
        assertEquals(Math.min(10, state().where("users", "type", "1").size()), grid.getAdapter().getCount());

        pickMenu(teachers, R.id.layout_5, "英语");
        waitUntil(() -> teachers.findViewById(R.id.progress).getVisibility() == View.GONE);
        String english = state().find("subjects", "name", "英语").getString("id");
        List<String> expected = new ArrayList<>();
        for (JSONObject t : state().where("users", "type", "1")) {
            if (english.equals(t.getString("subject_id"))) {
                expected.add(t.getString("nickname"));
            }
        }
        assertEquals(Math.min(10, expected.size()), grid.getAdapter().getCount());
        assertTrue(expected.containsAll(texts(grid, R.id.tv_name)));

        grid.performItemClick(null, 0, 0);
        Intent intro = shadowOf(teachers).getNextStartedActivity();
        assertEquals(TeacherIntroActivity.class.getName(), intro.getComponent().getClassName());
        // The opened teacher, found by the teacher_id extra, must be one of the English subject.
        assertEquals(english, state().find("users", "id", intro.getStringExtra("teacher_id")).getString("subject_id"));
    }

    /**
     * Opens a recommended teacher from home and checks the page's counts, the follow toggle logged
     * out and in, sharing, and opening a lesson.
     */
    @Test
    public void teacherPageShowsInfoFollowsSharesAndOpensLesson() {
        MainActivity main = home();
        final GridView recommended = (GridView) main.findViewById(R.id.gv_pic_4);
        waitUntil(() -> recommended.getAdapter() != null);
        recommended.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        String id = open.getStringExtra("teacher_id");
        JSONObject teacher = state().find("users", "id", id);
        TeacherIntroActivity intro = Robolectric.buildActivity(TeacherIntroActivity.class, open).setup().get();
        final GridView lessons = (GridView) intro.findViewById(R.id.gv_lesson);
        final ListView comments = (ListView) intro.findViewById(R.id.lv_comment);
        // Both grids fill from separate replies, so both adapters are waited for.
        waitUntil(() -> lessons.getAdapter() != null && comments.getAdapter() != null);
        assertEquals(teacher.getString("nickname"), text(intro, R.id.tv_teacher_name));
        int own = 0;
        for (JSONObject l : published()) {
            // The lesson grid must hold every published lesson whose user_id is this teacher.
            own += id.equals(l.getString("user_id")) ? 1 : 0;
        }
        assertEquals(own, lessons.getAdapter().getCount());
        assertEquals(state().where("comments", "seller_id", id).size(), comments.getAdapter().getCount());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.iv_collection).getVisibility());

        // follow while logged out opens the login screen
        intro.findViewById(R.id.iv_collection).performClick();
        // While logged out, the follow icon starts the login screen instead of following.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // logged in: follow, then unfollow, in the server's state
        final String me = loginNewUser("0").getString("id");
        intro.findViewById(R.id.iv_collection).performClick();
        waitUntil(() -> intro.findViewById(R.id.iv_collection_have).getVisibility() == View.VISIBLE);
        // follows() reads the server's collections, so this checks the follow was stored, not just
        // the icon swap.
        assertEquals(1, follows(me, id));
        intro.findViewById(R.id.iv_collection_have).performClick();
        waitUntil(() -> intro.findViewById(R.id.iv_collection).getVisibility() == View.VISIBLE);
        assertEquals(0, follows(me, id));

        // share sends the teacher's link
        intro.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(intro).getNextStartedActivity();
        // The share tap starts a chooser; the ACTION_SEND Intent is carried inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the end of the link is fixed, so the host part can vary.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/index.html#/teacher/detail?id=" + id));

        // a lesson opens its detail screen
        lessons.performItemClick(null, 0, 0);
        Intent detail = shadowOf(intro).getNextStartedActivity();
        JSONObject lesson = state().find("lessons", "guid", detail.getStringExtra("guid"));
        assertEquals(id, lesson.getString("user_id"));
        assertEquals(DETAIL[Integer.parseInt(lesson.getString("type"))].getName(), detail.getComponent().getClassName());
    }

    // ---- helpers ----

    private static MainActivity home() {
        // setup() runs the activity through create, start and resume before the test uses it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView posts = (GridView) main.findViewById(R.id.gv_pic_5);
        // gv_pic_5 getting an adapter is taken as the sign that the home screen's data has
        // arrived.
        waitUntil(() -> posts.getAdapter() != null);
        return main;
    }

    /**
     * Re-reads the lessons each call, so status changes made by a test show in the next call.
     */
    private static List<JSONObject> published() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : state().rows("lessons")) {
            if ("1".equals(l.getString("status"))) {
                out.add(l);
            }
        }
        return out;
    }

    /**
     * Counts orders for the lesson whose status is "1" or "2": statuses 0, 1, 2, 2 give 3.
     */
    private static int buyers(String lessonId) {
        int n = 0;
        for (JSONObject o : state().where("orders", "lesson_id", lessonId)) {
            n += "1".equals(o.getString("status")) || "2".equals(o.getString("status")) ? 1 : 0;
        }
        return n;
    }

    /**
     * Counts collection rows of type "1" for that user and resource; a duplicate row would count 2
     * and fail the checks that expect 1.
     */
    private static int follows(String userId, String teacherId) {
        int n = 0;
        for (JSONObject c : state().where("collections", "user_id", userId)) {
            n += "1".equals(c.getString("type")) && teacherId.equals(c.getString("resource_id")) ? 1 : 0;
        }
        return n;
    }

    private static PopupWindow latestPopup() {
        // Robolectric's shadow application remembers the most recently shown popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the drop-down of the given header and returns its list (then closes it again). */
    private static ListAdapter listMenu(Activity a, int header) {
        a.findViewById(header).performClick();
        PopupWindow popup = latestPopup();
        ListAdapter adapter = ((ListView) popup.getContentView().findViewById(R.id.popwin_supplier_list_lv)).getAdapter();
        popup.dismiss();
        return adapter;
    }

    /** Opens the drop-down of the given header and taps the entry with that name. */
    private static void pickMenu(Activity a, int header, String name) {
        // The header tap shows the menu; the match uses each entry's label, and the first matching
        // entry is tapped.
        a.findViewById(header).performClick();
        ListView lv = (ListView) latestPopup().getContentView().findViewById(R.id.popwin_supplier_list_lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(text(lv.getAdapter().getView(i, null, lv), R.id.listview_popwind_tv))) {
                // Position and id are both passed as i; the AssertionError below fires only when
                // no label matches.
                lv.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + name);
    }

    /** Drags the list up past its end (dir -1, the next page) or down past its top (dir 1, a refresh), as a finger does. */
    private static void pull(Activity a, GridView grid, int dir) {
        // The grid is first scrolled to its last or first row so the layout sees it at that edge
        // before the drag starts.
        grid.setSelection(dir < 0 ? grid.getAdapter().getCount() - 1 : 0);
        settle(100);
        PullToRefreshLayout layout = (PullToRefreshLayout) a.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        // The finger starts 10 pixels inside the bottom edge for a pull-up or the top edge for a
        // pull-down.
        float y = dir < 0 ? layout.getHeight() - 10 : 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            // With dir -1 and height h, the moves go to h-70, h-130, and so on to h-610.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dir * i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + dir * 600, 0));
    }

    /**
     * Inflates every position, not only the visible cells, and returns the labels in adapter
     * order.
     */
    private static List<String> texts(AdapterView<ListAdapter> grid, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(text(grid.getAdapter().getView(i, null, grid), id));
        }
        return out;
    }
}
