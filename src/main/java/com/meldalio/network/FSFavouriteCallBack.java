package com.meldalio.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Answer of the server to a favourite or unfavourite request.
 */
public interface FSFavouriteCallBack {
    /**
     * Gets the server's JSON answer on success.
     */
    void callbackJSONObject(JSONObject result);

    /**
     * Gets the VolleyError itself, where JsonCallBack gets only its text.
     */
    void callbackErrorCalled(VolleyError error);
}
