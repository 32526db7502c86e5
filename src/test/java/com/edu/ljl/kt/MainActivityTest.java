/*
 * Checks under Robolectric that MainActivity opens with the home fragment shown, that a click on
 * each bottom tab shows that tab's fragment and marks the tab selected, and that going back to a
 * tab reuses its fragment instead of adding another. After every click the main looper is idled so
 * that pending fragment transactions run before the checks. assertShown and isTab share one
 * definition of which four fragment types count as tabs.
 */
package com.edu.ljl.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.edu.ljl.kt.fragment.ClassScheduleFragment;
import com.edu.ljl.kt.fragment.CourseFragment;
import com.edu.ljl.kt.fragment.HomepageFragment;
import com.edu.ljl.kt.fragment.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/**
 * MainActivity starts on the home tab, and each bottom tab shows its own fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startServer() {
        // The call is made only for its effect; the returned instance is discarded.
        ApiServer.shared();
    }

    @Test
    public void startsOnHomeAndSwitchesTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fragment transactions committed during setup are posted to the main looper, so idling
        // runs them before the fragment manager is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(activity, HomepageFragment.class);

        // tabs[i] and shown[i] are parallel: clicking tab i must show fragment i. The order ends
        // on tab_home, so home is checked again after it has been left.
        int[] tabs = {R.id.tab_course, R.id.tab_schedule, R.id.tab_mine, R.id.tab_home};
        Class<?>[] shown = {CourseFragment.class, ClassScheduleFragment.class, MineFragment.class,
                HomepageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertShown(activity, shown[i]);
            assertTrue(activity.findViewById(tabs[i]).isSelected());
        }
        // each tab fragment was added once
        int tabFragments = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (isTab(f)) {
                tabFragments++;
            }
        }
        // Five shows (home at start plus four clicks) but only four tab fragments means the return
        // to home reused the existing fragment.
        assertEquals(4, tabFragments);
    }

    /** Exactly one tab fragment, of the given type, is shown; the others are hidden. */
    private static void assertShown(MainActivity activity, Class<?> type) {
        int found = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found++;
                assertTrue(f.isAdded());
                assertFalse(f.isHidden());
                assertEquals(View.VISIBLE, f.getView().getVisibility());
            } else if (isTab(f)) {
                assertTrue(f.getClass().getSimpleName() + " should be hidden", f.isHidden());
            }
        }
        // found counts every fragment of the type, so a duplicate instance of the shown tab would
        // fail here.
        assertEquals(1, found);
    }

    /**
     * Any fragment outside these four types is ignored both by the hidden check in assertShown and
     * by the final count.
     */
    private static boolean isTab(Fragment f) {
        return f instanceof HomepageFragment || f instanceof CourseFragment
                || f instanceof ClassScheduleFragment || f instanceof MineFragment;
    }
}
