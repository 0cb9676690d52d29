/*
 * Shows the search screen as one list in one of two modes chosen by showDefaults: suggestion rows
 * from mDefaults, or feed rows from mValues. The flag drives getItemCount, getItemViewType and
 * binding together, so all rows are of the same kind at any time. Taps on a suggestion, a feed
 * row, its heart or its share button are handed to the listener; the adapter itself changes
 * nothing. After reloadSearchFeedAdatperItems or reloadFavourites the caller must notify the
 * RecyclerView, or rows keep their old views.
 */
package com.meldalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldalio.Application.MyApplication;
import com.meldalio.meldalio.R;
import com.meldalio.fragments.FSSearchFragment;
import com.meldalio.fragments.dummy.DummySearchContent;
import com.meldalio.helper.FSFavouriteHelper;
import com.meldalio.model.FSFeed;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter of the search list: the suggestions while showDefaults holds, else the found feeds.
 */
public class MyFSSearchRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_FEED = 1;
    private final FSSearchFragment.OnListSearchFragmentInteractionListener mListener;
    private final Context mCtx;
    private List<FSFeed> mValues;
    private List<DummySearchContent.DummySearchItem> mDefaults;
    /**
     * One flag for the whole list; the list it selects must not be null, since getItemCount calls
     * size on it.
     */
    private boolean showDefaults;
    private FSFavouriteHelper favouriteHelper;

    public MyFSSearchRecyclerViewAdapter(List<FSFeed> items, Context ctx, List<DummySearchContent.DummySearchItem> defaults,
                                         boolean showDefaults, FSSearchFragment.OnListSearchFragmentInteractionListener listener) {
        mValues = items;
        mCtx = ctx;
        mDefaults = defaults;
        this.showDefaults = showDefaults;
        mListener = listener;
        favouriteHelper = new FSFavouriteHelper(mCtx);
    }

    /**
     * Only swaps the lists; the caller notifies the RecyclerView.
     */
    public void reloadSearchFeedAdatperItems(List<FSFeed> items, List<DummySearchContent.DummySearchItem> defaults, boolean showDefaults) {
        // All three are replaced in one call so the count and the view type never come from
        // different modes.
        mValues = items;
        mDefaults = defaults;
        this.showDefaults = showDefaults;
    }

    /**
     * A new helper so the hearts show current favourites on the next bind.
     */
    public void reloadFavourites() {
        favouriteHelper = new FSFavouriteHelper(mCtx);
    }

    @Override
    public int getItemViewType(int position) {
        // Ignores position: in default mode every row is a suggestion, otherwise every row is a
        // feed.
        return showDefaults ? TYPE_DEFAULT : TYPE_FEED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_DEFAULT) {
            return new DefaultViewHolder(inflater.inflate(R.layout.fragment_fssearch_default, parent, false));
        }
        return new FeedViewHolder(inflater.inflate(R.layout.fragment_fssearch, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder class, which getItemViewType chose from the same flag, so the
        // list read below matches the row kind.
        if (holder instanceof DefaultViewHolder) {
            // Final so the click listener below reports the item bound here.
            final DummySearchContent.DummySearchItem item = mDefaults.get(position);
            DefaultViewHolder defaultHolder = (DefaultViewHolder) holder;
            // The suggestion's text is whatever its toString returns.
            defaultHolder.mText.setText(item.toString());
            defaultHolder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListSearchFragmentDefaultItem(item);
                    }
                }
            });
            // Suggestion rows stop here; the rest binds feed rows only.
            return;
        }
        final FeedViewHolder feedHolder = (FeedViewHolder) holder;
        final FSFeed feed = mValues.get(position);
        String url = "https://www.feedsite.example/assets/img/feed/2/" + feed.getFeed_image();
        // Loaded asynchronously; the image loader's downloader sends the url through
        // MyApplication.serverUrl.
        ImageLoader.getInstance().displayImage(url, feedHolder.mImage);
        // an absent title arrives as the text "null", as on the home rows
        feedHolder.mTitle.setText(feed.getFeed_title().equals("null") ? "" : feed.getFeed_title());
        feedHolder.mSource.setText(feed.getFeed_source());
        feedHolder.mFavouriteButton.setTypeface(MyApplication.FontAwesome());
        feedHolder.mShareButton.setTypeface(MyApplication.FontAwesome());
        // Red if the current helper snapshot marks the feed as favourite, gray otherwise.
        feedHolder.mFavouriteButton.setTextColor(ContextCompat.getColor(mCtx,
                favouriteHelper.isFavourite(feed.getFeed_id()) ? R.color.sysRed : R.color.sysGray));
        feedHolder.mFavouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListSearchFragmentFavouriteItem(feed);
                }
            }
        });
        feedHolder.mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListSearchFragmentShareItem(feed);
                }
            }
        });
        // A tap anywhere on the row goes to the listener with the feed and the row's image view.
        feedHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.OnListSearchFragmentInteraction(feed, feedHolder.mImage);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts only the list of the current mode: with showDefaults set, 5 suggestions and 20
        // feeds give 5 rows.
        return showDefaults ? mDefaults.size() : mValues.size();
    }

    /**
     * Holds a suggestion row's single text view.
     */
    public class DefaultViewHolder extends RecyclerView.ViewHolder {
        public final TextView mText;

        public DefaultViewHolder(View view) {
            super(view);
            mText = view.findViewById(R.id.search_default_text);
        }
    }

    /**
     * Holds a feed row's image, title, source and two icon buttons.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mImage;
        public final TextView mTitle;
        public final TextView mSource;
        public final Button mFavouriteButton;
        public final Button mShareButton;

        public FeedViewHolder(View view) {
            super(view);
            mImage = view.findViewById(R.id.search_feed_image);
            mTitle = view.findViewById(R.id.search_feed_title);
            mSource = view.findViewById(R.id.search_feed_source);
            mFavouriteButton = view.findViewById(R.id.search_fav_button);
            mShareButton = view.findViewById(R.id.search_share_button);
        }
    }
}
