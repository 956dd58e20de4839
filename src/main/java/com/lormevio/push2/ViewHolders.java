/*
 * Looks up child views by id and caches each one in a SparseArray kept as the parent view's tag,
 * so a reused row skips findViewById. The tag must be empty or already hold such a cache.
 */
package com.lormevio.push2;

import android.util.SparseArray;
import android.view.View;

final public class ViewHolders {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        SparseArray<View> cache = (SparseArray<View>) view.getTag();
        if (cache == null) {
            cache = new SparseArray<>();
            view.setTag(cache);
        }

        View child = cache.get(id);
        if (child == null) {
            child = view.findViewById(id);
            cache.put(id, child);
        }

        return ((T) child);
    }
}
