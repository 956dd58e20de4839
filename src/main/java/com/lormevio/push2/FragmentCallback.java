/*
 * Tells a page in a ViewPager its position when it becomes the selected page.
 */
package com.lormevio.push2;

/**
 * ViewPager 中的页面被切换到时回调
 */
public interface FragmentCallback {

    void onPageSelected(int position);
}
