/*
 * Caps an editable's length. filter works out how many characters still fit and accepts the input
 * unchanged when all of it fits. Otherwise it notifies the optional listener and keeps only the
 * leading part that fits.
 */
package com.lormevio.infra;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入长度，超出时截断并通知监听器
 */
public class MaxLengthFilter implements InputFilter {

    public interface OnOverflowListener {
        void onOverflow(CharSequence text, int limitLength);
    }

    private final int max;
    private OnOverflowListener listener;

    public MaxLengthFilter(int max) {
        this.max = max;
    }

    public void setOnOverflowListener(OnOverflowListener listener) {
        this.listener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left is max minus the text that stays outside the replaced range. For example, with
        // max 10, a dest of length 8 and "abcd" inserted with nothing replaced, keep is 2, so "ab"
        // is returned.
        int keep = max - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        if (listener != null) {
            listener.onOverflow(source.subSequence(start, end), max);
        }
        if (keep <= 0) {
            return "";
        }
        keep += start;
        // If the cut would split a surrogate pair, the lone high surrogate is dropped too, and if
        // nothing else remains the input is rejected.
        if (Character.isHighSurrogate(source.charAt(keep - 1))) {
            --keep;
            if (keep == start) {
                return "";
            }
        }
        return source.subSequence(start, keep);
    }
}
