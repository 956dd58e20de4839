/*
 * A view that shows an animated progress drawable as its background, running the animation only
 * while visible and attached. Every constructor installs a LoadingMaterialProgressDrawable through
 * setBackgroundDrawable, which keeps any Animatable background in a field. setVisibility and the
 * attach and detach callbacks then start or stop that field.
 */
package com.lormevio.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.LoadingMaterialProgressDrawable;
import android.util.AttributeSet;
import android.view.View;

public class LoadingProgress extends View {
    public LoadingProgress(Context context) {
        super(context);
        initDrawable(context, null);
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable(context, attrs);
    }

    public LoadingProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawable(context, attrs);
    }

    @TargetApi(21)
    public LoadingProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDrawable(context, attrs);
    }

    /**
     * The current background when it is Animatable; null means there is nothing to start or stop.
     */
    private Animatable animation;

    @Override
    public void setVisibility(int visibility) {
        if (animation != null) {
            // INVISIBLE and GONE both stop the animation, before the visibility change is applied.
            if (visibility == VISIBLE) {
                animation.start();
            } else {
                animation.stop();
            }
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes an animation stopped by the last detach, but only if the view is visible.
        if (getVisibility() == VISIBLE && animation != null) animation.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animation != null) animation.stop();
    }

    private void initDrawable(Context context, AttributeSet attrs) {
        setBackgroundDrawable(new LoadingMaterialProgressDrawable(context, this));
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Passing the same drawable again returns early, so a running animation is not restarted.
        if (animation == background)
            return;
        if (background != null) {
            // Stops the previous drawable before replacing it.
            if (this.animation != null) this.animation.stop();
            if (background instanceof Animatable) {
                this.animation = (Animatable) background;
                this.animation.start();
            } else {
                this.animation = null;
            }
        }
        super.setBackgroundDrawable(background);
    }
}
