/*
 * Shows a profile list in a RecyclerView: one header row at position 0, then one compact row per
 * FSFeed record, so adapter positions are list indices plus one. getItemViewType and
 * onCreateViewHolder pick the header or row layout. onBindViewHolder fills the header from the
 * login flag given at construction and from FSFacebookHelper, or fills a row from its record,
 * toggling between a source-feed and a user-post layout. Share, favourite, comment and row taps go
 * to the profile fragment listener, while hashtag and login taps start activities from the stored
 * context.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldalio.Application.MyApplication;
import com.meldalio.meldalio.FSFacebookLoginActivity;
import com.meldalio.meldalio.R;
import com.meldalio.meldalio.SearchActivity;
import com.meldalio.fragments.FSProfileFragment;
import com.meldalio.helper.FSFacebookHelper;
import com.meldalio.helper.FSFavouriteHelper;
import com.meldalio.model.FSFeed;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.util.List;

public class MyFSProfileRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder gives any type other than
     * TYPE_ITEM the header layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private final FSProfileFragment.OnProfileFragmentInteractionListener mListener;
    /**
     * Records shown below the header: index i appears at adapter position i + 1, and the list's
     * size is shown as the header's count.
     */
    private List<FSFeed> mValues;
    private FSFavouriteHelper favouriteHelper;
    private Context mCtx;
    /**
     * Login state passed to the constructor; no method here changes it, and it decides whether the
     * header shows the user or a login prompt.
     */
    private boolean loggedin;
    /**
     * Circle-cropping options, used only for the avatars in user-post rows; the header avatar and
     * the feed thumbnails use the loader's defaults.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Keeps the list and context by reference; the favourite helper and circle options are built
     * once and reused by every bind.
     */
    public MyFSProfileRecyclerViewAdapter(List<FSFeed> items, Context cx, boolean islogged, FSProfileFragment.OnProfileFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mCtx = cx;
        imageOptions = new DisplayImageOptions.Builder()
                .displayer(new CircleBitmapDisplayer())
                .build();
        favouriteHelper = new FSFavouriteHelper(mCtx);
        loggedin = islogged;
    }

    /**
     * Replaces the list only; the header count and rows change once the caller notifies the
     * RecyclerView, and getItemCount then returns the new size plus one.
     */
    public void reloadFeedAdapterItems(List<FSFeed> items) {
        mValues = items;
    }

    /**
     * Swaps in a fresh FSFavouriteHelper built from mCtx, so later binds colour the favourite
     * buttons from it.
     */
    public void reloadFavourites() {

        favouriteHelper = new FSFavouriteHelper(mCtx);
    }


    /**
     * Position 0 is always the header and every other position a feed row; for example, two
     * records give positions 0, 1 and 2 as header, item and item.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;


        return TYPE_ITEM;
    }

    /**
     * Inflates the compact row layout for TYPE_ITEM and falls back to the header layout for any
     * other type; attachToRoot false leaves adding the view to RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType==TYPE_ITEM) {

            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_fsfeed_profile, parent, false);
            return new FeedViewHolder(view);
        }

        View viewHeader = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_fsfeed_profile_header, parent, false);
        return new HeaderViewHolder(viewHeader);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Tests the position directly, by the same rule as isPositionHeader, so the cast to
        // HeaderViewHolder relies on position 0 having been created with the header type.
        if (position==0) {

            final HeaderViewHolder hrHolder = (HeaderViewHolder) holder;

            // When logged in, the header shows the Graph avatar and name from FSFacebookHelper,
            // the number of listed records as the favourite count and a Facebook glyph on the
            // login button, and it hides the login hint.
            if (loggedin) {

                String fb_url = "https://graph.facebook.com/" + FSFacebookHelper.getInstance().getFacebookId() + "/picture?type=large";
                ImageLoader.getInstance().displayImage(fb_url, hrHolder.profile_user_icon);

                hrHolder.profile_user_name.setText(FSFacebookHelper.getInstance().getFacebookName());

                hrHolder.mProfileFavCount.setText(Integer.toString(mValues.size()));

                hrHolder.mProfileLoginButton.setText(R.string.fa_facebook_square);

                hrHolder.mLoginText.setVisibility(View.GONE);

            } else {

                // When logged out, the button shows a text label and the login hint is visible;
                // the avatar, name and count keep whatever the layout or an earlier bind set.
                hrHolder.mProfileLoginButton.setText("LogIn   ");

                hrHolder.mLoginText.setVisibility(View.VISIBLE);
            }

            hrHolder.mProfileFavButton.setTypeface(MyApplication.FontAwesome());
            hrHolder.mProfileLoginButton.setTypeface(MyApplication.FontAwesome());
            hrHolder.mLoginText.setTypeface(MyApplication.FontAwesome());

            // The header's favourite button only displays an icon and accepts no taps.
            hrHolder.mProfileFavButton.setEnabled(false);

            // The login button opens FSFacebookLoginActivity in either login state; NEW_TASK lets
            // the start work when mCtx is not an Activity.
            hrHolder.mProfileLoginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intentLogin = new Intent(mCtx, FSFacebookLoginActivity.class);
                    intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mCtx.startActivity(intentLogin);
                }
            });

        } else {

            final FeedViewHolder feedHolder = (FeedViewHolder) holder;
            // Rows are offset by the header, so adapter position 3 reads record index 2. The
            // record is kept both on the holder and in a final local that the click handlers
            // capture.
            feedHolder.mItem = mValues.get(position - 1);
            final FSFeed feedItem = mValues.get(position - 1);

            // The thumbnail file name is appended to a fixed server path and loaded without circle
            // cropping.
            String url = "https://www.meldalio.com/assets/img/feed/2/" + feedItem.getFeed_image();

            ImageLoader.getInstance().displayImage(url, feedHolder.mSmallFeedIcon);

            feedHolder.mSmallFeedTitle.setText(feedItem.getFeed_title());
            feedHolder.mSmallFeedUser.setTypeface(MyApplication.FontAwesome());
            feedHolder.mSmallFeedSource.setText(feedItem.getFeed_source());
            feedHolder.mSmallFeedTimeAgo.setText(feedItem.getTimeAgo());
            feedHolder.mSmallFavouriteButton.setTypeface(MyApplication.FontAwesome());
            feedHolder.mSmallShareButton.setTypeface(MyApplication.FontAwesome());
            feedHolder.mCommentButton.setTypeface(MyApplication.FontAwesome());

            // A new helper per bind colours hashtags with blue_button; a tap opens SearchActivity
            // with the tag under "intent_hash".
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

            //Check if the FeedType is 1 or 2
            if (feedHolder.mItem.getFeed_type().equals("1")) {

                // Type "1" shows the source-feed views and hides the user-post block; its title
                // gets hashtag handling.
                feedHolder.mSmallFeedTitle.setVisibility(View.VISIBLE);
                feedHolder.mSmallFeedSource.setVisibility(View.VISIBLE);
                feedHolder.mSmallFeedUser.setVisibility(View.VISIBLE);
                feedHolder.mSmallFeedTimeAgo.setVisibility(View.VISIBLE);

                feedHolder.mUserLin.setVisibility(View.GONE);

                hashTagFeedTitle.handle(feedHolder.mSmallFeedTitle);

            } else {
                //Type 2 --> Feed posted by User

                feedHolder.mSmallFeedTitle.setVisibility(View.GONE);
                // Every type other than "1", not only "2", takes this branch: the source-feed
                // views are hidden and the user-post block shows the poster's name, title, time
                // and circular Graph avatar.
                feedHolder.mSmallFeedSource.setVisibility(View.GONE);
                feedHolder.mSmallFeedUser.setVisibility(View.GONE);
                feedHolder.mSmallFeedTimeAgo.setVisibility(View.GONE);
                feedHolder.mUserLin.setVisibility(View.VISIBLE);

                feedHolder.mUserTitle.setText(feedItem.getFeed_title());
                feedHolder.mUserProfileName.setText(feedItem.getFacebook_name());

                String fb_url_icon = "https://graph.facebook.com/" + feedItem.getFacebook_id() + "/picture?type=large";

                ImageLoader.getInstance().displayImage(fb_url_icon, feedHolder.mUserIcon, imageOptions);

                feedHolder.mUserFeedTimeAgo.setText(feedHolder.mItem.getTimeAgo());

                // Hashtag handling goes on the user-post title here, since that is the visible
                // title in this layout.
                hashTagFeedTitle.handle(feedHolder.mUserTitle);

            }

            // The comment count is parsed from a string, so non-numeric text throws
            // NumberFormatException; the count shows only above zero.
            if (Integer.parseInt(feedHolder.mItem.getComment()) > 0) {
                feedHolder.mCommentCount.setVisibility(View.VISIBLE);
                feedHolder.mCommentCount.setText(feedHolder.mItem.getComment());
            } else {
                feedHolder.mCommentCount.setVisibility(View.GONE);
            }

            // Favourite state is looked up by feed id on every bind: red when it is a favourite,
            // gray otherwise.
            if (favouriteHelper.isFavourite(feedItem.getFeed_id())) {
                feedHolder.mSmallFavouriteButton.setTextColor(ContextCompat.getColor(mCtx,R.color.sysRed));
            } else {
                feedHolder.mSmallFavouriteButton.setTextColor(ContextCompat.getColor(mCtx,R.color.sysGray));
            }

            // These handlers capture feedItem, the record bound at this moment, instead of reading
            // the holder when the click happens.
            feedHolder.mSmallShareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mListener.onListProfileFragmentShareItem(feedItem);
                }

            });

            feedHolder.mSmallFavouriteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                     mListener.onListProfileFragmentFavouriteItem(feedItem);
                }
            });

            // A comment tap and a row tap both report the record together with its thumbnail
            // ImageView.
            feedHolder.mCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onListProfileFragmentInteraction(feedItem,feedHolder.mSmallFeedIcon);
                }
            });

            feedHolder.mView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onListProfileFragmentInteraction(feedItem,feedHolder.mSmallFeedIcon);
                    }
                }

            });
        }
    }


    /**
     * One extra row for the header, so an empty list still yields a single row.
     */
    @Override
    public int getItemCount() {
        return mValues.size() + 1;
    }

    /**
     * The single rule for header placement, used by getItemViewType.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Holds the header's views; each field is final and set once from the header layout.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final ImageView profile_user_icon;
        public final TextView profile_user_name;
        public final Button mProfileFavButton;
        public final TextView mProfileFavCount;
        public final Button mProfileLoginButton;
        public final TextView mLoginText;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            mView = itemView;

            profile_user_icon = (ImageView)itemView.findViewById(R.id.profile_user_image);
            profile_user_name = (TextView)itemView.findViewById(R.id.profile_user_name);
            mProfileFavButton = (Button)itemView.findViewById(R.id.profile_fav_button);
            mProfileFavCount = (TextView)itemView.findViewById(R.id.profile_user_fav_count);
            mProfileLoginButton = (Button)itemView.findViewById(R.id.profile_login_button);
            mLoginText = (TextView)itemView.findViewById(R.id.profile_login_text);

        }
    }

    /**
     * Holds the views of both row variants, the Small* set for source feeds and the mUser* set for
     * user posts, which each bind toggles; mItem is reset on every bind.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder{

        public final View mView;
        public final ImageView mSmallFeedIcon;
        public final TextView mSmallFeedTitle;
        public final TextView mSmallFeedUser;
        public final TextView mSmallFeedTimeAgo;
        public final TextView mSmallFeedSource;
        public final Button mSmallFavouriteButton;
        public final Button mSmallShareButton;
        public final Button mCommentButton;
        public final TextView mCommentCount;
        public final TextView mUserTitle;
        public final ImageView mUserIcon;
        public final LinearLayout mUserLin;
        public final TextView mUserFeedTimeAgo;
        public final TextView mUserProfileName;
        public FSFeed mItem;

        public FeedViewHolder (View itemView) {
            super(itemView);

            mView = itemView;
            mSmallFeedIcon = itemView.findViewById(R.id.smallProfileFeedIcon);
            mSmallFeedTitle = itemView.findViewById(R.id.smallProfileFeedTitle);
            mSmallFeedUser = itemView.findViewById(R.id.smallProfileFeedUser);
            mSmallFeedTimeAgo = itemView.findViewById(R.id.smallProfileFeedTimeAgo);
            mSmallFeedSource = itemView.findViewById(R.id.smallProfileFeedSource);
            mSmallFavouriteButton = itemView.findViewById(R.id.small_profile_feed_fav_button);
            mSmallShareButton = itemView.findViewById(R.id.small_profile_feed_share_button);
            mCommentButton = itemView.findViewById(R.id.profile_feed_comment_button);
            mCommentCount = itemView.findViewById(R.id.profile_feed_comment_count);
            mUserTitle = itemView.findViewById(R.id.userProfileFeedTitle);
            mUserIcon = itemView.findViewById(R.id.profile_item_user_icon);
            mUserLin = itemView.findViewById(R.id.userPostProfileLin);
            mUserFeedTimeAgo = itemView.findViewById(R.id.profileSmallFeedTimeAgo);
            mUserProfileName = itemView.findViewById(R.id.userProfileName);

        }
    }
}
