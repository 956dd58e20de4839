/*
 * Builds one equal-width title per string and keeps it in step with a ViewPager both ways: tapping
 * a title selects its page, and a page change highlights the title and reports to the
 * TabSelectListener. setParams may be called again. It first detaches the listener it added to the
 * previous pager, then rebuilds the titles.
 */
package com.lormevio.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.List;

/**
 * 与ViewPager联动的标题切换栏：点击标题切换页面，页面切换时（及显示首个页面时）高亮对应标题并回调TabSelectListener
 */
public class LormevioSwitchTitle extends TabButtonLayout {
    private ViewPager viewPager;
    /**
     * Kept so the next setParams can remove it from the old pager; without that, the old pager
     * would keep driving this bar.
     */
    private ViewPager.OnPageChangeListener pageListener;

    public LormevioSwitchTitle(Context context) {
        super(context);
    }

    public LormevioSwitchTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParams(final ViewPager pager, List<String> titles, final TabSelectListener tabSelectListener) {
        if (viewPager != null && pageListener != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        removeAllViews();
        // Selected titles are blue and the rest grey. The empty state array matches every state,
        // so it must come last.
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{0xFF1D76E4, 0xFF777777});
        for (String title : titles) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(15);
            titleView.setTextColor(colors);
            // Zero width with weight 1 splits the bar evenly; three titles each get a third.
            addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Taps pass through setSelectedIndex, which calls this only when the index changes. The
        // resulting onPageSelected calls setSelectedIndex with the same index, which sends
        // nothing, so the two listeners do not loop.
        setOnTabButtonChangedListener(new OnTabButtonChangedListener() {
            @Override
            public void onTabButtonChanged(int oldIndex, int newIndex) {
                pager.setCurrentItem(newIndex);
            }
        });
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedIndex(position);
                if (tabSelectListener != null) {
                    tabSelectListener.onTabSelected(position);
                }
            }
        };
        pager.addOnPageChangeListener(pageListener);
        // Highlights the page already showing. The pager does not fire onPageSelected for that
        // page, so the layout callback below reports it instead.
        setSelectedIndex(pager.getCurrentItem());
        //页面建好（布局完成）后，首个页面也回调一次（仍有页面时）
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first layout pass so the first page is reported only once.
                pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Skipped when the pager has no adapter or the current item is past the count, for
                // example an empty adapter at item 0.
                if (tabSelectListener != null && pager.getAdapter() != null
                        && pager.getCurrentItem() < pager.getAdapter().getCount()) {
                    tabSelectListener.onTabSelected(pager.getCurrentItem());
                }
            }
        });
    }

    public interface TabSelectListener {
        void onTabSelected(int position);
    }
}
