/*
 * An EditText subclass that adds nothing. Both constructors only forward to the platform ones, so
 * all input handling is the stock behavior.
 */
package com.lormevio.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可输入表情的 EditText（表情为 Unicode 字符，由系统字体绘制）
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
