/*
 * Checks the start of the app. A freshly created MainActivity must show the loading view at 0%,
 * set the language tag from the locale, record the device id and log the app-created event. A
 * first launch must download and install the game package and enter it with an anonymous login.
 */
package com.lanrevik.knight;

import android.view.View;

import com.facebook.appevents.AppEventsLogger;
import com.lanrevik.knight.utils.FileUtil;
import com.lanrevik.knight.utils.SDKManager;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J1 launch, J2 version check, J3 resource update, J7 entering the game. */
public class LaunchTest extends AppTestCase {

    @Test
    public void launchShowsLoginViewAtZeroAndStartsLoading() {
        // Only create runs here, so the assertions see what onCreate set up; the final wait lets
        // the loading begun here reach the game within this test.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("0%", ((android.widget.TextView) activity.findViewById(R.id.pbl_progress_text_view)).getText().toString());
        assertEquals(activity.getString(R.string.loaidng_res_processing_tip),
                ((android.widget.TextView) activity.findViewById(R.id.pbl_tip_text_view)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in_button_layout).getVisibility());
        assertEquals("en", WorldConfig.languageTag);
        assertEquals(ANDROID_ID, WorldConfig.dreamoDataUUID);
        assertNotNull(SDKManager.getInstance().getGoogleSignInClient());
        assertTrue(AppEventsLogger.getLoggedEvents().stream().anyMatch(e -> e.name.equals("dm_app_on_created")));
        waitForGame();
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseLocaleSelectsCn() {
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("cn", WorldConfig.languageTag);
        waitForGame();
    }

    @Test
    public void firstLaunchDownloadsTheGameAndEntersItAnonymously() {
        EgretNativeAndroid game = launchToGame();
        // The package is unpacked under http/game.com/game in the files dir, with version.txt read
        // as GBK text; the pregame folder must no longer exist afterwards.
        File installed = new File(activity.getFilesDir(), "http/game.com/game");
        assertEquals("1", FileUtil.readString(new File(installed, "version.txt").getPath(), "GBK"));
        assertTrue(new File(installed, "js/main.js").exists());
        assertFalse(new File(activity.getFilesDir(), "http/game.com/pregame").exists());
        // Both percentages must have been displayed at some point during the first launch.
        assertTrue(shown.contains("6%"));
        assertTrue(shown.contains("9%"));
        assertTrue(game.getGameUrl().startsWith("https://game.example/game/index.html?channel=anonymous&userId="));
    }
}
