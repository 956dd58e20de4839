/*
 * Lets a load-more footer show loading, results, errors and updated paging counts; three of its
 * methods also receive the LoadMoreHost.
 */
package com.lormevio.ui.loadMore;

import com.lormevio.data.RecordCount;

/**
 * 加载更多视图的各个状态
 */
public interface LoadMoreView {
    void showLoading(LoadMoreHost host);

    void updateRecordCount(RecordCount recordCount);

    void showLoadResult(LoadMoreHost host, RecordCount recordCount);

    void showLoadError(LoadMoreHost host, int errorCode, String errorMessage);
}
