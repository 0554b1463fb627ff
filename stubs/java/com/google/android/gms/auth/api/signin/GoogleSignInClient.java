// Stand-in for the Google sign-in client (a sign-in service, not rebuilt): makes the Intent for
// Google's sign-in screen, which is not rebuilt. The Intent has the action
// GoogleSignIn.ACTION_SIGN_IN.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    /** Nothing is kept signed in by the stand-in; returns an already-finished task. */
    public Task<Void> signOut() {
        Log.i("GoogleSignInClient", "signOut");
        return Task.forResult(null);
    }
}
