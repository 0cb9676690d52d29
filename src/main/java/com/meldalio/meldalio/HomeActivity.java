/*
 * Switches between four tab fragments inside home_container and shows the search box only on the
 * search tab. Each tab button calls showTab with its index. On first use showTab adds the chosen
 * tab's fragment under its tag, and afterwards it only shows it, while hiding every other tab
 * already added. Typed text goes to the fragment found under the "search" tag, so typing searches
 * only once that tab has been opened and its view exists.
 */
package com.meldalio.meldalio;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.meldalio.fragments.FSFeedFragment;
import com.meldalio.fragments.FSProfileFragment;
import com.meldalio.fragments.FSSearchFragment;
import com.meldalio.fragments.FSSettingsFragment;
import com.meldalio.presenter.HomePresenter;
import com.meldalio.view.HomeView;

/**
 * The launcher: four tabs, Home, Search, Profile and Settings. Each tab's fragment is made the
 * first time its tab is chosen and is then only hidden and shown, so it keeps its list.
 */
public class HomeActivity extends FragmentActivity implements HomeView {

    /**
     * Tags are indexed like the tab buttons. Index 1 is the search tab, which both showTab and the
     * text watcher rely on.
     */
    private static final String[] TAB_TAGS = {"home", "search", "profile", "settings"};
    private HomePresenter homePresenter;
    private EditText searchBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homePresenter = new HomePresenter();
        searchBox = findViewById(R.id.home_search_box);
        int[] tabButtons = {R.id.tab_home, R.id.tab_search, R.id.tab_profile, R.id.tab_settings};
        for (int i = 0; i < tabButtons.length; i++) {
            // Each listener needs its own fixed index, and an anonymous class cannot capture the
            // changing loop counter.
            final int tab = i;
            findViewById(tabButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
        }
        // the query box searches as the user types
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                FSSearchFragment search = (FSSearchFragment) getSupportFragmentManager().findFragmentByTag(TAB_TAGS[1]);
                if (search != null && search.getView() != null) {
                    search.getSearchFeed(s.toString());
                }
            }
        });
        // On re-creation the fragment manager restores the tab fragments itself, so Home is added
        // here only on a fresh start.
        if (savedInstanceState == null) {
            showTab(0);
        }
    }

    private void showTab(int tab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[i]);
            if (i == tab && fragment == null) {
                transaction.add(R.id.home_container, newTabFragment(i), TAB_TAGS[i]);
            } else if (i == tab) {
                transaction.show(fragment);
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // commitNow applies the change at once, so a later findFragmentByTag in afterTextChanged
        // already sees a search fragment added just now.
        transaction.commitNow();
        searchBox.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * For example, tab 2 gives FSProfileFragment.newInstance(1). Any index other than 1, 2 or 3
     * falls to the home feed.
     */
    private Fragment newTabFragment(int tab) {
        switch (tab) {
            case 1:
                return FSSearchFragment.newInstance(1);
            case 2:
                return FSProfileFragment.newInstance(1);
            case 3:
                return new FSSettingsFragment();
            default:
                return new FSFeedFragment();
        }
    }
}
