/*
 * A TextView subclass that adds nothing. Both constructors only forward to the platform ones, so
 * drawing and layout are the stock behavior.
 */
package com.lormevio.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示含表情文字的 TextView（表情为 Unicode 字符，由系统字体绘制）
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
