/*
 * Stand-in for the support library's gridlayout-v7 GridLayout, which no registry serves: it hands on to the platform's
 * android.widget.GridLayout (same API: spec(), LayoutParams.columnSpec).
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Reads the platform's android: layout attributes, unlike the support library's GridLayout, which
 * reads app: ones.
 */
public class GridLayout extends android.widget.GridLayout {
    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
