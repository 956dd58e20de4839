/*
 * Draws a circular material spinner centred at the top of a RelativeLayout and drives it through a
 * pull-to-refresh cycle. While the user drags, a host passes moveSpinner the current overscroll
 * distance, which reveals and grows the circle, fades it and shapes its arc and arrow. The host
 * then calls finishSpinner to shrink the spinner away, or animateShow/animateOffsetTo and
 * startSpinner to keep it turning, and resetSpinner to hide it. Every animation runs on the one
 * inner image view, so starting one clears whichever was running. Below API 11, alpha shows growth
 * instead of scale.
 */
package com.lormevio.ui.PullRefreshLayout;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.LoadingCircleImageView;
import android.support.v4.widget.LoadingMaterialProgressDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.lormevio.util.AppUtils;

public class CircleProgressBar extends RelativeLayout {

    /**
     * Circle view that holds progressDrawable; it is the only child and the target of every
     * Animation in this class.
     */
    private LoadingCircleImageView imageView;
    private LoadingMaterialProgressDrawable progressDrawable;
    /**
     * Overscroll in pixels at which the spinner reaches full size and full alpha; initViews
     * replaces it with 65 dp, so 180 is never used after construction.
     */
    private float triggerDistance = 180;

    /**
     * Recorded by animateOffsetTo and smoothScrollTo; read only by updateViewOffset.
     */
    protected int targetOffset;
    /**
     * Scale, or alpha below API 11, captured when the scale-down starts, so the shrink begins from
     * wherever the drag left the spinner.
     */
    private float startProgress;

    /**
     * Used by resetAnimation; a factor of 2 eases out more sharply than the default factor of 1.
     */
    private DecelerateInterpolator interpolator;

    public CircleProgressBar(Context context) {
        super(context);

        initViews();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Builds the single child: a circle image that holds the progress drawable, hidden until the
     * first drag, with 10 dp margins and centred horizontally. Both constructors call this, so
     * imageView and progressDrawable exist before any public method runs.
     */
    private void initViews() {
        triggerDistance = AppUtils.dpToPx(getContext(), 65);
        interpolator = new DecelerateInterpolator(2f);

        imageView = new LoadingCircleImageView(getContext(), 0xFFFAFAFA, 20);
        progressDrawable = new LoadingMaterialProgressDrawable(getContext(), this);
        progressDrawable.setBackgroundColor(0xFFFAFAFA);
        imageView.setImageDrawable(progressDrawable);
        imageView.setVisibility(View.GONE);
        addView(imageView);

        // addView has already given the child RelativeLayout default params, so this cast holds.
        RelativeLayout.LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.setMargins(AppUtils.dpToPx(getContext(), 10), AppUtils.dpToPx(getContext(), 10), AppUtils.dpToPx(getContext(), 10), AppUtils.dpToPx(getContext(), 10));
        params.addRule(CENTER_HORIZONTAL);
        imageView.setLayoutParams(params);
    }

    /**
     * Sets the drawable fully opaque before starting it, because a drag may have left it faded to
     * MIN_ALPHA.
     */
    public void startSpinner() {

        progressDrawable.setAlpha(255);

        progressDrawable.start();
    }

    /**
     * Returns the spinner to its pre-drag state: stops any animation and the drawable, hides the
     * view, and restores full alpha with zero scale so the next moveSpinner grows it from nothing.
     */
    public void resetSpinner() {
        imageView.clearAnimation();

        progressDrawable.stop();

        imageView.setVisibility(View.GONE);
        setColorViewAlpha(MAX_ALPHA);
        setAnimationProgress(0);
    }

    private boolean isBelowHoneycomb() {
        return Build.VERSION.SDK_INT < 11;
    }

    /**
     * @param targetAlpha the alpha for the circle background and the spinner
     */
    private void setColorViewAlpha(int targetAlpha) {
        imageView.getBackground().setAlpha(targetAlpha);
        progressDrawable.setAlpha(targetAlpha);
    }

    /**
     * Maps progress 0..1 to the spinner's size, using scale on API 11 and up and alpha otherwise;
     * for example, 0.5 gives scale 0.5 or alpha 127.
     */
    private void setAnimationProgress(float progress) {
        if (isBelowHoneycomb()) {
            setColorViewAlpha((int) (progress * MAX_ALPHA));
        } else {
            ViewCompat.setScaleX(imageView, progress);
            ViewCompat.setScaleY(imageView, progress);
        }
    }

    /**
     * Shrinks the arrow from full size to zero as the animation runs; animateOffsetTo plays it.
     */
    private final Animation resetAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            progressDrawable.setArrowScale( 1.0f - interpolatedTime);
        }
    };

    /**
     * moveSpinner checks startAlphaAnimation and endAlphaAnimation with isAnimationRunning so that
     * it does not restart a fade on every drag event.
     */
    private Animation scaleDownAnimation;
    private Animation startAlphaAnimation;
    private Animation endAlphaAnimation;
    private Animation hideAnimation;
    private Animation showAnimation;

    // Fades the spinner from startAlpha to endAlpha; returns null below API 11.
    private Animation createAlphaAnimation(final int startAlpha, final int endAlpha) {
        Animation animation = null;

        // The animation is started here as well as returned. The listener and any current
        // animation are cleared first, so a fade interrupts a running scale animation and its
        // callback.
        if (!isBelowHoneycomb()) {
            animation = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    // Linear blend over 300 ms; for example, a fade from 255 to 76 is at 165
                    // halfway.
                    progressDrawable.setAlpha((int) (startAlpha + (endAlpha - startAlpha) * interpolatedTime));
                }
            };
            animation.setDuration(300);
            imageView.setAnimationListener(null);
            imageView.clearAnimation();
            imageView.startAnimation(animation);
        }

        return animation;
    }

    /**
     * A null animation, as returned below API 11, counts as not running.
     */
    private boolean isAnimationRunning(Animation animation) {
        return animation != null && animation.hasStarted() && !animation.hasEnded();
    }

    /**
     * Alpha bounds for the drawable: faded while the drag is short of triggerDistance, opaque
     * beyond it.
     */
    private static final int MIN_ALPHA = 76;
    private static final int MAX_ALPHA = 255;

    private void startMinAlphaAnimation() {
        startAlphaAnimation = createAlphaAnimation(progressDrawable.getAlpha(), MIN_ALPHA);
    }

    private void startMaxAlphaAnimation() {
        endAlphaAnimation = createAlphaAnimation(progressDrawable.getAlpha(), MAX_ALPHA);
    }

    public void moveSpinner(float overscrollTop) {
        progressDrawable.showArrow(true);

        // dragPercent is the drag as a fraction of triggerDistance, capped at 1. extraOS is how
        // far the drag went past the trigger; tension grows from it along a curve that stops
        // rising at twice the trigger.
        float originalDragPercent = overscrollTop / triggerDistance;

        float dragPercent = Math.min(1f, Math.abs(originalDragPercent));
        float extraOS = Math.abs(overscrollTop) - triggerDistance;
        float slingshotDist = triggerDistance;
        float tensionSlingshotPercent = Math.max(0, Math.min(extraOS, slingshotDist * 2) / slingshotDist);
        // Example with triggerDistance 180 and overscrollTop 270: extraOS is 90,
        // tensionSlingshotPercent is 0.5, and tensionPercent is (0.125 - 0.015625) * 2 = 0.21875.
        float tensionPercent = (float) ((tensionSlingshotPercent / 4) - Math.pow((tensionSlingshotPercent / 4), 2)) * 2;
        float extraMove = slingshotDist * tensionPercent * 2;

        int targetY = 0 + (int) ((slingshotDist * dragPercent) + extraMove);
        // The arc only starts to grow after 40% of the trigger distance; the 5/3 factor maps the
        // remaining 0.4..1.0 onto 0..1, so dragPercent 1 gives strokeStart 1.
        float strokeStart = (float) (dragPercent - 0.4);

        if (strokeStart < 0) {
            strokeStart = 0;
        }

        strokeStart = (strokeStart * 5) / 3;
        float strokeEnd = strokeStart;

        // The arc length is capped at 0.8 of the circle, so the arc never closes.
        float maxLineStart = 0.8f;
        float lineStrokeStart = Math.min(maxLineStart, strokeEnd * maxLineStart); //stretch factor of arc
        strokeEnd = Math.min(1f, strokeEnd);

        // Rotation follows both arc growth and tension; in the example above it is (-0.25 + 0.4 +
        // 0.4375) * 0.5 = 0.29375.
        float rotation = (-0.25f + 0.4f * strokeEnd + tensionPercent * 2) * 0.5f;

        if (imageView.getVisibility() != View.VISIBLE) {
            imageView.setVisibility(View.VISIBLE);
        }

        setAnimationProgress(Math.min(1f, overscrollTop / triggerDistance));

        // A fade starts only when the alpha is not already at the bound and the same fade is not
        // mid-run, because createAlphaAnimation restarts from the current alpha on each call.
        if (overscrollTop < triggerDistance) {
            if (progressDrawable.getAlpha() > MIN_ALPHA && !isAnimationRunning(startAlphaAnimation)) {
                // Animate the alpha
                startMinAlphaAnimation();
            }
        } else {
            if (progressDrawable.getAlpha() < MAX_ALPHA && !isAnimationRunning(endAlphaAnimation)) {
                // Animate the alpha
                startMaxAlphaAnimation();
            }
        }

        progressDrawable.setStartEndTrim(0f, Math.min(0.8f, lineStrokeStart));
        progressDrawable.setArrowScale(Math.min(1f, strokeEnd));
        progressDrawable.setProgressRotation(rotation);
    }


    // Computes the offset for the given progress; the view itself is not moved.
    private void updateViewOffset(float animationProgress){
        int targetTop = targetOffset + (int) ((0 - targetOffset) * animationProgress);
        int offset = targetTop - imageView.getTop();
    }

    // Records the target offset and plays the reset animation on the spinner.
    public void animateOffsetTo(int offset, Animation.AnimationListener listener) {
        //we're changing the offset so we record that target
        targetOffset = offset;
        // reset lets the same Animation instance be replayed. The listener is replaced only when
        // one is given, so a null argument keeps the previous listener.
        resetAnimation.reset();
        resetAnimation.setDuration(200);
        resetAnimation.setInterpolator(interpolator);
        if (listener != null) {
            imageView.setAnimationListener(listener);
        }
        imageView.clearAnimation();
        imageView.startAnimation(resetAnimation);
    }

    // Scales the spinner down from its current progress to zero.
    private void smoothScrollTo(int offset, Animation.AnimationListener listener) {
        //we're changing the offset so we record that target
        targetOffset = offset;

        // Below API 11, progress is carried by alpha, so the starting point is read from the
        // drawable instead of from the view's scale.
        if (isBelowHoneycomb()) {
            startProgress = progressDrawable.getAlpha();
        } else {
            startProgress = ViewCompat.getScaleX(imageView);
        }

        scaleDownAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Linear from startProgress to zero over 150 ms; for example, starting at scale
                // 0.8 gives 0.4 halfway.
                setAnimationProgress(startProgress + (-startProgress * interpolatedTime));
                updateViewOffset(interpolatedTime);
            }
        };

        scaleDownAnimation.setDuration(150);
        if (listener != null) {
            imageView.setAnimationListener(listener);
        }
        imageView.clearAnimation();
        imageView.startAnimation(scaleDownAnimation);
    }

    private void animateToPosition(int end, Animation.AnimationListener listener) {
        smoothScrollTo(end, listener);
    }

    /**
     * Clears the arc and shrinks the spinner without a listener; the arrow is hidden once the
     * scale-down has started.
     */
    public void finishSpinner() {
        progressDrawable.setStartEndTrim(0f, 0f);

        animateToPosition(0, null);

        progressDrawable.showArrow( false);
    }

    /**
     * Scales the circle from full size to zero over 150 ms. Unlike the other animate methods, it
     * installs the listener even when null, replacing any earlier one.
     */
    public void animateHide(Animation.AnimationListener listener){
        hideAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                setAnimationProgress(1.0f - interpolatedTime);
            }
        };

        hideAnimation.setDuration(150);
        imageView.setAnimationListener(listener);
        imageView.clearAnimation();
        imageView.startAnimation(hideAnimation);
    }

    /**
     * Makes the view visible and grows it from zero to full scale over the platform's medium
     * animation time. On API 11 and up, alpha is reset to full because scale, not alpha, carries
     * the progress there.
     */
    public void animateShow(Animation.AnimationListener listener){
        imageView.setVisibility(View.VISIBLE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            progressDrawable.setAlpha(MAX_ALPHA);
        }

        showAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                setAnimationProgress(interpolatedTime);
            }
        };

        showAnimation.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

        if (listener != null) {
            imageView.setAnimationListener(listener);
        }

        imageView.clearAnimation();
        imageView.startAnimation(showAnimation);
    }
}
