// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the profile of the current user.
package com.facebook;

public class Profile {

    private static Profile current;

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
