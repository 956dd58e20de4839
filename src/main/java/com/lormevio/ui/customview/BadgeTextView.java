/*
 * A red rounded count badge. The constructor fixes its look and its top-right FrameLayout
 * placement. setText hides it for null, empty or "0" text. setTargetView attaches it over another
 * view, wrapping that view in a new FrameLayout when needed.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormevio.util.AppUtils;

/**
 * 徽章：显示在目标View右上角的数字角标，文字为空或"0"时隐藏
 */
public class BadgeTextView extends TextView {

    public BadgeTextView(Context context) {
        this(context, null);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setBadgeMargin casts back to these FrameLayout params, and they place the badge at the
        // top right of its container.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setGravity(Gravity.CENTER);
        setTextSize(10);
        setTextColor(0xFFFFFFFF);
        setPadding(AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 1), AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 1));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AppUtils.dpToPx(context, 9));
        background.setColor(0xFFFF3B30);
        setBackgroundDrawable(background);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Visibility follows every text change: setText("3") shows the badge and setText("0")
        // hides it, while "00" or " " still show it.
        setVisibility(text == null || text.length() == 0 || "0".equals(text.toString()) ? GONE : VISIBLE);
    }

    /**
     * 把徽章放到目标View上：目标的父布局不是FrameLayout时，用一个FrameLayout包住目标
     */
    public void setTargetView(View target) {
        // A view can have only one parent, so the badge is detached from any earlier target before
        // it is added again.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this);
        } else {
            // The wrapper takes the target's index and layout params, so it fills the same slot in
            // the parent, and the target fills the wrapper.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
    }

    /**
     * 徽章的外边距，单位dp
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(AppUtils.dpToPx(getContext(), left), AppUtils.dpToPx(getContext(), top),
                AppUtils.dpToPx(getContext(), right), AppUtils.dpToPx(getContext(), bottom));
        setLayoutParams(params);
    }
}
