/*
 * Hosts one FSFeedItemFragment in feed_item_container. The fragment is added only on a fresh
 * start, because after a re-creation the fragment manager restores the one already there, and
 * adding it again would stack a second copy.
 */
package com.meldalio.meldalio;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.meldalio.fragments.FSFeedItemFragment;

/**
 * A feed's own screen: FSFeedItemFragment shows the feed of intent_feed_item and its comments.
 */
public class FSFeedItemActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_item);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.feed_item_container, FSFeedItemFragment.newInstance(1))
                    .commitNow();
        }
    }
}
