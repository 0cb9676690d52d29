/*
 * Shows one feed item, unwrapped from the hosting activity's intent, followed by its comments in a
 * RecyclerView, and reloads those comments on pull-to-refresh or when the shared user-status
 * observable reports a change. An adapter first shows the feed with an empty comment list, then
 * the first load starts. The loading flag keeps only one comment request in flight, and initLoad
 * decides whether a response replaces the adapter or refreshes it in place. Wallpaper, share and
 * favourite actions come back from the adapter through the listener built in onCreate, and
 * favouriting only happens while a Facebook login is present.
 */
package com.meldalio.fragments;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.meldalio.Application.MyApplication;
import com.meldalio.adapter.FSFeedItemRecyclerViewAdapter;
import com.meldalio.meldalio.R;
import com.meldalio.fragments.dummy.DummyContent;
import com.meldalio.helper.FSFacebookHelper;
import com.meldalio.helper.FSFavouriteHelper;
import com.meldalio.model.FSComment;
import com.meldalio.model.FSFeed;
import com.meldalio.network.FSFavouriteCallBack;
import com.meldalio.network.HttpJsonHelper;
import com.meldalio.network.JsonCallBack;
import com.meldalio.network.UserStatusListenerObserver;
import com.meldalio.network.VolleyJsonHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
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
 * A click view list view fragment representing a feed item screen. this screen is for more detail about the feed item
 * author, description etc.
 */
public class FSFeedItemFragment extends Fragment implements Observer {

    /**
     * Bundle key under which newInstance stores the column count; onCreate reads it back, and the
     * field below keeps its default of one when no arguments were set.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * A value of one or less gives a linear list; anything above one gives a grid with that many
     * spans.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;

    /**
     * Filled in onCreate from the "intent_feed_item" extra; onResume, the comment URL, share and
     * wallpaper all dereference it, so they rely on that extra being present.
     */
    private FSFeed feed;
    private SwipeRefreshLayout swipeContainer;

    private int screenWidth;

    private HttpJsonHelper httpJsonHelper;
    /**
     * True while a comment request is outstanding; both the success and error callbacks clear it,
     * so a failed request does not block later refreshes.
     */
    private boolean loading;
    /**
     * Set in onCreate and cleared after the first successful response installs a new adapter;
     * every later response reloads that adapter instead.
     */
    private boolean initLoad;
    /**
     * Created in onCreateView but installed only when the column count is at most one.
     */
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RelativeLayout mProgressRel;
    private FSFeedItemRecyclerViewAdapter feedItemRecyclerViewAdapter;
    private static String TAG = "Feed Comment";
    private Context mCtx;

    /**
     * The list handed to the adapter; each successful load points this field at a new list rather
     * than changing the old one.
     */
    private ArrayList<FSComment> comments;
    /**
     * The comments exactly as parsed from the latest response, before sorting.
     */
    private FSComment[] allComments;

    private FSFavouriteHelper favouriteHelper;
    // Picasso holds a Target only weakly, so the fragment keeps it until the image arrives.
    private Target loadtarget;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FSFeedItemFragment() {
        super();
    }

    /**
     * Stores the column count in the arguments so it is read again when the fragment manager
     * recreates the fragment through the empty constructor.
     */
    public static FSFeedItemFragment newInstance(int columnCount) {
        FSFeedItemFragment fragment = new FSFeedItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        this.feed = Parcels.unwrap(getActivity().getIntent().
                getParcelableExtra("intent_feed_item"));
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The application context, not the activity, is what the favourite helper, adapter and
        // wallpaper manager receive.
        this.mCtx = getActivity().getApplicationContext();
        this.favouriteHelper = new FSFavouriteHelper(mCtx);
        initLoad = true;
        this.httpJsonHelper = new HttpJsonHelper();
        this.comments = new ArrayList<FSComment>();
        // Passed to the adapter, which forwards wallpaper, share and favourite taps here.
        mListener = new OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(DummyContent.DummyItem item) {

            }

            @Override
            public void setWallpaperClicked() {
                setImageAsWallPaper();
            }

            @Override
            public void onListFeedItemFragmentShareItem(FSFeed feed) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the feed title, a space, then a link ending in the feed id;
                // an id of 42 ends the link with "/feed/item/42".
                sendIntent.putExtra(Intent.EXTRA_TEXT, feed.getFeed_title() + " https://www.style-site.example/feed/item/" + feed.getFeed_id());
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

            @Override
            public void onListFeedItemFragmentFavouriteItem(FSFeed feed) {
                // Without a Facebook login the tap has no effect.
                if (FSFacebookHelper.getInstance().isFacebookLogged()) {
                    // Toggles the state: a feed already marked favourite gets an unfavourite
                    // request, any other gets a favourite request, and on success the helper
                    // reloads its favourite list.
                    if (favouriteHelper.isFavourite(feed.getFeed_id())) {
                        FSFavouriteCallBack unFavouriteCallback = new FSFavouriteCallBack() {
                            @Override
                            public void callbackJSONObject(JSONObject object) {
                                favouriteHelper.refreshFavouriteFeeds();
                                Log.d("favourite changed: ", "favourite a feed");
                            }

                            @Override
                            public void callbackErrorCalled(VolleyError error) {
                            }
                        };
                        favouriteHelper.unFavouriteAFeed(unFavouriteCallback, "Home unFavourite", feed);
                    } else {
                        FSFavouriteCallBack favouriteCallBack = new FSFavouriteCallBack() {
                            @Override
                            public void callbackJSONObject(JSONObject object) {
                                favouriteHelper.refreshFavouriteFeeds();
                                Log.d("favourite changed: ", "unFavourite a feed");
                            }

                            @Override
                            public void callbackErrorCalled(VolleyError error) {
                            }
                        };
                        favouriteHelper.FavouriteAFeed(favouriteCallBack, "Home Favourite", feed);
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_feed_item_list, container, false);

        this.recyclerView = (RecyclerView) view.findViewById(R.id.feed_item_list_view);
        this.swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.FeedItemSwipeContainer);
        this.mProgressRel = (RelativeLayout) view.findViewById(R.id.FeedItemProgressRel);

        // Set the layout manager
        Context context = view.getContext();
        this.layoutManager = new LinearLayoutManager(context);
        // A column count of 0 or below also takes the linear branch; a count of 3 gives a
        // three-column grid.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(layoutManager);
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The feed title is part of the screen name, so each item is reported as its own screen.
        MyApplication.tracker().setScreenName("Feed Item Screen / " + feed.getFeed_title());
        MyApplication.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        // The fragment registers for user status changes each time it resumes (once at most), so
        // update can reload comments and favourites; it is removed with the view.
        UserStatusListenerObserver.getInstance().addObserver(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addObserver in onResume, so update no longer reaches this fragment once its
        // views are gone.
        UserStatusListenerObserver.getInstance().deleteObserver(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // set up the swipe refresh
        this.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going through getFeedComment means a swipe made during a running load is ignored
                // by its loading check.
                getFeedComment();
            }
        });
        this.swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // show the feed with an empty comment list, then load the comments
        this.feedItemRecyclerViewAdapter = new FSFeedItemRecyclerViewAdapter(this.feed,
                this.screenWidth, this.mCtx, this.comments, this.mListener);
        // Installed before the request so the feed itself is visible while comments load.
        this.recyclerView.setAdapter(feedItemRecyclerViewAdapter);
        getFeedComment();
    }

    /**
     * Requests the current feed's comments as a JSON array; on success it parses them, sorts them
     * newest first and passes them to the adapter, and on either outcome it clears loading and
     * stops the refresh spinner.
     */
    private void getFeedComment() {
        // if already loading, return
        if (this.loading) return;
        // set loading to yes
        loading = true;
        JsonCallBack jsonCallBack = new JsonCallBack() {
            @Override
            public void callbackJsonArray(JSONArray jsonArray) {
                loading = false;
                // Any load stops the spinner: a swipe made while another load ran was dropped and
                // ends with that load.
                swipeContainer.setRefreshing(false);
                try {
                    allComments = httpJsonHelper.getFSCommentFromJsonArray(jsonArray);
                    // Copying into a new ArrayList keeps the list separate from allComments, so
                    // the sort below leaves the array in parsed order.
                    comments = new ArrayList<FSComment>(Arrays.asList(allComments));
                    // Sorted before the adapter sees the list, so rows appear newest first.
                    sortFeedByTime();
                    Log.d("comment:", jsonArray.toString());
                    // if init load, create a new adapter
                    if (initLoad) {
                        // The adapter built in onActivityCreated was given the earlier empty list
                        // object, while comments now refers to a new one, so the first response
                        // builds an adapter around the new list.
                        feedItemRecyclerViewAdapter = new FSFeedItemRecyclerViewAdapter(feed,
                                screenWidth, mCtx, comments, mListener);
                        recyclerView.setAdapter(feedItemRecyclerViewAdapter);
                        initLoad = false;
                    } else {
                        feedItemRecyclerViewAdapter.reloadFeedItemAdapterItems(comments);
                        feedItemRecyclerViewAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Parse failures are only printed; loading is already false, so the next swipe
                    // or update can retry.
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackJSONObject(JSONObject jsonObject) {
            }

            @Override
            public void callbackErrorCalled(String error) {
                // Clearing the flag and spinner on failure lets a later swipe or status update try
                // again.
                loading = false;
                swipeContainer.setRefreshing(false);
            }
        };
        // The feed id is appended as a query parameter; an id of 42 gives "?feed_id=42".
        String url = "https://www.style-site.example/api/comment/feed_comment"
                + "?feed_id=" + this.feed.getFeed_id();
        VolleyJsonHelper volleyJsonHelper = new VolleyJsonHelper(url, TAG, jsonCallBack);
        // The callbacks above handle the response once this request completes.
        volleyJsonHelper.getJsonArrayFromVolleyHelper();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Actions triggered from the feed item list.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
        /**
         * Implemented by the listener in onCreate, where it starts the wallpaper download.
         */
        void setWallpaperClicked();
        // notify share
        void onListFeedItemFragmentShareItem(FSFeed feed);
        // favourite
        void onListFeedItemFragmentFavouriteItem(FSFeed feed);
    }

    /**
     * Sort the comments by timestamp, newest first
     */
    private void sortFeedByTime() {
        Collections.sort(this.comments, new Comparator<FSComment>() {
            @Override
            public int compare(FSComment left, FSComment right) {
                // Comparing right to left reverses the natural order, so timestamps 5 and 9 sort
                // as 9 then 5.
                return right.getTimestamp().compareTo(left.getTimestamp());
            }
        });
    }

    public FSFeed getFeed() {
        return feed;
    }

    /**
     * Later comment loads, shares and wallpaper requests use the feed set here.
     */
    public void setFeed(FSFeed feed) {
        this.feed = feed;
    }

    /**
     * set the image as the wallpaper of the user mobile
     */
    private void setImageAsWallPaper() {
        // The image URL is a fixed path followed by the feed's image file name.
        String imageUrl = "https://www.style-site.example/assets/img/feed/3/" + feed.getFeed_image();
        loadtarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.e(TAG, "OnBitmapLoaded");
                // Once the bitmap arrives it becomes the device wallpaper; an IOException is only
                // logged and leaves the wallpaper as it was.
                WallpaperManager manager = WallpaperManager.getInstance(mCtx);
                try {
                    manager.setBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "IOException->" + e.getMessage());
                }
            }
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // Adding "" turns a null message into the text "null" rather than passing null to
                // the log.
                Log.e(TAG, e.getMessage() + "");
            }
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.e(TAG, "OnPrepareLoad");
            }
        };
        // start loading the bitmap
        Picasso.get().load(imageUrl).into(loadtarget);
    }

    @Override
    public void update(Observable o, Object arg) {
        // The fragment is registered only with UserStatusListenerObserver, in onResume, so every
        // notification comes from that type.
        UserStatusListenerObserver statusListener = (UserStatusListenerObserver) o;
        // A login change is only logged here; the comment and favourite flags below decide what
        // reloads.
        if (statusListener.isStatusChanged()) {
            Log.d("profile", "user login detail changed, refresh.");
        }
        // refresh comments
        if (statusListener.isCommentChanged()) {
            // Passes through the loading check, so a notification arriving mid-load is ignored.
            this.getFeedComment();
        }
        // re-fresh favourites
        if (statusListener.isFavouriteChanged()) {
            // The new helper replaces the one the favourite listener reads through this field,
            // then the adapter reloads its favourites and redraws every row.
            this.favouriteHelper = new FSFavouriteHelper(this.mCtx);
            this.feedItemRecyclerViewAdapter.reloadFavourites();
            this.feedItemRecyclerViewAdapter.notifyDataSetChanged();
        }
    }
}
