/*
 * Runs the home feed list. At activity creation it shows any feed list cached as JSON in
 * preferences, then fetches feeds from the server, sorts them newest first, shows them and caches
 * the sorted list again. Pull-to-refresh and reaching the end of the list repeat the same fetch,
 * the latter with a limit ten higher, and the loading flag lets only one fetch run at a time. Row
 * taps open the item screen, share, or toggle a favourite for a signed-in user, and favourite
 * changes reported by UserStatusListenerObserver recolour the hearts while the view exists.
 */
package com.meldalio.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.meldalio.adapter.MyFSFeedRecyclerViewAdapter;
import com.meldalio.meldalio.FSFacebookLoginActivity;
import com.meldalio.meldalio.FSFeedItemActivity;
import com.meldalio.meldalio.R;
import com.meldalio.helper.EndlessRecyclerViewScrollListener;
import com.meldalio.helper.FSFacebookHelper;
import com.meldalio.helper.FSFavouriteHelper;
import com.meldalio.helper.FSSharePreferenceHelper;
import com.meldalio.model.FSFeed;
import com.meldalio.network.FSFavouriteCallBack;
import com.meldalio.network.HttpJsonHelper;
import com.meldalio.network.JsonCallBack;
import com.meldalio.network.UserStatusListenerObserver;
import com.meldalio.network.VolleyJsonHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * The home feed: the cached feeds first, then the server's, newest first.
 */
public class FSFeedFragment extends BaseFragment implements Observer {

    /**
     * Passed to VolleyJsonHelper with each fetch.
     */
    private static final String TAG = "Home Feed";
    private Context mCtx;
    private Gson gson = new GsonBuilder().create();
    private HttpJsonHelper httpJsonHelper;
    private OnListFragmentInteractionListener mListener;
    /**
     * Replaced, not changed in place, on each cache read and each successful fetch; the adapter
     * gets the new list through reloadFeedAdatperItems.
     */
    private ArrayList<FSFeed> allFeedsList = new ArrayList<FSFeed>();
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * True from the start of a fetch until its success or error callback; while set, further fetch
     * calls return at once.
     */
    private boolean loading;
    private SwipeRefreshLayout swipeContainer;
    /**
     * The limit sent to the server; starts at 30, grows by 10 per load-more and is never lowered,
     * so a later pull refreshes the larger count.
     */
    private int feed_count = 30;
    private FSSharePreferenceHelper preferenceHelper;
    private FSFavouriteHelper favouriteHelper;
    private MyFSFeedRecyclerViewAdapter feedRecyclerViewAdapter;

    public FSFeedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An application context, so activities started from it need FLAG_ACTIVITY_NEW_TASK, which
        // Android requires outside an activity context.
        mCtx = getActivity().getApplicationContext();
        favouriteHelper = new FSFavouriteHelper(mCtx);
        httpJsonHelper = new HttpJsonHelper();
        preferenceHelper = new FSSharePreferenceHelper(mCtx);
        mListener = new OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(FSFeed item) {
                Intent intent = new Intent(mCtx, FSFeedItemActivity.class);
                // The feed travels as a Parcels wrapper under the key intent_feed_item, which the
                // item screen has to read with the same key.
                intent.putExtra("intent_feed_item", Parcels.wrap(item));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mCtx.startActivity(intent);
            }

            @Override
            public void onListFragmentShareItem(FSFeed feed) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the title, a space and the feed's item link built from its
                // id.
                shareIntent.putExtra(Intent.EXTRA_TEXT, feed.getFeed_title() + " https://www.meldalio.com/feed/item/" + feed.getFeed_id());
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

            @Override
            public void onListFragmentFavouriteItem(FSFeed feed) {
                // Signed out, the tap opens the login screen instead of changing anything.
                if (FSFacebookHelper.getInstance().isFacebookLogged()) {
                    FSFavouriteCallBack favouriteCallBack = new FSFavouriteCallBack() {
                        @Override
                        public void callbackJSONObject(JSONObject result) {
                            // Once the server answers, the local favourite store is reloaded.
                            favouriteHelper.refreshFavouriteFeeds();
                        }

                        @Override
                        public void callbackErrorCalled(VolleyError error) {
                        }
                    };
                    // The current favourite state decides the direction: a favourite is removed,
                    // any other feed is added.
                    if (favouriteHelper.isFavourite(feed.getFeed_id())) {
                        favouriteHelper.unFavouriteAFeed(favouriteCallBack, "Home unFavourite", feed);
                    } else {
                        favouriteHelper.FavouriteAFeed(favouriteCallBack, "Home Favourite", feed);
                    }
                } else {
                    Intent mIntent = new Intent(mCtx, FSFacebookLoginActivity.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mCtx.startActivity(mIntent);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fsfeed_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.feed_list);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.feedSwipeContainer);
        layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A pull runs the same fetch; if one is already running the pull is dropped and its
        // spinner stops when that fetch ends.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFashionFeed();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // the cached feeds show until the server answers
        String cached = preferenceHelper.getHomeFeedFromPref();
        // Null when nothing was cached, leaving the list empty until the server answers.
        if (cached != null) {
            // Arrays.asList is fixed-size, so it is copied into an ArrayList.
            allFeedsList = new ArrayList<FSFeed>(Arrays.asList(gson.fromJson(cached, FSFeed[].class)));
        }
        feedRecyclerViewAdapter = new MyFSFeedRecyclerViewAdapter(allFeedsList,
                getResources().getDisplayMetrics().widthPixels, mCtx, mListener);
        recyclerView.setAdapter(feedRecyclerViewAdapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Each load-more asks for ten more feeds and reloads the whole list: 30 becomes
                // 40, then 50.
                feed_count = feed_count + 10;
                getFashionFeed();
                Log.d("home Load More: ", "Currently showing:" + feed_count);
            }
        });
        // First fetch; the cached rows stay on screen until it succeeds.
        getFashionFeed();
        trackScreen("Home Screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume; java.util.Observable ignores an observer already in its set, so
        // the fragment is registered once.
        UserStatusListenerObserver.getInstance().addObserver(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered with the view, since update touches the adapter bound to it.
        UserStatusListenerObserver.getInstance().deleteObserver(this);
    }

    private void getFashionFeed() {
        if (loading) return;
        loading = true;
        JsonCallBack callBack = new JsonCallBack() {
            @Override
            public void callbackJsonArray(JSONArray jsonArray) {
                // Cleared before parsing, so an exception below cannot keep later fetches blocked.
                loading = false;
                // a pull dropped while another load ran ends with it
                swipeContainer.setRefreshing(false);
                try {
                    // The whole list is replaced by the server's answer, not merged with the rows
                    // shown.
                    allFeedsList = new ArrayList<FSFeed>(Arrays.asList(httpJsonHelper.getFSFeedFromJsonArray(jsonArray)));
                    // Sorting before the adapter and the cache means both hold newest first.
                    sortFeedByTime();
                    feedRecyclerViewAdapter.reloadFeedAdatperItems(allFeedsList);
                    feedRecyclerViewAdapter.notifyDataSetChanged();
                    // Saved as JSON of FSFeed objects, the form read back in onActivityCreated.
                    preferenceHelper.saveHomeFashionFeed(gson.toJson(allFeedsList));
                } catch (Exception e) {
                    // Parse or display failures are printed and otherwise ignored; the next pull
                    // or scroll tries again.
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackErrorCalled(String loadType) {
                loading = false;
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void callbackJSONObject(JSONObject jsonObject) {
            }
        };
        // The limit query parameter is the current feed_count.
        String url = "https://www.meldalio.com/api/Feed_Get/feeds?limit=" + feed_count;
        new VolleyJsonHelper(url, TAG, callBack).getJsonArrayFromVolleyHelper();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void sortFeedByTime() {
        Collections.sort(allFeedsList, new Comparator<FSFeed>() {
            @Override
            public int compare(FSFeed lhs, FSFeed rhs) {
                // The arguments are reversed to sort descending: feeds with times 5, 9 and 7 end
                // up as 9, 7, 5.
                return rhs.getFeed_time().compareTo(lhs.getFeed_time());
            }
        });
    }

    // favourites changed: recolour the hearts.
    @Override
    public void update(Observable observable, Object data) {
        // Only a favourite change acts; the cast relies on this fragment observing only
        // UserStatusListenerObserver.
        if (((UserStatusListenerObserver) observable).isFavouriteChanged()) {
            // Both the fragment's own helper, used for tap toggles, and the adapter's helper are
            // rebuilt so they agree.
            favouriteHelper = new FSFavouriteHelper(mCtx);
            feedRecyclerViewAdapter.reloadFavourites();
            feedRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles taps, shares and favourites on rows of the home feed.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Implemented in onCreate: a row tap opens the item screen, a share tap opens the share
         * chooser, a heart tap toggles the favourite.
         */
        void onListFragmentInteraction(FSFeed item);

        void onListFragmentShareItem(FSFeed item);

        void onListFragmentFavouriteItem(FSFeed item);
    }
}
