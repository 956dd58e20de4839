/*
 * An animation that transforms no view itself; on each frame it reports to a listener a float
 * moving from startValue to endValue.
 */
package com.lormevio.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FloatAnimation extends Animation 
{
	private float startValue;
	private float endValue;
	private ValueListener listener;
	
	public FloatAnimation(float startValue, float endValue, ValueListener listener) 
	{
		this.startValue = startValue;
		this.endValue = endValue;
		this.listener = listener;
	}
	
	protected void applyTransformation(float interpolatedTime, Transformation t) 
	{
		super.applyTransformation(interpolatedTime, t);
		// interpolatedTime has already passed through the interpolator; for example, 0 to 200 at
		// 0.25 gives 50. The listener is called unconditionally, so it must be non-null.
		float value = startValue + (endValue - startValue) * interpolatedTime;
		listener.onUpdate(value);
	}
	
	
	public interface ValueListener 
	{
		void onUpdate(float value);
	}
	
}
