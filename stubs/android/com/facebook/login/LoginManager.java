// Stand-in for Facebook Login (a sign-in service, not rebuilt here). It signs nobody in by itself:
// a log in fails unless a test's own call first put a user into it with setNextUser; a log out
// signs the user out and clears that user.
package com.facebook.login;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private Profile nextUser;
    private FacebookCallback<Profile> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** For tests only: the user the next log in signs in. */
    public void setNextUser(Profile user) {
        nextUser = user;
    }

    public void registerCallback(FacebookCallback<Profile> callback) {
        this.callback = callback;
    }

    /**
     * Answers within this call, unlike the SDK, which answers later through its CallbackManager.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (nextUser == null) {
            callback.onError(new FacebookException("Facebook can't be reached"));
            return;
        }
        Profile.setCurrentProfile(nextUser);
        callback.onSuccess(nextUser);
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
        nextUser = null;
    }
}
