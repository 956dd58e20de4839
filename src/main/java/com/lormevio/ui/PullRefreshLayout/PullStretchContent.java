/*
 * Contract that PullStretchLayout uses to resize its stretchable content, reshape its eye and
 * mouth child layouts, and set hint text.
 */
package com.lormevio.ui.PullRefreshLayout;

import android.widget.FrameLayout;

public interface PullStretchContent {

    int getOriginalHeight();

    void setContentHeight(int height);

    int getContentHeight();

    void setInnerHeight(int height);

    FrameLayout.LayoutParams getEyeLayoutParams();

    FrameLayout.LayoutParams getMouthLayoutParams();

    void setHintText(String text);
}
