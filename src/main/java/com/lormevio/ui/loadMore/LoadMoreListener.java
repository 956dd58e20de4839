/*
 * A callback asking for the next page of records, given the current paging state.
 */
package com.lormevio.ui.loadMore;

import com.lormevio.data.RecordCount;

/**
 * 加载更多的处理：recordCount为当前的翻页信息
 */
public interface LoadMoreListener {
    void onLoadMore(RecordCount recordCount);
}
