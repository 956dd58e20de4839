/*
 * Passes each scroll change of the WebView to a ScrollListener: first onScroll, then exactly one
 * of onScrollToTop or onScrollNotTop, depending on whether the new vertical offset is 0.
 */
package com.lormevio.ui.WebView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滚动的WebView：滚动时回调onScroll，并告知是否位于顶部（scrollY == 0）
 */
public class ScrollWebView extends WebView {
    private ScrollListener scrollListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so the WebView finishes its own scroll handling.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // The old offsets are passed first, the reverse of the order onScrollChanged receives
            // them.
            scrollListener.onScroll(oldl, oldt, l, t);
            // Top is judged only by the new scrollY, so a horizontal scroll at the top also
            // reports onScrollToTop.
            if (t == 0) {
                scrollListener.onScrollToTop(oldl, oldt, l, t);
            } else {
                scrollListener.onScrollNotTop(oldl, oldt, l, t);
            }
        }
    }

    public interface ScrollListener {
        void onScroll(int oldScrollX, int oldScrollY, int scrollX, int scrollY);

        void onScrollToTop(int oldScrollX, int oldScrollY, int scrollX, int scrollY);

        void onScrollNotTop(int oldScrollX, int oldScrollY, int scrollX, int scrollY);
    }
}
