/*
 * A subclass of the support ContentLoadingProgressBar that adds only the two standard
 * constructors, so it can be created from code or inflated from XML.
 */
package com.lormevio.ui;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.AttributeSet;

/**
 * 网页加载进度条，加载完成后调用hide()隐藏
 */
public class ContentLoadingSmoothProgressBar extends ContentLoadingProgressBar {

    public ContentLoadingSmoothProgressBar(Context context) {
        super(context);
    }

    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
