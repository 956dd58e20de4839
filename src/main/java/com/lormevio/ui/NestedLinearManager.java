/*
 * Measures a RecyclerView to the full size of all its items so that it can sit inside another
 * scrolling container, and turns off its own vertical scrolling. onMeasure measures each item
 * through measureChild, sums the sizes along the orientation, takes the cross-axis size from the
 * first item, and then lets an EXACTLY spec override the sum.
 */
package com.lormevio.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.funds.LormevioFund;

/**
 * 用于嵌套在可滚动容器中的RecyclerView：测量全部子项得到完整尺寸，并禁止纵向滚动。
 */
public class NestedLinearManager extends LinearLayoutManager {

    /**
     * Scratch array reused by every measureChild call: index 0 is width and index 1 is height,
     * both including decorations and margins.
     */
    private int[] measuredSizes = new int[2];

    public NestedLinearManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        // The view always shows every item at once, so the outer container does all vertical
        // scrolling.
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // Logs the height left over from the previous measure pass, which is 0 on the first pass.
        if(LormevioFund.debugEnabled) Log.i("NestedLinearManager","item height:" + measuredSizes[1]);
        for (int i = 0; i < getItemCount(); i++) {
            if (getOrientation() == HORIZONTAL) {
                // Width is unbounded so each item reports its natural width, and the widths are
                // added together.
                measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), heightSpec, measuredSizes);
                width = width + measuredSizes[0];
                // Only the first item sets the cross-axis size, so taller later items do not
                // change it.
                if (i == 0) {
                    height = measuredSizes[1];
                }
            } else {
                measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), measuredSizes);
                height = height + measuredSizes[1];
                if(LormevioFund.debugEnabled) Log.i("NestedLinearManager","height:" + height);
                if (i == 0) {
                    width = measuredSizes[0];
                }
            }
        }

        // EXACTLY falls through to the empty cases after replacing the sum, while AT_MOST and
        // UNSPECIFIED keep the summed value unchanged.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        setMeasuredDimension(width, height);
    }

    /**
     * A GONE item adds zero in both directions.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] dimensions) {
        android.view.View child = recycler.getViewForPosition(position);
        if (child.getVisibility() == android.view.View.GONE) {
            dimensions[0] = 0;
            dimensions[1] = 0;
            return;
        }
        // 先测量一次以取得装饰尺寸，再按父级规格和边距重新测量
        measureChildWithMargins(child, 0, 0);

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int decoratedWidth = getLeftDecorationWidth(child) + getRightDecorationWidth(child);
        int decoratedHeight = getTopDecorationHeight(child) + getBottomDecorationHeight(child);

        // The decoration insets plus this manager's padding are passed to getChildMeasureSpec as
        // space already used.
        int widthUsed = decoratedWidth + getPaddingLeft() + getPaddingRight();
        int heightUsed = decoratedHeight + getPaddingTop() + getPaddingBottom();

        final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, widthUsed, lp.width);
        final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, heightUsed, lp.height);
        child.measure(childWidthSpec, childHeightSpec);

        int childWidth = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
        // Example: a decorated height of 40 with a bottom margin of 6 and a top margin of 4 gives
        // 50.
        int childHeight = getDecoratedMeasuredHeight(child) + lp.bottomMargin;
        int childHeight2  = childHeight + lp.topMargin;
        dimensions[0] = childWidth;
        dimensions[1] = childHeight2;
        // Returns the view to the recycler, because measuring only borrows it.
        recycler.recycleView(child);
    }
}
