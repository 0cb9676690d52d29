/*
 * Tests the Home tab against the server replacement. It covers the first page of 12 feeds and its
 * row texts, the JSON cache in FSSharePreferenceHelper, new requests on reaching the end and on a
 * pull, the heart asking for sign-in or toggling the favourite, a cached start with the server out
 * of reach, and the share chooser. homeList, row and text are shared with other tests in this
 * package.
 */
package com.meldalio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.Profile;
import com.meldalio.ServerTestBase;
import com.meldalio.helper.FSSharePreferenceHelper;
import com.meldalio.meldalio.FSFacebookLoginActivity;
import com.meldalio.meldalio.HomeActivity;
import com.meldalio.meldalio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FSFeedFragmentTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FSSharePreferenceHelper prefs = new FSSharePreferenceHelper(app);

    /**
     * The click re-shows tab 0, which onCreate already added, and the list is returned before any
     * feed has arrived.
     */
    static RecyclerView homeList() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_home).performClick();
        return home.findViewById(R.id.feed_list);
    }

    static View row(RecyclerView list, int position) throws Exception {
        // A row has a view holder only while it is in the laid-out range. Scrolling first brings
        // it there, and waitFor then lets layout and loading run.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeFeedListsRefreshesLoadsMoreFavouritesAndIsCached() throws Exception {
        RecyclerView list = homeList();
        // Every row read below needs the first page of 12 rows to be in place.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        View first = row(list, 0);
        assertEquals("Wrap Dress for office days #dress #workwear", text(first, R.id.feed_title));
        assertEquals("https://www.vogue-example.com/look/10", text(first, R.id.feed_source));
        // feed_time lies more than a week back, so FSFeed.timeAgo gives a date rather than "ago"
        // text.
        assertEquals("May 13, 2024", text(first, R.id.feed_time_ago));
        assertEquals("2", text(first, R.id.feed_comment_count));
        assertEquals("Chloe Martin", text(row(list, 1), R.id.home_feed_user_name));
        // The cache holds the answer's raw JSON, with the newest feed, 10, first.
        assertTrue(prefs.getHomeFeedFromPref().startsWith("[{\"feed_id\":\"10\""));

        // scrolling to the end and refreshing ask the server again
        prefs.saveHomeFashionFeed(null);
        // Because the cache was just cleared, a non-null value afterwards shows that the
        // end-of-list load stored a fresh answer.
        row(list, 11);
        waitFor(() -> prefs.getHomeFeedFromPref() != null);
        assertNotNull(prefs.getHomeFeedFromPref());
        prefs.saveHomeFashionFeed(null);
        // swipe returns false once the indicator has stopped. The cache check after it shows that
        // the pull's answer was stored.
        assertFalse(swipe((SwipeRefreshLayout) list.getParent()));
        assertNotNull(prefs.getHomeFeedFromPref());

        // signed out, the heart asks for a sign in
        row(list, 0).findViewById(R.id.feed_fav_button).performClick();
        // With no profile, the tap opens the Facebook sign-in screen and sends no request.
        assertEquals(FSFacebookLoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // signed in, the heart turns red and the server holds the favourite; again, it is undone
        Profile.setCurrentProfile(new Profile("fb-7", "Ann Example"));
        // setCurrentProfile signs in as fb-7 without the login flow, so the server stores
        // favourites under that id.
        row(list, 0).findViewById(R.id.feed_fav_button).performClick();
        // The colour is polled because the server answers asynchronously. heartColour gives 0
        // while row 0 has no view holder.
        waitFor(() -> heartColour(list) == app.getColor(R.color.sysRed));
        assertEquals(app.getColor(R.color.sysRed), heartColour(list));
        assertTrue(server.favourites("fb-7").contains("10"));
        row(list, 0).findViewById(R.id.feed_fav_button).performClick();
        waitFor(() -> heartColour(list) == app.getColor(R.color.sysGray));
        assertTrue(server.favourites("fb-7").isEmpty());

        // a new start shows the cache first, even with the server out of reach
        System.setProperty("feed.server", "http://127.0.0.1:1");
        // Port 1 on loopback takes no connection, so 12 rows here can only come from the cache the
        // earlier loads wrote.
        RecyclerView again = homeList();
        assertEquals(12, again.getAdapter().getItemCount());
        assertEquals("Wrap Dress for office days #dress #workwear", text(row(again, 0), R.id.feed_title));
    }

    private static int heartColour(RecyclerView list) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder == null ? 0 : ((TextView) holder.itemView.findViewById(R.id.feed_fav_button)).getCurrentTextColor();
    }

    @Test
    public void shareOffersChooserWithTitleAndLink() throws Exception {
        RecyclerView list = homeList();
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Row 1 is feed 6, so the shared text is its title, a space and a link ending in its item
        // path.
        row(list, 1).findViewById(R.id.feed_share_button).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Denim skirt layered over a slip dress #streetstyle #layering "));
        assertTrue(text, text.endsWith("/feed/item/6"));
    }
}
