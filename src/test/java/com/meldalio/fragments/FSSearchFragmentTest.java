/*
 * Tests the search tab and SearchActivity against the server from ServerTestBase: default
 * suggestions, word search with paging, a failed search, and a hash tag tapped in a home feed row
 * whose result can be hearted, shared and opened. The text helper waits for an item count and a
 * bound first row, then returns a view from row 0. The next helper takes the next activity intent
 * Robolectric recorded as started.
 */
package com.meldalio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.Profile;
import com.meldalio.ServerTestBase;
import com.meldalio.meldalio.HomeActivity;
import com.meldalio.meldalio.R;
import com.meldalio.meldalio.SearchActivity;
import com.meldalio.model.FSFeed;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FSSearchFragmentTest extends ServerTestBase {

    /**
     * Asserts the count after waiting so a timeout fails showing the counts; the returned view
     * always comes from row 0.
     */
    private static TextView text(RecyclerView list, int count, int id) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(count, list.getAdapter().getItemCount());
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The Wrap Dress title with its two tags; the hash tag test taps the second, #workwear.
     */
    private static final String WRAP_DRESS = "Wrap Dress for office days #dress #workwear";

    @Test
    public void searchTabSuggestsThenFindsWordsAndAsksForMore() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_search).performClick();
        TextView box = home.findViewById(R.id.home_search_box);
        RecyclerView list = home.findViewById(R.id.searchFeedList);
        // Before anything is typed the list holds five suggestion rows; tapping the one reading
        // Dress gives four results, Wrap Dress first.
        text(list, 5, R.id.search_default_text).performClick();   // "Dress"
        assertEquals(WRAP_DRESS, text(list, 4, R.id.search_feed_title).getText().toString());

        // A two-letter query brings back the five suggestions instead of results.
        box.setText("sk");
        assertEquals("Dress", text(list, 5, R.id.search_default_text).getText().toString());
        box.setText("example");   // in every feed's source
        // Twelve rows are expected, one for every feed matching example.
        text(list, 12, R.id.search_feed_title);

        AtomicInteger reloads = reloads(list);
        // Row 11 is the last of the twelve, so reaching it asks for more; the check after the wait
        // makes sure it was asked exactly once.
        list.scrollToPosition(11);
        waitFor(() -> reloads.get() > 0);
        assertEquals(1, reloads.get());

        box.setText("https");
        box.setText("Skirt");   // typed while the query before is asked: asked once that answers
        // Only the three skirt results may show, not results for the query typed before.
        assertTrue(text(list, 3, R.id.search_feed_title).getText().toString().toLowerCase().contains("skirt"));
    }

    @Test
    public void failedSearchStopsTheSpinners() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_search).performClick();
        // Port 1 on the loopback address is used so the search request fails, and the progress
        // view must still end up GONE.
        System.setProperty("feed.server", "http://127.0.0.1:1");
        ((TextView) home.findViewById(R.id.home_search_box)).setText("skirt");
        View progress = home.findViewById(R.id.feedSearchProgressRel);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, progress.getVisibility());

        assertFalse(swipe(home.findViewById(R.id.feedSearchSwipeContainer)));
    }

    @Test
    public void hashTagInAHomeRowListsItsFeedsWhoseHeartShareAndOpenWork() throws Exception {
        RecyclerView feeds = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.feed_list);
        TextView title = text(feeds, 12, R.id.feed_title);
        Spanned spanned = (Spanned) title.getText();
        // Span index 1 is the second tag in the first home row's title.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[1].onClick(title);   // #workwear
        Intent intent = next();
        // The tag reaches SearchActivity without its '#'.
        assertEquals("workwear", intent.getStringExtra("intent_hash"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.searchFeedList);
        assertEquals(WRAP_DRESS, text(list, 1, R.id.search_feed_title).getText().toString());

        // The user is signed in only after the search result loaded; the heart turning sysRed and
        // the server listing feed 10 for fb-5 show the favourite went through.
        Profile.setCurrentProfile(new Profile("fb-5", "Eve Example"));
        TextView heart = text(list, 1, R.id.search_fav_button);
        heart.performClick();
        int red = search.getColor(R.color.sysRed);
        waitFor(() -> heart.getCurrentTextColor() == red);
        assertEquals(red, heart.getCurrentTextColor());
        assertTrue(server.favourites("fb-5").contains("10"));

        text(list, 1, R.id.search_share_button).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing opens a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the row starts an activity carrying the feed, wrapped by Parceler under
        // intent_feed_item.
        assertEquals("10", ((FSFeed) Parcels.unwrap(next().getParcelableExtra("intent_feed_item"))).getFeed_id());
    }
}
