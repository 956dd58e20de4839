/*
 * Keeps a row of tag views inside a horizontally scrolling strip. One horizontal LinearLayout is
 * created at construction, and every tag is added to it with wrap-content size and a 15 dp right
 * margin. The add methods insert at a position or append, silently dropping null tags or tags with
 * blank text. hasTag searches the row by text.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lormevio.util.AppUtils;
import com.lormevio.util.InputUtils;
import com.lormevio.util.StringUtils;

import java.util.Collections;
import java.util.List;

public class HorizontalTagView extends HorizontalScrollView {

    private LinearLayout tagContainer;
    /**
     * In dp; converted to px each time a tag is added.
     */
    private int tagMargin = 15;

    public HorizontalTagView(Context context) {
        this(context, null);
    }

    public HorizontalTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupContainer();
    }

    private void setupContainer() {
        setPadding(AppUtils.dpToPx(getContext(), 15), 0, AppUtils.dpToPx(getContext(), 15), 0);
        tagContainer = new LinearLayout(getContext());
        tagContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tagContainer);
    }

    private boolean isValidTag(TagTextView textView) {
        if (textView == null || StringUtils.isBlank(textView.getText().toString())) {
            return false;
        }
        return true;
    }

    public void addTag(TagTextView textView) {
        addTag(textView, tagContainer.getChildCount());
    }

    public void addTagBeforeLast(TagTextView textView) {
        // On an empty row pos is -1, which ViewGroup.addView treats as append.
        addTag(textView, tagContainer.getChildCount() - 1);
    }

    public void addTags(List<TagTextView> textViews) {
        // Targets the slot before the current last child.
        addTags(textViews, tagContainer.getChildCount() - 1);
    }

    public void addTag(TagTextView textView, int pos) {
        if (isValidTag(textView)) {
            // A position at or past the end appends instead of inserting.
            if (pos < tagContainer.getChildCount()) {
                tagContainer.addView(applyLayoutParams(textView), pos);
            } else {
                tagContainer.addView(applyLayoutParams(textView));
            }
            invalidate();
        }
    }

    public void addTags(List<TagTextView> textViews, int pos) {
        if (InputUtils.isEmpty(textViews)) {
            return;
        }
        int total = tagContainer.getChildCount();
        // Inserting every tag at the same pos would reverse their order, so the list is reversed
        // first; e.g. row [A, B], pos 1 and list [x, y] give [A, x, y, B]. The caller's list is
        // left reversed. On an empty row, or with pos at or past the end, tags are appended in
        // list order.
        if (total > 0 && pos < total) {
            Collections.reverse(textViews);
            for (TagTextView textView : textViews) {
                if (isValidTag(textView)) {
                    tagContainer.addView(applyLayoutParams(textView), pos);
                }
            }
        } else {
            for (TagTextView textView : textViews) {
                if (isValidTag(textView)) {
                    tagContainer.addView(applyLayoutParams(textView));
                }
            }
        }
        invalidate();
    }


    /**
     * Case-insensitive match against the text of CheckedTextView children; a blank name or an
     * empty row gives false.
     */
    public boolean hasTag(String name) {
        boolean hasTag = false;
        if (StringUtils.isBlank(name) || tagContainer.getChildCount() <= 0) {
            return hasTag;
        }
        for (int i = 0; i < tagContainer.getChildCount(); i++) {
            View child = tagContainer.getChildAt(i);
            if (child == null) {
                continue;
            }
            if (child instanceof CheckedTextView) {
                CheckedTextView textView = (CheckedTextView) child;
                if (name.equalsIgnoreCase(textView.getText().toString())) {
                    return true;
                }
            }
        }
        return hasTag;
    }

    /**
     * Fresh params per call, so tags never share one instance.
     */
    private TagTextView applyLayoutParams(TagTextView textView) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, AppUtils.dpToPx(getContext(), tagMargin), 0);
        textView.setLayoutParams(params);
        return textView;
    }

}
