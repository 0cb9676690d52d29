/*
 * Gives list fragments two shared helpers: reporting a screen view to the application's analytics
 * tracker, and showing or hiding a loading overlay.
 */
package com.meldalio.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.meldalio.Application.MyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * The base of the app's list fragments: screen tracking and the loading indicator.
 */
public class BaseFragment extends Fragment {

    /**
     * Subclasses must assign both views before calling showIndicator or hideIndicator.
     */
    protected RelativeLayout mProgressRel;
    protected AVLoadingIndicatorView mIndicator;

    public void trackScreen(String screenName) {
        // The tracker keeps this screen name for the hits sent after it.
        MyApplication.tracker().setScreenName(screenName);
        MyApplication.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void showIndicator() {
        mProgressRel.setVisibility(View.VISIBLE);
        mIndicator.show();
    }

    public void hideIndicator() {
        mIndicator.hide();
        mProgressRel.setVisibility(View.GONE);
    }
}
