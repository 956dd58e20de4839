/*
 * Wraps a SegmentedLineShape in a ShapeDrawable, using height as the stroke width, and returns
 * null when no colours are given.
 */
package com.lormevio.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public final class ShapeDrawableFactory {

	public static Drawable createLineDrawable(int[] colors, float height) {
		if (colors == null || colors.length == 0)
			return null;

		Shape shape = new SegmentedLineShape(height, colors);
		ShapeDrawable sd = new ShapeDrawable(shape);
		return sd;
	}
}
