/*
 * Keeps its children inside its own bounds after RelativeLayout has placed them, so guide hints
 * positioned by large margins stay on screen.
 */
package com.lormevio.ui.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class InnerChildRelativeLayout extends RelativeLayout {
    public InnerChildRelativeLayout(Context context) {
        super(context);
    }

    public InnerChildRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerChildRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each child that is not GONE is moved by the smallest offset that brings its left or top
     * edge, checked first, or else its right or bottom edge back inside. A layout 1080 wide with a
     * child at -30..170 moves it to 0..200. The size comes from a positive layout param, or else
     * the measured size, so a child wider than the layout keeps its left edge at zero.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        final int count = getChildCount();
        final int layoutWidth = getMeasuredWidth();
        final int layoutHeight = getMeasuredHeight();
        
        // Shift children that were laid out outside this layout back into its bounds.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                
                int offX = 0;
                int offY = 0;
                if(child.getLeft()<0){
                    offX = -child.getLeft();
                }else if(child.getRight()>layoutWidth){
                    offX = layoutWidth-child.getRight();
                }

                if(child.getTop()<0){
                    offY = -child.getTop();
                }else if(child.getBottom()>layoutHeight){
                    offY = layoutHeight-child.getBottom();
                }

                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int width = lp.width>0?lp.width:child.getMeasuredWidth();
                int height = lp.height>0?lp.height:child.getMeasuredHeight();

                child.layout(child.getLeft()+offX,child.getTop()+offY,offX+(child.getLeft()+width),offY+(child.getTop()+height));
            }
        }
    }
}
