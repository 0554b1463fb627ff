package com.lanrevik.knight.utils;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Holds the Google sign-in client that MainActivity starts sign-in with and LoginManager signs out
 * with.
 */
public class SDKManager {
    private volatile static SDKManager mSDKManager = null;
    private GoogleSignInClient mGoogleSignInClient;

    private SDKManager() {
    }

    public static SDKManager getInstance() {
        if (mSDKManager == null) {
            synchronized (SDKManager.class) {
                if (mSDKManager == null) {
                    mSDKManager = new SDKManager();
                }
            }
        }
        return mSDKManager;
    }

    /**
     * Asks for the id token of webClientId and for the email.
     */
    public void init(String webClientId, Context context) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    public GoogleSignInClient getGoogleSignInClient() {
        return mGoogleSignInClient;
    }
}
