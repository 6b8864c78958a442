package com.facebook;

// Plain stand-in (Facebook login is a sign-in service, which cannot run here): the
// signed-in user's profile; a change of the current one goes to every ProfileTracker.

public class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        if (oldProfile != profile) {
            ProfileTracker.dispatch(oldProfile, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
