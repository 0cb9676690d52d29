package com.meldalio.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A helper class to give app area to put data locally.
 */
public class FSSharePreferenceHelper {
    private SharedPreferences prefs;
    private Context mCtx;

    public FSSharePreferenceHelper(Context ctx){
        mCtx = ctx;
        // All keys below share one private preference file, so key names must stay unique across
        // these methods.
        prefs =  mCtx.getSharedPreferences("meldalio_pref", Context.MODE_PRIVATE);
    }

    /**
     * save current latest feed timestamp.
     * @param latest timestamp
     */
    public void saveLatestTimeStamp(String latest){
        // commit writes synchronously and blocks the calling thread until the value is on disk.
        prefs.edit().putString("pref_latest",latest).commit();
    }

    /**
     * Get latest feed timestamp.
     * @return timestamp, or null if none saved
     */
    public String getLatestFromPref(){
        // Returns null rather than an empty string when nothing was saved, so callers can tell
        // "never set" apart.
        return prefs.getString("pref_latest",null);
    }

    /**
     * save homefeed cache in app.
     * @param feed cache
     */
    public void saveHomeFashionFeed(String feed){
        prefs.edit().putString("pref_home_feed",feed).commit();
    }


    /**
     * Get home feed cache.
     * @return home feed cache
     */
    public String getHomeFeedFromPref(){
        return prefs.getString("pref_home_feed", null);
    }

    /**
     * save favourite feed cache in app.
     * @param feed cache favourite
     */
    public void saveFavFashionFeed(String feed){
        prefs.edit().putString("pref_fav_feed",feed).commit();
    }

    /**
     * Get favcache from app.
     * @return cache context.
     */
    public String getFavFeedFromPref(){
        // Null means no favourites were ever cached; FSFavouriteHelper treats that as an empty
        // list.
        return prefs.getString("pref_fav_feed", null);
    }

    /**
     * mark whether user login status changed.
     */
    public void setUserStatusChanged(boolean changed){
        prefs.edit().putBoolean("login_status_changed",changed).commit();
    }

    /**
     * look into if login status changed.
     */
    public boolean getUserStatusChanged(){
        // Defaults to false, so a fresh install reports no status change.
        return prefs.getBoolean("login_status_changed",false);
    }

    /**
     * mark the app whether a user has viewed privacy policy.
     */
    public void saveViewedGDPR(boolean status){
        // The key says accepted but records whether the privacy policy was viewed; renaming it
        // would lose stored values.
        prefs.edit().putBoolean("gdpr_accepted",status).commit();
    }

    /**
     * look into if user have viewed privacy policy.
     */
    public boolean getViewedGDPR(){
        return prefs.getBoolean("gdpr_accepted",false);
    }
}
