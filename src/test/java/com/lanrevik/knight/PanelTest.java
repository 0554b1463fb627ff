/*
 * Exercises the floating ball and its panel over the running game: dragging and snapping the ball,
 * placing the panel beside it, and the mask that closes it. It also covers the feedback and bind
 * dialogs opened from the login view, the panel or the game, plus the back key and the loading
 * overlay. findViews scans the content view for the ball, the panel and the mask, so it must run
 * after the activity has added them. touch dispatches a synthetic event straight to one view.
 */
package com.lanrevik.knight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanrevik.knight.events.MessageEvent;
import com.lanrevik.knight.utils.ViewUtils;
import com.lanrevik.knight.views.SuspendedBubbles;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** J11 floating ball and panel, J12 feedback, J13 bind account, J15 back key and loading overlay. */
public class PanelTest extends AppTestCase {
    /**
     * Views located by findViews, and the screen width in pixels used for the edge checks.
     */
    private ViewGroup content;
    private SuspendedBubbles ball;
    private LinearLayout panel;
    private View mask;
    private int width;

    private void findViews() {
        content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof SuspendedBubbles) ball = (SuspendedBubbles) child;
            // The panel is the LinearLayout holding the change button; the mask is taken to be the
            // child right after it, which relies on that order in the content view.
            if (child instanceof LinearLayout && child.findViewById(R.id.change_btn) != null) {
                panel = (LinearLayout) child;
                mask = content.getChildAt(i + 1);
            }
        }
        width = activity.getResources().getDisplayMetrics().widthPixels;
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // MotionEvent.obtain takes the event from a pool, so it is returned there once dispatched.
        event.recycle();
    }

    private void openPanel() {
        ball.performClick();
        // Waits because the panel can become visible later than the click itself.
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
    }

    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Dialog openBindDialogFromPanel() {
        openPanel();
        // The bind button is triggered by an ACTION_UP touch; the dialog it opens is then the
        // latest one.
        touch(panel.findViewById(R.id.bind_btn), MotionEvent.ACTION_UP, 0, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dragClampsTheBallToTheScreenAndSnapsItToTheNearestEdge() {
        launchToGame();
        findViews();
        // Once laid out, the ball starts snapped to the right edge.
        waitFor(() -> ball.getRight() == width);
        int size = ball.getWidth();
        float x = ball.getLeft() + size / 2f, y = ball.getTop() + size / 2f;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        // Moving far past the left edge must clamp the ball at 0 without changing its size.
        touch(ball, MotionEvent.ACTION_MOVE, -1000, y);
        waitFor(() -> ball.getLeft() == 0);
        assertEquals(size, ball.getWidth());
        // Nearer the right edge than any other: released there, it slides to the right edge.
        int left = width - size - width / 5;
        // The ball already rests at 0 after the move to -1000, so moving a further left pixels
        // from -1000 puts its left edge at left; the move also raises it by a quarter of the
        // screen height.
        float toX = -1000 + left, toY = y - activity.getResources().getDisplayMetrics().heightPixels / 4f;
        touch(ball, MotionEvent.ACTION_MOVE, toX, toY);
        waitFor(() -> ball.getLeft() == left);
        touch(ball, MotionEvent.ACTION_UP, toX, toY);
        waitFor(() -> ball.getRight() == width);
        assertEquals(size, ball.getWidth());
    }

    @Test
    public void tapShowsThePanelBesideTheBallAndTheMaskClosesIt() {
        launchToGame();
        findViews();
        waitFor(() -> ball.getRight() == width);
        openPanel();
        assertEquals(View.VISIBLE, mask.getVisibility());
        // Beside a right-edge ball, x is width minus panel width minus ball width plus 21 dp, so
        // the panel overlaps the ball by 21 dp and still ends on screen.
        assertEquals(width - panel.getWidth() - ball.getWidth() + ViewUtils.dpToPx(21), (int) panel.getX());
        assertTrue(panel.getX() + panel.getWidth() <= width && panel.getX() < ball.getLeft());
        // A down touch on the mask must hide the panel at once.
        touch(mask, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.GONE, panel.getVisibility());
        ball.performClick();
        ball.performClick(); // shown and hidden again before the panel is placed
        // After 200 ms of looper time, the delayed placing must not bring the panel back, and the
        // mask is left invisible rather than gone.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.INVISIBLE, mask.getVisibility());

        float y = ball.getTop() + 10;
        // Grabbing near the ball's right side and dragging past the left edge snaps it left. The
        // panel then opens at ball width minus 21 dp, mirroring the right-edge case.
        touch(ball, MotionEvent.ACTION_DOWN, width - 10, y);
        touch(ball, MotionEvent.ACTION_MOVE, -1000, y);
        touch(ball, MotionEvent.ACTION_UP, -1000, y);
        waitFor(() -> ball.getLeft() == 0);
        openPanel();
        assertEquals(ball.getWidth() - ViewUtils.dpToPx(21), (int) panel.getX());
    }

    @Test
    public void panelOffersFeedbackOnlyBeforeLoginAndBindingToAGuest() {
        // Checked right after onCreate: the login needs the looper, which runs only from start on.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        findViews();
        // Before login only feedback is offered; after the anonymous login, the panel offers bind
        // but not change.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.feedback_btn).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.bind_btn).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.change_btn).getVisibility());
        controller.start().resume().visible();
        waitForGame();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.bind_btn).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.change_btn).getVisibility());
    }

    @Test
    public void feedbackFromTheLoginViewAndThePanelIsSent() {
        launchToGame();
        findViews();
        // Submitting with an empty input only shows a tip toast and sends nothing to the server.
        activity.findViewById(R.id.feedback_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.feedback_submit_btn).performClick();
        waitForToast(activity.getString(R.string.feedBack_tips));
        assertTrue(server.feedbacks.isEmpty());
        ((EditText) dialog.findViewById(R.id.feedback_input)).setText("first");
        dialog.findViewById(R.id.feedback_submit_btn).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(activity.getString(R.string.feedBack_success), ShadowToast.getTextOfLatestToast());
        // The sent feedback must carry the text, the device id, the anonymous channel and the
        // stored userId.
        JSONObject sent = server.feedbacks.get(0);
        assertEquals("first", sent.optString("desc"));
        assertEquals(ANDROID_ID, sent.optString("androidId"));
        assertEquals("anonymous", sent.optString("channel"));
        assertEquals(LoginManager.getInstance(activity).getLastLoginInfo().getUserId(), sent.optString("userId"));

        openPanel();
        // The panel's feedback button must open a new dialog rather than reuse the dismissed one.
        touch(panel.findViewById(R.id.feedback_btn), MotionEvent.ACTION_UP, 0, 0);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, second);
        ((EditText) second.findViewById(R.id.feedback_input)).setText("second");
        second.findViewById(R.id.feedback_submit_btn).performClick();
        waitFor(() -> server.feedbacks.size() == 2 && !second.isShowing());
        assertEquals("second", server.feedbacks.get(1).optString("desc"));
    }

    @Test
    public void serverDownKeepsTheFeedbackAndBindDialogsOpen() {
        launchToGame();
        findViews();
        // With the server stopped, submitting feedback shows a network toast and keeps the dialog
        // open; only the close button dismisses it.
        server.stop();
        activity.findViewById(R.id.feedback_btn).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("x");
        feedback.findViewById(R.id.feedback_submit_btn).performClick();
        waitForToast(activity.getString(R.string.network_tips_2));
        assertTrue(feedback.isShowing());
        feedback.findViewById(R.id.feedback_close_btn).performClick();
        assertFalse(feedback.isShowing());

        // A failed bind request likewise leaves the bind dialog open for another try.
        Dialog bind = openBindDialogFromPanel();
        bind.findViewById(R.id.fb_bind_button).performClick();
        answerSignIn(facebookAccount("f1", "Finn"));
        waitForToast("网络异常");
        assertTrue(bind.isShowing());
    }

    @Test
    public void bindingWithFacebookSavesItAndSwitchesThePanelMode() {
        launchToGame();
        findViews();
        Dialog bind = openBindDialogFromPanel();
        assertTrue(bind.isShowing());
        bind.findViewById(R.id.fb_bind_button).performClick();
        answerSignIn(facebookAccount("f1", "Finn"));
        // A successful bind closes the dialog, saves fb as the channel and switches the panel from
        // bind to change.
        waitForToast("Account bound");
        assertFalse(bind.isShowing());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.change_btn).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.bind_btn).getVisibility());
        assertEquals("fb", LoginManager.getInstance(activity).getLastLoginInfo().getChannel());
    }

    @Test
    public void bindingAnAccountAlreadyBoundOrCancelledKeepsTheGame() {
        EgretNativeAndroid game = launchToGame();
        game.callFromGame("bindAccountEvent", "{}");
        Dialog bind = ShadowDialog.getLatestDialog();
        game.callFromGame("bindAccountEvent", "{}");
        bind.findViewById(R.id.fb_bind_button).performClick();
        // A sign-in answered with no account leaves the dialog open with its loading layer hidden,
        // so Google can be tried in the same dialog.
        answerSignIn(null);
        assertTrue(bind.isShowing());
        assertEquals(View.GONE, bind.findViewById(R.id.bind_account_loading_layout).getVisibility());
        bind.findViewById(R.id.gp_bind_button).performClick();
        answerSignIn(googleAccount("g1", "Gina"));
        waitForToast("Account bound");
        assertFalse(bind.isShowing());

        // Binding the same Google account a second time is refused with the already-bound toast,
        // and that dialog closes.
        game.callFromGame("bindAccountEvent", "{}");
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.gp_bind_button).performClick();
        answerSignIn(googleAccount("g1", "Gina"));
        waitForToast("This account is already bound");
        assertFalse(again.isShowing());
    }

    @Test
    public void bindingAnotherPlayersAccountSwitchesToItOnYes() throws Exception {
        // Before launch, the test fetches another device's uid from the server and links fb
        // account f9 to it, so f9 already belongs to another player.
        OkHttpClient http = new OkHttpClient();
        String uid = new JSONObject(http.newCall(new Request.Builder().url(server.url() + "/getGPAutoLoginInfo?androidId=other")
                .build()).execute().body().string()).getString("uid");
        String body = "{\"linkTargetInfo\":{\"channel\":\"fb\",\"userId\":\"f9\"},\"anonymousInfo\":{\"userId\":\"" + uid + "\"}}";
        http.newCall(new Request.Builder().url(server.url() + "/bindGPAnonymous")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().close();

        EgretNativeAndroid game = launchToGame();
        findViews();
        openBindDialogFromPanel().findViewById(R.id.fb_bind_button).performClick();
        answerSignIn(facebookAccount("f9", "Fay"));
        AlertDialog select = waitForDialog("This account belongs to another player. Switch to it?");
        // Accepting the switch must exit the current engine and start a new one logged in as f9.
        select.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> EgretNativeAndroid.getLatest() != game);
        assertTrue(game.isExited());
        assertTrue(EgretNativeAndroid.getLatest().getGameUrl().contains("?channel=fb&userId=f9&"));
    }

    @Test
    public void backKeyAsksToExitAndLoadingEventsToggleTheOverlay() {
        launchToGame();
        // A back key down and up opens the exit dialog; its negative button must keep the activity
        // running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForDialog(activity.getString(R.string.exit_game_tips)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        // Begin and end events posted on the default EventBus show and then hide the loading
        // overlay; one event object is reused with only its name changed.
        MessageEvent event = new MessageEvent();
        event.eventName = MessageEvent.ON_LOADING_BEGIN;
        EventBus.getDefault().post(event);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());
        event.eventName = MessageEvent.ON_LOADING_END;
        EventBus.getDefault().post(event);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }
}
