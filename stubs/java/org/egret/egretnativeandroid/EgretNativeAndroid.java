// Stand-in for the Egret engine (a game runtime, not rebuilt): a plain holder, not a renderer.
// It keeps the game URL, the interfaces the app registered and the messages the app sent, so a
// test or the start program can play the game: get the instance with getLatest(), read
// getGameUrl(), call the app with callFromGame(name, message), read the app's replies with
// messagesSent(name), and check isPaused()/isExited().
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    private static final String TAG = "EgretNativeAndroid";
    private static volatile EgretNativeAndroid latest;

    public final Config config = new Config();

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final Map<String, List<String>> sent = new HashMap<>();
    private volatile String gameUrl;
    private volatile FrameLayout rootFrameLayout;
    private volatile boolean paused;
    private volatile boolean exited;

    /** The settings the app sets before initialize; the stand-in only keeps them. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
        latest = this;
    }

    /** The most recently created instance (or null): the handle a test or the start uses. */
    public static EgretNativeAndroid getLatest() {
        return latest;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        Log.i(TAG, "initialize " + url);
        gameUrl = url;
        rootFrameLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void exitGame() {
        exited = true;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        synchronized (interfaces) {
            interfaces.put(name, nativeInterface);
        }
    }

    /** The app sends a message to the game; kept for messagesSent(name). */
    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "callExternalInterface " + name + " " + message);
        synchronized (sent) {
            List<String> list = sent.get(name);
            if (list == null) {
                list = new ArrayList<>();
                sent.put(name, list);
            }
            list.add(message);
        }
    }

    // --- for a test or the start program, playing the game ---

    /** The URL passed to initialize, or null before then. */
    public String getGameUrl() {
        return gameUrl;
    }

    /** The game calls the interface the app registered under name, on the calling thread. */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface;
        synchronized (interfaces) {
            nativeInterface = interfaces.get(name);
        }
        if (nativeInterface == null) {
            throw new IllegalStateException("no external interface registered as " + name);
        }
        nativeInterface.callback(message);
    }

    /** A copy of the messages the app sent under name, in order (empty if none). */
    public List<String> messagesSent(String name) {
        synchronized (sent) {
            List<String> list = sent.get(name);
            return list == null ? new ArrayList<String>() : new ArrayList<>(list);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isExited() {
        return exited;
    }
}
