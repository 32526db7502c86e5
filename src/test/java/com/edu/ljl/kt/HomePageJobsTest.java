/*
 * Builds MainActivity under Robolectric and checks that its home tab shows what the server rows
 * returned by state() predict. The first test rebuilds each section's expected titles or names
 * from those rows, using the same filters and per-section caps the screen is expected to apply,
 * then checks the category cells and the banner gallery. The second test makes the three home
 * requests fail and checks that a toast appears and nothing is shown. grids fixes the order of the
 * five section grids, and assertShows compares one grid against its expected set.
 */
package com.edu.ljl.kt;

import static com.edu.ljl.kt.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.edu.ljl.kt.view.MyPagerGalleryView;
import com.edu.ljl.kt.view.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Job "browse the home page": MainActivity's home tab filled from the replacement server.
 */
public class HomePageJobsTest extends ServerTestBase {

    @Test
    public void homePageShowsBannersCellsAndSections() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView[] sections = grids(activity);
        // Only the last grid (recommended posts) is waited for; the checks below assume the other
        // sections have been filled by the time it is.
        waitUntil(() -> sections[4].getAdapter() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_content).getVisibility());

        // the first load sends no city_id: lessons of every city, at most 8 per section
        Set<String> base = new HashSet<>(), aux = new HashSet<>(), exam = new HashSet<>();
        // Only status "1" lessons count. is_aux is tested before type, so an aux lesson of type
        // "3" is expected in the aux grid, not the exam one.
        for (JSONObject l : state().rows("lessons")) {
            if (!"1".equals(l.getString("status"))) {
                continue;
            }
            ("1".equals(l.getString("is_aux")) ? aux : "3".equals(l.getString("type")) ? exam : base)
                    .add(l.getString("title"));
        }
        // The base, teacher and post sections are capped; aux and exam are expected to show every
        // matching title.
        assertShows(sections[0], R.id.tv_title, base, Math.min(8, base.size()));
        assertShows(sections[1], R.id.tv_title, aux, aux.size());
        assertShows(sections[2], R.id.tv_title, exam, exam.size());
        Set<String> teachers = new HashSet<>();
        List<JSONObject> teacherRows = state().where("users", "type", "1");
        for (JSONObject t : teacherRows) {
            teachers.add(t.getString("nickname")); // new accounts have none yet
        }
        // The count uses the row list, not the set, because null or repeated nicknames shrink the
        // set: ten teacher rows with two null nicknames give a set of nine but still expect eight
        // cells.
        assertShows(sections[3], R.id.tv_name, teachers, Math.min(8, teacherRows.size()));
        Set<String> posts = new HashSet<>();
        for (JSONObject p : state().where("bbs_posts", "is_recommend", "1")) {
            posts.add(p.getString("title"));
        }
        // Duplicate recommended titles collapse in the set, so the expected count here follows
        // distinct titles.
        assertShows(sections[4], R.id.tv_title, posts, Math.min(4, posts.size()));

        // the eight category cells
        GridView cells = (GridView) activity.findViewById(R.id.gv_home);
        assertEquals(8, cells.getAdapter().getCount());
        assertEquals("一对一", text(cells.getAdapter().getView(5, null, cells), R.id.tv_title));

        // one gallery page (and one dot) per type-0 banner; a tap opens its link
        List<JSONObject> banners = state().where("banners", "type", "0");
        final MyPagerGalleryView gallery = (MyPagerGalleryView) activity.findViewById(R.id.adgallery);
        waitUntil(() -> gallery.getAdapter().getCount() > 0);
        assertEquals(banners.size(), gallery.getAdapter().getCount());
        assertEquals(banners.size(), ((LinearLayout) activity.findViewById(R.id.ovalLayout1)).getChildCount());
        // Picks the banner with the smallest sort; the strict comparison keeps the earliest row on
        // ties, so sorts 3, 1, 1 pick the second row.
        JSONObject first = banners.get(0);
        for (JSONObject b : banners) {
            if (Integer.parseInt(b.getString("sort")) < Integer.parseInt(first.getString("sort"))) {
                first = b;
            }
        }
        // Page 0 is expected to be the lowest-sort banner picked above.
        gallery.setCurrentItem(0, false);
        gallery.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(first.getString("url"), web.getStringExtra("mUrl"));
        assertEquals("", web.getStringExtra("mTitle")); // the code passes no title: the page shows the web page's own
    }

    @Test
    public void serverErrorShowsToastAndNoItems() {
        state().failRoute("index", "", "getFocusList", "服务器维护中");
        state().failRoute("index", "", "getHome", "服务器维护中");
        state().failRoute("course", "", "getSubjectList", "服务器维护中");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pause after the first toast lets any remaining replies arrive, so the toast checked
        // is the last one and no grid gets filled late.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        settle(300);
        assertEquals("服务器维护中", ShadowToast.getTextOfLatestToast());
        // A failed request leaves each grid without any adapter at all.
        for (GridView g : grids(activity)) {
            assertNull(g.getAdapter());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.layout_content).getVisibility());
        // The gallery still has an adapter, just with no pages.
        assertEquals(0, ((MyPagerGalleryView) activity.findViewById(R.id.adgallery)).getAdapter().getCount());
    }

    private static GridView[] grids(MainActivity a) {
        // Array index 0 to 4 follows gv_pic_1 to gv_pic_5, the order the first test relies on.
        int[] ids = {R.id.gv_pic_1, R.id.gv_pic_2, R.id.gv_pic_3, R.id.gv_pic_4, R.id.gv_pic_5};
        GridView[] out = new GridView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            out[i] = (GridView) a.findViewById(ids[i]);
        }
        return out;
    }

    /** The grid shows `count` items, each with a text out of `expected`. */
    private static void assertShows(GridView grid, int textId, Set<String> expected, int count) {
        ListAdapter adapter = grid.getAdapter();
        assertNotNull(adapter);
        assertEquals(count, adapter.getCount());
        // Every row's text must be in the expected set; repeats are allowed, so only the count
        // limits how many rows there are.
        for (int i = 0; i < adapter.getCount(); i++) {
            String t = text(adapter.getView(i, null, grid), textId);
            assertTrue(t + " not in " + expected, expected.contains(t));
        }
    }
}
