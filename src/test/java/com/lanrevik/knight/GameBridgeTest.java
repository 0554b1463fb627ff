/*
 * Drives the game bridge end to end under Robolectric. Each test launches into the engine stub and
 * calls handlers through callFromGame, as the game's script would. It then asserts on the replies
 * the stub records per message name, which messagesSent returns, and on views, dialogs and started
 * intents. Payment and report checks take counts of logged events before an action and read only
 * the entries added after that point. Entries logged earlier in the same run therefore cannot
 * satisfy them.
 */
package com.lanrevik.knight;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.lanrevik.knight.bundle.LoginParcelable;
import com.lanrevik.knight.views.LoginView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 entering the game, J8 game bridge, J9 payment, J10 ads, J16 event reports, J17 lifecycle. */
public class GameBridgeTest extends AppTestCase {

    /**
     * Filters the recorded logger events to one name in logging order, so a count taken before an
     * action is the index of the first entry added after it.
     */
    private static List<AppEventsLogger.LoggedEvent> events(String name) {
        return AppEventsLogger.getLoggedEvents().stream().filter(e -> e.name.equals(name)).collect(Collectors.toList());
    }

    @Test
    public void gameFrameUnderLoginViewShowsGameProgressThenHidesLoginView() {
        EgretNativeAndroid game = launchToGame();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View loginView = null;
        // The login view is found by type, not position, because the test then checks that the
        // game frame is child 0 and the login view lies above it.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof LoginView) {
                loginView = content.getChildAt(i);
            }
        }
        assertNotNull(loginView);
        assertEquals(game.getRootFrameLayout(), content.getChildAt(0));
        assertTrue(content.indexOfChild(loginView) > 0);

        // The progress text is the loaded ratio as a whole percent: 3 of 12 shows 25%, and the
        // later JS stage's 1 of 2 shows 50%.
        game.callFromGame("loadResourceProcess", "{\"itemsLoaded\":3,\"itemsTotal\":12}");
        assertEquals("25%", text(R.id.pbl_progress_text_view));
        assertEquals(activity.getString(R.string.loading_inner_files), text(R.id.pbl_tip_text_view));
        game.callFromGame("loadJSProcess", "{\"itemsLoaded\":1,\"itemsTotal\":2}");
        assertEquals("50%", text(R.id.pbl_progress_text_view));
        // Progress events leave the login view shown; only loadingProgressComplete hides it, and
        // not necessarily at once, hence the wait.
        assertEquals(View.VISIBLE, loginView.getVisibility());
        game.callFromGame("loadingProgressComplete", "{}");
        // The lambda needs an effectively final copy, because loginView was reassigned in the
        // loop.
        View shownLogin = loginView;
        waitFor(() -> shownLogin.getVisibility() == View.GONE);
    }

    @Test
    public void storedLoginEntersGameWithEncodedUrl() {
        // Each field holds a character that must be percent-encoded: the space becomes %20, @
        // becomes %40, & becomes %26 and = becomes %3D, while the null ext is written as the text
        // null.
        LoginManager.getInstance(RuntimeEnvironment.getApplication())
                .saveLoginInfo(new LoginParcelable("gp", "u 1", "A&B", "a@b.c", "t=1", null));
        String url = launchToGame().getGameUrl();
        assertTrue(url, url.contains("?channel=gp&userId=u%201&userMail=a%40b.c&userName=A%26B&token=t%3D1&ext=null"));
    }

    @Test
    public void bridgeAnswersLanguageOpensBindDialogAndReloads() {
        EgretNativeAndroid game = launchToGame();
        // A JSON object argument gets one reply under setGameLanguageType; the non-JSON argument x
        // gets none, so the count stays at 1.
        game.callFromGame("getGameLanguageType", "{}");
        assertEquals("[{\"isSuccess\":true,\"type\":\"en\"}]", game.messagesSent("setGameLanguageType").toString());
        game.callFromGame("getGameLanguageType", "x");
        assertEquals(1, game.messagesSent("setGameLanguageType").size());
        // A login callback arriving with no pending login must not send any login message to the
        // game.
        SDKWrapper.getInstance().callLoginHandler("u1", true, "ok", "t1"); // no login was begun
        assertTrue(game.messagesSent("login").isEmpty());

        game.callFromGame("bindAccountEvent", "{}");
        // The bind dialog appears asynchronously, so the test waits for it to be showing before
        // looking for the Facebook bind button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.fb_bind_button));

        // reloadGame must start MainActivity again with CLEAR_TOP and finish the current activity.
        game.callFromGame("reloadGame", "{}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payAnswersOnceAndApprovedPurchasesAreCheckedConsumedAndReported() throws Exception {
        EgretNativeAndroid game = launchToGame();
        // With no purchase approved, the first pay gets exactly one answer, isSuccess false.
        pay(game, "o1", 1);
        assertEquals("{\"isSuccess\":false}", game.messagesSent("pay").get(0));

        // Two approved purchases in a row show that the first one's events and pending token do
        // not block the second; n + 1 is the total answer count expected after each.
        for (int n = 1; n <= 2; n++) {
            // Baselines taken before the purchase let the wait pick out exactly one new finish
            // event and one new purchase event.
            int finished = events("dm_pay_finish").size();
            int purchases = events("af_purchase").size();
            BillingClient.approveNextPurchaseForTest();
            pay(game, "o" + (n + 1), n + 1);
            assertEquals("{\"isSuccess\":true}", game.messagesSent("pay").get(n));
            waitFor(() -> events("dm_pay_finish").size() == finished + 1 && events("af_purchase").size() == purchases + 1);
            // The amount of 99 from the pay request must reach both events, under amount and under
            // af_price.
            assertEquals(99, events("dm_pay_finish").get(finished).params.getInt("amount"));
            assertEquals(99, events("af_purchase").get(purchases).params.getInt("af_price"));
            // mTokenSkus is private, so it is read by reflection; the wait requires it to become
            // empty once the purchase has been consumed.
            Field tokens = BillingManager.class.getDeclaredField("mTokenSkus");
            tokens.setAccessible(true);
            Map<?, ?> unconsumed = (Map<?, ?>) tokens.get(BillingManager.getInstance());
            waitFor(unconsumed::isEmpty);
        }
        // Three pay calls must give three answers in all, so no request was answered twice.
        assertEquals(3, game.messagesSent("pay").size());
    }

    /**
     * Sends a pay request with all five fields and waits for the answer count to reach the
     * expected total. The exact-size assertion that follows fails if an extra answer has already
     * arrived.
     */
    private static void pay(EgretNativeAndroid game, String order, int answers) {
        game.callFromGame("pay", "{\"goodsId\":\"gem_60\",\"userId\":\"u\",\"cpOrderId\":\"" + order
                + "\",\"amount\":99,\"content\":\"60 gems\"}");
        waitFor(() -> game.messagesSent("pay").size() >= answers);
        assertEquals(answers, game.messagesSent("pay").size());
    }

    @Test
    public void payMissingFieldFailsOnce() {
        EgretNativeAndroid game = launchToGame();
        // The same request without content must be rejected with a single failed answer.
        game.callFromGame("pay", "{\"goodsId\":\"gem_60\",\"userId\":\"u\",\"cpOrderId\":\"o1\",\"amount\":99}");
        waitFor(() -> !game.messagesSent("pay").isEmpty());
        assertEquals("[{\"isSuccess\":false}]", game.messagesSent("pay").toString());
    }

    @Test
    public void showAdAnswersMinusOneWithoutAdAndOneAfterLoad() {
        EgretNativeAndroid game = launchToGame();
        // No ad has been supplied, so after loading ad-1 the first showAd must answer -1.
        game.callFromGame("initAdmob", "{\"adId\":\"ad-1\"}");
        ShadowLooper.idleMainLooper();
        game.callFromGame("showAd", "{}");
        waitFor(() -> game.messagesSent("adShowState").size() == 1);
        assertEquals("-1", game.messagesSent("adShowState").get(0));

        // supplyAdForTest makes ad-2 loadable, so after initAdmob with that id and a looper run,
        // showAd answers 1.
        InterstitialAd.supplyAdForTest("ad-2");
        game.callFromGame("initAdmob", "{\"adId\":\"ad-2\"}");
        ShadowLooper.idleMainLooper();
        game.callFromGame("showAd", "{}");
        waitFor(() -> game.messagesSent("adShowState").size() == 2);
        assertEquals("1", game.messagesSent("adShowState").get(1));
    }

    @Test
    public void eventsReachLoggerAndFacebookUserDataIsSet() {
        // Values of three types are reported: the integer arrives as an int in the event params,
        // while the boolean arrives as the string true.
        int before = events("level_up").size();
        Map<String, Object> values = new HashMap<>();
        values.put("level", 3);
        values.put("name", "x");
        values.put("vip", true);
        SDKWrapper.getInstance().reportAppsflyerEvent(RuntimeEnvironment.getApplication(), "level_up", values);
        List<AppEventsLogger.LoggedEvent> logged = events("level_up");
        assertEquals(before + 1, logged.size());
        AppEventsLogger.LoggedEvent event = logged.get(before);
        assertEquals(3, event.params.getInt("level"));
        assertEquals("x", event.params.getString("name"));
        assertEquals("true", event.params.getString("vip"));

        // An old Facebook token makes launch stop at the login buttons. After signing in as f3,
        // the user data passed to the logger must carry that account's email.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "u0"));
        launch();
        waitFor(() -> activity.findViewById(R.id.sign_in_button_layout).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.fb_login_button).performClick();
        answerSignIn(facebookAccount("f3", "Fay"));
        waitForGame();
        SDKWrapper.getInstance().setUserData(AccessToken.getCurrentAccessToken());
        waitFor(() -> AppEventsLogger.getLastUserData() != null
                && "f3@mail.test".equals(AppEventsLogger.getLastUserData().getString("email")));
    }

    @Test
    public void lifecycleReachesTheEngine() {
        EgretNativeAndroid game = launchToGame();
        // Pausing, resuming and then destroying the activity must reach the engine as its paused
        // and exited states.
        controller.pause();
        assertTrue(game.isPaused());
        controller.resume();
        assertFalse(game.isPaused());
        controller.pause().stop().destroy();
        assertTrue(game.isExited());
    }
}
