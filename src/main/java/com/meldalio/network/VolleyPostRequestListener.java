package com.meldalio.network;

import com.android.volley.VolleyError;

/**
 * Progress of a POST request made through VolleyJsonHelper.
 */
public interface VolleyPostRequestListener {
    /**
     * Called before the request is queued, ahead of either outcome.
     */
    void requestStarted();

    void requestCompleted(String response);

    void requestEndedWithError(VolleyError error);
}
