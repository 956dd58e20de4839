/*
 * Contract that PullZoomRefreshLayout uses to read and set its zoomable content's height, width
 * and margins.
 */
package com.lormevio.ui.PullRefreshLayout;

public interface PullZoomContent {
    int getOriginalHeight();

    int getContentHeight();

    int getContentWidth();

    void setContentHeight(int height);

    void setContentMargins(int left, int top, int right, int bottom);

    void setContentWidth(int width);
}
