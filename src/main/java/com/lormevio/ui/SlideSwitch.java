/*
 * Draws a pill-shaped on/off switch. Each click flips status between 0 and 1, redraws, and then
 * tells the listener.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件，点击切换开/关，状态变化时回调OnSwitchChangedListener（1 开，0 关）
 */
public class SlideSwitch extends View implements View.OnClickListener {
    /**
     * 0 is off and 1 is on. It starts off and has no setter, so only clicks change it.
     */
    private int status = 0;
    private OnSwitchChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        status = status == 1 ? 0 : 1;
        invalidate();
        if (listener != null) {
            listener.onSwitchChanged(this, status);
        }
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50×30 dp, which is 100×60 px at density 2, but resolveSize lets an exact or
        // tighter limit from the parent win.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Half the height, so the track ends are semicircles and the knob fills the height.
        float radius = h / 2;
        paint.setColor(status == 1 ? 0xFF4CD964 : 0xFFDDDDDD);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob sits at the right end when on and the left end when off, and is 2 px smaller
        // than the track radius to leave a rim.
        canvas.drawCircle(status == 1 ? w - radius : radius, radius, radius - 2, paint);
    }

    public interface OnSwitchChangedListener {
        void onSwitchChanged(SlideSwitch v, int status);
    }
}
