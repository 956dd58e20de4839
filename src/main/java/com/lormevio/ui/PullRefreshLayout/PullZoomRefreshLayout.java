/*
 * Turns a downward pull on a RelativeLayout's content into a zoom and a pull-to-refresh gesture.
 * dispatchTouchEvent converts each vertical move into a ratio between 1 and 2 and resizes the
 * PullZoomContent client by it, also widening and centring it on KitKat and up. It passes the
 * extra height to a CircleProgressBar as overscroll. On release, a ratio above 1.36 marks the
 * layout as refreshing and calls the listener; otherwise the spinner shrinks away, and either way
 * animateBackToStart eases the content back. Refresh state changes are posted to the spinner's
 * show or hide animations, and animationListener starts or resets the spinner when those end.
 */
package com.lormevio.ui.PullRefreshLayout;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.lormevio.util.AppUtils;

public class PullZoomRefreshLayout extends RelativeLayout{

    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    protected int activePointerId = MotionEvent.INVALID_POINTER_ID;

    private float initialTouchX;
    private float initialTouchY;
    private boolean isDragging;
    private final float stretchLimit = 2.0f;
    /**
     * Ratio past which a release starts a refresh; for example, 1.36 times a 400 px content is 544
     * px.
     */
    private final float refreshTriggerRatio = 1.36f;

    private float startRatio;
    private float stretchRatio;
    /**
     * False while the content is zoomed, which makes onInterceptTouchEvent claim every event; it
     * is restored when the content returns to its base height.
     */
    private boolean canIntercept;

    private PullZoomContent contentClient;
    /**
     * Base height of the content, taken from the client; the live height is read through
     * contentClient instead.
     */
    private int contentHeight;
    private int screenWidth;

    private CircleProgressBar progressBar;
    private boolean isRefreshing = false;

    public PullZoomRefreshLayout(Context context) {
        super(context);

        this.canIntercept = true;
    }

    public PullZoomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.canIntercept = true;
    }

    /**
     * Must be called before the first touch, because dispatchTouchEvent reads contentClient. The
     * context must be an Activity for the screen-width lookup, and each call adds another progress
     * bar.
     */
    public void setPullZoomContentClient(PullZoomContent contentClient){
        this.contentClient = contentClient;
        contentHeight = this.contentClient.getOriginalHeight();

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        initProgressBar();
    }

    private void initProgressBar(){
        progressBar = new CircleProgressBar(getContext());
        addView(progressBar);

        RelativeLayout.LayoutParams params = (LayoutParams) progressBar.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.addRule(CENTER_HORIZONTAL);
        // The spinner sits 220 dp from the top, centred horizontally.
        params.setMargins(0,AppUtils.dpToPx(getContext(), 220),0,0);
        progressBar.setLayoutParams(params);
    }

    private void noOp(){

    }

    /**
     * Runs when a spinner show, offset or hide animation ends. It keeps the spinner turning if a
     * refresh is still in progress; otherwise it hides and resets the spinner.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            if (isRefreshing) { // Make sure the progress view is fully visible
                progressBar.startSpinner();
            } else {
                progressBar.resetSpinner();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (!canIntercept) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                final int index = MotionEventCompat.getActionIndex(ev);
                activePointerId = MotionEventCompat.getPointerId(ev, index);

                if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                    initialTouchX = MotionEventCompat.getX(ev, index);
                    initialTouchY = MotionEventCompat.getY(ev, index);

                    noOp();

                    // Integer division, so the ratio starts as a whole number; for example, it is
                    // 1 for any height under twice the base.
                    startRatio = contentClient.getContentHeight() / contentHeight;

                    isDragging = true;
                    canIntercept = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);

                activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                setPressed(false);
                refreshDrawableState();

                if (activePointerId == MotionEvent.INVALID_POINTER_ID) {

                    onTouchRelease();

                    isDragging = true;

                    break;//break到 super.dispatchTouchEvent(ev);
                }

                if (contentClient.getContentHeight() <= contentHeight) {
                    isDragging = false;
                    canIntercept = true;
                }

                //横向滑动、不可用、正在刷新或内容低于本身的高时，直接传递给子view来处理
                if (!(Math.abs(MotionEventCompat.getX(ev, pointerIndex) - initialTouchX) <= Math.abs(MotionEventCompat.getY(ev, pointerIndex) - initialTouchY)) && canIntercept
                        || !isEnabled() || isRefreshing() || !(contentClient.getContentHeight() >= contentHeight)) {

                    // Because && binds tighter than ||, the horizontal test hands off only while
                    // canIntercept is true, so once zooming has begun, sideways moves keep
                    // zooming. Resetting the start point here makes the next zoom step measure
                    // only from this event.
                    initialTouchX = MotionEventCompat.getX(ev, pointerIndex);
                    initialTouchY = MotionEventCompat.getY(ev, pointerIndex);
                    break;//break到 super.dispatchTouchEvent(ev);
                } else {
                    // Once the content is larger than base, interception is taken so children stop
                    // receiving the drag.
                    if (contentClient.getContentHeight() != contentHeight) {
                        canIntercept = false;
                    }
                }

                final float eventY = MotionEventCompat.getY(ev, pointerIndex);

                // Downward movement since the last event; it is positive when the finger moves
                // down.
                float originalDragPercent = eventY - initialTouchY;
                float nextRatio = ((eventY - initialTouchY + contentClient.getContentHeight()) / contentHeight - startRatio) / 2 + startRatio;

                //当前比率不超过 1 且下一次的比率不大于当前比率时，恢复到 1（本身的高）
                if (startRatio <= 1 && nextRatio <= startRatio) {
                    contentClient.setContentHeight(contentHeight);
                    return super.dispatchTouchEvent(ev);
                }

                // Half the move is applied, damped by base over current height. With base 400, a
                // 40 px pull from 400 gives ratio 1.05 (420 px), and from 420 the same pull adds
                // about 19 px.
                startRatio = ((0.5f * originalDragPercent * (contentHeight * 1.0f / contentClient.getContentHeight())) + contentClient.getContentHeight()) * 1.0f / contentHeight;
                stretchRatio = clamp(startRatio, 1.0f, stretchLimit);
                contentClient.setContentHeight((int)(contentHeight * stretchRatio));
                // The spinner receives the extra height in pixels; for example, ratio 1.36 on 400
                // px passes 144.
                progressBar.moveSpinner(contentHeight * stretchRatio - contentHeight);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    // Width grows by the same ratio, and a negative left margin of half the growth
                    // keeps the content centred; for example, screen width 1080 at ratio 1.5 gives
                    // width 1620 and margin -270.
                    contentClient.setContentWidth((int)(screenWidth * stretchRatio));
                    contentClient.setContentMargins(-(contentClient.getContentWidth() - screenWidth) / 2, 0, 0, 0);
                }

                initialTouchX = MotionEventCompat.getX(ev, pointerIndex);
                initialTouchY = eventY;
                // Only the first zooming move sends children an ACTION_CANCEL copy; later moves
                // are consumed here.
                if (isDragging) {
                    isDragging = false;
                    MotionEvent obtain = MotionEvent.obtain(ev);
                    obtain.setAction(MotionEvent.ACTION_CANCEL);
                    return super.dispatchTouchEvent(obtain);
                }
                return true;

            // Cancel is handled like up, so an interrupted gesture still resolves the zoom.
            case MotionEvent.ACTION_CANCEL:
                /* fall through */
            case MotionEvent.ACTION_UP:
                onTouchRelease();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndexUp = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndexUp);

                // Only the tracked pointer's lift counts as a release.
                if (pointerId == activePointerId) {
                    onTouchRelease();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The target argument is ignored; finishing only clears the refreshing state.
     */
    public void onRefreshFinished(Object target){
        setRefreshing(false);
    }

    /**
     * Programmatic start: shows the spinner with the grow animation and calls the listener, but
     * only if not already refreshing.
     */
    public void startRefreshing(){
        final boolean currentlyRefreshing = isRefreshing();

        if(!currentlyRefreshing){
            updateRefreshing(true,false);

            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }

    public void setRefreshing(boolean refreshing) {
        updateRefreshing(refreshing, false);
    }

    /**
     * Acts only on a change of state. The spinner work is posted so it runs after the current
     * event: hide when stopping, the arrow reset animation when a release started it (animate
     * true), or the grow animation otherwise.
     */
    private void updateRefreshing(final boolean refreshing, final boolean animate) {
        if (isRefreshing != refreshing) {
            isRefreshing = refreshing;

            this.post(new Runnable() {
                @Override
                public void run() {
                    if(!refreshing) {
                        progressBar.animateHide(animationListener);
                    } else {
                        if(animate) {
                            progressBar.animateOffsetTo(0, animationListener);
                        } else {
                            progressBar.animateShow(animationListener);
                        }
                    }
                }
            });
        }
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    private void onTouchRelease() {
        activePointerId = MotionEvent.INVALID_POINTER_ID;

        // A release counts only when enabled, not already refreshing, and with content at or above
        // base height.
        if (isEnabled() && !isRefreshing() && contentClient.getContentHeight() >= contentHeight){
            // stretchRatio holds the last ratio reached during the drag; above 1.36 the refresh
            // starts, otherwise finishSpinner shrinks the spinner away.
            if(stretchRatio > refreshTriggerRatio){
                if (!isRefreshing()) {
                    updateRefreshing(true /* refreshing */, true);

                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            } else { //not refresh
                progressBar.finishSpinner();
            }

            animateBackToStart();
        }
    }

    /**
     * Simplifies to sqrt(1 - (1 - x)^2), a circular ease-out clamped to 0..1 that is quick at
     * first; for example, 0.5 gives about 0.87.
     */
    private static final Interpolator circularEaseOut = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            return (float)(1 - (1 - Math.sqrt(1 - Math.pow(Math.max(0, Math.min(1, 1.0 - input)), 2))));
        }
    };

    private void animateBackToStart() {
        // Already at base: no animation, only interception is re-enabled.
        if (contentClient.getContentHeight() == contentHeight) {
            contentClient.setContentHeight(contentHeight);
            canIntercept = true;
        } else {
            ValueAnimator anim = ValueAnimator.ofFloat(new float[] { stretchRatio, 1 });
            anim.setInterpolator(circularEaseOut);

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float ratio = (Float) animation.getAnimatedValue();
                    int height = (int)(contentHeight * ratio);
                    contentClient.setContentHeight(height);

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        contentClient.setContentWidth((int)(screenWidth * ratio));
                        contentClient.setContentMargins(-(contentClient.getContentWidth() - screenWidth) / 2, 0, 0, 0);
                    }

                    // Interception is restored on reaching 1 and again on end or cancel. Only
                    // reaching 1 and end reset stretchRatio, so a cancelled run keeps its last
                    // ratio.
                    if (ratio == 1) {
                        canIntercept = true;
                        stretchRatio = 1;
                    }
                }
            });

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    canIntercept = true;
                    stretchRatio = 1;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    canIntercept = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // Duration scales with the zoom; for example, 400 ms from ratio 2.
            anim.setDuration((long)(200 * stretchRatio));
            anim.start();
        }
    }

    public void setOnRefreshListener(final SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        refreshListener = onRefreshListener;
    }

    private float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }
}
