/*
 * Tests the feed screen opened from Home's newest row. It covers comments listed newest first
 * after the feed row, a pull reloading them, the heart and share buttons on the feed row, a pull
 * dropped while the first load is out, the observer added and removed with the screen, and the
 * wallpaper button. newestFeed taps the Home row or one of its buttons and checks that the started
 * intent carries feed 10. openNewestFeed then starts FSFeedItemActivity with that intent.
 */
package com.meldalio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.Profile;
import com.meldalio.ServerTestBase;
import com.meldalio.meldalio.FSFeedItemActivity;
import com.meldalio.meldalio.HomeActivity;
import com.meldalio.meldalio.R;
import com.meldalio.model.FSFeed;
import com.meldalio.network.UserStatusListenerObserver;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FSFeedItemFragmentTest extends ServerTestBase {

    /** Home, then a tap on the first row (feed 10, the newest) or on one of its buttons. */
    private static Intent newestFeed(int viewId) throws Exception {
        RecyclerView feeds = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.feed_list);
        View row = row(feeds, 0, 12);
        (viewId == View.NO_ID ? row : row.findViewById(viewId)).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FSFeedItemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10", ((FSFeed) Parcels.unwrap(intent.getParcelableExtra("intent_feed_item"))).getFeed_id());
        return intent;
    }

    private static RecyclerView openNewestFeed(int viewId) throws Exception {
        return Robolectric.buildActivity(FSFeedItemActivity.class, newestFeed(viewId)).setup().get().findViewById(R.id.feed_item_list_view);
    }

    /**
     * Waits for count items first, so a row is never looked up before the answer that fills the
     * list. On the feed screen, 3 means the feed row plus two comments.
     */
    private static View row(RecyclerView list, int position, int count) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() == count);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String comment(RecyclerView list, int position) throws Exception {
        return ((TextView) row(list, position, 3).findViewById(R.id.comment_text)).getText().toString();
    }

    @Test
    public void commentButtonShowsTheCommentsNewestFirstAndSwipeReloadsThem() throws Exception {
        RecyclerView list = openNewestFeed(R.id.feed_comment_button);
        // Row 0 is the feed itself, so comments start at row 1, with the newer comment first.
        assertEquals("That colour is lovely", comment(list, 1));
        assertEquals("Perfect for work", comment(list, 2));

        // After the pull the list again holds exactly three rows in the same order, so the reload
        // replaced the comments rather than appending to them.
        assertFalse(swipe((SwipeRefreshLayout) list.getParent()));
        assertEquals("That colour is lovely", comment(list, 1));

        // signed in, the heart toggles the favourite on the server and recolours; share offers a chooser
        Profile.setCurrentProfile(new Profile("fb-9", "Ann Example"));
        int red = ContextCompat.getColor(list.getContext(), R.color.sysRed);
        row(list, 0, 3).findViewById(R.id.feed_item_fav_button).performClick();
        waitFor(() -> heart(list).getCurrentTextColor() == red);
        assertEquals(red, heart(list).getCurrentTextColor());
        // The server stores the favourite under the signed-in profile id fb-9.
        assertEquals(Collections.singleton("10"), server.favourites("fb-9"));
        heart(list).performClick();
        // Waits for any colour but red, then checks that it is gray.
        waitFor(() -> heart(list).getCurrentTextColor() != red);
        assertEquals(ContextCompat.getColor(list.getContext(), R.color.sysGray), heart(list).getCurrentTextColor());
        assertTrue(server.favourites("fb-9").isEmpty());
        row(list, 0, 3).findViewById(R.id.feed_item_share_button).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("/feed/item/10"));
    }

    @Test
    public void swipeWhileTheCommentsAreAskedEndsWithThemAndClosingStopsObserving() throws Exception {
        // The intent is built while the server replacement still answers, so Home's list loads
        // normally before the silent port takes over.
        Intent intent = newestFeed(View.NO_ID);
        UserStatusListenerObserver observers = UserStatusListenerObserver.getInstance();
        // Home's fragments stay registered, so the counts below are measured against this
        // baseline.
        int homeObservers = observers.countObservers();
        ActivityController<FSFeedItemActivity> item;
        // The socket accepts connections and answers none, so the screen's first comment load is
        // still outstanding when the pull arrives. Closing the socket at the end of the block ends
        // that load.
        try (ServerSocket silent = silentServer()) {
            item = Robolectric.buildActivity(FSFeedItemActivity.class, intent).setup();
            pull(item.get().findViewById(R.id.FeedItemSwipeContainer));   // dropped: the first load is still out
        }
        SwipeRefreshLayout swipe = item.get().findViewById(R.id.FeedItemSwipeContainer);
        waitFor(() -> !swipe.isRefreshing());   // ends with that load
        assertFalse(swipe.isRefreshing());
        // Opening the feed screen adds exactly one observer, and destroying it removes that
        // observer.
        assertEquals(homeObservers + 1, observers.countObservers());
        item.pause().stop().destroy();
        assertEquals(homeObservers, observers.countObservers());
    }

    private static TextView heart(RecyclerView list) {
        // Row 0 is looked up on each call, since a rebind can give the feed row a new view holder.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.feed_item_fav_button);
    }

    @Test
    public void wallpaperButtonSetsTheFeedImage() throws Exception {
        RecyclerView list = openNewestFeed(View.NO_ID);
        row(list, 0, 3).findViewById(R.id.feed_item_wallpaper_button).performClick();
        System.gc();   // Picasso holds its Target weakly
        WallpaperManager wallpaper = WallpaperManager.getInstance(list.getContext());
        // Polled because Picasso loads the image off the main thread, and the wallpaper is set
        // only when its Target receives the bitmap.
        waitFor(() -> shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap bitmap = shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(24, bitmap.getWidth());   // placeholder.png, 24 x 16
        assertEquals(16, bitmap.getHeight());
    }
}
