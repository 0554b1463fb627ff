/*
 * Sends a JSON object as a POST body to WorldConfig.baseUrl plus a path, through one shared OkHttp
 * client, and reports the outcome through HttpUpdatesListener. The call runs on OkHttp's threads,
 * and each outcome is posted to the main looper, so exactly one listener method runs there per
 * request.
 */
package com.lanrevik.knight.utils;

import android.os.Handler;
import android.os.Looper;

import com.lanrevik.knight.WorldConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Posts JSON to the game server. Both results are delivered on the main thread, since every
 * caller touches views or dialogs in them.
 */
public class HttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One shared client, so every request reuses the same connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void sendHttp(String path, JSONObject body, final HttpUpdatesListener listener) {
        // path is appended as it is, so it must bring its own leading slash when baseUrl lacks
        // one.
        Request request = new Request.Builder()
                .url(WorldConfig.baseUrl + path)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        // Bound to the main looper rather than the caller's, so sendHttp may be called from any
        // thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onHttpFail(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The HTTP status is not checked: an error status whose body is a JSON object
                // still reaches onHttpSuccess.
                try {
                    // An answer that is not a JSON object counts as a failure.
                    final JSONObject object = new JSONObject(response.body().string());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onHttpSuccess(object);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onHttpFail(e);
                        }
                    });
                }
            }
        });
    }

    public interface HttpUpdatesListener {
        void onHttpSuccess(JSONObject object);

        void onHttpFail(Exception e);
    }
}
