/*
 * Launches MainActivity under Robolectric against a GameServer built on the sample game directory.
 * It pumps the main looper until EgretNativeAndroid has an instance or 60 seconds pass. Each
 * change to the progress text, the tip, the sign-in buttons or a showing alert dialog is printed
 * as one screen line. At the end it prints the game URL, or none.
 */
package com.lanrevik.knight;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.lanrevik.knight.stubs.GameServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android's part done by Robolectric. Runs the game-server stand-in with the sample
 * game, launches MainActivity and runs the main looper until the engine has the game's URL,
 * printing what the screen shows as it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The last printed screen line; print compares against it so that only changes are printed.
     */
    private String shown = "";

    @Test
    public void launch() throws Exception {
        GameServer server = new GameServer(new File("stubs/server/game"));
        server.pointAppHere();
        // Only created here, so the watchers are attached before start and resume, and they catch
        // the text changes those steps make.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                print(activity);
            }
        };
        print(activity);
        ((TextView) activity.findViewById(R.id.pbl_progress_text_view)).addTextChangedListener(watcher);
        ((TextView) activity.findViewById(R.id.pbl_tip_text_view)).addTextChangedListener(watcher);
        controller.start().resume().visible();
        long deadline = System.currentTimeMillis() + 60000;
        while (EgretNativeAndroid.getLatest() == null && System.currentTimeMillis() < deadline) {
            // Runs the tasks posted to the main thread, such as HTTP results; the sleep lets
            // background threads make progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            print(activity);
            Thread.sleep(20);
        }
        // A timeout prints none instead of failing the test.
        System.out.println("game URL: " + (EgretNativeAndroid.getLatest() == null ? "none" : EgretNativeAndroid.getLatest().getGameUrl()));
        server.stop();
    }

    /** Prints what the screen shows when it has changed. */
    private void print(MainActivity activity) {
        // When the sign-in layout is visible, its two buttons are added as labels.
        String screen = text(activity, R.id.pbl_progress_text_view) + " " + text(activity, R.id.pbl_tip_text_view)
                + (activity.findViewById(R.id.sign_in_button_layout).getVisibility() == View.VISIBLE ? " [Google] [Facebook]" : "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the most recent alert dialog is checked, and only while it is showing.
        if (dialog != null && dialog.isShowing()) {
            screen += " dialog: " + shadowOf(dialog).getMessage();
        }
        if (!screen.equals(shown)) {
            System.out.println("screen: " + screen);
            shown = screen;
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
