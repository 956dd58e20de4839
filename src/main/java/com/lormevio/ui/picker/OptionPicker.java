/*
 * Gives LoginGuideDialog the method names its callers use. setOptions and setData both pass to
 * setItems, the listener goes to setItemListener, and show calls toggle. OptionItem is a
 * ready-made entry whose displayed text is its label.
 */
package com.lormevio.ui.picker;

import android.content.Context;

import com.lormevio.ui.LoginGuideDialog;

import java.util.List;

/**
 * 选项选择框：列出各项的getItemContent()，点选一项即回调OnOptionSelectedListener并关闭。
 * 与LoginGuideDialog是同一件事，这里只补上调用方使用的名字。
 */
public class OptionPicker<T extends GuideItem> extends LoginGuideDialog<T> {

    public OptionPicker(Context context) {
        super(context);
    }

    public void setOptions(List<T> options) {
        setItems(options);
    }

    /**
     * Same as setOptions.
     */
    public void setData(List<T> options) {
        setItems(options);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener<T> listener) {
        setItemListener(listener);
    }

    /**
     * Opening goes through the base class's toggle, not a separate show.
     */
    public void show() {
        toggle();
    }

    /**
     * 一个简单的选项：key 与显示的文字 label
     */
    public static class OptionItem implements GuideItem {
        private String key;
        private String label;

        public OptionItem(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public String getItemContent() {
            return label;
        }
    }
}
