/*
 * Reports the Facebook sign-in state from the SDK's current Profile: signed in means a profile
 * exists, and the id and name getters return null when none does.
 */
package com.meldalio.helper;

import com.facebook.Profile;

/**
 * Tells who is signed in with Facebook.
 */
public class FSFacebookHelper {
    private static FSFacebookHelper instance;

    /**
     * Created lazily; synchronized so concurrent first calls share one instance.
     */
    public static synchronized FSFacebookHelper getInstance() {
        if (instance == null) {
            instance = new FSFacebookHelper();
        }
        return instance;
    }

    public boolean isFacebookLogged() {
        return Profile.getCurrentProfile() != null;
    }

    public String getFacebookId() {
        return isFacebookLogged() ? Profile.getCurrentProfile().getId() : null;
    }

    public String getFacebookName() {
        return isFacebookLogged() ? Profile.getCurrentProfile().getName() : null;
    }
}
