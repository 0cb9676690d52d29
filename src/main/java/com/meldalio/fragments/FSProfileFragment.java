/*
 * Shows the signed-in user's favourite feeds in a RecyclerView. The list is filled from a JSON
 * copy kept in shared preferences, or from a server request whose limit grows by ten each time the
 * list is scrolled to its end. onActivityCreated wires pull-to-refresh and calls
 * checkIfUserLoggedIn, which loads the cache or the server for a logged-in user and shows an empty
 * list otherwise. The initLoad flag decides whether an arriving list builds a new adapter or
 * reloads the current one, and the loading flag turns away new fetches while one is in flight. As
 * an Observer of UserStatusListenerObserver, the fragment reloads on login, comment and favourite
 * changes, and each fetched list is sorted newest first and written back to the cache.
 */
package com.meldalio.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.meldalio.Application.MyApplication;
import com.meldalio.adapter.MyFSProfileRecyclerViewAdapter;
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
import com.google.android.gms.analytics.HitBuilders;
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
 * A fragment showing the logged in user's favourite feeds.
 */
public class FSProfileFragment extends BaseFragment implements Observer {

    /**
     * Passed to VolleyJsonHelper as the tag of every request this fragment sends.
     */
    private static final String TAG = "User Feed";
    /**
     * Argument key under which newInstance stores the column count.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Application context taken in onCreate; activities started from it need
     * FLAG_ACTIVITY_NEW_TASK, which is why the intents below add that flag.
     */
    private Context mCtx;
    private Gson gson = new GsonBuilder().create();
    private HttpJsonHelper httpJsonHelper;
    private OnProfileFragmentInteractionListener mListener;
    /**
     * The sorted list handed to the adapter; each cache read or fetch replaces it with a new list
     * rather than editing it in place.
     */
    private ArrayList<FSFeed> allFeedsList;
    private FSFeed[] allFeeds;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RelativeLayout mProgressRel;
    /**
     * True from the start of getFashionFeed until its callback runs, on success or error; while
     * set, further calls return at once.
     */
    private boolean loading;
    /**
     * True means the next list to arrive must create a new adapter and set it on recyclerView;
     * false means the existing adapter is reloaded instead.
     */
    private boolean initLoad;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Limit sent with each request: it starts at 30 and grows by 10 per load-more, and refresh
     * never resets it, so after two load-more calls a pull-to-refresh asks for 50.
     */
    private int feed_count = 30;
    private FSSharePreferenceHelper preferenceHelper;
    private FSFavouriteHelper favouriteHelper;
    private MyFSProfileRecyclerViewAdapter profileRecyclerViewAdapter;

    /**
     * Empty public constructor, which the framework needs to re-create the fragment.
     */
    public FSProfileFragment() {
    }

    @SuppressWarnings("unused")
    public static FSProfileFragment newInstance(int columnCount) {
        // Arguments set here survive re-creation of the fragment.
        FSProfileFragment fragment = new FSProfileFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get a reference of the applicationContext
        mCtx = getActivity().getApplicationContext();
        initLoad = true;
        favouriteHelper = new FSFavouriteHelper(mCtx);
        httpJsonHelper = new HttpJsonHelper();
        preferenceHelper = new FSSharePreferenceHelper(mCtx);
        // Every adapter built in this class receives this listener, so taps, shares and favourite
        // toggles on list rows all land here.
        mListener = new OnProfileFragmentInteractionListener() {
            @Override
            public void onListProfileFragmentInteraction(FSFeed item, ImageView feedImageView) {
                // From API 21 the tapped image is shared with the detail activity through a scene
                // transition named "feed_image"; older versions start the activity plainly from
                // the application context. Both paths pass the feed wrapped by Parceler under
                // "intent_feed_item".
                if (Build.VERSION.SDK_INT >= 21) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(getActivity(), feedImageView, "feed_image");
                    Intent p_intent = new Intent(mCtx, FSFeedItemActivity.class);
                    p_intent.putExtra("intent_feed_item", Parcels.wrap(item));
                    p_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(p_intent, options.toBundle());
                } else {
                    Intent p_intent = new Intent(mCtx, FSFeedItemActivity.class);
                    p_intent.putExtra("intent_feed_item", Parcels.wrap(item));
                    p_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mCtx.startActivity(p_intent);
                }
            }

            @Override
            public void onListProfileFragmentShareItem(FSFeed feed) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the feed title followed by a link built from the feed id.
                shareIntent.putExtra(Intent.EXTRA_TEXT, feed.getFeed_title() + " https://www.stylehub.example/feed/item/" + feed.getFeed_id());
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chooser lets the user pick which app receives the text.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

            @Override
            public void onListProfileFragmentFavouriteItem(FSFeed feed) {
                // check whether the user is logged in
                if (FSFacebookHelper.getInstance().isFacebookLogged()) {

                    // the user is logged in, check current status first
                    // favourite or unFavourite the Feed
                    if (favouriteHelper.isFavourite(feed.getFeed_id())) {
                        // unFavourite the feed
                        FSFavouriteCallBack favouriteCallBack = new FSFavouriteCallBack() {
                            @Override
                            public void callbackJSONObject(JSONObject result) {
                                // update the favourites
                                favouriteHelper.refreshFavouriteFeeds();
                                Log.d("favourite changed: ", "unFavourite a feed");
                            }

                            @Override
                            public void callbackErrorCalled(VolleyError error) {

                            }
                        };
                        // The favourite state held by favouriteHelper picks the direction; on
                        // success the helper refreshes its favourite set, and on error nothing
                        // changes.
                        favouriteHelper.unFavouriteAFeed(favouriteCallBack, "Home unFavourite", feed);

                    } else {
                        // not favourite, then favourite it
                        FSFavouriteCallBack favouriteCallBack = new FSFavouriteCallBack() {
                            @Override
                            public void callbackJSONObject(JSONObject result) {
                                // update the favourites
                                favouriteHelper.refreshFavouriteFeeds();
                                Log.d("favourite changed: ", "favourite a feed");
                            }

                            @Override
                            public void callbackErrorCalled(VolleyError error) {

                            }
                        };
                        // Mirror of the branch above, used when the feed is not yet a favourite.
                        favouriteHelper.FavouriteAFeed(favouriteCallBack, "Home Favourite", feed);
                    }
                } else {
                    // not logged in
                    // show the facebook login screen.
                    Intent mIntent = new Intent(mCtx, FSFacebookLoginActivity.class);
                    // A logged-out user gets the login screen instead of a favourite toggle.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mCtx.startActivity(mIntent);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fsfeed_profile_layout, container, false);

        // The view lookups happen here, so swipeContainer and recyclerView are usable only after
        // onCreateView.
        recyclerView = (RecyclerView) view.findViewById(R.id.profile_list);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.profileFeedSwipeContainer);
        mProgressRel = (RelativeLayout) view.findViewById(R.id.profileFeedProgressRel);

        // Set the layout manager
        Context context = view.getContext();
        // Kept in a field because each EndlessRecyclerViewScrollListener added after a fetch is
        // built from it.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the views used below already exist.
        super.onActivityCreated(savedInstanceState);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh fetches only for a logged-in user. Otherwise there is nothing
                // to fetch, so the spinner is stopped here.
                if (FSFacebookHelper.getInstance().isFacebookLogged()) {
                    getFashionFeed();
                } else {
                    swipeContainer.setRefreshing(false);
                }
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Called only once the views exist, since both of its branches set an adapter on
        // recyclerView.
        checkIfUserLoggedIn();

        // Sends the screen name through BaseFragment's tracking helper.
        trackScreen("Profile Screen");
    }

    private void checkIfUserLoggedIn() {
        // Also called from update on a login change, so it must rebuild the list from scratch in
        // either state.
        if (FSFacebookHelper.getInstance().isFacebookLogged()) {

            // user is logged in, load feeds, using swipe layout.
            // a new adapter is needed for the signed-in header: from the cache, else the server.
            initLoad = true;
            loadFromCacheIfWeHave();
            Log.d("profile", "user logged in update now.....");
        } else {
            // not logged in now, get Feeds empty recyclerView.
            allFeedsList = new ArrayList<FSFeed>();
            // A new empty adapter replaces any list shown earlier, so a logout clears the
            // favourites on screen.
            profileRecyclerViewAdapter = new MyFSProfileRecyclerViewAdapter(allFeedsList, mCtx,
                    FSFacebookHelper.getInstance().isFacebookLogged(), mListener);
            recyclerView.setAdapter(profileRecyclerViewAdapter);
            initLoad = false;
        }
    }

    private void loadFromCacheIfWeHave() {
        // check whether we have a favFeed copy.
        String fFeed = preferenceHelper.getFavFeedFromPref();
        // A null value means no copy was saved; a saved empty array gives length 0 and also falls
        // through to the server. With cached data no request is sent here, and the list is
        // refreshed only by a later fetch.
        if (fFeed != null) {
            FSFeed[] feedList = gson.fromJson(fFeed, FSFeed[].class);
            if (feedList.length > 0) {
                allFeedsList = new ArrayList<FSFeed>(Arrays.asList(feedList));

                // Keeps the cached list in the same newest-first order as fetched lists.
                sortFeedByTime();
                // update the ui with reload mode.
                profileRecyclerViewAdapter = new MyFSProfileRecyclerViewAdapter(allFeedsList, mCtx,
                        FSFacebookHelper.getInstance().isFacebookLogged(), mListener);
                recyclerView.setAdapter(profileRecyclerViewAdapter);
                initLoad = false;
            }
        }

        // Still true only when the cache gave nothing, so the first server result will build the
        // adapter.
        if (initLoad) {
            // get Feed from server.
            getFashionFeed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set screen name.
        MyApplication.tracker().setScreenName("Profile Screen");
        // Send a screen view.
        MyApplication.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        // Registers this fragment for login, comment and favourite changes each time it resumes
        // (once at most); it is removed with the view.
        UserStatusListenerObserver.getInstance().addObserver(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters here so that update no longer touches views that have been destroyed.
        UserStatusListenerObserver.getInstance().deleteObserver(this);
    }

    private void getFashionFeed() {
        // A second call while a fetch is running is dropped, including load-more and observer
        // triggers.
        if (loading) return;
        loading = true;
        JsonCallBack callBack = new JsonCallBack() {
            @Override
            public void callbackJsonArray(JSONArray jsonArray) {
                loading = false;
                // a pull dropped while another fetch was in flight ends with it
                swipeContainer.setRefreshing(false);
                try {
                    // Any exception from parsing or from the UI updates below is caught and
                    // printed, leaving the list shown as it was and the cache unchanged.
                    allFeeds = httpJsonHelper.getFSFeedFromJsonArray(jsonArray);
                    allFeedsList = new ArrayList<FSFeed>(Arrays.asList(allFeeds));

                    sortFeedByTime();
                    // update the ui with reload mode.
                    if (initLoad) {
                        // The first result after a login or a missing cache builds the adapter.
                        profileRecyclerViewAdapter = new MyFSProfileRecyclerViewAdapter(allFeedsList, mCtx,
                                FSFacebookHelper.getInstance().isFacebookLogged(), mListener);
                        recyclerView.setAdapter(profileRecyclerViewAdapter);
                        initLoad = false;
                    } else {
                        // Later results swap the items inside the existing adapter.
                        profileRecyclerViewAdapter.reloadFeedAdapterItems(allFeedsList);
                        profileRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    // save the feed.
                    preferenceHelper.saveFavFashionFeed(gson.toJson(allFeedsList));
                    // add Infinite List Listener, in place of the previous fetch's one.
                    recyclerView.clearOnScrollListeners();
                    // A fresh endless listener is added after each successful fetch; the clear
                    // before it keeps at most one attached.
                    recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
                        @Override
                        public void onLoadMore(int page, int totalItemsCount) {
                            // request more feeds from the server
                            feed_count = feed_count + 10;
                            // Asks again with the larger limit, so the server returns the whole
                            // list from the start rather than the next page.
                            getFashionFeed();
                            Log.d("profile Load More: ", "Currently showing:" + feed_count);
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackErrorCalled(String loadType) {
                // Clearing the flag lets the next refresh or load-more run after a failure.
                loading = false;
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void callbackJSONObject(JSONObject jsonObject) {

            }

        };

        // The request carries the logged-in user's id and the current feed_count as its limit.
        String url = "https://www.stylehub.example/api/Favourite_Get/feeds?facebook_id=" + FSFacebookHelper.getInstance().getFacebookId() + "&limit=" + feed_count;

        // The callback above receives either the JSON array or the error.
        VolleyJsonHelper volleyRequest = new VolleyJsonHelper(url, TAG, callBack);
        // Request a json array response from the provided URL.
        volleyRequest.getJsonArrayFromVolleyHelper();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Adapters built after detach would receive a null listener.
        mListener = null;
    }

    /**
     * Compares rhs against lhs, so the order is descending: feeds with times t1 earlier than t2
     * end up as t2 then t1, newest first.
     */
    private void sortFeedByTime() {
        Collections.sort(allFeedsList, new Comparator<FSFeed>() {
            @Override
            public int compare(FSFeed lhs, FSFeed rhs) {
                return rhs.getFeed_time().compareTo(lhs.getFeed_time());
            }
        });
    }

    // on change to update the list.
    @Override
    public void update(Observable observable, Object data) {
        // The cast assumes only UserStatusListenerObserver notifies this observer.
        UserStatusListenerObserver statusListener = (UserStatusListenerObserver) observable;
        // A login change takes precedence: a comment change triggers a fetch only when the login
        // status has not changed.
        if (statusListener.isStatusChanged()) {
            checkIfUserLoggedIn();
            Log.d("profile", "user login detail changed, refresh.");
        } else if (statusListener.isCommentChanged()) {
            getFashionFeed();
        }

        // Checked on its own, so a favourite change is handled alongside either case above.
        if (statusListener.isFavouriteChanged()) {
            // Reload favourite helper base.
            favouriteHelper = new FSFavouriteHelper(mCtx);
            // check whether we have a favFeed copy.
            String fFeed = preferenceHelper.getFavFeedFromPref();
            if (fFeed != null) {
                // Reads back the copy that getFashionFeed saved, so a favourite change reloads the
                // cached list rather than sending a request.
                FSFeed[] feedList = gson.fromJson(fFeed, FSFeed[].class);
                if (feedList.length > 0) {
                    allFeedsList = new ArrayList<FSFeed>(Arrays.asList(feedList));
                    sortFeedByTime();
                }
            }
            // If the cache is missing or empty, the list currently shown is simply reloaded and its
            // favourite marks refreshed; with no adapter yet, the pending first fetch builds it.
            if (profileRecyclerViewAdapter == null) return;
            // Reloads the items and the favourite marks on the current adapter instead of building
            // a new one.
            profileRecyclerViewAdapter.reloadFeedAdapterItems(allFeedsList);
            profileRecyclerViewAdapter.reloadFavourites();
            profileRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles clicks, shares and favourites on items of the profile list.
     */
    public interface OnProfileFragmentInteractionListener {
        /**
         * Receives the tapped feed and its image view, the view used as the shared element of the
         * transition.
         */
        void onListProfileFragmentInteraction(FSFeed item, ImageView feedImageView);

        /**
         * Receives the feed whose title and id make up the shared text.
         */
        void onListProfileFragmentShareItem(FSFeed feed);

        /**
         * Receives the feed whose favourite state is to be toggled.
         */
        void onListProfileFragmentFavouriteItem(FSFeed feed);

    }

}
