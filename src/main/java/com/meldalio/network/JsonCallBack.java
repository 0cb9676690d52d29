package com.meldalio.network;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers of a GET request made through VolleyJsonHelper.
 */
public interface JsonCallBack {
    void callbackJsonArray(JSONArray jsonArray);

    /**
     * The error arrives as VolleyError.toString() text, not as the error object.
     */
    void callbackErrorCalled(String error);

    void callbackJSONObject(JSONObject jsonObject);
}
