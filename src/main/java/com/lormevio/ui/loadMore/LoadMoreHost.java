package com.lormevio.ui.loadMore;

/**
 * 承载加载更多视图的控件（如RefreshLayout）
 */
public interface LoadMoreHost {
}
