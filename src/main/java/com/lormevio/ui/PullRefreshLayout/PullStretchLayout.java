/*
 * Makes a NestedScrollView stretch its content when the user keeps pulling up after reaching the
 * bottom. dispatchTouchEvent turns each upward move into a height ratio between 1 and 2, applies
 * it through the PullStretchContent client and keeps the view scrolled to the bottom.
 * updateStretch then resizes the eye and mouth layouts and picks the hint text. On release, a
 * ratio above 1.42 fires the refresh listener, and animateSnapBack eases the height back to base.
 * isTouchEnabled is cleared while the content is stretched so that onInterceptTouchEvent takes the
 * gesture from children.
 */
package com.lormevio.ui.PullRefreshLayout;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.lormevio.fundhuaian.R;

public class PullStretchLayout extends NestedScrollView {

    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * Updated on every scroll change; stretching only starts while this is true.
     */
    private boolean isAtBottom = false;

    protected int activePointerId = MotionEvent.INVALID_POINTER_ID;

    private float initialTouchX;
    private float initialTouchY;
    private boolean isPulling;
    /**
     * The content never grows beyond twice baseHeight, and a release above 1.42 times baseHeight
     * fires the listener.
     */
    private final float stretchLimit = 2.0f;
    private final float refreshTriggerRatio = 1.42f;

    private float startRatio;
    private float stretchFactor;
    private PullStretchContent contentClient;
    /**
     * Original content height, captured once from the client. Every ratio is relative to it, and
     * it must be non-zero because it is an integer divisor on ACTION_DOWN.
     */
    private int baseHeight;
    /**
     * While false, onInterceptTouchEvent claims every event, so children stop receiving the drag.
     */
    private boolean isTouchEnabled = false;

    public PullStretchLayout(Context context) {
        super(context);
    }

    public PullStretchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullStretchContentClient(PullStretchContent contentClient){
        this.contentClient = contentClient;

        this.baseHeight = this.contentClient.getOriginalHeight();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The view is at the bottom when the visible window's bottom edge reaches the scroll
        // range; for example, scroll 800 plus height 1200 against a range of 2000.
        if(t + this.getHeight() >= this.computeVerticalScrollRange()){
            isAtBottom = true;
        } else {
            isAtBottom = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (!isEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }

        if (!isTouchEnabled) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (!isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                final int index = MotionEventCompat.getActionIndex(ev);
                activePointerId = MotionEventCompat.getPointerId(ev, index);

                if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                    initialTouchX = MotionEventCompat.getX(ev, index);
                    initialTouchY = MotionEventCompat.getY(ev, index);

                    // Both operands are int, so the starting ratio is a whole number; for example,
                    // it is 1 for any height below twice baseHeight.
                    startRatio = contentClient.getContentHeight() / baseHeight;

                    isPulling = true;
                    isTouchEnabled = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);

                activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                // Clears any pressed state so that a child does not stay highlighted while the
                // gesture becomes a stretch.
                setPressed(false);
                refreshDrawableState();

                if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
                    onTouchRelease();
                    isPulling = true;
                    break;//break到 super.dispatchTouchEvent(ev);
                }

                // At or below base height, the next stretching move cancels the children again,
                // and interception is released.
                if (contentClient.getContentHeight() <= baseHeight) {
                    isPulling = false;
                    isTouchEnabled = true;
                }

                //如果未到达底部，并且未处于可刷新状态，直接传递给子view来处理滚动
                if (!(isAtBottom && !canRefresh() && contentClient.getContentHeight() >= baseHeight)) {
                    initialTouchY = MotionEventCompat.getY(ev, pointerIndex);
                    break;//break到 super.dispatchTouchEvent(ev);
                } else {
                    // Once the content is stretched beyond base, interception is taken so children
                    // stop scrolling.
                    if (contentClient.getContentHeight() != baseHeight) {
                        isTouchEnabled = false;
                    }
                }
                final float eventY = MotionEventCompat.getY(ev, pointerIndex);
                // Upward movement since the last event, in pixels; it is positive when the finger
                // moves up.
                float originalDragPercent = initialTouchY - eventY;
                float nextRatio = ((initialTouchY - eventY + contentClient.getContentHeight()) / baseHeight - startRatio) / 2 + startRatio;

                //当前比率不超过 1 且下一次的比率不大于当前比率时，恢复到 1（本身的高）
                if (startRatio <= 1 && nextRatio <= startRatio) {
                    contentClient.setContentHeight(baseHeight);
                    updateStretch(baseHeight, 1);
                    return super.dispatchTouchEvent(ev);
                }

                // Only half the drag is applied, scaled by base over current height, so resistance
                // grows with the stretch. With base 200, a 40 px pull from 200 gives 1.1 (220 px);
                // the next 40 px from 220 adds about 18 px, giving about 1.19.
                startRatio = ((0.5f * originalDragPercent * ((float)baseHeight / contentClient.getContentHeight())) + contentClient.getContentHeight()) / baseHeight;
                stretchFactor = clamp(startRatio, 1.0f, stretchLimit);

                contentClient.setContentHeight((int)(baseHeight * stretchFactor));
                updateStretch(contentClient.getContentHeight(), stretchFactor);
                // Posted so that the scroll uses the range after the new height has been laid out,
                // keeping the bottom in view.
                post(new Runnable() {
                    @Override
                    public void run() {
                        scrollTo(0, computeVerticalScrollRange() - getHeight());
                    }
                });

                initialTouchY = eventY;

                // The first stretching move of a gesture sends the children a copy of the event as
                // ACTION_CANCEL so they end their own handling; later moves are consumed here.
                if (isPulling) {
                    isPulling = false;
                    MotionEvent obtain = MotionEvent.obtain(ev);
                    obtain.setAction(MotionEvent.ACTION_CANCEL);
                    return super.dispatchTouchEvent(obtain);
                }
                return true;

            case MotionEvent.ACTION_UP:
                onTouchRelease();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndexUp = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndexUp);

                // Only the tracked pointer's lift ends the stretch; lifting another finger leaves
                // it going.
                if (pointerId == activePointerId) {
                    onTouchRelease();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns false, so every !canRefresh() test in this class is true.
     */
    private boolean canRefresh(){
        return false;
    }

    /**
     * Fires the listener only when the last stretch passed refreshTriggerRatio, and snaps back
     * whenever the content is taller than base at the bottom; at or below base, nothing is
     * animated.
     */
    private void onTouchRelease() {
        activePointerId = MotionEvent.INVALID_POINTER_ID;

        if (isAtBottom && !canRefresh() && contentClient.getContentHeight() > baseHeight) {
            if(stretchFactor > refreshTriggerRatio && !canRefresh() && refreshListener != null){
                refreshListener.onRefresh();
            }

            animateSnapBack();
        }
    }

    private void updateStretch(int height, final float ratio) {
        // Up to the height given by the first dimension resource, the inner area, eye and mouth
        // take fixed sizes; above it, they grow with powers of ratio.
        if (height <= this.getResources().getDimensionPixelSize(R.dimen.gjj_home_house_containor_promise_height)) { //if only show promise text
            contentClient.setInnerHeight(this.getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_height));

            FrameLayout.LayoutParams layoutParams = contentClient.getEyeLayoutParams();
            layoutParams.topMargin = 2;
            layoutParams.height = this.getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_eye_height);
            contentClient.getMouthLayoutParams().height = this.getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_mouse_height);
        } else {
            contentClient.setInnerHeight(-1);

            FrameLayout.LayoutParams layoutParams = contentClient.getEyeLayoutParams();
            // Eye margin grows with ratio^4, eye height with ratio^2 and mouth height with
            // ratio^3; for example, ratio 1.5 gives margin 10 and eye and mouth heights 2.25 and
            // about 3.4 times their base sizes.
            layoutParams.topMargin = (int)(2 * ratio * ratio * ratio * ratio);
            layoutParams.height = (int)(this.getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_eye_height) * ratio * ratio);
            contentClient.getMouthLayoutParams().height = (int)(this.getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_mouse_height) * ratio * ratio * ratio);
        }

        // The hint switches once height passes 1.42 times base, the same point at which release
        // fires the listener. Both texts are posted, so they are set on the UI thread after this
        // event.
        if(isAtBottom && !canRefresh() && height > baseHeight && height > baseHeight * refreshTriggerRatio){
            post(new Runnable() {
                @Override
                public void run() {
                    contentClient.setHintText("松开跳转");
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    contentClient.setHintText("上拉查看更多");
                }
            });
        }
    }

    /**
     * Quintic ease-out, (t-1)^5 + 1, which starts fast and settles slowly; for example, t = 0.5
     * gives about 0.97.
     */
    private static final Interpolator elasticInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    };

    private void animateSnapBack() {
        ValueAnimator anim = ValueAnimator.ofFloat(new float[] { stretchFactor, 1 });
        anim.setInterpolator(elasticInterpolator);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame recomputes the height and the eye and mouth sizes, so the face
                // shrinks along with the content.
                float ratio = (Float) animation.getAnimatedValue();
                int height = (int)(baseHeight * ratio);
                contentClient.setContentHeight(height);

                updateStretch(contentClient.getContentHeight(), ratio);

                if (ratio == 1) {
                    // Touch is re-enabled on reaching 1 and again on end or cancel, so a stopped
                    // animation cannot leave children cut off.
                    isTouchEnabled = true;
                }
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isTouchEnabled = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isTouchEnabled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Duration scales with the stretch; for example, 400 ms from ratio 2 and 200 ms from 1.
        anim.setDuration((long)(200 * stretchFactor));
        anim.start();
    }

    public void setOnRefreshListener(final SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        refreshListener = onRefreshListener;
    }

    private float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }
}
