/*
 * A draggable floating button that keeps its own bounds in screen pixels (bl, bt, br, bb) and
 * applies them in onLayout instead of taking the place its parent offers. initPosInfo works out
 * those bounds lazily from the screen size and one of six preset positions. Touch drags then shift
 * them in fixPosition, which clamps them to the screen and asks for a new layout. When a drag
 * ends, suctionSide animates the button to the nearest screen edge, and the animation listener
 * commits the final bounds; touches are swallowed while the animation runs. The button starts
 * hidden until show is called.
 */
package com.lanrevik.knight.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.lanrevik.knight.R;
import com.lanrevik.knight.utils.ViewUtils;

public class SuspendedBubbles extends AppCompatImageButton {

    // 按钮四角方位取值可以取下述值
    public static final int POS_LEFT_TOP = 0;
    /**
     * In initDefaultPos, any code outside these six values is treated like POS_RIGHT_BOTTOM.
     */
    public static final int POS_LEFT_MIDDLE = 1;
    public static final int POS_LEFT_BOTTOM = 2;
    public static final int POS_RIGHT_TOP = 3;
    public static final int POS_RIGHT_MIDDLE = 4;
    public static final int POS_RIGHT_BOTTOM = 5;

    // 按钮默认方位为右下
    private int defaultPosCode = POS_RIGHT_BOTTOM;

    // 手指触屏的参考位置
    private int lx = 0;
    /**
     * Together with lx, holds the raw screen coordinates of the previous touch event; each
     * ACTION_MOVE measures its delta from them and then overwrites them.
     */
    private int ly = 0;

    // 按钮当前单位(px)
    private int bb = 0;
    /**
     * Once initialised, br equals bl plus width and bb equals bt plus height; fixPosition shifts
     * all four by the same amount, so the size is kept.
     */
    private int bt = 0;
    private int bl = 0;
    private int br = 0;

    // 上次布局时的按钮位置
    private int old_t = 0;
    /**
     * onLayout compares these with bt and bl to tell whether the stored bounds changed since they
     * were last applied.
     */
    private int old_l = 0;

    // 按钮尺寸
    public final int SIZE = 50;
    /**
     * SIZE is in dp; width and height are in px and fall back to SIZE converted to px while the
     * view has not been measured yet.
     */
    private int width = 0;
    private int height = 0;

    // 全局屏幕尺寸
    private int screenWidth = 0;
    /**
     * screenHeight is reduced by the browser_padding_top dimension when the button is not full
     * screen.
     */
    private int screenHeight = 0;

    // 按钮位置信息是否已初始化
    boolean posInfoInited = false;

    // 是否正在吸边
    boolean doingSuctionSide = false;
    /**
     * Becomes true once a move passes 10 px and stays true until the ACTION_UP that triggers the
     * snap, so later small moves still count as part of the drag.
     */
    boolean hasMove = false;

    /**
     * 是否禁止拖动
     */
    private boolean poslock = false;

    private SuspendedBubblesListener listener = null;
    private boolean isFullScreen = true;

    public SuspendedBubbles(Context context) {
        super(context);

        setLayoutParams(
                new ViewGroup.MarginLayoutParams(ViewUtils.dpToPx(SIZE), ViewUtils.dpToPx(SIZE)));
        setBackgroundResource(R.drawable.knight_float_ball_icon);
        setScaleType(ImageView.ScaleType.FIT_XY);

        // Hidden at creation; show makes it visible and brings it to the front.
        setVisibility(View.GONE);
    }

    public SuspendedBubbles(Context context, boolean isFullScreen, int defaultPosCode) {
        // The position code is read only later, in initPosInfo, so assigning it after the base
        // constructor still takes effect.
        this(context);
        this.isFullScreen = isFullScreen;
        this.defaultPosCode = defaultPosCode;
    }

    private void fixPos() {
        // requestLayout leads to onLayout, which reapplies the stored bounds.
        requestLayout();
    }

    /**
     * Returns false and moves nothing when both deltas are under 5 px. Because the caller has
     * already overwritten lx and ly, such small moves are dropped, not added up. For example, cx=3
     * and cy=-4 leave the button where it is, while cx=20 moves bl from 10 to 30.
     */
    private boolean fixPosition(int cx, int cy) {
        initPosInfo(false);
        if (Math.abs(cx) < 5 && Math.abs(cy) < 5) {
            return false;
        } else {
            bb += cy;
            bt += cy;
            bl += cx;
            br += cx;
            // Each edge clamp shifts the opposite side too, keeping the size: with width 150,
            // bl=-20 and br=130 become bl=0 and br=150.
            if (bl <= 0) {
                br = br + (0 - bl);
                bl = 0;
            }
            if (br > screenWidth) {
                bl = bl - (br - screenWidth);
                br = screenWidth;
            }
            if (bt <= 0) {
                bb = bb + (0 - bt);
                bt = 0;
            }
            if (bb > screenHeight) {
                bt = bt - (bb - screenHeight);
                bb = screenHeight;
            }
            fixPos();
            return true;
        }
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    // 按照预定义的方位初始化按钮位置
    private void initDefaultPos(int defaultPosCode) {
        // Example with a 1080x1920 screen and a 150 px button: the top codes give bt=384-75=309,
        // the middle codes give 960-75=885, and the bottom codes give bt=1440, which is not
        // centred on the three-quarter line; the right codes give bl=1080-150=930.
        switch (defaultPosCode) {
            case POS_LEFT_TOP:
                bl = 0;
                bt = screenHeight / 5 - height / 2;
                break;
            case POS_LEFT_MIDDLE:
                bl = 0;
                bt = screenHeight / 2 - height / 2;
                break;
            case POS_LEFT_BOTTOM:
                bl = 0;
                bt = (screenHeight * 3 / 4);
                break;
            case POS_RIGHT_TOP:
                bl = screenWidth - width;
                bt = screenHeight / 5 - height / 2;
                break;
            case POS_RIGHT_MIDDLE:
                bl = screenWidth - width;
                bt = screenHeight / 2 - height / 2;
                break;
            default:
            case POS_RIGHT_BOTTOM:
                bl = screenWidth - width;
                bt = (screenHeight * 3 / 4);
                break;
        }
    }

    private void initPosInfo(boolean force) {
        // Without force, the work runs only on the first call; later calls keep the dragged
        // position.
        if (!posInfoInited || force) {
            initScreenInfo();
            width = getWidth();
            height = getHeight();
            lx = 0;
            ly = 0;
            // Before the first layout pass, getWidth and getHeight return 0.
            if (width == 0) {
                width = ViewUtils.dpToPx(SIZE);
            }
            if (height == 0) {
                height = ViewUtils.dpToPx(SIZE);
            }

            initDefaultPos(defaultPosCode);

            br = bl + width;
            bb = bt + height;

            this.posInfoInited = true;
        }
    }

    public void initScreenInfo() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        if (!isFullScreen) {
            screenHeight =
                    screenHeight
                            - getContext().getResources().getDimensionPixelSize(R.dimen.browser_padding_top);
        }
    }

    /** 禁用移动 */
    public void lock() {
        this.poslock = true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // initPosInfo(true) calls initScreenInfo again and puts the button back at its default
        // position, so a dragged position is lost when the configuration changes.
        initScreenInfo();
        initPosInfo(true);
        fixPos();
        this.bringToFront();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The left and top offered by the parent are ignored; layout is redone only when the
        // parent reports a change or the stored bounds differ from the last ones applied.
        if (changed || old_t != bt || old_l != bl) {
            initPosInfo(false);
            old_t = bt;
            old_l = bl;
            layout(old_l, old_t, br, bb);
            this.bringToFront();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int cx = 0;
        int cy = 0;

        int action = event.getAction();
        // While the snap animation runs, every touch is consumed and does nothing.
        if (doingSuctionSide) {
            return true;
        }

        // When locked, the button is not dragged but can still be clicked.
        if (poslock) {
            // When locked, super handles the event, so taps still count as clicks.
            return super.onTouchEvent(event);
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                cx = (int) event.getRawX() - lx;
                cy = (int) event.getRawY() - ly;
                // The listener is told about a drag only past 10 px, while fixPosition moves the
                // button from 5 px.
                if (hasMove || Math.abs(cx) > 10 || Math.abs(cy) > 10) {
                    hasMove = true;
                    if (listener != null) {
                        listener.onDrag();
                    }
                }
                lx = (int) event.getRawX();
                ly = (int) event.getRawY();
                return this.fixPosition(cx, cy);
            case MotionEvent.ACTION_DOWN:
                lx = (int) event.getRawX();
                ly = (int) event.getRawY();
                // ACTION_DOWN goes to super so that a tap can still end as a click.
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                cx = (int) event.getRawX() - lx;
                cy = (int) event.getRawY() - ly;

                // Any movement since the last event, or an earlier drag, snaps the button to an
                // edge and consumes the release so no click fires; a release with no movement
                // falls through to super, which handles the click.
                if (hasMove || Math.abs(cx) > 0 || Math.abs(cy) > 0) {
                    suctionSide();
                    hasMove = false;
                    return true;
                }
        }

        return super.onTouchEvent(event);
    }

    private void resetPosInfo() {
        initPosInfo(true);
    }

    public void setListener(SuspendedBubblesListener listener) {
        this.listener = listener;
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
        this.bringToFront();
    }

    /**
     * Chooses the nearer side edge and the nearer top or bottom edge, then moves along whichever
     * needs less travel. Example with a 1080x1920 screen and bounds bl=100, br=250, bt=800,
     * bb=950: dl=-100 and dt=-800, and since 100<=800 the button slides 100 px left, ending with
     * newl=0.
     */
    private void suctionSide() {
        doingSuctionSide = true;
        int dt = 0;
        int dl = 0;

        int neartop = bt;
        int nearbottom = screenHeight - bb;
        int nearleft = bl;
        int nearright = screenWidth - br;

        dl = nearleft < nearright ? -nearleft : nearright;
        dt = neartop < nearbottom ? -neartop : nearbottom;

        int realdl = 0;
        int realdt = 0;

        int duration = 500;

        // Animation实际移动了多少px，则实际位置就在移动后位置的dx，dy多少px处

        int dx = Math.abs(dl);
        int dy = Math.abs(dt);
        int newt = 0;
        int newl = 0;
        int newb = 0;
        int newr = 0;
        if (dx <= dy) {
            // Already touching a side edge, so no animation starts and the touch lock is released
            // at once.
            if (bl == 0 || br == screenWidth) {
                doingSuctionSide = false;
                return;
            }
            if (dl < 0) {
                // Limits the travel so that the button cannot be animated past the screen edge.
                realdl = bl + dl >= 0 ? dl : -bl;
                newl = 0;
                newr = width;
            } else {
                realdl = br + dl <= screenWidth ? dl : screenWidth - br;
                newl = screenWidth - width;
                newr = screenWidth;
            }
            realdt = 0;
            newt = bt;
            newb = bb;
        } else {
            if (bt == 0 || bb == screenHeight) {
                doingSuctionSide = false;
                return;
            }
            if (dt < 0) {
                realdt = bt + dt >= 0 ? dt : -bt;
                newt = 0;
                newb = height;
            } else {
                realdt = bb + dt <= screenHeight ? dt : screenHeight - bb;
                newt = screenHeight - height;
                newb = screenHeight;
            }
            realdl = 0;
            newl = bl;
            newr = br;
        }
        // The TranslateAnimation only moves where the button is drawn; setFillAfter keeps it drawn
        // at the end point until the listener commits the real bounds.
        TranslateAnimation animation =
                new TranslateAnimation(0.0f, realdl, 0.0f, realdt);

        animation.setAnimationListener(
                new SuspendedBubblesAnimationListener(newt, newl, newb, newr));
        animation.setDuration(duration);
        animation.setFillAfter(true);
        this.startAnimation(animation);
    }

    public void unlock() {
        this.poslock = false;
    }

    class SuspendedBubblesAnimationListener implements Animation.AnimationListener {
        private int t = 0;
        private int l = 0;
        private int b = 0;
        private int r = 0;

        public SuspendedBubblesAnimationListener(int t, int l, int b, int r) {
            this.t = t;
            this.l = l;
            this.b = b;
            this.r = r;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clearing the animation first drops its drawing offset; otherwise that offset would
            // be added on top of the new layout position.
            clearAnimation();
            bt = t;
            bb = b;
            bl = l;
            br = r;

            fixPos();

            // Released only after the new bounds are stored, so touches are accepted again from
            // the final position.
            doingSuctionSide = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Called on each ACTION_MOVE once a drag has passed the 10 px threshold.
     */
    public interface SuspendedBubblesListener {
        void onDrag();
    }
}
