/*
 * Drives MainActivity's course and schedule tabs against the replacement server, for students and
 * teachers, logged in, logged out, and with a token the server refuses. Each test keeps one
 * MainActivity controller, built on the first openTab call. Tabs are tapped on it, their fragments
 * and inner pages are found through the fragment managers, and a pause followed by a resume makes
 * them reload. buy writes paid orders straight into the server state, waitRow waits for lists row
 * by row, and the screens the app starts are read from their started intents, then built with
 * start when a test has to act on them.
 */
package com.edu.ljl.kt;

import static com.edu.ljl.kt.ScreenSteps.start;
import static com.edu.ljl.kt.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.edu.ljl.kt.activity.DetailLessonAcitivity3;
import com.edu.ljl.kt.activity.DetailLessonAcitivity6;
import com.edu.ljl.kt.activity.ExamAnswerActivity;
import com.edu.ljl.kt.activity.ExamResultActivity;
import com.edu.ljl.kt.activity.NEVideoPlayerActivity;
import com.edu.ljl.kt.activity.SwitchDialogActivity;
import com.edu.ljl.kt.activity.TeacherAuthActivity;
import com.edu.ljl.kt.activity.UserLoginActivity;
import com.edu.ljl.kt.activity.calendar.CanlderSelectActivity;
import com.edu.ljl.kt.app.Constants;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.fragment.ClassScheduleFragment;
import com.edu.ljl.kt.fragment.ClassScheduleFragment1;
import com.edu.ljl.kt.fragment.ClassScheduleFragment2;
import com.edu.ljl.kt.fragment.ClassScheduleFragment4;
import com.edu.ljl.kt.fragment.CourseFragment;
import com.edu.ljl.kt.fragment.CourseFragment1;
import com.edu.ljl.kt.fragment.CourseFragment2;
import com.edu.ljl.kt.fragment.CourseFragment3;
import com.edu.ljl.kt.fragment.CourseFragment4;
import com.edu.ljl.kt.fragment.MineFragment;
import com.edu.ljl.kt.view.CustomListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.State;

/**
 * The My courses tab (VOD, courseware, exams, packages; teacher mode; logged out, SIGNFAIL)
 * and the schedule tab (by date, replays, the student/teacher switch), from MainActivity against
 * the replacement server.
 */
public class CourseScheduleJobsTest extends ServerTestBase {

    /**
     * Built by the first openTab call and reused by every later step of the same test; main() and
     * waitStarted both read from it.
     */
    private ActivityController<MainActivity> controller;

    @Test
    public void vodListPlaysAndOpensDetail() {
        // The user buys lesson 105 before the tab loads, so the VOD list has it to show.
        buy(loginNewUser("0"), "105");
        openTab(R.id.tab_course);
        ListView lv = list(CourseFragment1.class);
        // The row as the adapter draws it, with its position tagged for clickItem.
        View row = waitRow(lv, "初中几何精讲");
        assertEquals("99.0", text(row, R.id.tv_price));

        // Play starts the video player with the lesson's preview path under the server URL.
        row.findViewById(R.id.tv_play).performClick();
        Intent play = waitStarted(NEVideoPlayerActivity.class);
        assertEquals(Constants.URL + "/files/lesson105-preview.mp4", play.getStringExtra("videoPath"));

        // Tapping the row itself opens the lesson detail with its guid and course id.
        clickItem(lv, row);
        Intent detail = waitStarted(DetailLessonAcitivity3.class);
        assertEquals("lesson-105", detail.getStringExtra("guid"));
        assertEquals("105", detail.getStringExtra("course_id"));
    }

    @Test
    public void coursewareDownloadsAndOpens() throws Exception {
        buy(loginNewUser("0"), "109");
        openTab(R.id.tab_course);
        // The course pages live in a static ViewPager; page 1 holds the courseware.
        CourseFragment.vp_FindFragment_pager.setCurrentItem(1);
        View row = waitRow(list(CourseFragment2.class), "初中数学课件合集");
        assertEquals("下载", text(row, R.id.tv_play));

        row.findViewById(R.id.tv_play).performClick();
        // Download asks for confirmation first; the positive button confirms, and a second dialog
        // reports that the download is done.
        waitUntil(() -> dialogShowing("是否下载课件"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> dialogShowing("下载完成"));

        // The file lands under the external storage directory, and its text must equal what the
        // server serves for that path.
        File file = new File(Environment.getExternalStorageDirectory(), "ljlKeTang/Swf/math-courseware.pdf");
        String served = state().find("files", "path", "/files/math-courseware.pdf").getString("content");
        assertEquals(served, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // Confirming the done dialog opens the file with a VIEW intent on a content URI from the
        // app's file provider.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        // The array holds the intent the lambda finds, because a lambda cannot assign a local
        // variable.
        waitUntil(() -> (started[0] = shadowOf(main()).getNextStartedActivity()) != null);
        Intent open = started[0];
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content", open.getData().getScheme());
        assertEquals("com.edu.ljl.kt.fileprovider", open.getData().getAuthority());
        assertTrue(open.getData().getPath().endsWith("ljlKeTang/Swf/math-courseware.pdf"));
    }

    @Test
    public void examIsAnsweredThenItsResultShown() {
        JSONObject order = buy(loginNewUser("0"), "107");
        // The stored nickname is what the result screen prints as the candidate.
        SPUtils.putString("NickName", "考生甲");
        openTab(R.id.tab_course);
        CourseFragment.vp_FindFragment_pager.setCurrentItem(2);
        ListView lv = list(CourseFragment3.class);
        View row = waitRow(lv, "初二数学单元测评");
        assertEquals("立即答题", text(row, R.id.tv_play));

        row.findViewById(R.id.tv_play).performClick();
        // waitStarted gives the intent, and start builds the exam screen from it so the test can
        // answer.
        ExamAnswerActivity answer = start(ExamAnswerActivity.class, waitStarted(ExamAnswerActivity.class));
        ListView questions = (ListView) answer.findViewById(R.id.lv_msg);
        waitUntil(() -> questions.getAdapter() != null);
        // right answers are B C B A B; the last one is left unanswered
        int[] picks = {R.id.rb_2, R.id.rb_3, R.id.rb_2, R.id.rb_1};
        // Five questions; the loop taps the chosen option in each of the first four rows, each
        // drawn fresh from the adapter.
        ListAdapter qa = questions.getAdapter();
        assertEquals(5, qa.getCount());
        for (int i = 0; i < picks.length; i++) {
            ((RadioButton) qa.getView(i, null, questions).findViewById(picks[i])).performClick();
        }
        answer.findViewById(R.id.btn_commit).performClick();
        waitUntil(answer::isFinishing);
        // Submitting sets is_kaoshi to "1" on the order and closes the screen.
        assertEquals("1", order.getString("is_kaoshi"));

        // Resuming reloads the list, whose row now offers the view-score action.
        controller.pause().resume();
        row = waitRow(lv, "查看成绩");
        row.findViewById(R.id.tv_play).performClick();
        Intent intent = waitStarted(ExamResultActivity.class);
        assertEquals(order.getString("id"), intent.getStringExtra("order_id"));
        ExamResultActivity result = start(ExamResultActivity.class, intent);
        ListView answers = (ListView) result.findViewById(R.id.lv_msg);
        waitUntil(() -> answers.getAdapter() != null);
        // The four picks match the first four answers and the unanswered fifth counts as wrong: 4
        // right, 1 wrong, 5 in total.
        assertEquals("4题", text(result, R.id.tv_right_num));
        assertEquals("1题", text(result, R.id.tv_wrong_num));
        assertEquals("总数：5题", text(result, R.id.tv_subject_num));
        assertEquals("考生：考生甲", text(result, R.id.tv_user_name));
        // The rank is one more than the number of finished attempts on lesson 107 that score
        // strictly above 80.
        int better = 0;
        for (JSONObject a : state().where("exam_attempts", "lesson_id", "107")) {
            if ("1".equals(a.getString("status")) && State.num(a.get("score")) > 80) {
                better++;
            }
        }
        assertEquals((better + 1) + "名", text(result, R.id.tv_rank));
        // The fifth answer shows its error block with the right answer B.
        View last = answers.getAdapter().getView(4, null, answers);
        assertEquals(View.VISIBLE, last.findViewById(R.id.layout_error).getVisibility());
        assertEquals("B", text(last, R.id.tv_right_answer));
        // The first answer keeps the pick: option 2 is checked, matching rb_2.
        assertTrue(((CheckBox) answers.getAdapter().getView(0, null, answers).findViewById(R.id.cb_2)).isChecked());
    }

    @Test
    public void packageOpensItsDetailWithTheOrder() {
        JSONObject order = buy(loginNewUser("0"), "111");
        openTab(R.id.tab_course);
        CourseFragment.vp_FindFragment_pager.setCurrentItem(3);
        ListView lv = list(CourseFragment4.class);
        View row = waitRow(lv, "初中数学全能包");

        clickItem(lv, row);
        Intent detail = waitStarted(DetailLessonAcitivity6.class);
        assertEquals(order.getString("id"), detail.getStringExtra("order_id"));
        assertEquals("111", detail.getStringExtra("lesson_id"));
        assertEquals("lesson-111", detail.getStringExtra("guid"));
    }

    @Test
    public void teacherSwitchesOnMineTabAndSeesOwnLessonsAndSchedule() {
        // Logs in as seeded user 1 by storing a token that the server issued.
        SPUtils.putString("Token", state().issueToken(state().find("users", "id", "1")));
        openTab(R.id.tab_mine);
        page(MineFragment.class).getView().findViewById(R.id.layout_switch).performClick();
        // The role flag is stored as soon as the switch is tapped, before the dialog screen runs.
        assertEquals("teacher", SPUtils.getString("Switch", ""));
        SwitchDialogActivity dialog = start(SwitchDialogActivity.class, waitStarted(SwitchDialogActivity.class));
        // The dialog screen closes itself once its work is done.
        waitUntil(dialog::isFinishing);

        openTab(R.id.tab_course);
        // As a teacher, the course and schedule lists show user 1's own lessons and classes.
        waitRow(list(CourseFragment1.class), "初中几何精讲");
        openTab(R.id.tab_schedule);
        waitRow(list(ClassScheduleFragment1.class), "第3次课 分式");
        waitRow(list(ClassScheduleFragment4.class), "第2次课 整式乘法");

        // the schedule tab, opened after the switch, switches back to student
        View schedule = page(ClassScheduleFragment.class).getView();
        // Opened after the switch, the schedule tab offers the way back to student.
        assertEquals("至学生", text(schedule, R.id.tv_switch));
        schedule.findViewById(R.id.layout_switch).performClick();
        assertEquals("student", SPUtils.getString("Switch", ""));
        assertEquals("至老师", text(schedule, R.id.tv_switch));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the auth reply is in
    }

    @Test
    public void teacherListsLoadTheirOwnNextPage() {
        // A new type "1" user in teacher mode.
        JSONObject me = loginNewUser("1");
        SPUtils.putString("Switch", "teacher");
        String[] types = {"2", "4", "3", "5"}; // the type each of the four lists asks for
        for (String type : types) {
            for (int i = 1; i <= 11; i++) { // unpublished, newest first: page 2 holds lesson 1
                // Each lesson gets a unique guid from nanoTime; create_time grows with i, so
                // lesson 11 is the newest and lesson 1 comes last.
                state().insert("lessons", State.obj("guid", "t" + System.nanoTime(), "user_id", me.getString("id"), "type", type,
                        "title", "第" + i + "课 " + type, "price", "10.00", "status", "0", "create_time", "2024-05-" + (10 + i)));
            }
        }
        openTab(R.id.tab_course);
        ListView first = list(CourseFragment1.class);
        // Lesson 2 is the last row of page 1, so its arrival means page 1 has loaded.
        waitRow(first, "第2课 2");
        // Holding the shared state's monitor blocks any server code that synchronizes on it, so
        // the resume and the count check happen with no reply applied in between.
        synchronized (state()) { // back on the tab, before any reply: the list knows its rows are gone
            controller.pause().resume();
            // Right after the resume, the list's own count must match its adapter's.
            assertEquals(first.getAdapter().getCount(), first.getCount());
        }
        List<Class<? extends Fragment>> pages = Arrays.asList(CourseFragment1.class, CourseFragment2.class, CourseFragment3.class, CourseFragment4.class);
        for (int i = 0; i < pages.size(); i++) {
            // Each page is brought up in turn through the static pager.
            CourseFragment.vp_FindFragment_pager.setCurrentItem(i);
            ListView lessons = list(pages.get(i));
            waitRow(lessons, "第2课 " + types[i]);
            // a load-more that fails completes, and the next one asks for the same page
            failedLoadMore(lessons, "course", "lesson", "getList");
            // loadMore is called by name through reflection; after the failed try it must ask for
            // page 2 again and bring lesson 1.
            ReflectionHelpers.callInstanceMethod(CustomListView.class, lessons, "loadMore");
            waitRow(lessons, "第1课 " + types[i]);
        }
        // a reload that fails leaves each list knowing what its adapter holds
        state().failRoute("course", "lesson", "getList", "服务器维护中");
        controller.pause().resume();
        for (Class<? extends Fragment> type : pages) {
            View loading = page(type).getView().findViewById(R.id.layout_loading);
            // The loading view hides once each failed reload has completed.
            waitUntil(() -> loading.getVisibility() == View.GONE);
            assertEquals(list(type).getAdapter().getCount(), list(type).getCount());
        }
        state().clearFailures();
        // back on the tab after the last page, each list reloads page 1 and can page on again
        controller.pause().resume();
        for (int i = 0; i < pages.size(); i++) {
            ListView lessons = list(pages.get(i));
            View loading = page(pages.get(i)).getView().findViewById(R.id.layout_loading);
            waitUntil(() -> loading.getVisibility() == View.GONE);
            waitRow(lessons, "第2课 " + types[i]);
            // Another load-more reaches page 2 again, which shows paging restarted from page 1.
            ReflectionHelpers.callInstanceMethod(CustomListView.class, lessons, "loadMore");
            waitRow(lessons, "第1课 " + types[i]);
        }
    }

    @Test
    public void storedTeacherRoleSwitchesBackOnANewMineTab() {
        // User 1's session with the teacher role already stored before the tab is created.
        SPUtils.putString("Token", state().issueToken(state().find("users", "id", "1")));
        SPUtils.putString("Switch", "teacher");
        openTab(R.id.tab_mine);
        View mine = page(MineFragment.class).getView();
        // A new Mine tab reads the stored role and offers the switch to student.
        assertEquals("至学生", text(mine, R.id.tv_switch));
        mine.findViewById(R.id.layout_switch).performClick();
        assertEquals("student", SPUtils.getString("Switch", ""));
        assertEquals("至老师", text(mine, R.id.tv_switch));
        // Back as a student, the student menu is shown.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_student_menu).getVisibility());
        SwitchDialogActivity dialog = start(SwitchDialogActivity.class, waitStarted(SwitchDialogActivity.class));
        waitUntil(dialog::isFinishing); // the replies are in
    }

    @Test
    public void scheduleByPickedDateAndReplay() {
        // Lesson 103's two classes make up the unfiltered schedule list.
        buy(loginNewUser("0"), "103");
        openTab(R.id.tab_schedule);
        ListView all = list(ClassScheduleFragment1.class);
        waitRow(all, "第3次课 分式");
        assertEquals(2, all.getAdapter().getCount());

        // The calendar row starts the date picker, which the test builds from the started intent.
        page(ClassScheduleFragment.class).getView().findViewById(R.id.layout_calendar).performClick();
        CanlderSelectActivity calendar = start(CanlderSelectActivity.class, waitStarted(CanlderSelectActivity.class));
        // Yesterday, so the pick falls on a past day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        CalendarView view = (CalendarView) calendar.findViewById(R.id.calendar_view);
        // a tap on a day reaches the screen's date listener
        CalendarView.OnDateChangeListener tap = ReflectionHelpers.getField(
                ReflectionHelpers.getField(view, "mDelegate"), "mOnDateChangeListener");
        // The listener is taken from the view's internal delegate and called directly with
        // yesterday's year, month and day.
        tap.onSelectedDayChange(view, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // A pick closes the picker and stores the date as yyyy-MM-dd in the static time field of
        // ClassScheduleFragment1.
        assertTrue(calendar.isFinishing());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime()), ClassScheduleFragment1.time);

        // After a resume the list is narrowed to that day's single class, and the list of held
        // classes offers its replay.
        controller.pause().resume();
        waitRow(all, "第1次课 实数复习");
        assertEquals(1, all.getAdapter().getCount());
        View held = waitRow(list(ClassScheduleFragment2.class), "第1次课 实数复习");
        assertEquals("看回放", text(held, R.id.tv_play));

        held.findViewById(R.id.tv_play).performClick();
        Intent replay = waitStarted(NEVideoPlayerActivity.class);
        assertEquals(Constants.URL + "/files/schedule1.mp4", replay.getStringExtra("videoPath"));
    }

    @Test
    public void studentSwitchOnScheduleTabLeadsToTeacherAuth() {
        loginNewUser("0");
        openTab(R.id.tab_schedule);
        // Waits until the tab has fetched the user type and stored "0".
        waitUntil(() -> "0".equals(SPUtils.getString("UserType", "")));
        View tab = page(ClassScheduleFragment.class).getView();
        TextView label = (TextView) tab.findViewById(R.id.tv_switch);
        assertEquals("至老师", label.getText().toString());

        // The first tap switches to teacher at once and starts the switch dialog screen.
        tab.findViewById(R.id.layout_switch).performClick();
        assertEquals("teacher", SPUtils.getString("Switch", ""));
        assertEquals("至学生", label.getText().toString());
        waitStarted(SwitchDialogActivity.class);

        // not a certified teacher: the switch now asks for teacher verification
        tab.findViewById(R.id.layout_switch).performClick();
        // A second tap now starts teacher verification and leaves the role set to teacher.
        waitStarted(TeacherAuthActivity.class);
        assertEquals("teacher", SPUtils.getString("Switch", ""));
    }

    @Test
    public void emptyListAndExpiredToken() {
        loginNewUser("0");
        openTab(R.id.tab_course);
        // A new student's VOD list is empty, so its no-data text appears.
        TextView none = (TextView) page(CourseFragment1.class).getView().findViewById(R.id.tv_no_data);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);

        // Swapping in a token the server does not know makes the reload after resume end on the
        // login screen with the expiry toast.
        SPUtils.putString("Token", "expired-token");
        controller.pause().resume();
        waitStarted(UserLoginActivity.class);
        assertTrue(ShadowToast.showedToast("登录过期,请重新登录"));
    }

    @Test
    public void loggedOutTabsPromptLogin() {
        // An empty token counts as logged out on both tabs.
        SPUtils.putString("Token", "");
        openTab(R.id.tab_course);
        View prompt = page(CourseFragment.class).getView().findViewById(R.id.layout_no_login);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // Each prompt's login link starts the login screen.
        prompt.findViewById(R.id.tv_login).performClick();
        waitStarted(UserLoginActivity.class);

        openTab(R.id.tab_schedule);
        View schedule = page(ClassScheduleFragment.class).getView();
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.layout_no_login).getVisibility());
        schedule.findViewById(R.id.tv_login).performClick();
        waitStarted(UserLoginActivity.class);

        // back from the login screen with a token: the prompt goes and the user's kind is fetched
        loginNewUser("0");
        controller.pause().resume();
        // The prompt hides right at resume, before any reply arrives.
        assertEquals(View.GONE, schedule.findViewById(R.id.layout_no_login).getVisibility());
        waitUntil(() -> "0".equals(SPUtils.getString("UserType", "")));
        // a new student has no classes
        TextView none = (TextView) page(ClassScheduleFragment1.class).getView().findViewById(R.id.tv_no_data);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
    }

    // ---- helpers ----

    /** A paid order of the user for the lesson, as OrderApi's createOrder and pay leave it. */
    private static JSONObject buy(JSONObject user, String lessonId) {
        // The lesson row supplies the seller and the price; order_no is made unique from nanoTime,
        // and is_kaoshi stays "0" until an exam is submitted.
        JSONObject l = state().find("lessons", "id", lessonId);
        String now = State.now();
        return state().insert("orders", State.obj("order_no", "T" + System.nanoTime(), "user_id", user.getString("id"),
                "seller_id", l.getString("user_id"), "lesson_id", lessonId, "course_id", "",
                "price", l.getString("price"), "total_price", l.getString("price"), "k_coin", "0.00",
                "pay_type", "1", "status", "1", "create_time", now, "order_time", now, "is_kaoshi", "0"));
    }

    private MainActivity main() {
        // The activity held by the shared controller, which exists only after openTab.
        return controller.get();
    }

    private void openTab(int tabId) {
        // The first call builds MainActivity; later calls reuse it, so the tab fragments persist
        // between steps.
        if (controller == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
        }
        main().findViewById(tabId).performClick();
        settle(50);
    }

    /** The fragment of that type among MainActivity's tabs and their pages. */
    private <T extends Fragment> T page(Class<T> type) {
        // Looks at top-level fragments first, then one level into the children of each added tab.
        for (Fragment tab : main().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(tab)) {
                return type.cast(tab);
            }
            // A fragment that is not added has no host, so its child manager is not searched.
            if (tab.isAdded()) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(f)) {
                        return type.cast(f);
                    }
                }
            }
        }
        // Fails the test and names the type when no fragment matches.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private ListView list(Class<? extends Fragment> type) {
        // Every list page keeps its rows in a view with the id lv_msg.
        return (ListView) page(type).getView().findViewById(R.id.lv_msg);
    }

    /** Waits for the list row that shows the text, and returns that row as its adapter draws it. */
    private static View waitRow(ListView lv, String text) {
        View[] found = new View[1];
        waitUntil(() -> {
            ListAdapter a = lv.getAdapter();
            // Rows are drawn fresh with no recycled view, and rows the adapter reports as disabled
            // are skipped.
            for (int i = 0; a != null && i < a.getCount(); i++) {
                View v = a.getView(i, null, lv);
                if (a.isEnabled(i) && contains(v, text)) {
                    // The position is kept on the drawn row under the lv_msg key, and clickItem
                    // reads it back.
                    v.setTag(R.id.lv_msg, i);
                    found[0] = v;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void clickItem(ListView lv, View row) {
        int position = (Integer) row.getTag(R.id.lv_msg);
        // Fires the list's item click for the tagged position with the adapter's item id, as a tap
        // would.
        lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
    }

    private static boolean contains(View v, String text) {
        // Matches a substring in any text view of the tree, searching depth first.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The latest dialog is showing with that title or message. */
    private static boolean dialogShowing(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null title or message into "null", so the comparison never
        // throws.
        return d != null && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getTitle()))
                || text.equals(String.valueOf(shadowOf(d).getMessage())));
    }

    /** Waits until MainActivity has started the screen, and returns the intent it used. */
    private Intent waitStarted(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent i;
            // Drains the started intents in order; intents for other screens are dropped, and the
            // wait polls again when none match.
            while ((i = shadowOf(main()).getNextStartedActivity()) != null) {
                // An intent with no component, such as an implicit VIEW, never matches.
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
