/*
 * Covers the loading path from the version check to the game. A failure fetching the version file,
 * downloading the zip or unzipping it must each show a dialog whose OK retries.
 * ResourceLoader.isNeedUpdate is driven directly against files the test writes, and a second
 * launch must reuse the installed game and the stored login. WorldConfig URLs are switched between
 * a closed port, error-page paths and the test server, so each retry meets the next case.
 */
package com.lanrevik.knight;

import android.app.Activity;
import android.app.AlertDialog;

import com.lanrevik.knight.enums.ProcessType;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J2 version check, J3 resource update, J4 stored-login branch. */
public class LoadingTest extends AppTestCase {
    /**
     * Nothing listens on port 1 of the loopback address, so any request to it fails to connect.
     */
    private static final String CLOSED = "http://127.0.0.1:1";

    /**
     * Clicks OK on the dialog showing this message, then runs the main looper so the retry it
     * starts gets going.
     */
    private void retryWithOk(String message) {
        AlertDialog dialog = waitForDialog(message);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void versionCheckFailureShowsNetworkDialogAndOkFetchesAgain() {
        WorldConfig.versionFileUrl = CLOSED + "/zip/versionFile.txt";
        launch();
        String tips = activity.getString(R.string.network_tips);
        waitForDialog(tips);
        WorldConfig.versionFileUrl = server.url() + "/nothing"; // an error page, no version file
        retryWithOk(tips);
        waitForDialog(tips);
        // Only this third fetch finds the real version file, so two dialogs must have appeared
        // before the game is entered.
        WorldConfig.versionFileUrl = server.url() + "/zip/versionFile.txt";
        retryWithOk(tips);
        assertTrue(waitForGame().getGameUrl().contains("channel=anonymous"));
    }

    @Test
    public void isNeedUpdateComparesVersionAndScriptMd5s() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        ResourceLoader loader = new ResourceLoader();
        loader.init(host, (type, current, total) -> { });
        byte[] script = "console.log('hi');".getBytes(StandardCharsets.UTF_8);
        // Formatted as 32 zero-padded hex digits, so a digest with leading zero bytes keeps its
        // full length.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(script)));
        JSONObject info = new JSONObject().put("version", "1").put("fileMd5", new JSONObject().put("main.js", md5));
        File game = new File(host.getFilesDir(), "http/game.com/game/");
        // An update is needed while the folder is missing, while version.txt is empty, and while
        // it holds 0 against the remote version 1.
        assertTrue("no local game", loader.isNeedUpdate(info));
        game.mkdirs();
        Files.write(new File(game, "version.txt").toPath(), new byte[0]);
        assertTrue("empty local version", loader.isNeedUpdate(info));

        new File(game, "js").mkdirs();
        Files.write(new File(game, "js/main.js").toPath(), script);
        Files.write(new File(game, "version.txt").toPath(), "0".getBytes(StandardCharsets.UTF_8));
        assertTrue("older local version", loader.isNeedUpdate(info));

        Files.write(new File(game, "version.txt").toPath(), "1".getBytes(StandardCharsets.UTF_8));
        // Only a matching version together with a matching script digest means no update; changing
        // the script's bytes afterwards makes one needed again.
        assertFalse("same version, same md5s", loader.isNeedUpdate(info));

        Files.write(new File(game, "js/main.js").toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        assertTrue("changed script", loader.isNeedUpdate(info));
    }

    @Test
    public void downloadFailureShowsDialogAndOkDownloadsAgain() {
        // The download fails here because this path only returns an error page.
        failThenDownloadAgain(server.url() + "/nothing/game", R.string.loading_fail_tips_2);
    }

    @Test
    public void unzipFailureShowsDialogAndOkDownloadsAgain() {
        // The server answers the version file, which is no zip.
        failThenDownloadAgain(server.url() + "/zip/versionFile.txt?", R.string.loading_fail_tips);
    }

    /**
     * Points the zip URL at a broken source, launches until the failure dialog appears, then
     * restores the real URL and clicks OK; the second download must install js/main.js.
     */
    private void failThenDownloadAgain(String brokenZipUrl, int tipsId) {
        WorldConfig.zipUrl = brokenZipUrl;
        launch();
        String tips = activity.getString(tipsId);
        waitForDialog(tips);
        WorldConfig.zipUrl = server.url() + "/zip/game";
        retryWithOk(tips);
        waitForGame();
        assertTrue(new File(activity.getFilesDir(), "http/game.com/game/js/main.js").exists());
    }

    @Test
    public void secondStartKeepsTheNewestGameAndEntersWithTheStoredLogin() throws Exception {
        String firstUrl = launchToGame().getGameUrl();
        // Keeps only the userId query value, so the two launches can be compared.
        String userId = firstUrl.replaceAll(".*[?&]userId=([^&]*).*", "$1");
        // The package does not contain this file, so it survives only if the second launch does
        // not replace the game folder.
        File marker = new File(activity.getFilesDir(), "http/game.com/game/marker.txt");
        assertTrue(marker.createNewFile());
        controller.pause().stop().destroy();
        // The static latest engine and the LoginManager instance are cleared, so the second launch
        // builds new ones as on a cold start.
        clear(EgretNativeAndroid.class, "latest");
        clear(LoginManager.class, "instance");
        WorldConfig.baseUrl = CLOSED; // an auto-login request would fail now
        // shown is emptied so the assertions below read only what the second launch displayed.
        shown.clear();

        // With the login server unreachable, the same userId can only come from the stored login,
        // and the loading must report the newest-version stage at 100%.
        String secondUrl = launchToGame().getGameUrl();
        assertTrue(shown.contains(activity.getString(R.string.loaidng_newest_version)));
        assertTrue(shown.contains("100%"));
        assertTrue("no re-download", marker.exists());
        assertEquals(userId, secondUrl.replaceAll(".*[?&]userId=([^&]*).*", "$1"));
    }

    @Test
    public void loadingProgressMapsEachStageToItsPercentBand() {
        launchToGame();
        // Each stage maps into its own band. Half of the zip download shows 55%, a finished
        // version file 9%, the start of unzipping 98%, and the newest-version stage 100% whatever
        // its counts. The zip tip also carries the byte counts as 50 B/100 B.
        progress(ProcessType.DOWNLOADING_ZIP_FILE, 50, 100);
        assertEquals("55%", text(R.id.pbl_progress_text_view));
        assertEquals(activity.getString(R.string.loaidng_downloading_zip_file) + ":50 B/100 B", text(R.id.pbl_tip_text_view));
        progress(ProcessType.DOWNLOADING_VERSION_FILE, 10, 10);
        assertEquals("9%", text(R.id.pbl_progress_text_view));
        assertEquals(activity.getString(R.string.loaidng_download_version_file), text(R.id.pbl_tip_text_view));
        progress(ProcessType.NEWEST_VERSION, 0, 100);
        assertEquals("100%", text(R.id.pbl_progress_text_view));
        progress(ProcessType.UNZIPING_FILE, 0, 100);
        assertEquals("98%", text(R.id.pbl_progress_text_view));
        assertEquals(activity.getString(R.string.loaidng_unziping_file), text(R.id.pbl_tip_text_view));
    }

    /**
     * Calls the activity's loading callback directly, then runs the main looper so anything it
     * posted reaches the views before the assertions.
     */
    private void progress(ProcessType type, long current, long total) {
        activity.onLoadingProcessCallBack(type, current, total);
        ShadowLooper.idleMainLooper();
    }
}
