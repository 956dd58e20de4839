/*
 * Draws a horizontal line through the shape's vertical middle, split into equal-width segments,
 * one per colour in array order.
 */
package com.lormevio.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

public class SegmentedLineShape extends Shape 
{
	private float strokeWidth;
	private int[] colors;

	public SegmentedLineShape(float strokeWidth, int[] colors) 
	{
		this.strokeWidth = strokeWidth;
		this.colors = colors;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) 
	{
		float splitLength = 1f / colors.length;
		paint.setStrokeWidth(strokeWidth);
		int index = 0;
		for (int color : colors) 
		{
			paint.setColor(color);
			// The start x is evaluated before ++index, so segment k runs from k/n to (k+1)/n of
			// the width; for example, 3 colours over 300px give 0-100, 100-200 and 200-300.
			canvas.drawLine((index * splitLength) * getWidth(), getHeight() / 2f,
					(++index * splitLength) * getWidth(),
					getHeight() / 2f, paint);
		}
	}
}
