/*
 * Follows each way into the game through login. An old Facebook token, or a bound device with no
 * stored login, leaves the login buttons shown, and a login server that is down opens a retry
 * dialog. The Google and Facebook buttons start sign-in activities whose results the tests feed
 * back. After login, the tests check the URL's channel, userId and userName, the channel
 * LoginManager saved and the panel buttons shown. Switching account must exit the engine and
 * detach its frame.
 */
package com.lanrevik.knight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.lanrevik.knight.bundle.LoginParcelable;
import com.lanrevik.knight.views.SwitchLoginButton;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 auto-login branches, J5 Google login, J6 Facebook login, J14 switch account, J18 SwitchLoginButton. */
public class LoginTest extends AppTestCase {

    @Test
    public void oldFacebookTokenShowsLoginButtons() {
        // Stopping at the buttons means no engine was ever created.
        launchToButtons();
        assertNull(EgretNativeAndroid.getLatest());
    }

    @Test
    public void boundDeviceWithoutStoredLoginShowsLoginButtons() {
        EgretNativeAndroid game = launchToGame();
        // Binding the anonymous account to Google stores a gp login. Clearing the richest
        // preferences afterwards removes that stored login, so the next launch must stop at the
        // buttons.
        game.callFromGame("bindAccountEvent", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.gp_bind_button).performClick();
        answerSignIn(googleAccount("g9", "Gil"));
        waitFor(() -> "gp".equals(lastLogin().getChannel()));
        controller.pause().stop().destroy();
        activity.getSharedPreferences("richest", Context.MODE_PRIVATE).edit().clear().commit();
        launch();
        waitFor(() -> visible(R.id.sign_in_button_layout));
        // The latest engine is still the first one, so the second launch created none.
        assertSame(game, EgretNativeAndroid.getLatest());
    }

    @Test
    public void serverDownOpensNetworkDialogWhoseOkRetries() {
        // Nothing listens on port 1, so the login request fails and the network dialog shows
        // before any engine exists; OK then retries against the real server.
        WorldConfig.baseUrl = "http://127.0.0.1:1";
        launch();
        AlertDialog dialog = waitForDialog(activity.getString(R.string.network_fail));
        assertNull(EgretNativeAndroid.getLatest());
        WorldConfig.baseUrl = server.url();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitForGame().getGameUrl().contains("channel=anonymous&userId="));
    }

    @Test
    public void googleButtonLogsInWithGoogle() {
        EgretNativeAndroid game = loginWithGoogle();
        assertTrue(game.getGameUrl().contains("channel=gp&userId=g1&"));
        assertTrue(game.getGameUrl().contains("&userName=Gina&"));
        assertEquals("gp", lastLogin().getChannel());
        assertTrue(visible(R.id.change_btn));
        assertFalse(visible(R.id.bind_btn));
    }

    @Test
    public void facebookButtonLogsInWithFacebook() {
        launchToButtons();
        View facebook = activity.findViewById(R.id.fb_login_button);
        facebook.performClick();
        // The first Facebook result is delivered by hand while the Graph me request for f0 fails,
        // so login must end with the fail toast and no game.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, facebookAccount("f0", "Fay"));
        GraphRequest.rememberUser("f0", null); // the Graph "me" request fails
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.login_fail_tip), ShadowToast.getTextOfLatestToast());
        assertNull(EgretNativeAndroid.getLatest());
        // A second click must start the Facebook login activity again under the SDK's request
        // code, so the failed attempt left the button usable.
        facebook.performClick();
        assertEquals(com.facebook.login.LoginManager.REQUEST_CODE_LOGIN,
                shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        answerSignIn(facebookAccount("f1", "Finn"));
        String url = waitForGame().getGameUrl();
        assertTrue(url.contains("channel=fb&userId=f1&"));
        assertTrue(url.contains("&userName=Finn&token=fb-token-f1&"));
        assertEquals("fb", lastLogin().getChannel());
    }

    @Test
    public void cancelledGoogleSignInAllowsAnotherTry() {
        launchToButtons();
        View google = activity.findViewById(R.id.gms_sign_in_button);
        google.performClick();
        // With no account in the answer, the buttons stay shown, no game starts, and a new click
        // starts sign-in again with request code 111.
        answerSignIn(null);
        assertTrue(visible(R.id.sign_in_button_layout));
        assertNull(EgretNativeAndroid.getLatest());
        google.performClick();
        assertEquals(111, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
    }

    @Test
    public void switchAccountTearsDownTheGame() {
        EgretNativeAndroid game = loginWithGoogle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Before the switch, the game frame sits directly in the content view; confirming the
        // switch-tips dialog must exit the engine and detach that frame.
        assertSame(content, game.getRootFrameLayout().getParent());
        // A bare ACTION_UP touch event is what opens the switch dialog here.
        activity.findViewById(R.id.change_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitForDialog(activity.getString(R.string.switch_tips)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(game.isExited());
        assertNull(game.getRootFrameLayout().getParent());
        assertTrue(visible(R.id.sign_in_button_layout));
        // After the switch, neither panel button is offered until a new login.
        assertFalse(visible(R.id.change_btn));
        assertFalse(visible(R.id.bind_btn));
    }

    @Test
    public void switchLoginButtonSignsOut() {
        // Built on a plain Activity, so the sign-out is tested apart from MainActivity; clicking
        // the button must clear the current Facebook token.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SwitchLoginButton button = new SwitchLoginButton(host, null);
        button.init(host, null);
        AccessToken.setCurrentAccessToken(new AccessToken("old", "u0"));
        button.findViewById(R.id.switch_login_button).performClick();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    /**
     * An old Facebook token stops auto-login at the buttons, the starting state for the sign-in
     * tests.
     */
    private void launchToButtons() {
        AccessToken.setCurrentAccessToken(new AccessToken("old", "u0"));
        launch();
        waitFor(() -> visible(R.id.sign_in_button_layout));
    }

    private EgretNativeAndroid loginWithGoogle() {
        launchToButtons();
        activity.findViewById(R.id.gms_sign_in_button).performClick();
        // The Google button must start sign-in for a result under request code 111 before the
        // account is answered.
        assertEquals(111, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        answerSignIn(googleAccount("g1", "Gina"));
        return waitForGame();
    }

    /**
     * Returns an all-null LoginParcelable when nothing is stored, so getChannel yields null
     * instead of throwing while waitFor polls.
     */
    private LoginParcelable lastLogin() {
        LoginParcelable login = LoginManager.getInstance(activity).getLastLoginInfo();
        return login == null ? new LoginParcelable(null, null, null, null, null, null) : login;
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
