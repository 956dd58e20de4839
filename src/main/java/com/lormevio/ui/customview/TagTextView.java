/*
 * A rounded tag chip that toggles its checked state on click and redraws its background to match.
 * Both click paths end in the OnTagCheckedListener. A toggle goes through setChecked, which
 * reports only real changes. A non-toggling tag (changedBackground false) reports every click
 * directly and always keeps the unchecked look.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;

import com.lormevio.util.AppUtils;

/**
 * 标签：点击切换选中状态，选中状态变化时回调OnTagCheckedListener。
 * setChangedBackground(false)时点击不切换选中、背景不变，只回调监听（如“新建标签”按钮）。
 */
public class TagTextView extends CheckedTextView implements View.OnClickListener {
    /**
     * When false, clicks never toggle and refreshStyle always draws the unchecked style.
     */
    private boolean changedBackground = true;
    private OnTagCheckedListener tagCheckedListener;

    public TagTextView(Context context) {
        this(context, null);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(13);
        int h = AppUtils.dpToPx(context, 12);
        int v = AppUtils.dpToPx(context, 5);
        setPadding(h, v, h, v);
        // The view is its own click listener; setting a different one replaces it and stops
        // toggling.
        setOnClickListener(this);
        refreshStyle();
    }

    public void setChangedBackground(boolean changedBackground) {
        this.changedBackground = changedBackground;
        refreshStyle();
    }

    public void setOnTagCheckedListener(OnTagCheckedListener listener) {
        tagCheckedListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (changedBackground) {
            setChecked(!isChecked());
        } else if (tagCheckedListener != null) {
            tagCheckedListener.onTagChecked(this);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Compared before super changes the state, so setChecked(true) on an already checked tag
        // restyles it but does not call the listener.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        refreshStyle();
        if (changed && tagCheckedListener != null) {
            tagCheckedListener.onTagChecked(this);
        }
    }

    private void refreshStyle() {
        // A fresh drawable each time, because the stroke is set only in the unchecked branch and
        // must not carry over.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AppUtils.dpToPx(getContext(), 12));
        if (changedBackground && isChecked()) {
            background.setColor(0xFF1D76E4);
            setTextColor(0xFFFFFFFF);
        } else {
            background.setColor(0xFFFFFFFF);
            background.setStroke(AppUtils.dpToPx(getContext(), 1), 0xFFCCCCCC);
            setTextColor(0xFF666666);
        }
        setBackgroundDrawable(background);
    }

    public interface OnTagCheckedListener {
        void onTagChecked(TagTextView v);
    }
}
