/*
 * Lists one feed and its comments on the feed item screen: row 0 binds the feed's image, title,
 * source and three icon-font buttons, and every later row binds one comment. Button taps are only
 * forwarded to the listener, which does the favouriting, sharing and wallpaper work. The two
 * reload methods replace state without notifying, so the caller must call a notify method
 * afterwards for the rows to redraw. The heart colour comes from an FSFavouriteHelper snapshot
 * that only reloadFavourites replaces.
 */
package com.meldalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldalio.Application.MyApplication;
import com.meldalio.meldalio.R;
import com.meldalio.fragments.FSFeedItemFragment;
import com.meldalio.helper.FSFavouriteHelper;
import com.meldalio.model.FSComment;
import com.meldalio.model.FSFeed;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter of the feed item screen. Position 0 is the feed itself, positions 1 to n are
 * mComments[0 to n-1].
 */
public class FSFeedItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The header type is used only at position 0, the comment type everywhere else.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_COMMENT = 1;
    private final FSFeed mFeed;
    private final int screenWidth;
    private final Context mCtx;
    private final FSFeedItemFragment.OnListFragmentInteractionListener mListener;
    /**
     * Must not be null: getItemCount calls size on it, and an empty list still yields the header
     * row.
     */
    private List<FSComment> mComments;
    /**
     * Consulted on every header bind to colour the heart; replaced, not refreshed, by
     * reloadFavourites.
     */
    private FSFavouriteHelper favouriteHelper;

    public FSFeedItemRecyclerViewAdapter(FSFeed feed, int screenWidth, Context ctx, List<FSComment> comments,
                                         FSFeedItemFragment.OnListFragmentInteractionListener listener) {
        mFeed = feed;
        this.screenWidth = screenWidth;
        mCtx = ctx;
        mComments = comments;
        mListener = listener;
        favouriteHelper = new FSFavouriteHelper(mCtx);
    }

    /**
     * Only swaps the comment list; the caller notifies the RecyclerView.
     */
    public void reloadFeedItemAdapterItems(List<FSComment> comments) {
        mComments = comments;
    }

    /**
     * A new helper so the heart shows current favourites on the next bind.
     */
    public void reloadFavourites() {
        favouriteHelper = new FSFavouriteHelper(mCtx);
    }

    @Override
    public int getItemViewType(int position) {
        // Kept in step with onBindViewHolder, which also treats position 0 as the header, so the
        // cast there matches the holder made here.
        return position == 0 ? TYPE_HEADER : TYPE_COMMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new FeedViewHolder(inflater.inflate(R.layout.fragment_feed_item_header, parent, false));
        }
        return new CommentViewHolder(inflater.inflate(R.layout.fragment_feed_item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            FeedViewHolder feedHolder = (FeedViewHolder) holder;
            String url = "https://www.style-site.example/assets/img/feed/3/" + mFeed.getFeed_image();
            // Loaded asynchronously by the image loader, whose downloader rewrites the url through
            // MyApplication.serverUrl.
            ImageLoader.getInstance().displayImage(url, feedHolder.mFeedImage);
            // full screen width, keeping the image's aspect ratio
            int width = Integer.parseInt(mFeed.getFeed_image_width());
            int height = Integer.parseInt(mFeed.getFeed_image_height());
            // With a zero or negative size the layout's own params stay. Example: screenWidth 1080
            // and an image 800 by 600 give 1080 * 600 / 800 = 810 pixels high; 700 by 500 gives
            // 771.4, truncated to 771.
            if (width > 0 && height > 0) {
                // The cast to float makes the product and the division floating point, so no
                // fraction is lost before the final int cast.
                feedHolder.mFeedImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
                        (int) ((float) screenWidth * height / width)));
            }
            // an absent title arrives as the text "null", as on the home rows
            feedHolder.mFeedTitle.setText(mFeed.getFeed_title().equals("null") ? "" : mFeed.getFeed_title());
            feedHolder.mFeedSource.setText(mFeed.getFeed_source());
            // The buttons' text is drawn as glyphs from the icon typeface loaded by MyApplication.
            feedHolder.mFavouriteButton.setTypeface(MyApplication.FontAwesome());
            feedHolder.mShareButton.setTypeface(MyApplication.FontAwesome());
            feedHolder.mWallpaperButton.setTypeface(MyApplication.FontAwesome());
            // Red when the helper lists the feed id as a favourite, gray otherwise; the colour
            // changes only on a later bind after reloadFavourites and a notify.
            feedHolder.mFavouriteButton.setTextColor(ContextCompat.getColor(mCtx,
                    favouriteHelper.isFavourite(mFeed.getFeed_id()) ? R.color.sysRed : R.color.sysGray));
            // Click listeners are set again on every bind; with no listener a tap does nothing.
            feedHolder.mFavouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListFeedItemFragmentFavouriteItem(mFeed);
                    }
                }
            });
            feedHolder.mShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListFeedItemFragmentShareItem(mFeed);
                    }
                }
            });
            // Unlike the other two buttons, the wallpaper tap passes no argument to the listener.
            feedHolder.mWallpaperButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.setWallpaperClicked();
                    }
                }
            });
        } else {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            // Comment rows are offset by one for the header: position 3 shows mComments.get(2).
            FSComment comment = mComments.get(position - 1);
            commentHolder.mUser.setText(comment.getFacebook_name());
            commentHolder.mText.setText(comment.getComment());
            commentHolder.mTime.setText(comment.getTimeAgo());
        }
    }

    @Override
    public int getItemCount() {
        // one extra row for the feed
        return mComments.size() + 1;
    }

    /**
     * Holds the header row's views, looked up once when the holder is created.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mFeedImage;
        public final TextView mFeedTitle;
        public final TextView mFeedSource;
        public final Button mFavouriteButton;
        public final Button mShareButton;
        public final Button mWallpaperButton;

        public FeedViewHolder(View view) {
            super(view);
            mFeedImage = view.findViewById(R.id.feed_item_image);
            mFeedTitle = view.findViewById(R.id.feed_item_title);
            mFeedSource = view.findViewById(R.id.feed_item_source);
            mFavouriteButton = view.findViewById(R.id.feed_item_fav_button);
            mShareButton = view.findViewById(R.id.feed_item_share_button);
            mWallpaperButton = view.findViewById(R.id.feed_item_wallpaper_button);
        }
    }

    /**
     * Holds one comment row's views: author name, text and relative time.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public final TextView mUser;
        public final TextView mText;
        public final TextView mTime;

        public CommentViewHolder(View view) {
            super(view);
            mUser = view.findViewById(R.id.comment_user);
            mText = view.findViewById(R.id.comment_text);
            mTime = view.findViewById(R.id.comment_time);
        }
    }
}
