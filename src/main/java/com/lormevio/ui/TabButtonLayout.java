/*
 * Treats every child as a segment button. Each added child gets a click listener that selects it
 * by its current index. Selecting marks only that child as selected and reports (old, new) to the
 * listener when the choice changes.
 */
package com.lormevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 分段按钮：子View即各个按钮，点击某一个即选中它（setSelected），并回调(旧位置, 新位置)
 */
public class TabButtonLayout extends LinearLayout {
    /**
     * -1 means nothing is selected yet, so the first selection reports -1 as the old index.
     */
    private int selectedIndex = -1;
    private OnTabButtonChangedListener listener;

    public TabButtonLayout(Context context) {
        super(context);
    }

    public TabButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read at click time, so it stays correct after children are added or
                // removed.
                setSelectedIndex(indexOfChild(v));
            }
        });
    }

    public void setSelectedIndex(int index) {
        int oldIndex = selectedIndex;
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        // Selecting the same index again refreshes the children but sends no callback. An index
        // out of range selects no child.
        if (oldIndex != index && listener != null) {
            listener.onTabButtonChanged(oldIndex, index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnTabButtonChangedListener(OnTabButtonChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTabButtonChangedListener {
        void onTabButtonChanged(int oldIndex, int newIndex);
    }
}
