/*
 * Shows a panel of action buttons beside a floating ball view and dims the rest of the screen with
 * a clickable black mask. The caller builds it with the ball and the panel, then calls appendTo so
 * the panel and mask join a root layout; show() and hide() toggle them after that. On each show,
 * fixArrowDirection picks a side from the ball's distance to the screen edges and restyles the
 * panel, and 100 ms later fixContentViewPos places the panel next to the ball. Screen size and the
 * current direction are shared state, and ConfigurationChange refreshes them after a rotation.
 */
package com.lanrevik.knight.views;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.orhanobut.logger.Logger;
import com.lanrevik.knight.R;
import com.lanrevik.knight.utils.ViewUtils;

import java.lang.ref.WeakReference;

public class ArrowBubbleV2 {
    /**
     * Direction codes step by one per quarter turn (up, left, down, right), so setAngle can
     * multiply the difference of two codes by 90; only whether that result is zero is used.
     */
    private static final int ARROW_UP = 1;
    private static final int ARROW_LEFT = 2;
    private static final int ARROW_DOWN = 3;
    private static final int ARROW_RIGHT = 4;
    // 悬浮球的x或y位置距屏幕边缘小于该阈值时，调整箭头指示方向
    private static int DIRECTION_MAX = ViewUtils.dpToPx(20f);
    // 全面屏为true,传统屏幕为false
    private boolean isFullScreen = true;

    /**
     * 根据全面屏和非全面屏情况，设置不同的标题栏的顶部偏移
     */
    private int titleBarOffset;

    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * 默认箭头指示方向为右面向左面
     */
    private int mDirection = ARROW_RIGHT;

    private LinearLayout contentView;
    /**
     * Held weakly so this helper does not keep the ball or root alive; each read of the ball
     * reference checks for null and skips its work once the view is gone.
     */
    private WeakReference targetReference;
    private WeakReference layoutReference;
    private boolean isShowing = false;

    /**
     * 是否是第一次显示
     */
    private boolean firstShow = true;

    private ArrowBubbleV2Listener listener;

    public interface ArrowBubbleV2Listener {
        void onShow();

        void onHide();
    }

    /**
     * 内容视图相对悬浮球的偏移值
     */
    private final int OFFSET = -ViewUtils.dpToPx(21f);


    /**
     * Full-screen dim layer. It is added to the root after the panel, so show() must raise the
     * panel and the ball to keep them above it.
     */
    private FrameLayout maskFrameLayout = null;

    /**
     * Distinct bit values, so options combine with |, as in ENABLE_EXIT | ENABLE_SHARE = 0x05.
     */
    public static final int ENABLE_EXIT = 0x01;
    public static final int ENABLE_SEND_TO_LAUNCHER = 0x02;
    public static final int ENABLE_SHARE = 0x04;

    public enum BTN_MODE {
        BIND_ACCOUNT_MODE, SWITCH_ACCOUNT_MODE, NO_ACCOUNT_MODE
    }

    private int mMask;

    public ArrowBubbleV2(View target, LinearLayout v, int mask) {
        this(target, v, mask, true);
    }

    /**
     * The ball must be a SuspendedBubbles, because hide, show and the other public calls cast it
     * to that type. The panel is only kept here and is not attached until appendTo is called.
     */
    public ArrowBubbleV2(View target, LinearLayout v, int mask, boolean isFullScreen) {
        mMask = mask;
        this.isFullScreen = isFullScreen;
        targetReference = new WeakReference<View>(target);
        initScreenInfo(target);
        setContentView(v);
        // 添加蒙层
        maskFrameLayout = new FrameLayout(target.getContext());
        maskFrameLayout.setBackgroundResource(R.color.colorBlack);
        maskFrameLayout.setAlpha(0.7f);
        maskFrameLayout.setVisibility(View.GONE);
        maskFrameLayout.setClickable(true);
        // Any touch on the mask closes the panel; returning false leaves the event to the mask's
        // own clickable handling.
        maskFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hide();
                return false;
            }
        });
    }

    /**
     * 屏幕横竖旋转,重新初始化,并且刷新展示
     */
    public void ConfigurationChange() {
        // Display metrics are read again because a rotation changes them. If the panel has been
        // shown at least once, its direction and position are recomputed and it is closed; the
        // move itself still finishes 100 ms later, while the panel is closed.
        View target = (View) targetReference.get();
        if (target != null) {
            initScreenInfo(target);
            if (!firstShow) {
                fixPos(null);
                hide();
            }
        }
    }

    /**
     * The panel is added before the mask, so the mask sits above it until show() reorders them.
     * The panel starts INVISIBLE rather than GONE, so it is still measured and has a size when it
     * is first positioned.
     */
    public void appendTo(FrameLayout root) {
        root.addView(contentView);
        root.addView(maskFrameLayout);
        maskFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        maskFrameLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.INVISIBLE);
        layoutReference = new WeakReference<ViewGroup>(root);
    }

    public void appendTo(RelativeLayout root) {
        root.addView(contentView);
        root.addView(maskFrameLayout);
        maskFrameLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        maskFrameLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.INVISIBLE);
        layoutReference = new WeakReference<ViewGroup>(root);
    }

    /**
     * 根据悬浮球的位置修正箭头指示方向
     *
     * @return boolean true 表示当前角度被修正了
     */
    private boolean fixArrowDirection() {
        // Edges are tested in the order left, top, right, bottom, and the first match wins, so a
        // ball near the top-left corner points left. If the ball is farther than DIRECTION_MAX
        // from every edge, the previous direction and layout are kept. Returns true only when the
        // direction changed.
        boolean changed = false;
        View target = (View) targetReference.get();
        if (target != null) {
            int x = getX(target);
            int y = getY(target);
            if (x < DIRECTION_MAX) { // hide at left
                changed = setAngle(ARROW_LEFT);
                setContentViewOrientation(LinearLayout.HORIZONTAL);
            } else if (y < DIRECTION_MAX) { // hide at top
                changed = setAngle(ARROW_UP);
                setContentViewOrientation(LinearLayout.HORIZONTAL);
            } else if (x > screenWidth - target.getWidth() - DIRECTION_MAX) { // hide at right
                changed = setAngle(ARROW_RIGHT);
                setContentViewOrientation(LinearLayout.HORIZONTAL);
            } else if (y > screenHeight - target.getHeight() - DIRECTION_MAX - titleBarOffset) { // hide at bottom
                changed = setAngle(ARROW_DOWN);
                setContentViewOrientation(LinearLayout.HORIZONTAL);
            }
        }
        return changed;
    }

    /**
     * Computes the panel's top-left corner from the current direction and from the sizes the panel
     * and ball were already laid out with. Left and right sit the panel beside the ball and center
     * it vertically; up and down keep the ball's top and choose a horizontal side with fixX.
     */
    private void fixContentViewPos() {
        int x = 0;
        int y = 0;
        View target = (View) targetReference.get();
        if (target != null) {
            switch (mDirection) {
                case ARROW_DOWN:
                    y = getY(target);
                    x = fixX(target);
                    break;
                case ARROW_RIGHT:
                    // OFFSET is negative, so subtracting it moves the panel toward the ball.
                    // Example: a 1080 px screen, a 600 px panel, a 150 px ball and OFFSET of -63
                    // px give x = 1080 - 600 - 150 + 63 = 393.
                    x = screenWidth - contentView.getWidth() - target.getWidth() - OFFSET;
                    y = fixY(target);
                    break;
                case ARROW_UP:
                    y = getY(target);
                    x = fixX(target);
                    break;
                case ARROW_LEFT:
                    x = target.getWidth() + OFFSET;
                    y = fixY(target);
                    break;
                default:
                    break;
            }
            setXY(contentView, x, y);
        }
    }

    /**
     * The direction and layout change at once, but positioning waits 100 ms so the layout pass
     * requested by setContentViewOrientation can give the panel its new width and height first.
     * The optional callback then runs on the UI thread, after the move.
     */
    private void fixPos(final Runnable callback) {
        fixArrowDirection();
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fixContentViewPos();
                if (callback != null) {
                    callback.run();
                }
            }
        }, 100);
    }

    /**
     * Puts the panel on the side of the ball that has more room. Example: 1080 px screen, ball at
     * x = 900 and 150 px wide, 600 px panel, OFFSET -63 px: 1050 > 540, so x = 900 - 600 + 63 =
     * 363, to the ball's left.
     */
    private int fixX(View target) {
        if (getX(target) + target.getWidth() > screenWidth / 2) {
            return getX(target) - contentView.getWidth() - OFFSET;
        } else {
            return getX(target) + target.getWidth() + OFFSET;
        }
    }

    /**
     * Centers the panel on the ball's vertical middle, clamped to the screen. With a 300 px panel
     * (half is 150): a ball centered at 125 gives 0. A ball centered at 1800 on a 1920 px screen
     * leaves only 120 below, so the result is 1920 - 300 = 1620.
     */
    private int fixY(View target) {
        int halfHeight = contentView.getHeight() / 2;
        int centerY = getY(target) + target.getHeight() / 2;
        if (centerY < halfHeight) {
            return 0;
        } else {
            if (screenHeight - centerY >= halfHeight) {
                return centerY - halfHeight;
            } else {
                return screenHeight - contentView.getHeight();
            }
        }
    }

    public View getContentView() {
        return contentView;
    }

    private int getX(View target) {
        if (target != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                return (int) (target.getX());
            } else {
                final int[] loc = new int[]{0, 0};
                target.getLocationOnScreen(loc);
                return loc[0];
            }
        }
        return 0;
    }

    private int getY(View target) {
        if (target != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                return (int) (target.getY());
            } else {
                final int[] loc = new int[]{0, 0};
                target.getLocationOnScreen(loc);
                return loc[1];
            }
        }
        return 0;
    }


    /**
     * Tells the listener first, then hides the panel and mask and restores the ball's normal icon
     * with zero rotation. There is no already-hidden check, so a second call notifies again.
     */
    public void hide() {
        if (listener != null) {
            listener.onHide();
        }
        contentView.setVisibility(View.GONE);
        maskFrameLayout.setVisibility(View.INVISIBLE);

        isShowing = false;
        final SuspendedBubbles target = (SuspendedBubbles) targetReference.get();
        if (target != null) {
            target.setBackgroundResource(R.drawable.knight_float_ball_icon);
            setRotate(target, 0);
        }
    }

    public void hideAll() {
        hide();
        // 隐藏悬浮球
        SuspendedBubbles target = (SuspendedBubbles) targetReference.get();
        if (target != null) {
            target.hide();
        }
    }

    private void initScreenInfo(View v) {
        if (v != null) {
            final DisplayMetrics dm = v.getContext().getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // The offset is read only when the screen is not full screen; otherwise it stays at
            // its default of zero.
            if (!isFullScreen) {
                titleBarOffset = v.getContext().getResources().getDimensionPixelSize(R.dimen.browser_padding_top);
            }
        }
    }

    public boolean isShown() {
        return isShowing;
    }

    /**
     * 重置操作按钮的边距和宽度
     */
    private static void resizeOperationBtnVertical(View v) {
        // Clears all margins and fixes the width at 62 dp. The view's layout parameters must be
        // margin parameters; a null view or null parameters leave it untouched.
        if (v != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            if (lp != null) {
                lp.setMargins(0, 0, 0, 0);
                lp.width = ViewUtils.dpToPx(62f);
                v.setLayoutParams(lp);
            }
        }
    }

    /**
     * Returns true and stores direction only when it differs from the current direction. The angle is
     * non-zero exactly then; for example, RIGHT(4) to LEFT(2) gives 180.
     */
    private boolean setAngle(int direction) {
        boolean result = true;
        int angle = (mDirection - direction) * 90;
        if (angle != 0) {
            mDirection = direction;
        } else {
            result = false;
        }
        return result;
    }

    private void setContentView(LinearLayout v) {
        this.contentView = v;
    }

    private void setContentViewOrientation(int mode) {
        // mode必须是LinearLayout.VERTICAL或者LinearLayout.HORIZONTAL
        final LinearLayout feedback = contentView.findViewById(R.id.feedback_btn);


        // Vertical mode makes a 60 dp wide column with a spaced feedback button. The other mode
        // makes a 51 dp high row and gives the feedback button a fixed width and no margins.
        if (mode == LinearLayout.VERTICAL) {
            contentView.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            lp.width = ViewUtils.dpToPx(60f);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentView.setLayoutParams(lp);
            contentView.setBackgroundResource(R.drawable.knight_float_main_bg);


            // 垂直时设置独立的按钮大小
            LinearLayout.LayoutParams feedbackLP = (LinearLayout.LayoutParams) feedback.getLayoutParams();
            feedbackLP.setMargins(0, ViewUtils.dpToPx(11f), 0, ViewUtils.dpToPx(11f));
            feedbackLP.width = ViewUtils.dpToPx(60f);
            feedback.setLayoutParams(feedbackLP);
            contentView.setPadding(0, ViewUtils.dpToPx(17f), 0, ViewUtils.dpToPx(17f));
        } else {
            contentView.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewUtils.dpToPx(51f);
            contentView.setLayoutParams(lp);
            contentView.setBackgroundResource(R.drawable.knight_float_main_bg);

            // 水平时设置独立的按钮
            resizeOperationBtnVertical(feedback);
            contentView.setPadding(ViewUtils.dpToPx(15f), ViewUtils.dpToPx(8f), ViewUtils.dpToPx(15f), 0);
        }
        // Left INVISIBLE so the restyled panel is measured but not seen until the delayed callback
        // in show() reveals it.
        contentView.setVisibility(View.INVISIBLE);
        contentView.requestLayout();
        contentView.postInvalidate();
    }


    /**
     * Shows at most one of the bind and switch buttons. A null mode falls through to the final
     * logging branch.
     */
    public void updateBtnMode(BTN_MODE mode) {
        if (mode == BTN_MODE.BIND_ACCOUNT_MODE) {
            final LinearLayout bindBtn = contentView.findViewById(R.id.bind_btn);
            final LinearLayout switchBtn = contentView.findViewById(R.id.change_btn);
            bindBtn.setVisibility(View.VISIBLE);
            switchBtn.setVisibility(View.GONE);
        } else if (mode == BTN_MODE.SWITCH_ACCOUNT_MODE) {
            final LinearLayout bindBtn = contentView.findViewById(R.id.bind_btn);
            final LinearLayout switchBtn = contentView.findViewById(R.id.change_btn);
            switchBtn.setVisibility(View.VISIBLE);
            bindBtn.setVisibility(View.GONE);
        } else if (mode == BTN_MODE.NO_ACCOUNT_MODE) {
            final LinearLayout bindBtn = contentView.findViewById(R.id.bind_btn);
            final LinearLayout switchBtn = contentView.findViewById(R.id.change_btn);
            switchBtn.setVisibility(View.GONE);
            bindBtn.setVisibility(View.GONE);
            Logger.e("TODO 进入只有意见反馈按钮模式");
        } else {
            Logger.e("使用异常的按钮状态:%d", mode);
        }
    }

    public void setListener(ArrowBubbleV2Listener listener) {
        this.listener = listener;
    }

    public void setMask(int mask, boolean enable) {
        // Sets or clears the given bits. Example: a mask of 0x05 with setMask(ENABLE_SHARE, false)
        // gives 0x05 & ~0x04 = 0x01; setMask(ENABLE_SEND_TO_LAUNCHER, true) then gives 0x03.
        this.mMask = enable ? mMask | mask : mMask & ~mask;
    }

    private void setRotate(View target, float angle) {
        // Below API 11 there is no rotation property, so an animation that starts and ends at the
        // same angle, kept after it finishes, holds the view at that angle around its center.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            RotateAnimation rotate = new RotateAnimation(angle, angle, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setFillAfter(true);
            target.startAnimation(rotate);
        } else {
            target.setRotation(angle);
        }
    }

    private void setXY(View target, int x, int y) {
        if (target != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                target.setX(x);
                target.setY(y);
            } else {
                // Older versions lack setX/setY, so the position is carried as left and top
                // margins on a copy of the view's layout parameters.
                final ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(target.getLayoutParams());
                lp.leftMargin = x;
                lp.topMargin = y;
                target.setLayoutParams(lp);
            }
        }
    }

    public void show() {
        firstShow = false;
        if (listener != null) {
            listener.onShow();
        }
        fixPos(new Runnable() {
            @Override
            public void run() {
                // A hide() since show() keeps the panel closed.
                if (!isShowing) {
                    return;
                }
                maskFrameLayout.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                contentView.requestFocus();

                // Order matters here: the panel is raised above the mask first, then the ball
                // above the panel.
                contentView.bringToFront();
                // 悬浮球保持在内容视图之上
                final SuspendedBubbles target = (SuspendedBubbles) targetReference.get();
                if (target != null) {
                    target.bringToFront();
                }
            }
        });
        // Set just after posting, so isShown() is true during the 100 ms wait, and the callback
        // sees true unless hide() ran in between.
        isShowing = true;
    }

    public void showSuspendedBubbles() {
        // 显示悬浮球
        SuspendedBubbles target = (SuspendedBubbles) targetReference.get();
        if (target != null) {
            target.show();
        }
        hide();
    }

    private static boolean checkBtnEnable(int mask, int flag) {
        // True only when every bit of flag is set. Example: a mask of 0x05 gives true for flag
        // 0x04 and false for flag 0x06, since 0x05 & 0x06 = 0x04.
        return (mask & flag) == flag;
    }

}
