/*
 * Checks the settings tab: its rows are the DummySettingContent items followed by Terms of Service
 * and Privacy Policy, those two rows open their pages in FSWebViewActivity, and a signed-in user's
 * name shows in row 1. It also checks that a home feed row's source button opens the source page.
 * Rows are read with the row and text helpers of FSFeedFragmentTest.
 */
package com.meldalio.fragments;

import static com.meldalio.fragments.FSFeedFragmentTest.row;
import static com.meldalio.fragments.FSFeedFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.Profile;
import com.meldalio.ServerTestBase;
import com.meldalio.fragments.dummy.DummySettingContent;
import com.meldalio.meldalio.FSWebViewActivity;
import com.meldalio.meldalio.HomeActivity;
import com.meldalio.meldalio.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FSSettingsFragmentTest extends ServerTestBase {

    /**
     * Takes the intent the last click started, builds FSWebViewActivity from it by hand, and reads
     * the URL its WebView last loaded through the Robolectric shadow; each call uses up one
     * started intent.
     */
    static String startedPage() {
        Activity web = Robolectric.buildActivity(FSWebViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /**
     * Builds a new HomeActivity on each call, so the list reflects whichever Profile is current at
     * that moment, as the signed-in check at the end relies on.
     */
    static RecyclerView settingsList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_settings).performClick();
        return home.findViewById(R.id.settings_list);
    }

    @Test
    public void settingsListShowsItemsUserAndOpensPages() throws Exception {
        RecyclerView list = settingsList();
        List<String> expected = new ArrayList<>();
        DummySettingContent.ITEMS.forEach(item -> expected.add(item.content));
        expected.add("Terms of Service");
        expected.add("Privacy Policy");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            shown.add(text(row(list, i), R.id.setting_content));
        }
        assertEquals(expected, shown);

        // Rows 5 and 6 are expected to be the two pages added after the items.
        row(list, 5).performClick();
        assertEquals("https://www.feedsite.example/m/terms.html", startedPage());
        row(list, 6).performClick();
        assertEquals("https://www.feedsite.example/m/privacy.html", startedPage());

        Profile.setCurrentProfile(new Profile("fb-7", "Ann Example"));
        // A fresh list is needed because the one above was built while nobody was signed in.
        assertEquals("Ann Example", text(row(settingsList(), 1), R.id.setting_content));
    }

    @Test
    public void feedSourceButtonOpensSourcePage() throws Exception {
        RecyclerView list = FSFeedFragmentTest.homeList();
        // Twelve rows are awaited so the first row, whose source page is checked, is bound with
        // data.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        row(list, 0).findViewById(R.id.feed_source_button).performClick();
        assertEquals("https://www.vogue-example.com/look/10", startedPage());
    }
}
