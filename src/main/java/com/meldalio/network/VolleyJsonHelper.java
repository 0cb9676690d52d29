/*
 * Builds Volley requests and adds them, under a caller's tag, to the queue held by MyApplication.
 * A GET uses the url, tag and JsonCallBack fixed by the three-argument constructor. It answers
 * through callbackJsonArray, or through callbackErrorCalled with the error's text. A POST takes
 * its own url, form fields, tag and listener on each call.
 */
package com.meldalio.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.meldalio.Application.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Sends the app's requests through the application's Volley queue.
 */
public class VolleyJsonHelper {
    private String url;
    private String requestTag;
    private JsonCallBack callBack;

    /**
     * Leaves url, tag and callback unset. This suits postRequestWithParams, which takes them per
     * call.
     */
    public VolleyJsonHelper() {
    }

    public VolleyJsonHelper(String url, String requestTag, JsonCallBack callBack) {
        this.url = url;
        this.requestTag = requestTag;
        this.callBack = callBack;
    }

    /**
     * GET the url given to the constructor and hand the JSON array to the callback.
     */
    public void getJsonArrayFromVolleyHelper() {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        callBack.callbackJsonArray(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callBack.callbackErrorCalled(error.toString());
                    }
                });
        MyApplication.getInstance().addToRequestQueue(request, requestTag);
    }

    /**
     * POST the params as a form and hand the answer's text to the listener.
     */
    public void postRequestWithParams(String url, final HashMap<String, String> params, String requestTag,
                                      final VolleyPostRequestListener listener) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.requestCompleted(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.requestEndedWithError(error);
                    }
                }) {
            // Volley calls this when it builds the body and form-encodes the returned map. The
            // same map object the caller passed is used.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // requestStarted runs before the request is queued. The listener therefore hears of the
        // start before the completion or error, which Volley delivers later on the main thread.
        listener.requestStarted();
        MyApplication.getInstance().addToRequestQueue(request, requestTag);
    }
}
