/*
 * Draws its image clipped to a circle centred in the view, then strokes a 2-pixel outline of that
 * circle in the divider colour.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lormevio.fundhuaian.R;

public class RoundImageView extends ImageView {
    Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
    Path clipPath=new Path();
    public RoundImageView(Context context) {
        super(context);
        initPaint();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.gjj_divider_color));
        // Canvas.clipPath is not supported with hardware acceleration on API 11 to 17, so those
        // versions draw in a software layer.
        if(Build.VERSION.SDK_INT<18&&Build.VERSION.SDK_INT>=11){
            setLayerType(LAYER_TYPE_SOFTWARE,null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // One pixel is taken off the radius so the stroke stays inside the view; a 100×80 view
        // gives centre (50,40) and radius 39.
        clipPath.addCircle(w/2,h/2,Math.min(w,h)/2-1, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is restored before the outline is drawn, so the stroke's outer half is not cut
        // away.
        int count=canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
        canvas.drawPath(clipPath,paint);
    }
}
