/*
 * Draws 1-pixel dividers between RecyclerView children laid out in rows of spanCount items. In
 * VERTICAL mode it draws vertical lines at each child's right edge, except for the last child of a
 * row. Otherwise it draws horizontal lines under each child, except for children in the last row.
 * getItemOffsets reserves the pixel below every item, and onDraw picks the routine from the
 * orientation fixed in the constructor.
 */
package com.lormevio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lormevio.fundhuaian.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    private static final int[] ATTRS = { R.color.gjj_divider_color };

    private Drawable divider;

    /**
     * Thickness in pixels of every divider and of the bottom space reserved per item.
     */
    private int dividerSize = 1;
    private int orientation;
    private Paint paint;
    /**
     * Items per row; must be at least 1, since drawVertical takes (i + 1) modulo this value.
     */
    private int spanCount = 1 ;

    public DividerItemDecoration(Context context, int orientation ,int spanCount)
    {
        // Only GridLayoutManager.VERTICAL or HORIZONTAL is accepted; any other value throws at
        // construction.
        if (orientation != GridLayoutManager.VERTICAL
                && orientation != GridLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        this.spanCount = spanCount ;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = ContextCompat.getDrawable(context,a.getInt(0, R.color.gjj_divider_color));
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets dividerSize of bottom space, whatever the orientation.
        outRect.set(0, 0, 0, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        super.onDraw(c, parent, state);
        if (orientation == GridLayoutManager.VERTICAL)
        {
            drawVertical(c, parent);
        } else
        {
            drawHorizontal(c, parent);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent)
    {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++)
        {
            // Rows are counted only over the children currently attached, so the last row is the
            // last visible one. Example: 7 children with spanCount 3 give 3 rows; child 5 is in
            // row 2 and gets a line, child 6 is in row 3 and does not.
            final  int rows = (int) (Math.ceil( (childSize * 1.0) / (spanCount * 1.0))) ;
            final  int curRow = (int) (Math.ceil( ((i + 1)* 1.0) / (spanCount * 1.0))) ;
            if(curRow < rows){
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line spans the padded width and sits just below the child's bottom margin.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerSize;
                if (divider != null)
                {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }

                if (paint != null)
                {
                    c.drawRect(left, top, right, bottom, paint);
                }
            }

        }
    }

    private void drawVertical(Canvas c, RecyclerView parent)
    {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++)
        {
            // Skips the last child of each row: with spanCount 3, indexes 2, 5 and 8 get no line
            // on their right.
            if((i + 1) % spanCount == 0){
                continue;
            }
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line runs the full padded height and starts just past the child's right margin.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null)
            {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if (paint != null)
            {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

}
