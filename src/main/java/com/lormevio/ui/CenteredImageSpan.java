/*
 * Draws the span's image centred on the middle of the text's ascent-to-descent band instead of
 * resting it on the baseline.
 */
package com.lormevio.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan
{	
	public CenteredImageSpan(Drawable drawable)
	{
		super(drawable);
	}

	/*
	 * 居中绘制
	 */
	@Override
	public void draw(Canvas canvas, CharSequence text,int start, int end, float x, 
			int top, int y, int bottom, Paint paint)
	{
    	Drawable drawable = getDrawable();
    	Paint.FontMetricsInt fm = paint.getFontMetricsInt();
    	
    	//(2*y+fm.descent+fm.ascent)/2为文字最中间的位置，drawable.getBounds().bottom/2为图片的中间位置
    	int transY = ((2*y+fm.descent+fm.ascent) / 2) - drawable.getBounds().bottom / 2;
    	// save/restore keeps the translation from shifting whatever is drawn after this span.
    	canvas.save();
    	canvas.translate(x, transY);
    	drawable.draw(canvas);
    	canvas.restore();
	}
}
