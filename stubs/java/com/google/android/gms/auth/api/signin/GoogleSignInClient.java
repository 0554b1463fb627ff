// Stand-in for the Google sign-in client (a sign-in service, not rebuilt): makes the Intent for
// Google's sign-in screen, which is not rebuilt. The Intent has the action
// GoogleSignIn.ACTION_SIGN_IN and carries the requested client id in GoogleSignIn.EXTRA_CLIENT_ID.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_CLIENT_ID, options.idTokenClientId);
        return intent;
    }

    /** Nothing is kept signed in by the stand-in; returns an already-finished task. */
    public Task<Void> signOut() {
        Log.i("GoogleSignInClient", "signOut");
        return Task.forResult(null);
    }
}
