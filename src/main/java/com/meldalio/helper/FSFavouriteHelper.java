/*
 * Keeps a local copy of the user's favourited feeds and syncs it with the server. The Context
 * constructor decodes the JSON cached in shared preferences into allFeeds, which isFavourite then
 * scans, so answers reflect the cache as it stood when this instance was built. FavouriteAFeed and
 * unFavouriteAFeed post the feed id with the id from FSFacebookHelper and pass the parsed reply or
 * any error to the caller. refreshFavouriteFeeds downloads the list, sorts it newest first,
 * overwrites the cache and flags the change on UserStatusListenerObserver; it does not update
 * allFeeds.
 */
package com.meldalio.helper;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.meldalio.model.FSFeed;
import com.meldalio.network.FSFavouriteCallBack;
import com.meldalio.network.HttpJsonHelper;
import com.meldalio.network.JsonCallBack;
import com.meldalio.network.UserStatusListenerObserver;
import com.meldalio.network.VolleyJsonHelper;
import com.meldalio.network.VolleyPostRequestListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class that sync favourite among app, helper and preference.
 */
public class FSFavouriteHelper {

    private FSSharePreferenceHelper preferenceHelper;
    private Context mCtx;
    private Gson gson;
    /**
     * Snapshot of cached favourites; an empty array when nothing has been saved yet.
     */
    private FSFeed[] allFeeds;

    public FSFavouriteHelper(Context con){
        preferenceHelper = new FSSharePreferenceHelper(con);
        mCtx = con;
        gson = new GsonBuilder()
                .create();
        // Loaded at construction so isFavourite can answer straight away.
        getFavouriteList();

    }

    private void getFavouriteList() {
        String jsonFeed = preferenceHelper.getFavFeedFromPref();
        if (jsonFeed != null) {
            // The stored string must be a JSON array of FSFeed objects, as written by
            // refreshFavouriteFeeds.
            allFeeds = gson.fromJson(jsonFeed, FSFeed[].class);
        } else {
            allFeeds = new FSFeed[0]; // no cached favourites yet
        }
    }


    /**
     * Leaves every field unset, so isFavourite and refreshFavouriteFeeds need an instance built
     * with a Context.
     */
    public FSFavouriteHelper() {
    }

    /**
     * Linear scan with no early exit; with cached ids "7" and "9", asking for "9" returns true,
     * and any other id returns false.
     */
    public boolean isFavourite(String feedId){
        boolean isfav = false;
        for (int i = 0; i< allFeeds.length; i++){
            if (allFeeds[i].getFeed_id().equals(feedId)){
                isfav = true;
            }
        }
        return isfav;
    }

    /**
     * Get server side to favourite a feed.
     */
    public void FavouriteAFeed(final FSFavouriteCallBack favouriteCallBack, String requestTag, FSFeed feed){

        // Turns the raw response into a JSONObject before handing it on, so callers see parsed
        // JSON or an error, never the raw string.
        VolleyPostRequestListener postRequestListener = new VolleyPostRequestListener() {
            @Override
            public void requestStarted() {
                // app doesnt care.
            }

            @Override
            public void requestCompleted(String response) {
                // A response that is not a JSON object reaches the caller as an error.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    favouriteCallBack.callbackJSONObject(jsonObject);
                    Log.d("favourite feed:","response for favoruite a feed");
                }catch (JSONException e){
                    favouriteCallBack.callbackErrorCalled(new VolleyError(e));
                }

            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                favouriteCallBack.callbackErrorCalled(error);
            }
        };
        VolleyJsonHelper jsonHelper = new VolleyJsonHelper();
        // The server identifies the favourite by both the user's id and the feed id.
        HashMap<String,String> param = new HashMap<>();
        param.put("facebook_id", FSFacebookHelper.getInstance().getFacebookId());
        param.put("feed_id",feed.getFeed_id());
        jsonHelper.postRequestWithParams("https://www.stylegallery.example/api/Favourite/feed",param,requestTag,postRequestListener);
    }

    /**
     * Get server side unfavourite a feed.
     */
    public void unFavouriteAFeed(final FSFavouriteCallBack favouriteCallBack, String requestTag, FSFeed feed){
        // Same flow as FavouriteAFeed, only the endpoint differs.
        VolleyPostRequestListener postRequestListener = new VolleyPostRequestListener() {
            @Override
            public void requestStarted() {
                // app doesnt care.
            }

            @Override
            public void requestCompleted(String response) {
                try {
                    // A parse failure is logged and reaches the caller as an error.
                    JSONObject jsonObject = new JSONObject(response);
                    favouriteCallBack.callbackJSONObject(jsonObject);
                    Log.d("favourite feed:","response for unfavoruite a feed" + response);
                }catch (JSONException e){
                    Log.d("favourite Exception:", "response for unfavoruite a feed");
                    favouriteCallBack.callbackErrorCalled(new VolleyError(e));
                }

            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                favouriteCallBack.callbackErrorCalled(error);
            }
        };
        VolleyJsonHelper jsonHelper = new VolleyJsonHelper();
        HashMap<String,String> param = new HashMap<>();
        param.put("facebook_id", FSFacebookHelper.getInstance().getFacebookId());
        param.put("feed_id",feed.getFeed_id());
        jsonHelper.postRequestWithParams("https://www.stylegallery.example/api/Unfavourite/feed",param,requestTag,postRequestListener);


    }
    /**
     * The fetch is asynchronous; the cache and the observer flag change only after a successful
     * array response.
     */
    public void refreshFavouriteFeeds(){
        JsonCallBack cb=new JsonCallBack() {
            @Override
            public void callbackJsonArray(JSONArray jsonArray) {
                try{
                    FSFeed[] favFeeds = new HttpJsonHelper().getFSFeedFromJsonArray(jsonArray);
                    // Copied into an ArrayList because Collections.sort needs a mutable list.
                    ArrayList<FSFeed> sortedFav = new ArrayList<>(Arrays.asList(favFeeds));
                    sortFeedByTime(sortedFav);
                    // Overwrites the whole cache, so server-side removals are dropped locally too.
                    preferenceHelper.saveFavFashionFeed(gson.toJson(sortedFav));
                    Log.d("helper","refreshing favourites");
                    // Tells listeners to reload favourites; preferences are already saved at this
                    // point.
                    UserStatusListenerObserver.getInstance().setFavouriteChanged(true);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Network errors are ignored; the existing cache stays unchanged.
            @Override
            public void callbackErrorCalled(String error) {
            }

            @Override
            public void callbackJSONObject(JSONObject jsonObject) {

            }
        };
        // Asks for at most 30 favourites, so older ones beyond that are not cached.
        String favURL = "https://www.stylegallery.example/api/Favourite_Get/feeds?facebook_id="
                + FSFacebookHelper.getInstance().getFacebookId() + "&limit=30" ;
        VolleyJsonHelper jsonHelper = new VolleyJsonHelper(favURL,"Refresh Favourite",cb);
        jsonHelper.getJsonArrayFromVolleyHelper();
    }

    /**
     * Sort feeds by time, newest first.
     */
    private void sortFeedByTime(ArrayList<FSFeed> feeds) {
        Collections.sort(feeds, new Comparator<FSFeed>() {
            public int compare(FSFeed o1, FSFeed o2) {
                // Comparing o2 to o1 reverses natural order, so feeds with times 5 and 9 end up as
                // 9, then 5.
                return (o2.getFeed_time()).compareTo(o1.getFeed_time());
            }
        });
    }
}
