/*
 * Base class for app tests under Robolectric. Before each test it nulls the static singleton
 * fields, logs out of Facebook, and copies stubs/server/game into a temp directory. It then starts
 * a GameServer on that copy and fixes the Android id; after each test it stops the server. launch
 * builds MainActivity and records every text its progress and tip views show. waitFor and its
 * helpers pump the main looper until a condition holds. answerSignIn returns a prepared account,
 * or a cancel, to the sign-in screen the app opened.
 */
package com.lanrevik.knight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lanrevik.knight.stubs.GameServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the game-server stand-in with a copy of the sample game. The app's
 * singletons live as long as the process, so each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Written into Settings.Secure before each test, so the app reads this fixed id.
     */
    protected static final String ANDROID_ID = "device-1";
    protected File gameDir;
    protected GameServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** Every progress text and tip the login view showed, in order. */
    protected final List<String> shown = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Drops each instance kept in a static field, so none from an earlier test is reused.
        clear(LoginManager.class, "instance");
        clear(SDKWrapper.class, "instance");
        clear(EgretManager.class, "mEgretManager");
        clear(DialogManager.class, "mDialogManager");
        clear(BillingManager.class, "mBillingManager");
        clear(AdmobManager.class, "mAdmobManager");
        // A fresh default EventBus, so subscribers registered by an earlier test's activity get no
        // events.
        clear(EventBus.class, "defaultInstance");
        // Cleared so waitForGame waits for this test's engine instead of seeing the last one.
        clear(EgretNativeAndroid.class, "latest");
        com.facebook.login.LoginManager.getInstance().logOut();
        // Tests work on a copy, so changes to game files never reach the sample.
        gameDir = Files.createTempDirectory("game").toFile();
        Path sample = Paths.get("stubs/server/game");
        try (Stream<Path> files = Files.walk(sample)) {
            // Files.walk lists each directory before what it holds, so every folder exists before
            // files are copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                // The sample root maps onto gameDir, which already exists. REPLACE_EXISTING lets
                // that empty directory be replaced instead of throwing FileAlreadyExistsException.
                Files.copy(file, gameDir.toPath().resolve(sample.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = new GameServer(gameDir);
        server.pointAppHere();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // With a null target only static fields work; an instance field would throw
        // NullPointerException.
        field.set(null, null);
    }

    /** Launches MainActivity, recording what its login view shows. */
    protected MainActivity launch() {
        // Only created here, so the recorder is attached before start and resume set any text.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        TextWatcher recorder = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both views feed one list, which keeps the order of changes across them.
                shown.add(s.toString());
            }
        };
        ((TextView) activity.findViewById(R.id.pbl_progress_text_view)).addTextChangedListener(recorder);
        ((TextView) activity.findViewById(R.id.pbl_tip_text_view)).addTextChangedListener(recorder);
        controller.start().resume().visible();
        return activity;
    }

    /** Launches the app and waits until the engine has the game. */
    protected EgretNativeAndroid launchToGame() {
        launch();
        return waitForGame();
    }

    protected EgretNativeAndroid waitForGame() {
        waitFor(() -> EgretNativeAndroid.getLatest() != null);
        return EgretNativeAndroid.getLatest();
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // 20 seconds of wall-clock time, checked before each pass.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Each pass runs 10 ms of main-looper time, then sleeps 5 ms so background threads
            // such as network calls can post their results.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Once the condition holds, 200 ms more of looper time runs the tasks queued in reaction
        // to it.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    protected static AlertDialog waitForDialog(String message) {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked, and its message must match exactly.
            return dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(shadowOf((AlertDialog) dialog).getMessage().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers the sign-in screen the app started: Google's or Facebook's. */
    protected void answerSignIn(Intent data) {
        // Takes the next activity started for a result. Null data answers it as cancelled;
        // otherwise it is answered as OK with that data.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        // Runs the main-thread work that the result triggers.
        ShadowLooper.idleMainLooper();
    }

    protected static Intent googleAccount(String id, String name) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, id + "@mail.test").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gp-token-" + id);
    }

    protected static Intent facebookAccount(String id, String name) {
        // Same pattern as googleAccount, with fb-token- in front of the id.
        return new Intent().putExtra(com.facebook.login.LoginManager.EXTRA_USER_ID, id)
                .putExtra(com.facebook.login.LoginManager.EXTRA_NAME, name)
                .putExtra(com.facebook.login.LoginManager.EXTRA_EMAIL, id + "@mail.test")
                .putExtra(com.facebook.login.LoginManager.EXTRA_TOKEN, "fb-token-" + id);
    }
}
