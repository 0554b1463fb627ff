// Stand-in for Google sign-in status codes (a sign-in service, not rebuilt): readable names.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {

    public static final int SIGN_IN_CANCELLED = 16;

    private GoogleSignInStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        if (statusCode == SIGN_IN_CANCELLED) {
            return "SIGN_IN_CANCELLED";
        }
        return "status " + statusCode;
    }
}
