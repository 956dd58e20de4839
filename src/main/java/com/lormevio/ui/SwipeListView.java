/*
 * Lets a row slide left by up to the width of its R.id.item_right child. A down event picks the
 * row and closes any other open row. When a move passes the touch slop and is more horizontal than
 * vertical, the list stops scrolling and scrolls that row's content instead. On release the row
 * snaps open or shut, and the open row is remembered until another row is touched or the data
 * changes.
 */
package com.lormevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.lormevio.fundhuaian.R;

/**
 * 可左滑的ListView：横向左滑某一行时，滑出该行右侧的R.id.item_right部分（如删除按钮）。
 * 行布局需把item_right放在行宽之外（如横向LinearLayout中，主体宽度match_parent，item_right为固定宽度）。
 */
public class SwipeListView extends ListView {
    private boolean footerCanSwipe = true;
    private boolean headerCanSwipe = true;
    private int touchSlop;
    private float downX, downY;
    private View touchedItem;//本次触摸的行
    private View openedItem;//已滑开的行
    /**
     * The width of item_right in the touched row, measured at down; it is the largest offset
     * allowed.
     */
    private int rightWidth;
    /**
     * True from the move that starts a swipe until up or cancel.
     */
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 设置footer与header是否可以滑动
     */
    public void setFooterAndHeaderCanSwipe(boolean footer, boolean header) {
        footerCanSwipe = footer;
        headerCanSwipe = header;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchedItem = findSwipeItem((int) downX, (int) downY);
                // Touching another row or empty space closes the open row. Touching the open row
                // leaves it open, so the drag continues from there.
                if (openedItem != null && openedItem != touchedItem) {
                    openedItem.scrollTo(0, 0);
                    openedItem = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the gesture from the child under the finger, and later
                // events go to onTouchEvent.
                if (startSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the list already receives the events itself, the swipe starts here, and the list is
        // sent a cancel so it ends its own scroll or press handling.
        if (!swiping && ev.getAction() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (swiping) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // The offset is how far the finger moved left, plus rightWidth when dragging a
                    // row that is already open. With rightWidth 200 and the finger moved 50 px
                    // right on an open row, the offset is -50 + 200 = 150.
                    int scrollX = (int) (downX - ev.getX()) + (touchedItem == openedItem ? rightWidth : 0);
                    // Clamped to 0..rightWidth so the row never moves right or past its hidden
                    // part.
                    touchedItem.scrollTo(Math.max(0, Math.min(rightWidth, scrollX)), 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The snap threshold is half the width: with 200, an offset of 101 opens the
                    // row and 100 closes it.
                    if (touchedItem.getScrollX() > rightWidth / 2) {
                        touchedItem.scrollTo(rightWidth, 0);
                        openedItem = touchedItem;
                    } else {
                        touchedItem.scrollTo(0, 0);
                        openedItem = null;
                    }
                    swiping = false;
                    break;
            }
            // While swiping, every event is consumed so the list does not scroll.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        if (openedItem != null) {//数据变化后行会被复用，收起已滑开的行
            openedItem.scrollTo(0, 0);
            openedItem = null;
        }
    }

    private boolean startSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (touchedItem != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            swiping = true;
            // Keeps parent views from taking over the horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return swiping;
    }

    private View findSwipeItem(int x, int y) {
        int position = pointToPosition(x, y);
        // No row under the finger, or a header or footer excluded by setFooterAndHeaderCanSwipe,
        // means no swipe.
        if (position == INVALID_POSITION
                || !headerCanSwipe && position < getHeaderViewsCount()
                || !footerCanSwipe && position >= getCount() - getFooterViewsCount()) {
            return null;
        }
        // pointToPosition gives an adapter position, and subtracting the first visible position
        // turns it into a child index.
        View item = getChildAt(position - getFirstVisiblePosition());
        View right = item == null ? null : item.findViewById(R.id.item_right);
        // Rows without item_right cannot be swiped.
        if (right == null) {
            return null;
        }
        rightWidth = right.getWidth();
        return item;
    }
}
