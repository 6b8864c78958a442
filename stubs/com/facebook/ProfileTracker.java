package com.facebook;

// Plain stand-in (Facebook login is a sign-in service, which cannot run here): hears
// each change of the current Profile from its creation until stopTracking.

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> TRACKERS = new ArrayList<>();

    protected ProfileTracker() {
        TRACKERS.add(this);
    }

    public void stopTracking() {
        TRACKERS.remove(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    static void dispatch(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : new ArrayList<>(TRACKERS)) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
