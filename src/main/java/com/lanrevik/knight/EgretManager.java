/*
 * Owns one Egret native runtime that hosts the game inside MainActivity. buildEgretFrame creates
 * and configures the runtime, hands it to SDKWrapper, and gives the user id to MyTrackerManager.
 * It then loads the game page with the LoginParcelable fields as encoded query parameters and
 * returns the runtime's root FrameLayout, or null. The nativeAndroid field is the shared state.
 * resume, pause and getNativeFrameLayout act only while it is set, and destroyEgretFrame exits the
 * game and clears it so that a new frame can be built.
 */
package com.lanrevik.knight;

import android.net.Uri;
import android.widget.FrameLayout;

import com.lanrevik.knight.bundle.LoginParcelable;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class EgretManager {

    /**
     * Volatile for the double-checked locking in getInstance, so a non-null read always sees a
     * fully built instance.
     */
    private volatile static EgretManager mEgretManager = null;

    private EgretManager() {

    }

    public static EgretManager getInstance() {
        if (mEgretManager == null) {
            synchronized (EgretManager.class) {
                if (mEgretManager == null) {
                    mEgretManager = new EgretManager();
                }
            }
        }
        return mEgretManager;
    }

    private EgretNativeAndroid nativeAndroid;

    public FrameLayout buildEgretFrame(MainActivity mainActivity, LoginParcelable loginParcelable) {
        // A runtime already exists, so this returns null instead of a second frame.
        // destroyEgretFrame must run before building again.
        if (nativeAndroid != null) {
            return null;
        }
        nativeAndroid = new EgretNativeAndroid(mainActivity);
        // On this early return, nativeAndroid stays assigned. Later calls also return null until
        // destroyEgretFrame clears it.
        if (!nativeAndroid.checkGlEsVersion()) {
            return null;
        }

        /**
         * 游戏左上角的fps和log输出功能
         * FPS display and log output settings.
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;

        /**
         * 是否禁用原生渲染模式
         * Whether to disable the native rendering.
         */
        nativeAndroid.config.disableNativeRender = false;

        /**
         * 是否在游戏中清空缓存纹理
         * clear cached textures in game or not.
         * 如果禁用贴图缓存，可以大大降低内存消耗。但是游戏运行速度可能会变的很慢。
         * If you disable texture caching, you can greatly reduce the memory consumption.But the game running speed may become very slow.
         */
        nativeAndroid.config.clearCache = false;

        /**
         * 加载超时时间，0为不会超时 单位：毫秒
         * Loading timeout in milliseconds, 0 means never timeout.
         */
        nativeAndroid.config.loadingTimeout = 0;

        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        /**
         * 设置游戏的根路径
         * Set the root path of the game.
         * 请注意，根路径的末尾必须加上"/"
         * Note，you must add "/" at the end of the root path.
         */
        String rootPath = mainActivity.getFilesDir() + "/";

        // Points the preload path at the app's internal files directory, with the trailing slash
        // that the comment above requires.
        nativeAndroid.config.preloadPath = rootPath;

        // The map stays empty, so the event carries only its name.
        Map<String, String> eventValue = new HashMap<>();
        SDKWrapper.getInstance().reportAppsflyerEvent(mainActivity.getApplicationContext(),
                "dm_client_load_progress_begin", eventValue);
        // SDKWrapper receives the runtime and activity, and its external interfaces are set up,
        // before the game page is initialized below.
        SDKWrapper.getInstance().init(nativeAndroid, mainActivity);
        SDKWrapper.getInstance().initExternalInterfaces();

        String channel = loginParcelable.getChannel();
        String userId = loginParcelable.getUserId();
        String userMail = loginParcelable.getUserMail();
        String userName = loginParcelable.getUserName();
        String token = loginParcelable.getToken();
        String ext = loginParcelable.getExt();
        MyTrackerManager.getInstance().setUserInfo(userId);

        // Uri.encode escapes each value, so a userName such as "A B&C" is sent as "A%20B%26C". An
        // ampersand or equals sign inside a value therefore cannot split the query.
        String gameUrl = "https://game.example/game/index.html" +
                "?channel=" + Uri.encode(channel) +
                "&userId=" + Uri.encode(userId) +
                "&userMail=" + Uri.encode(userMail) +
                "&userName=" + Uri.encode(userName) +
                "&token=" + Uri.encode(token) +
                "&ext=" + Uri.encode(ext);
        /**
         * 初始化游戏
         * Initialize the game.
         */
        boolean status = nativeAndroid.initialize(gameUrl);
        // When initialization fails, nativeAndroid also stays set, so buildEgretFrame keeps
        // returning null until destroyEgretFrame runs.
        if (!status) {
            return null;
        }
        return nativeAndroid.getRootFrameLayout();
    }

    public FrameLayout getNativeFrameLayout() {
        if (nativeAndroid == null) {
            return null;
        } else {
            return nativeAndroid.getRootFrameLayout();
        }
    }

    public void destroyEgretFrame() {
        if (nativeAndroid != null) {
            // exitGame shuts the runtime down before the field is dropped. Clearing the field then
            // allows buildEgretFrame to run again.
            nativeAndroid.exitGame();
            nativeAndroid = null;
        }
    }

    /**
     * resume and pause do nothing when no runtime exists.
     */
    public void resume() {
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
    }

    public void pause() {
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
    }
}
