/*
 * Reports the view and the item of type T that was picked.
 */
package com.lormevio.ui.picker;

import android.view.View;

/**
 * 选中列表中的一项时回调
 */
public interface OnOptionSelectedListener<T> {
    void onOptionSelected(View v, T item);
}
