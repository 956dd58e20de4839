package com.lormevio.data;

import android.util.SparseArray;

/**
 * Pairs one String key with a SparseArray that maps int keys to values.
 */
public class KeyValues<T> {
    public String key;
    public SparseArray<T> values;
}
