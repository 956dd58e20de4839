/*
 * A TextView that draws 1dp lines over its text: a full-width top line, a bottom line starting at
 * a left inset, and optionally a vertical line on the left or right edge. The top line is on by
 * default. setParams turns the bottom line and side edge on or off and redraws; setPaddingLeft
 * sets the inset and the top-line flag without redrawing.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.util.AppUtils;

public class BorderTextVeiw extends TextView {

	private boolean topBorder = true;
	private boolean bottomBorder;
	private Side side;
	/**
	 * X, in pixels, where the bottom line starts; the top line ignores it.
	 */
	private int paddingLeft;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BorderTextVeiw(Context context) {
		super(context);
		initPaint(context);
	}

	public BorderTextVeiw(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public BorderTextVeiw(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}
	
	public void setParams(boolean showBottomBorder, Side side){
		this.bottomBorder = showBottomBorder;
		this.side = side;
		invalidate();
	}
	
	public void setPaddingLeft(int paddingLeft, boolean shouldShowTopBorder){
		this.paddingLeft =paddingLeft;
		// No invalidate here, so the change appears only at the next redraw, for example after
		// setParams.
		this.topBorder = shouldShowTopBorder;
	}

	private void initPaint(Context context) {
		// Every constructor calls this, so the color and the 1dp stroke, converted to pixels, are
		// set before any draw.
		paint.setColor(ContextCompat.getColor(getContext(),R.color.gjj_login_border));
		paint.setStrokeWidth(AppUtils.dpToPx(context, 1.0F));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(topBorder){
			Point start = new Point(0,0);
			Point end = new Point(getWidth(),0);
			canvas.drawLine(start.x, start.y, end.x, end.y, paint);
		}
		if(bottomBorder){
			// Drawn at y equal to the height; for a 100-pixel-tall view with inset 16 the line
			// runs from (16,100) to the right edge.
			Point start = new Point(paddingLeft,getHeight());
			Point end = new Point(getWidth(),getHeight());
			canvas.drawLine(start.x, start.y, end.x, end.y, paint);
		}
		// A null side draws no vertical line.
		if(side!=null){
			Point start = null;
			Point end = null;
			switch (side) {
			case left:{
				start = new Point(0,getHeight());
				end = new Point(0,0);
				break;
			}
			case right:{
				start = new Point(getWidth(),getHeight());
				end = new Point(getWidth(),0);
				break;
			}
			}
			if(start!=null){
				canvas.drawLine(start.x, start.y, end.x, end.y, paint);
			}
		}
	}
	
	public static enum Side{
		left,right
	}

}
