// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the Graph "me" request. It
// answers, posted to the main thread, with the fields (id, name, email) that the login result
// carried for that user; an unknown user gets a null object. The "fields" parameter is ignored.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {

    /** Fields of users who logged in, keyed by user id; filled by the stand-in LoginManager. */
    private static final Map<String, JSONObject> USERS = new HashMap<>();

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** Kept by the stand-in LoginManager when a login succeeds. */
    public static void rememberUser(String userId, JSONObject fields) {
        synchronized (USERS) {
            USERS.put(userId, fields);
        }
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                if (accessToken != null) {
                    synchronized (USERS) {
                        object = USERS.get(accessToken.getUserId());
                    }
                }
                callback.onCompleted(object, new GraphResponse());
            }
        });
    }
}
