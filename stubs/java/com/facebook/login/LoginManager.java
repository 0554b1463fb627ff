// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): Facebook login. Facebook's
// login screen is not rebuilt either: logInWithReadPermissions starts an Intent with action
// ACTION_LOGIN for request code REQUEST_CODE_LOGIN (64206). A test plays the screen by answering
// it with RESULT_CANCELED (-> onCancel), or RESULT_OK and an Intent with the extras EXTRA_TOKEN,
// EXTRA_USER_ID (both needed, else -> onError), EXTRA_NAME, EXTRA_EMAIL (-> onSuccess, with the
// current AccessToken and Profile set and the fields kept for GraphRequest.newMeRequest).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {

    public static final int REQUEST_CODE_LOGIN = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_TOKEN = "com.facebook.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.USER_ID";
    public static final String EXTRA_NAME = "com.facebook.NAME";
    public static final String EXTRA_EMAIL = "com.facebook.EMAIL";

    private static final String TAG = "FacebookLoginManager";
    private static LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        synchronized (callbacks) {
            callbacks.put(callbackManager, callback);
        }
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        Log.i(TAG, "logInWithReadPermissions " + permissions);
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** Called by the stand-in CallbackManager; acts only on REQUEST_CODE_LOGIN. */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_LOGIN) {
            return false;
        }
        FacebookCallback<LoginResult> callback;
        synchronized (callbacks) {
            callback = callbacks.get(callbackManager);
        }
        if (callback == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (token == null || userId == null) {
            callback.onError(new FacebookException("login result carries no token"));
            return true;
        }
        String name = data.getStringExtra(EXTRA_NAME);
        String email = data.getStringExtra(EXTRA_EMAIL);
        JSONObject fields = new JSONObject();
        try {
            fields.put("id", userId);
            fields.put("name", name);
            fields.put("email", email);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        GraphRequest.rememberUser(userId, fields);
        AccessToken accessToken = new AccessToken(token, userId);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile());
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
