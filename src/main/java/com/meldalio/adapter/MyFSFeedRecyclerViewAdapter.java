/*
 * Binds a list of FSFeed records into full-width card rows of a RecyclerView. onCreateViewHolder
 * inflates one card layout whose ViewHolder caches the child views. onBindViewHolder fills those
 * views from the record at that position, switching between a source-feed layout (type "1") and a
 * user-post layout (type "2"), scaling the image to the screen width and tinting the favourite
 * button from FSFavouriteHelper. Card, comment, favourite and share taps go to the fragment
 * listener, while hashtag and source-button taps start activities from the stored context. The two
 * reload methods swap the list and the favourite helper that later binds read.
 */
package com.meldalio.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldalio.Application.MyApplication;
import com.meldalio.meldalio.FSWebViewActivity;
import com.meldalio.meldalio.R;
import com.meldalio.meldalio.SearchActivity;
import com.meldalio.fragments.FSFeedFragment;
import com.meldalio.helper.FSFavouriteHelper;
import com.meldalio.model.FSFeed;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.util.List;

import org.parceler.Parcels;

public class MyFSFeedRecyclerViewAdapter extends RecyclerView.Adapter<MyFSFeedRecyclerViewAdapter.ViewHolder> {

    /**
     * Backing list, read by position in onBindViewHolder and sized by getItemCount; the
     * constructor and reload keep the caller's list reference rather than copying it.
     */
    private List<FSFeed> mValues;
    private final FSFeedFragment.OnListFragmentInteractionListener mListener;
    /**
     * Row width, used both as the feed image's layout width and as the base for scaling its
     * height.
     */
    private int screenWidth;
    private Context mCtx;
    /**
     * Answers whether a feed id is a favourite on each bind; reloadFavourites replaces it.
     */
    private FSFavouriteHelper favouriteHelper;
    /**
     * Circle-cropping display options, applied only to the poster's avatar; the main feed image
     * loads with the loader's defaults.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Builds the favourite helper and avatar options once, so every bind reuses them.
     */
    public MyFSFeedRecyclerViewAdapter(List<FSFeed> items, int screenWidth, Context mCtx, FSFeedFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        this.screenWidth = screenWidth;
        this.mCtx = mCtx;
        favouriteHelper = new FSFavouriteHelper(this.mCtx);
        imageOptions = new DisplayImageOptions.Builder()
                .displayer(new CircleBitmapDisplayer())
                .build();
    }


    /**
     * Swaps the backing list only; rows already on screen keep their old content until the caller
     * notifies the RecyclerView, and getItemCount reports the new size from then on.
     */
    public void reloadFeedAdatperItems(List<FSFeed> items) {

        mValues = items;

    }

    /**
     * Builds a new FSFavouriteHelper from the stored context so binds after this call take
     * favourite state from it; visible rows change only when they are rebound.
     */
    public void reloadFavourites() {

        favouriteHelper = new FSFavouriteHelper(mCtx);
    }

    /**
     * Every row uses the same card layout, so viewType is ignored; inflating with attachToRoot
     * false leaves adding the view to RecyclerView.
     */
    @NonNull
    @Override
    public MyFSFeedRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_fsfeed, parent, false);
        return new MyFSFeedRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyFSFeedRecyclerViewAdapter.ViewHolder holder, int position) {
        // Holders are recycled, so each bind must overwrite the text, visibility and listeners
        // left from the row this holder showed before; the record is stored on the holder for the
        // click handlers below.
        holder.mItem = mValues.get(position);

        holder.mFeedSource.setText(holder.mItem.getFeed_source());
        holder.mFeedUser.setTypeface(MyApplication.FontAwesome());
        holder.mFavouriteButton.setTypeface(MyApplication.FontAwesome());

        holder.mShareButton.setTypeface(MyApplication.FontAwesome());
        holder.mCommentButton.setTypeface(MyApplication.FontAwesome());
        holder.mFeedTimeAgo.setText(holder.mItem.getTimeAgo());

        holder.mViewSource.setTypeface(MyApplication.FontAwesome());
        // Reset shared by both feed types: the content text is always cleared and hidden, and the
        // source views start visible before the type switch adjusts them.
        holder.mContentView.setText("");
        holder.mContentView.setVisibility(View.GONE);
        holder.mViewSource.setVisibility(View.VISIBLE);
        holder.mSourceButton.setVisibility(View.VISIBLE);

        // A new helper per bind colours hashtags with blue_button; tapping one opens
        // SearchActivity with the tag under "intent_hash". FLAG_ACTIVITY_NEW_TASK lets the start
        // succeed when mCtx is not an Activity context.
        HashTagHelper hashTagFeedTitle = HashTagHelper.Creator.create(ContextCompat.getColor(mCtx,R.color.blue_button), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {

                    Intent intent = new Intent(mCtx, SearchActivity.class);
                    intent.putExtra("intent_hash",hashTag);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mCtx.startActivity(intent);
                    Log.d("hashTag","name:"+hashTag);

            }
             });



        //Feed Type 1 -> Feed with Image and Title
        //Feed Type 2 -> Feed Posted by User -> With Image, User Icon and Name, and Title
        switch (holder.mItem.getFeed_type()) {
            // Type "1" is a source feed: source views and the default header are shown, the user
            // header and user title hidden, and the title goes into mFeedTitleView with hashtag
            // handling.
            case "1":
                holder.mViewSource.setVisibility(View.VISIBLE);
                holder.mSourceButton.setVisibility(View.VISIBLE);
                holder.mUserDefaultLin.setVisibility(View.VISIBLE);
                holder.mUserLayout.setVisibility(View.GONE);
                holder.mUserFeedTitle.setVisibility(View.GONE);

                hashTagFeedTitle.handle(holder.mFeedTitleView);

                // The literal string "null" marks a missing title; the view is then hidden and
                // emptied so a recycled holder shows no old title. A title that is itself null
                // would throw here.
                if (!holder.mItem.getFeed_title().equals("null")) {
                    holder.mFeedTitleView.setVisibility(View.VISIBLE);
                    holder.mFeedTitleView.setText(mValues.get(position).getFeed_title());
                } else {
                    holder.mFeedTitleView.setVisibility(View.GONE);
                    holder.mFeedTitleView.setText("");
                }

                break;

            // Type "2" is a post by a user: source views, the default header and the plain title
            // are hidden, and the poster's name, avatar and user title are shown instead.
            case "2":
                holder.mViewSource.setVisibility(View.GONE);
                holder.mSourceButton.setVisibility(View.GONE);
                holder.mUserDefaultLin.setVisibility(View.GONE);
                holder.mFeedTitleView.setVisibility(View.GONE);
                holder.mUserLayout.setVisibility(View.VISIBLE);
                holder.mUserFeedTitle.setVisibility(View.VISIBLE);

                hashTagFeedTitle.handle(holder.mUserFeedTitle);

                holder.mFeedUserName.setText(holder.mItem.getFacebook_name());

                if (!holder.mItem.getFeed_title().equals("null")) {
                    holder.mUserFeedTitle.setVisibility(View.VISIBLE);
                    holder.mUserFeedTitle.setText(mValues.get(position).getFeed_title());
                } else {
                    holder.mUserFeedTitle.setVisibility(View.GONE);
                    holder.mUserFeedTitle.setText("");
                }

                // The avatar comes from the Facebook Graph picture endpoint for the poster's id
                // and is drawn as a circle through imageOptions.
                String fb_url = "https://graph.facebook.com/" + holder.mItem.getFacebook_id() + "/picture?type=large";

                ImageLoader.getInstance().displayImage(fb_url, holder.mfeedUserImage, imageOptions);

            break;

            // Any other type skips both layouts, so those views keep the visibility from the reset
            // above and from this holder's previous bind.
            default:
                break;
        }

        // The comment count arrives as a string; Integer.parseInt throws NumberFormatException if
        // it is not a decimal integer, and the badge shows only for counts above zero.
        if (Integer.parseInt(holder.mItem.getComment()) > 0) {
            holder.mCommentCount.setVisibility(View.VISIBLE);
            holder.mCommentCount.setText(holder.mItem.getComment());
        } else {
            holder.mCommentCount.setVisibility(View.GONE);
        }

        // Favourite state is looked up by feed id on every bind: red when it is a favourite, gray
        // otherwise.
        if (favouriteHelper.isFavourite(holder.mItem.getFeed_id())) {
            holder.mFavouriteButton.setTextColor(ContextCompat.getColor(mCtx,R.color.sysRed));
        } else {
            holder.mFavouriteButton.setTextColor(ContextCompat.getColor(mCtx,R.color.sysGray));
        }

        // Both dimensions are parsed from strings, so the bind throws if either is not an integer.
        int feed_origin_width = Integer.parseInt(holder.mItem.getFeed_image_width());
        int feed_origin_height = Integer.parseInt(holder.mItem.getFeed_image_height());

        // Only positive sizes rescale, so a zero width never reaches the division; otherwise the
        // view keeps the layout params it already had. Example: screenWidth 1080 and an 800x600
        // original give 1080*600/800 = 810 high.
        if (feed_origin_width > 0 && feed_origin_height > 0) {
            // Scale the image height to keep the original aspect ratio at full screen width
            int img_height = (int) ((float) screenWidth * feed_origin_height / feed_origin_width);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, img_height);
            holder.mFeedImage.setLayoutParams(layoutParams);
        }

        // The image file name is appended to a fixed server path, and the loader fetches it
        // asynchronously into mFeedImage.
        String url = "https://www.meldalio.com/assets/img/feed/3/" + mValues.get(position).getFeed_image();

        ImageLoader.getInstance().displayImage(url, holder.mFeedImage);

        // Each handler below reads holder.mItem at click time, so it acts on the record last bound
        // to this holder, and each does nothing when mListener is null.
        holder.mFavouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {

                    mListener.onListFragmentFavouriteItem(holder.mItem);
                }

            }
        });

        // A tap on the comment button and a tap on the whole card both report the item through
        // onListFragmentInteraction.
        holder.mCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {

                    mListener.onListFragmentInteraction(holder.mItem);
                }

            }
        });

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });

        holder.mShareButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListFragmentShareItem(holder.mItem);
                }

            }
        });

        // Opens FSWebViewActivity with the record wrapped by Parceler under "intent_feed_item"; it
        // does not call mListener, yet it runs only when one is set.
        holder.mSourceButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    Intent ws = new Intent(mCtx, FSWebViewActivity.class);
                    ws.putExtra("intent_feed_item", Parcels.wrap(holder.mItem));
                    ws.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mCtx.startActivity(ws);
                }

            }
        });


    }

    /**
     * One row per record, with no header or footer rows.
     */
    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the card's child views once per inflated layout, so binds avoid repeated findViewById
     * lookups; mItem is the only non-final field and is set on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView mFeedTitleView;
        private final TextView mContentView;
        private final TextView mCommentCount;
        private final ImageView mFeedImage;
        private final TextView mFeedSource;
        private final TextView mFeedUser;
        private final Button mFavouriteButton;
        private final Button mShareButton;
        private final TextView mFeedTimeAgo;
        private final Button mCommentButton;
        private final Button mSourceButton;
        private final TextView mViewSource;
        private final ImageView mfeedUserImage;
        private final TextView mFeedUserName;
        private final LinearLayout mUserLayout;
        private final LinearLayout mUserDefaultLin;
        private final TextView mUserFeedTitle;
        public FSFeed mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mFeedTitleView = view.findViewById(R.id.feed_title);
            mContentView = view.findViewById(R.id.feed_content);
            mCommentCount = view.findViewById(R.id.feed_comment_count);
            mFeedImage = view.findViewById(R.id.feed_image);
            mFeedSource = view.findViewById(R.id.feed_source);
            mFeedUser = view.findViewById(R.id.feed_user);
            mFavouriteButton = view.findViewById(R.id.feed_fav_button);
            mShareButton = view.findViewById(R.id.feed_share_button);
            mFeedTimeAgo = view.findViewById(R.id.feed_time_ago);
            mCommentButton = view.findViewById(R.id.feed_comment_button);
            mSourceButton = view.findViewById(R.id.feed_source_button);
            mViewSource = view.findViewById(R.id.feed_view_source);
            mfeedUserImage = view.findViewById(R.id.home_feed_user_icon);
            mFeedUserName = view.findViewById(R.id.home_feed_user_name);
            mUserLayout = view.findViewById(R.id.home_feed_user_layout);
            mUserDefaultLin = view.findViewById(R.id.defaultUserRel);
            mUserFeedTitle = view.findViewById(R.id.user_feed_title);
        }

        /**
         * Appends the content text, which every bind clears, so after binding it shows empty
         * quotes after the default holder text.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
