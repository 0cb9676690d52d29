/*
 * Shows the settings list, choosing its items once in onCreate by whether the user is logged in
 * with Facebook. onCreate also builds a listener that opens the Terms of Service or Privacy Policy
 * page in FSWebViewActivity, matched by the item's text. onCreateView attaches the items and
 * listener to the list, laid out linearly or as a grid depending on the column count from the
 * arguments.
 */
package com.meldalio.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldalio.Application.MyApplication;
import com.meldalio.adapter.MySettingsRecyclerViewAdapter;
import com.meldalio.meldalio.FSWebViewActivity;
import com.meldalio.meldalio.R;
import com.meldalio.helper.FSFacebookHelper;
import com.meldalio.model.FSSettingItems;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

/**
 * A fragment representing the list of setting items.
 */
public class FSSettingsFragment extends BaseFragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Defaults to one column when no arguments are given.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;

    private ArrayList<FSSettingItems> settingItems;
    private Context mCtx;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FSSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // The list is fixed here, so a later login or logout shows up only when the fragment is
        // created again.
        if (FSFacebookHelper.getInstance().isFacebookLogged()) {
            FSSettingItems settingItem = new FSSettingItems();
            settingItems = settingItem.populateLoggedInSettingItems(FSFacebookHelper.getInstance().getFacebookName());
        } else {
            FSSettingItems settingItem = new FSSettingItems();
            settingItems = settingItem.populateNotLoggedInSettingItems();
        }
        mCtx = getActivity().getApplicationContext();

        mListener = new OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(FSSettingItems item) {
                // Items are matched by their exact display text; any other item does nothing when
                // tapped.
                if (item.getContent().equals("Terms of Service")) {
                    Intent termsIntent = new Intent(mCtx, FSWebViewActivity.class);
                    termsIntent.putExtra("page_url", "https://www.feedsite.example/m/terms.html");
                    // Together with page_url, tells the web view activity which page to load.
                    termsIntent.putExtra("with_url", true);
                    // Needed because the activity is started from the application context.
                    termsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mCtx.startActivity(termsIntent);
                } else if (item.getContent().equals("Privacy Policy")) {
                    Intent privacyIntent = new Intent(mCtx, FSWebViewActivity.class);
                    privacyIntent.putExtra("page_url", "https://www.feedsite.example/m/privacy.html");
                    privacyIntent.putExtra("with_url", true);
                    privacyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mCtx.startActivity(privacyIntent);
                }

            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // A count of 0 or 1 gives a single list; 2 or more give a grid with that many columns.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            recyclerView.setAdapter(new MySettingsRecyclerViewAdapter(settingItems, mListener));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends a screen view to the analytics tracker on every resume.
        MyApplication.tracker().setScreenName("Setting Screen");
        MyApplication.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        trackScreen("Settings Screen");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter created in onCreateView keeps its own reference to the listener.
        mListener = null;
    }

    /**
     * Callback for taps on a setting item.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Receives the tapped setting item.
         */
        void onListFragmentInteraction(FSSettingItems item);
    }
}
