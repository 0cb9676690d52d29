/*
 * Runs a remote feed search and shows the results in a RecyclerView, with pull-to-refresh,
 * load-more and a set of default suggestions shown when there is no query. onCreateView finds the
 * views, and onActivityCreated installs the refresh listener and a first adapter over an empty
 * list with the suggestions visible. The public getSearchFeed and getSearchWithHashTagFeed either
 * start getFashionFeed or rebuild the adapter to show the suggestions again. getFashionFeed shares
 * loading, searchString, feed_count and initLoad with its response callback. The listener built in
 * onCreate opens, shares or favourites an item, or runs a chosen suggestion. While the view exists
 * after a resume, the fragment also observes user status to redraw favourite marks.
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
import com.meldalio.adapter.MyFSSearchRecyclerViewAdapter;
import com.meldalio.meldalio.FSFacebookLoginActivity;
import com.meldalio.meldalio.FSFeedItemActivity;
import com.meldalio.meldalio.R;
import com.meldalio.fragments.dummy.DummySearchContent;
import com.meldalio.helper.EndlessRecyclerViewScrollListener;
import com.meldalio.helper.FSFacebookHelper;
import com.meldalio.helper.FSFavouriteHelper;
import com.meldalio.model.FSFeed;
import com.meldalio.network.FSFavouriteCallBack;
import com.meldalio.network.HttpJsonHelper;
import com.meldalio.network.JsonCallBack;
import com.meldalio.network.UserStatusListenerObserver;
import com.meldalio.network.VolleyJsonHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * A fragment representing a searchable list of feed items.
 */
public class FSSearchFragment extends BaseFragment implements Observer {

    /**
     * Key under which newInstance stores the column count in the arguments bundle.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Passed to VolleyJsonHelper with every search request.
     */
    private static final String TAG = "Seach Feed";

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;

    /**
     * The list handed to the adapter; each response replaces it with a new list rather than
     * filling the old one.
     */
    private ArrayList<FSFeed> allFeedsList;
    private FSFeed[] allFeeds;
    private HttpJsonHelper httpJsonHelper;
    private MyFSSearchRecyclerViewAdapter searchRecyclerViewAdapter;
    private FSFavouriteHelper favouriteHelper;
    /**
     * Single-flight flag for getFashionFeed: set when a request goes out, cleared by either
     * callback.
     */
    private boolean loading;
    /**
     * True from onCreate until onActivityCreated or a hashtag search clears it; a response that
     * arrives while it is still true creates and sets a new adapter.
     */
    private boolean initLoad;
    /**
     * Whether the adapter shows the default suggestions; every adapter built or reloaded here
     * receives the current value.
     */
    private boolean showDefaults;
    private Context mCtx;

    /**
     * Sent as the limit parameter; starts at 30 and grows by 10 per load-more. No code here resets
     * it, so after two load-mores a new query also asks for 50.
     */
    private int feed_count = 30;
    /**
     * Latest query; a response is accepted only if this still equals the string it was sent with.
     */
    private String searchString = "";

    private OnListSearchFragmentInteractionListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FSSearchFragment() {
    }

    /**
     * Only stores the column count in the arguments; onCreate does not read it.
     */
    @SuppressWarnings("unused")
    public static FSSearchFragment newInstance(int columnCount) {
        FSSearchFragment fragment = new FSSearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpJsonHelper = new HttpJsonHelper();
        // The application context is used to start activities, which is why the intents started
        // through it carry FLAG_ACTIVITY_NEW_TASK.
        mCtx = getActivity().getApplicationContext();
        loading = false;
        initLoad = true;
        showDefaults = true;
        favouriteHelper = new FSFavouriteHelper(mCtx);

        // Built before onActivityCreated, because each adapter created there and later receives
        // this listener.
        mListener = new OnListSearchFragmentInteractionListener() {
            @Override
            public void OnListSearchFragmentInteraction(FSFeed feed, ImageView imageView) {
                // From API 21 the tapped image is animated into the item screen as a shared
                // element named "feed_image"; older versions start the screen plainly.
                if (Build.VERSION.SDK_INT >= 21) {
                    // Check for platform version so transitions between activities work properly
                    ActivityOptionsCompat options = ActivityOptionsCompat
                            .makeSceneTransitionAnimation(getActivity(), imageView, "feed_image");

                    Intent itemIntent = new Intent(mCtx, FSFeedItemActivity.class);
                    // The feed is wrapped with Parceler so it can travel as an extra under
                    // "intent_feed_item".
                    itemIntent.putExtra("intent_feed_item", Parcels.wrap(feed));
                    itemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(itemIntent, options.toBundle());
                } else {
                    Intent itemIntent = new Intent(mCtx, FSFeedItemActivity.class);
                    itemIntent.putExtra("intent_feed_item", Parcels.wrap(feed));
                    itemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mCtx.startActivity(itemIntent);
                }
            }

            @Override
            public void onListSearchFragmentShareItem(FSFeed feed) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String fashionId = feed.getFeed_id();
                // The shared text is the title, a space, then the item's page link ending with the
                // feed id.
                String share_text = feed.getFeed_title() + " https://www.feedsite.example/feed/item/" + fashionId;
                sendIntent.putExtra(Intent.EXTRA_TEXT, share_text);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

            @Override
            public void onListSearchFragmentFavouriteItem(FSFeed feed) {
                // Favouriting needs a Facebook login; without one, the login screen opens instead.
                if (FSFacebookHelper.getInstance().isFacebookLogged()) {
                    // favourite or un favourite?
                    String fashionId = feed.getFeed_id();
                    // Acts as a toggle based on the helper's local record: a feed already marked
                    // is unfavourited, any other is favourited.
                    if (favouriteHelper.isFavourite(fashionId)) {
                        FSFavouriteCallBack favouriteCallBack = new FSFavouriteCallBack() {
                            @Override
                            public void callbackJSONObject(JSONObject _jsonObject) {
                                // Refreshing the helper's record after success makes the next tap
                                // on the same feed choose the opposite action.
                                favouriteHelper.refreshFavouriteFeeds();
                                Log.d("favourite changed: ", "favourite a feed");
                            }

                            @Override
                            public void callbackErrorCalled(VolleyError volleyError) {
                            }
                        };
                        favouriteHelper.unFavouriteAFeed(favouriteCallBack, "Home unFavourite", feed);
                    } else {
                        FSFavouriteCallBack favouriteCallBack = new FSFavouriteCallBack() {
                            @Override
                            public void callbackJSONObject(JSONObject _jsonObject) {
                                favouriteHelper.refreshFavouriteFeeds();
                                Log.d("favourite changed: ", "unFavourite a feed");
                            }

                            @Override
                            public void callbackErrorCalled(VolleyError volleyError) {
                            }
                        };
                        favouriteHelper.FavouriteAFeed(favouriteCallBack, "Home Favourite", feed);
                    }
                } else {
                    Intent intent = new Intent(mCtx, FSFacebookLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mCtx.startActivity(intent);
                }
            }

            @Override
            public void onListSearchFragmentDefaultItem(DummySearchContent.DummySearchItem item) {
                // The suggestion's text becomes the query without the length check of
                // getSearchFeed, and the request goes out without the indicator and as a
                // non-hashtag search.
                searchString = item.toString();
                showDefaults = false;
                getFashionFeed(false);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view to the analytics tracker each time the screen is resumed.
        MyApplication.tracker().setScreenName("Search Screen");
        MyApplication.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        // Registered on every resume (once at most), so the fragment keeps receiving updates while
        // paused; it is removed with the view.
        UserStatusListenerObserver.getInstance().addObserver(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops updates once the view is gone, so update never touches a destroyed list.
        UserStatusListenerObserver.getInstance().deleteObserver(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reruns the current query; if a request is pending, the call is dropped and the
                // spinner stops when that request ends.
                getFashionFeed(false);
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Set the adapter
        allFeedsList = new ArrayList<>();
        // Starts over an empty list with the suggestions visible, since showDefaults is still true
        // unless a suggestion was picked.
        searchRecyclerViewAdapter = new MyFSSearchRecyclerViewAdapter(allFeedsList, mCtx, DummySearchContent.ITEMS, showDefaults, mListener);
        recyclerView.setAdapter(searchRecyclerViewAdapter);
        // From here on, responses rebuild or reload the adapter instead of taking the initial-load
        // path.
        initLoad = false;
        trackScreen("Search Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fssearch_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.searchFeedList);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.feedSearchSwipeContainer);
        // These fields are inherited; the response callback hides mProgressRel once results
        // arrive.
        mProgressRel = (RelativeLayout) view.findViewById(R.id.feedSearchProgressRel);
        mIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avi);

        // Set the layout manager
        Context context = view.getContext();
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    /**
     * Queries of three or more characters are sent; "ab" shows the suggestions again, "abc"
     * searches. If a request is pending, the new text is still stored and sent when that answer
     * comes.
     */
    public void getSearchFeed(String searchString) {
        // cut down the network call based on content length
        if (searchString.length() > 2) {
            this.searchString = searchString;
            showDefaults = false;
            getFashionFeed(true);
            showIndicator();
        } else {
            showDefaults = true;
            // Rebuilds the adapter over the last results with the suggestions turned on.
            searchRecyclerViewAdapter = new MyFSSearchRecyclerViewAdapter(allFeedsList, mCtx, DummySearchContent.ITEMS, showDefaults, mListener);
            recyclerView.setAdapter(searchRecyclerViewAdapter);
        }

    }

    /**
     * Same as getSearchFeed except that it also clears initLoad and shows the indicator before the
     * request starts.
     */
    public void getSearchWithHashTagFeed(String searchString) {
        // cut down the network call based on content length
        if (searchString.length() > 2) {
            this.searchString = searchString;
            showDefaults = false;
            initLoad = false;
            showIndicator();
            getFashionFeed(true);
        } else {
            showDefaults = true;
            searchRecyclerViewAdapter = new MyFSSearchRecyclerViewAdapter(allFeedsList, mCtx, DummySearchContent.ITEMS, showDefaults, mListener);
            recyclerView.setAdapter(searchRecyclerViewAdapter);
        }

    }

    /**
     * Single-flight guard: while a request is pending, further calls (typing, pull-to-refresh,
     * load-more) are dropped rather than queued; a query typed meanwhile is sent when the answer
     * comes. Every path out of the request must clear loading, otherwise search stops working for
     * the life of the fragment.
     */
    private void getFashionFeed(final boolean hashSearch) {
        if (loading) {
            return;
        }
        loading = true;
        // Captured so the callback can tell whether the query changed while the request was in
        // flight.
        final String sentString = searchString;

        JsonCallBack jsonCallBack = new JsonCallBack() {
            @Override
            public void callbackJSONObject(JSONObject jsonObject) {
                // do nothing
            }

            @Override
            public void callbackErrorCalled(String s) {
                hideIndicator();
                loading = false;
                // a pull dropped while another request was pending ends with it
                swipeContainer.setRefreshing(false);
            }


            @Override
            public void callbackJsonArray(JSONArray jsonArray) {
                loading = false;
                // Example: "abc" is sent and the user types "abcd" before it answers; the "abc"
                // answer is discarded and "abcd" is requested. loading is cleared first so this
                // call passes the guard, and the indicator stays up.
                if (!searchString.equals(sentString)) {
                    // the answer is for an older query: ask for the newest one instead
                    getFashionFeed(hashSearch);
                    return;
                }
                hideIndicator();

                mProgressRel.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                try {
                    // If parsing throws, the catch below leaves the list and adapter as they were
                    // and the error is only printed.
                    allFeeds = httpJsonHelper.getFSFeedFromJsonArray(jsonArray);
                    allFeedsList = new ArrayList<FSFeed>(Arrays.asList(allFeeds));
                    if (initLoad) {
                        searchRecyclerViewAdapter = new MyFSSearchRecyclerViewAdapter(allFeedsList, mCtx, DummySearchContent.ITEMS, showDefaults, mListener);
                        recyclerView.setAdapter(searchRecyclerViewAdapter);
                        initLoad = false;
                    } else if (hashSearch) {
                        searchRecyclerViewAdapter = new MyFSSearchRecyclerViewAdapter(allFeedsList, mCtx, DummySearchContent.ITEMS, showDefaults, mListener);
                        recyclerView.setAdapter(searchRecyclerViewAdapter);
                    } else {
                        // Updates the existing adapter in place with the new list and suggestion
                        // flag.
                        searchRecyclerViewAdapter.reloadSearchFeedAdatperItems(allFeedsList, DummySearchContent.ITEMS, showDefaults);
                        searchRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    // A new scroll listener replaces the one of the previous response, so one
                    // scroll asks for ten more once.
                    recyclerView.clearOnScrollListeners();
                    recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
                        @Override
                        public void onLoadMore(int page, int totalItemsCount) {
                            // Triggered when the list is scrolled near its end: request more items
                            feed_count += 10;
                            // The whole query is repeated with the larger limit, e.g. 30 becomes
                            // 40, and the response replaces the list rather than adding to it.
                            getFashionFeed(false);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // If encoding fails, the raw query is sent as it is.
        String encodedSearchString = searchString;
        try {
            // UTF-8 form encoding turns, for example, "red dress" into "red+dress".
            encodedSearchString = URLEncoder.encode(searchString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The query goes in the q parameter and feed_count in limit.
        String feed_url = "https://www.feedsite.example/api/FeedSearch/feed" + "?q=" + encodedSearchString + "&limit=" + feed_count;
        VolleyJsonHelper jsonHelper = new VolleyJsonHelper(feed_url, TAG, jsonCallBack);
        // The results arrive later through jsonCallBack; this method returns right after starting
        // the request.
        jsonHelper.getJsonArrayFromVolleyHelper();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Adapters already built keep their own reference to the listener.
        mListener = null;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The cast holds because this fragment registers only with UserStatusListenerObserver.
        UserStatusListenerObserver userStatusListenerObserver = (UserStatusListenerObserver) observable;
        // The status flag is left set: resetting it here, while observers are still being told,
        // would hide the login change from the profile. The favourite flag is not reset either,
        // so it may trigger repeated reloads.
        if (userStatusListenerObserver.isStatusChanged()) {
            Log.d("profile", "user login detail changed, refresh.");
        }
        // The result of this check is not used here.
        userStatusListenerObserver.isCommentChanged();

        if (userStatusListenerObserver.isFavouriteChanged()) {
            // A new helper reloads the favourite state before the adapter redraws its marks; the
            // adapter exists because onActivityCreated runs before onResume adds this observer.
            favouriteHelper = new FSFavouriteHelper(mCtx);
            searchRecyclerViewAdapter.reloadFavourites();
            searchRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Callbacks for interactions with the items shown in the search list.
     */
    public interface OnListSearchFragmentInteractionListener {
        /**
         * Open an item; the image view is the shared element for the transition.
         */
        void OnListSearchFragmentInteraction(FSFeed item, ImageView imageView);

        void onListSearchFragmentShareItem(FSFeed item);

        void onListSearchFragmentFavouriteItem(FSFeed item);

        /**
         * A default suggestion was tapped; its text becomes the query.
         */
        void onListSearchFragmentDefaultItem(DummySearchContent.DummySearchItem item);
    }
}
