/*
 * Launches MainActivity against the replacement server, waits until the home tab's first grid has
 * items, and gives the other sections time to load. It then prints the tab's visible texts and
 * each list or grid item as an outline, with the server address in the heading.
 */
package com.edu.ljl.kt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start in its host: `mvn -q test -Dtest=AppStart` launches MainActivity in Robolectric
 * against the replacement server and prints what the home tab shows.
 */
public class AppStart extends ServerTestBase {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View home = homeTab(activity);
        // The first grid filling up shows that the home data has arrived; the extra settle gives
        // the other sections time too.
        waitUntil(() -> ((AdapterView<?>) home.findViewById(R.id.gv_pic_1)).getCount() > 0);
        settle(500);
        System.out.println("== MainActivity, home tab, from " + server.url() + " ==");
        dump(home, "");
    }

    /** Prints the visible texts, and each item of every list or grid, in screen order. */
    private static void dump(View v, String indent) {
        // An invisible view hides its whole subtree from the printout.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // AdapterView is tested before ViewGroup because it is also a ViewGroup; its items are
        // built from the adapter, so rows off screen are printed too.
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter adapter = list.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            System.out.println(indent + "[" + count + " items]");
            for (int i = 0; i < count; i++) {
                List<String> texts = new ArrayList<String>();
                // Each item is drawn fresh with no recycled view, then flattened to its texts and
                // joined with bars.
                texts(adapter.getView(i, null, list), texts);
                System.out.println(indent + "  - " + String.join(" | ", texts));
            }
        } else if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text.length() > 0) {
                System.out.println(indent + text);
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent);
            }
        }
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            // Visibility is checked only on text views here; hidden groups are still walked.
            if (text.length() > 0 && v.getVisibility() == View.VISIBLE) {
                out.add(text.toString());
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
