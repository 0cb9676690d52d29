/*
 * Favourites and then unfavourites one feed through FSFavouriteHelper for a signed-in profile,
 * checking the server's set for that id, the favourites cached by FSSharePreferenceHelper,
 * isFavourite on a new helper, and notifications to UserStatusListenerObserver. Each success calls
 * refreshFavouriteFeeds, and the test waits for one more observer notification after each change
 * before asserting.
 */
package com.meldalio.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.android.volley.VolleyError;
import com.facebook.Profile;
import com.google.gson.Gson;
import com.meldalio.ServerTestBase;
import com.meldalio.model.FSFeed;
import com.meldalio.network.FSFavouriteCallBack;
import com.meldalio.network.UserStatusListenerObserver;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FSFavouriteHelperTest extends ServerTestBase {

    @Test
    public void favouriteThenUnfavouriteFollowsServerCacheAndObservers() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Profile.setCurrentProfile(new Profile("fb-100", "Ann Example"));
        final AtomicInteger told = new AtomicInteger();
        // Counts every notification, so the waits for 1 and then 2 mark the end of the favourite
        // and of the unfavourite.
        UserStatusListenerObserver.getInstance().addObserver((o, arg) -> told.incrementAndGet());
        final FSFavouriteHelper helper = new FSFavouriteHelper(ctx);
        FSFeed feed = new Gson().fromJson("{\"feed_id\":\"3\"}", FSFeed.class);
        FSFavouriteCallBack refresh = new FSFavouriteCallBack() {
            @Override
            public void callbackJSONObject(JSONObject result) {
                helper.refreshFavouriteFeeds();
            }

            @Override
            public void callbackErrorCalled(VolleyError error) {
            }
        };

        helper.FavouriteAFeed(refresh, "test", feed);
        waitFor(() -> told.get() == 1);
        assertTrue(server.favourites("fb-100").contains("3"));
        // The cached favourites are read as a raw string and must contain feed 3's id.
        assertTrue(new FSSharePreferenceHelper(ctx).getFavFeedFromPref().contains("\"feed_id\":\"3\""));
        // A new helper is used so the answer comes from shared state rather than from the helper
        // that made the change.
        assertTrue(new FSFavouriteHelper(ctx).isFavourite("3"));
        assertTrue(UserStatusListenerObserver.getInstance().isFavouriteChanged());

        helper.unFavouriteAFeed(refresh, "test", feed);
        waitFor(() -> told.get() == 2);
        assertEquals(2, told.get());
        // After unfavouriting, the server's set for fb-100 is empty, not just missing feed 3.
        assertTrue(server.favourites("fb-100").isEmpty());
        assertFalse(new FSFavouriteHelper(ctx).isFavourite("3"));
    }
}
