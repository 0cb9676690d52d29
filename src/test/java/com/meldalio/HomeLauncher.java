/*
 * Launches HomeActivity under Robolectric against the server replacement and clicks each tab in
 * turn. For each tab it prints the tab's label, then, for each visible list in home_container, one
 * line per laid-out row listing that row's shown texts.
 */
package com.meldalio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldalio.meldalio.HomeActivity;
import com.meldalio.meldalio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start run (README): starts the server replacement, launches HomeActivity and prints what
 * each tab shows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLauncher extends ServerTestBase {

    @Test
    public void start() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int[] tabs = {R.id.tab_home, R.id.tab_search, R.id.tab_profile, R.id.tab_settings};
        for (int tab : tabs) {
            home.findViewById(tab).performClick();
            // A condition that never holds makes waitFor run the main looper through all 400
            // rounds, so the tab's answers have arrived before anything is printed.
            waitFor(() -> false);
            System.out.println("== " + ((TextView) home.findViewById(tab)).getText() + " tab");
            View container = home.findViewById(R.id.home_container);
            for (RecyclerView list : lists(container, new java.util.ArrayList<>())) {
                // a tall window, so every row is laid out
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
                // After this layout, getChildCount counts every row the adapter holds rather than
                // only what a normal screen height fits.
                list.layout(0, 0, list.getWidth(), 100000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    System.out.println("  " + texts(list.getChildAt(i), new StringBuilder()));
                }
            }
        }
    }

    /**
     * Collects visible RecyclerViews depth first. A found list's own children are not searched,
     * and lists of hidden tabs are skipped by isShown.
     */
    private static java.util.List<RecyclerView> lists(View view, java.util.List<RecyclerView> found) {
        if (view instanceof RecyclerView && view.isShown()) {
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Appends each shown, non-empty TextView's text with a " | " separator, in view order. For
        // example, a row with a title and a source prints "title | source | ".
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
