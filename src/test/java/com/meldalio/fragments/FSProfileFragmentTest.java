/*
 * Drives the profile tab of HomeActivity under Robolectric against the server from ServerTestBase,
 * checking the list through signed-out, signed-in, paging, refresh and sign-out states. Favourites
 * are put on the server through FSFavouriteHelper while a Profile is current, and sign-in goes
 * through LoginManager, whose setNextUser decides whether the next log in succeeds. The row and
 * text helpers force a measure and layout so the RecyclerView binds the position being read.
 * Profile's current user and the LoginManager's next user are static, so a test sets the ones it
 * relies on before building the activity.
 */
package com.meldalio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.meldalio.ServerTestBase;
import com.meldalio.helper.FSFavouriteHelper;
import com.meldalio.meldalio.FSFacebookLoginActivity;
import com.meldalio.meldalio.HomeActivity;
import com.meldalio.meldalio.R;
import com.meldalio.model.FSFeed;
import com.meldalio.network.FSFavouriteCallBack;
import com.meldalio.network.UserStatusListenerObserver;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FSProfileFragmentTest extends ServerTestBase {
    /**
     * The favourites path whose requested limits the paging test compares at its end.
     */
    private static final String FAVOURITES = "/api/Favourite_Get/feeds";

    @Test
    public void signedOutProfileSignInShowsFavouritesNewestFirstAndSignOutRestores() throws Exception {
        // Favourites are stored on the server under fb-7 while that profile is current, then the
        // profile is cleared so the screen opens signed out; the server still holds them for the
        // later sign-in as fb-7.
        Profile.setCurrentProfile(new Profile("fb-7", "Ann Example"));
        favourite("10", "1", "12");
        Profile.setCurrentProfile(null);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.tab_profile).performClick();
        home.findViewById(R.id.tab_search).performClick(); // Search observes after Profile: told first
        home.findViewById(R.id.tab_profile).performClick();
        RecyclerView list = home.findViewById(R.id.profile_list);
        // Signed out, the list is only the header row, with the LogIn button and its text visible.
        assertSignedOut(list);

        assertFalse(swipe(home.findViewById(R.id.profileFeedSwipeContainer)));

        // openLogin taps the header's login button and builds the login activity from the intent
        // that tap started.
        FSFacebookLoginActivity login = openLogin(list);
        View button = login.findViewById(R.id.login_button);
        button.performClick(); // no user in the stand-in: fails, nothing changes
        assertEquals("Facebook login failed", ((TextView) login.findViewById(R.id.login_status)).getText().toString());
        assertSignedOut(list);

        // With a next user set, the following tap succeeds as fb-7, the same id the favourites
        // were stored under above.
        LoginManager.getInstance().setNextUser(new Profile("fb-7", "Ann Example"));
        button.performClick();
        // The header counts the three stored favourites; rows 1 to 3 then hold them newest first,
        // not in the order 10, 1, 12 in which they were favourited.
        waitFor(() -> "3".equals(text(list, 0, R.id.profile_user_fav_count)));
        assertEquals("Ann Example", text(list, 0, R.id.profile_user_name));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.profile_login_text).getVisibility());
        assertTrue(text(list, 1, R.id.smallProfileFeedTitle).startsWith("Wrap Dress"));
        assertTrue(text(list, 2, R.id.smallProfileFeedTitle).startsWith("Colour blocking"));
        assertTrue(text(list, 3, R.id.smallProfileFeedTitle).startsWith("Red summer dress"));

        favourite("3"); // on the server only: the end of the list asks for it
        waitFor(() -> {   // scrolled again while an earlier ask was still out, as a user would
            list.scrollToPosition(0);
            list.scrollBy(0, 2000);
            // Five items are the header plus four favourites once feed 3 has been fetched.
            return list.getAdapter().getItemCount() == 5;
        });
        // Feed 3 sorts in by its feed time, so it lands at row 3 rather than after the earlier
        // three.
        assertTrue(text(list, 3, R.id.smallProfileFeedTitle).startsWith("Oversized Sunglasses"));

        button.performClick(); // sign out
        // After sign-out the list shrinks back to the single header row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertSignedOut(list);
        // Screen views are logged under the tag Analytics as "screenview: " plus the screen name,
        // so the log shows each screen opened during the test, including the login screen.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg).toList().containsAll(List.of(
                "screenview: Home Screen", "screenview: Search Screen", "screenview: Profile Screen", "screenview: Login Screen")));
        // Tearing the activity down must leave no observers on the UserStatusListenerObserver
        // singleton.
        controller.pause().stop().destroy();
        assertEquals(0, UserStatusListenerObserver.getInstance().countObservers());
    }

    @Test
    public void afterTwoFetchesOneScrollAsksForTenMoreOnce() throws Exception {
        Profile.setCurrentProfile(new Profile("fb-9", "Cy Example"));
        favourite("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_profile).performClick();
        RecyclerView list = home.findViewById(R.id.profile_list);
        // Thirteen items are the header plus the twelve favourites stored just above.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 13);
        SwipeRefreshLayout swipe = home.findViewById(R.id.profileFeedSwipeContainer);
        assertFalse(swipe(swipe));
        // The counter from reloads is watched until it reaches one after the scroll.
        AtomicInteger answers = reloads(list);
        // Position 12 is the last of the 13 items, so scrolling there reaches the end of the list,
        // which makes the fragment ask for more.
        list.scrollToPosition(12);
        waitFor(() -> answers.get() == 1);
        assertFalse(swipe(swipe));
        // The limit sent to the favourites path goes from 30 to 40 once the scroll has asked for
        // ten more.
        assertEquals(List.of(30, 30, 40, 40), limits(FAVOURITES));
    }

    @Test
    public void favouriteChangeAndPullWhileTheFirstFetchIsOutWaitForIt() throws Exception {
        Profile.setCurrentProfile(new Profile("fb-8", "Bo Example"));
        HomeActivity home;
        // While this socket is open the first fetch gets no answer; the favourite change and the
        // pull both happen during that fetch, and leaving the block closes the socket so the fetch
        // fails.
        try (ServerSocket silent = silentServer()) {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.findViewById(R.id.tab_profile).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            UserStatusListenerObserver.getInstance().setFavouriteChanged(true);
            pull(home.findViewById(R.id.profileFeedSwipeContainer));   // dropped: the fetch is still out
        }
        SwipeRefreshLayout swipe = home.findViewById(R.id.profileFeedSwipeContainer);
        waitFor(() -> !swipe.isRefreshing());   // the fetch fails, and the pull ends with it
        assertFalse(swipe.isRefreshing());
        // Pointing feed.server back at the server lets the next refresh load, after which the
        // header shows the signed-in name.
        System.setProperty("feed.server", server.url());
        assertFalse(swipe(swipe));
        assertEquals("Bo Example", text(home.findViewById(R.id.profile_list), 0, R.id.profile_user_name));
    }

    @Test
    public void userWithoutFavouritesGetsSignedInHeaderAfterSearchTab() throws Exception {
        // Nothing is stored for fb-8 here, so after sign-in the header shows a count of 0 and the
        // list stays at the header row alone.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_search).performClick();
        home.findViewById(R.id.tab_profile).performClick();
        RecyclerView list = home.findViewById(R.id.profile_list);
        LoginManager.getInstance().setNextUser(new Profile("fb-8", "Bo Example"));
        openLogin(list).findViewById(R.id.login_button).performClick();
        waitFor(() -> "Bo Example".equals(text(list, 0, R.id.profile_user_name)));
        assertEquals("0", text(list, 0, R.id.profile_user_fav_count));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.profile_login_text).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Robolectric only records a started activity, so the intent is checked to target
     * FSFacebookLoginActivity and the activity is built from it by hand.
     */
    private FSFacebookLoginActivity openLogin(RecyclerView list) {
        row(list, 0).findViewById(R.id.profile_login_button).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FSFacebookLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FSFacebookLoginActivity.class, intent).setup().get();
    }

    private static void assertSignedOut(RecyclerView list) {
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("LogIn", text(list, 0, R.id.profile_login_button).trim());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.profile_login_text).getVisibility());
    }

    /**
     * Posts each id as a favourite under whatever Profile the caller made current. Only successes
     * are counted, so a failed post keeps waitFor from ever seeing every id answered. Each FSFeed
     * is built by Gson from JSON holding only feed_id.
     */
    private void favourite(String... ids) throws InterruptedException {
        AtomicInteger done = new AtomicInteger();
        FSFavouriteCallBack count = new FSFavouriteCallBack() {
            @Override
            public void callbackJSONObject(JSONObject result) {
                done.incrementAndGet();
            }

            @Override
            public void callbackErrorCalled(VolleyError error) {
            }
        };
        for (String id : ids) {
            new FSFavouriteHelper(RuntimeEnvironment.getApplication())
                    .FavouriteAFeed(count, "test", new Gson().fromJson("{\"feed_id\":\"" + id + "\"}", FSFeed.class));
        }
        waitFor(() -> done.get() == ids.length);
    }

    /**
     * scrollToPosition alone binds nothing in a test, so the list is measured and laid out at 480
     * by 800 before asking for the holder. The result is null when the position is still not
     * bound, for instance past the last item.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Gives null when the row is not bound, which is why the waits above compare with
     * "x".equals(...) rather than calling equals on the result.
     */
    private static String text(RecyclerView list, int position, int id) {
        View row = row(list, position);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }
}
