/*
 * Shows whether a Facebook user is signed in and switches between signing in and signing out on
 * one button. A successful sign-in and a sign-out both go through userChanged, which flags the
 * change in preferences and in UserStatusListenerObserver, reloads the favourites for the new user
 * and refreshes the status text. A sign-in error only shows the failure text.
 */
package com.meldalio.meldalio;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.meldalio.Application.MyApplication;
import com.meldalio.helper.FSFacebookHelper;
import com.meldalio.helper.FSFavouriteHelper;
import com.meldalio.helper.FSSharePreferenceHelper;
import com.meldalio.network.UserStatusListenerObserver;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Arrays;

/**
 * Signs the user in or out with Facebook and tells the open lists of the change.
 */
public class FSFacebookLoginActivity extends FragmentActivity {

    private TextView statusText;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_login);
        statusText = findViewById(R.id.login_status);
        loginButton = findViewById(R.id.login_button);
        // Sign-in results arrive here after the login flow started by the button.
        LoginManager.getInstance().registerCallback(new FacebookCallback<Profile>() {
            @Override
            public void onSuccess(Profile profile) {
                userChanged();
            }

            @Override
            public void onError(FacebookException error) {
                statusText.setText(R.string.login_failed);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FSFacebookHelper.getInstance().isFacebookLogged()) {
                    // Signing out has no callback, so the change is applied right away.
                    LoginManager.getInstance().logOut();
                    userChanged();
                } else {
                    // Starts the login flow with only the public profile permission; the result
                    // arrives in the callback above.
                    LoginManager.getInstance().logInWithReadPermissions(FSFacebookLoginActivity.this,
                            Arrays.asList("public_profile"));
                }
            }
        });
        showStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so returning to the screen counts as another view.
        MyApplication.tracker().setScreenName("Login Screen");
        MyApplication.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    // a new user (or none): tell the lists and fetch that user's favourites
    private void userChanged() {
        // The preference flag keeps the change across restarts, while the observer flag notifies
        // the lists that are open now.
        new FSSharePreferenceHelper(this).setUserStatusChanged(true);
        UserStatusListenerObserver.getInstance().setStatusChanged(true);
        new FSFavouriteHelper(this).refreshFavouriteFeeds();
        showStatus();
    }

    /**
     * Reads the sign-in state afresh each time, so it reflects logOut immediately.
     */
    private void showStatus() {
        if (FSFacebookHelper.getInstance().isFacebookLogged()) {
            statusText.setText(getString(R.string.login_signed_in, FSFacebookHelper.getInstance().getFacebookName()));
            loginButton.setText(R.string.log_out);
        } else {
            statusText.setText(R.string.login_signed_out);
            loginButton.setText(R.string.log_in);
        }
    }
}
