/*
 * Splits touches on a TextView. A press that starts over the right compound drawable belongs to
 * the icon and fires the icon listener on release; any other press is handled as normal TextView
 * input.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧图标（右边的compound drawable）可点击的TextView
 */
public class DrawableTextView extends TextView {
    private OnIconClickListener iconClickListener;
    private boolean iconPressed;

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        iconClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Index 2 of getCompoundDrawables is the right drawable.
            Drawable icon = getCompoundDrawables()[2];
            // This is decided only at down and kept for the whole gesture. The hit area is the
            // icon's width inside the right padding: with width 300, padding 10 and an icon 40
            // wide, it starts at x 250.
            iconPressed = iconClickListener != null && icon != null
                    && event.getX() >= getWidth() - getPaddingRight() - icon.getBounds().width();
        }
        if (iconPressed) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Fires on release wherever the finger ends, since the up position is not checked.
                iconClickListener.onIconClick(this);
            }
            // Consumes the icon gesture so the TextView does not also treat it as a click.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnIconClickListener {
        void onIconClick(View v);
    }
}
