/*
 * Contract for a page that is told of selection with a first-animation flag, and takes size-change
 * and completion callbacks defined as nested interfaces.
 */
package com.lormevio.funds;

public interface PageController {
    void setSizeCallback(SizeCallback callback);

    void onPageSelected(int position, boolean firstAnimate);

    void setDoneCallback(DoneCallback callback);

    public interface DoneCallback {
        void onDone();
    }

    public interface SizeCallback {
        void onSizeChanged(int w, int h);
    }
}
