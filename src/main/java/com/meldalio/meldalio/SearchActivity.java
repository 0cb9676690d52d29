/*
 * Hosts an FSSearchFragment and runs one hashtag search for the tag passed in intent_hash, with
 * the screen titled by that tag after a leading "#".
 */
package com.meldalio.meldalio;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.meldalio.fragments.FSSearchFragment;

/**
 * Lists the feeds of the #tag in intent_hash.
 */
public class SearchActivity extends FragmentActivity {

    private FSSearchFragment searchFragment;
    private String hashTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        hashTag = getIntent().getStringExtra("intent_hash");
        setTitle("#" + hashTag);
        searchFragment = FSSearchFragment.newInstance(1);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_container, searchFragment)
                .commitNow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // the fragment's view exists from here on: search once
        if (hashTag != null) {
            searchFragment.getSearchWithHashTagFeed(hashTag);
            hashTag = null;
        }
    }
}
