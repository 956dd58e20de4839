/*
 * One choosable entry whose displayed text comes from getItemContent.
 */
package com.lormevio.ui.picker;

/**
 * 可供选择的一项，列表中显示 getItemContent()
 */
public interface GuideItem {
    String getItemContent();
}
