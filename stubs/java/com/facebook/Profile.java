/*
 * Stand-in for the Facebook SDK (a sign-in service): the signed-in account's profile. Setting the
 * current profile tells every tracking ProfileTracker.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class Profile {
    private static Profile currentProfile;
    static final List<ProfileTracker> trackers = new ArrayList<>();

    private final String id;
    private final String name;

    /**
     * This takes only id and name, while the SDK's constructor also takes first, middle and last
     * names and a link.
     */
    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        if (old != profile) {
            for (ProfileTracker tracker : new ArrayList<>(trackers)) {
                tracker.onCurrentProfileChanged(old, profile);
            }
        }
    }
}
