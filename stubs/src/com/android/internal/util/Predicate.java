/*
 * Stand-in: Android's hidden com.android.internal.util.Predicate, which Fresco 1.3.0 uses and which
 * newer Android (the SDK 35 that Robolectric runs) no longer has.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
