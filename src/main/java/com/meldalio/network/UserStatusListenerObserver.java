/*
 * Keeps one shared Observable, created under a lock on first request, with flags for status,
 * comment and favourite changes. Each setter stores its flag, marks the observable changed and
 * notifies every registered observer with no argument. Observers therefore learn what changed by
 * reading the flags through the getters.
 */
package com.meldalio.network;

import java.util.Observable;

/**
 * Tells every open list when the user signs in or out, or when comments or favourites change.
 */
public class UserStatusListenerObserver extends Observable {
    private static UserStatusListenerObserver instance;
    private boolean statusChanged;
    private boolean commentChanged;
    private boolean favouriteChanged;

    public static synchronized UserStatusListenerObserver getInstance() {
        if (instance == null) {
            instance = new UserStatusListenerObserver();
        }
        return instance;
    }

    public boolean isStatusChanged() {
        return statusChanged;
    }

    public void setStatusChanged(boolean statusChanged) {
        this.statusChanged = statusChanged;
        // Without setChanged, notifyObservers would not call the observers.
        setChanged();
        notifyObservers();
    }

    public boolean isCommentChanged() {
        return commentChanged;
    }

    public boolean isFavouriteChanged() {
        return favouriteChanged;
    }

    public void setFavouriteChanged(boolean favouriteChanged) {
        this.favouriteChanged = favouriteChanged;
        setChanged();
        notifyObservers();
    }
}
