/*
 * Turns the JSONArray back into text and lets one Gson instance map each element onto FSFeed or
 * FSComment fields by matching key names, returning an array.
 */
package com.meldalio.network;

import com.meldalio.model.FSComment;
import com.meldalio.model.FSFeed;
import com.google.gson.Gson;

import org.json.JSONArray;

/**
 * Turns the server's JSON arrays into model objects.
 */
public class HttpJsonHelper {
    private Gson gson = new Gson();

    public FSFeed[] getFSFeedFromJsonArray(JSONArray jsonArray) {
        return gson.fromJson(jsonArray.toString(), FSFeed[].class);
    }

    public FSComment[] getFSCommentFromJsonArray(JSONArray jsonArray) {
        return gson.fromJson(jsonArray.toString(), FSComment[].class);
    }
}
