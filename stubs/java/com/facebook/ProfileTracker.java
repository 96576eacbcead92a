/*
 * Stand-in for the Facebook SDK (a sign-in service): told when the current profile changes while
 * it is tracking.
 */
package com.facebook;

/**
 * Unlike the SDK's tracker, creating one does not start tracking.
 */
public abstract class ProfileTracker {

    public void startTracking() {
        if (!Profile.trackers.contains(this)) {
            Profile.trackers.add(this);
        }
    }

    public void stopTracking() {
        Profile.trackers.remove(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
