/*
 * The default footer for a load-more list, switching between loading, more-available, no-more and
 * failed states. Only the loading state shows the spinner, and a null record count hides the
 * footer entirely.
 */
package com.lormevio.ui.loadMore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormevio.data.RecordCount;
import com.lormevio.util.AppUtils;

/**
 * 默认的列表底部加载更多视图：加载中、点击加载更多、没有更多、加载失败
 */
public class LoadMoreFooter extends LinearLayout implements LoadMoreView {
    private ProgressBar progressBar;
    private TextView textView;

    public LoadMoreFooter(Context context) {
        this(context, null);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = AppUtils.dpToPx(context, 12);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        addView(progressBar);
        textView = new TextView(context);
        textView.setTextColor(0xFF999999);
        textView.setPadding(padding / 2, 0, 0, 0);
        addView(textView);
    }

    @Override
    public void showLoading(LoadMoreHost host) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        textView.setText("正在加载...");
    }

    @Override
    public void updateRecordCount(RecordCount recordCount) {
        progressBar.setVisibility(GONE);
        // Null means there is nothing to page through, so the whole footer is hidden.
        if (recordCount == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // More is offered while getPn() is below getTp(). For example, 2 and 5 give the load-more
        // text, while 5 and 5 give the no-more text.
        textView.setText(recordCount.getPn() < recordCount.getTp() ? "点击加载更多" : "没有更多了");
    }

    @Override
    public void showLoadResult(LoadMoreHost host, RecordCount recordCount) {
        updateRecordCount(recordCount);
    }

    @Override
    public void showLoadError(LoadMoreHost host, int errorCode, String errorMessage) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        // The error code and message are not shown; the text is always the same retry prompt.
        textView.setText("加载失败，点击重试");
    }
}
