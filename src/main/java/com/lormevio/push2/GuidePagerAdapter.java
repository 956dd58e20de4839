/*
 * Supplies the first-launch guide pages. Each page inflates item_guide_page and fills its title
 * and description from one row of PAGES.
 */
package com.lormevio.push2;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;

/**
 * 首次启动引导页
 */
public class GuidePagerAdapter extends PagerAdapter {

    /**
     * Each row is {title, description}, and the number of rows sets getCount.
     */
    private static final String[][] PAGES = {
            {"公积金查询", "余额、缴存明细随时查看"},
            {"公积金贷款", "贷款计算、在线申请一步到位"},
            {"公积金社区", "政策解读、经验交流尽在论坛"}
    };

    private final LayoutInflater inflater;

    public GuidePagerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so comparing identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated unattached and then added by hand, because the pager expects
        // instantiateItem to add it. destroyItem removes that same view.
        View page = inflater.inflate(R.layout.item_guide_page, container, false);
        ((TextView) page.findViewById(R.id.guide_page_title)).setText(PAGES[position][0]);
        ((TextView) page.findViewById(R.id.guide_page_desc)).setText(PAGES[position][1]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
