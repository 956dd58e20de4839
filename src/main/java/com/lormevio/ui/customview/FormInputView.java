/*
 * Builds one horizontal form row in code: a title, then an editable field and a read-only text
 * view that share the remaining width, plus an optional right icon on both. inputMode picks which
 * of the two is visible, and setContent and getContent touch only that one, so the mode should be
 * set before the content. Setters return this, so a row can be configured in one chained call.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.util.AppUtils;

/**
 * 表单的一行：标题、内容（输入模式1为输入框，模式0为文字/选择项）、右侧图标。
 * 点击图标回调OnIconClickListener，点击整行回调setOnItemClickListener设置的监听。
 */
public class FormInputView extends LinearLayout {
    private TextView titleView;
    private DrawableEditText editText;
    private DrawableTextView textView;
    /**
     * 1 means the editable field is in use; any other value means the text view.
     */
    private int inputMode;

    public FormInputView(Context context) {
        this(context, null);
    }

    public FormInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(AppUtils.dpToPx(context, 50));
        int padding = AppUtils.dpToPx(context, 15);
        setPadding(padding, 0, padding, 0);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(15);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new DrawableEditText(context);
        editText.setBackgroundDrawable(null);
        editText.setSingleLine();
        editText.setTextSize(15);
        // Both content views take width 0 with weight 1. Since one of them is always GONE, the
        // visible one fills all the width left after the title.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        textView = new DrawableTextView(context);
        textView.setTextSize(15);
        textView.setTextColor(0xFF333333);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Rows start in text mode.
        setInputMode(0);
    }

    /**
     * @param mode 0 显示文字（选择项），1 可输入
     */
    public FormInputView setInputMode(int mode) {
        inputMode = mode;
        // Only 1 is checked, so values such as 2 or -1 behave like 0.
        editText.setVisibility(mode == 1 ? VISIBLE : GONE);
        textView.setVisibility(mode == 1 ? GONE : VISIBLE);
        return this;
    }

    public FormInputView setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public FormInputView setTitleRes(int resId) {
        titleView.setText(resId);
        return this;
    }

    public FormInputView setHint(String hint) {
        // Hint and icon are set on both views so they survive a later mode switch.
        editText.setHint(hint);
        textView.setHint(hint);
        return this;
    }

    public FormInputView setHint(int resId) {
        editText.setHint(resId);
        textView.setHint(resId);
        return this;
    }

    public FormInputView setRightIcon(int resId) {
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        return this;
    }

    public FormInputView setItemBackground(int resId) {
        setBackgroundResource(resId);
        return this;
    }

    public FormInputView setOnItemClickListener(View.OnClickListener listener) {
        // This is the row's ordinary click listener, covering the whole row.
        setOnClickListener(listener);
        return this;
    }

    /**
     * Each overload reaches only one child. This one fires only while mode 1 shows the editable
     * field.
     */
    public FormInputView setOnIconClickListener(DrawableEditText.OnIconClickListener listener) {
        editText.setOnIconClickListener(listener);
        return this;
    }

    public FormInputView setOnIconClickListener(DrawableTextView.OnIconClickListener listener) {
        textView.setOnIconClickListener(listener);
        return this;
    }

    /**
     * 内容文字颜色
     *
     * @param colorRes 颜色资源id
     */
    public FormInputView setContentColor(int colorRes) {
        // Takes a color resource id, not a color value; it is resolved here through ContextCompat.
        int color = ContextCompat.getColor(getContext(), colorRes);
        editText.setTextColor(color);
        textView.setTextColor(color);
        return this;
    }

    /**
     * Text written in one mode stays in that view, so switching modes afterwards shows the other
     * view's old text.
     */
    public FormInputView setContent(String content) {
        (inputMode == 1 ? editText : textView).setText(content);
        return this;
    }

    public String getContent() {
        // The result is trimmed, so "  12 " comes back as "12" and whitespace-only input as an
        // empty string.
        return (inputMode == 1 ? editText : textView).getText().toString().trim();
    }

    public EditText getFormEditText() {
        // Returned whatever the mode, so callers can attach watchers or set input types directly.
        return editText;
    }
}
