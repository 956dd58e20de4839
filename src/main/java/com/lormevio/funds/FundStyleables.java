/*
 * Holds attribute id arrays for custom views. Each view reads its styled attributes by position in
 * these arrays, so entries must stay in the order given in the comments.
 */
package com.lormevio.funds;

import com.lormevio.fundhuaian.R;

/**
 * 自定义控件读取的属性数组，下标与读取处一致
 */
public final class FundStyleables {

    public static final class FundFormPieViewStyleable {
        // 0 autoLoadMore，1 loadMoreEnabled
        public static final int[] gjjAutoLoadMoreLayout = {
                R.attr.autoLoadMore, R.attr.loadMoreEnabled
        };

        // 0 线长，1 字号，2 文字颜色，3 标签间距，4 半径比例，5 环宽，6 进度
        public static final int[] FundFormPieView = {
                R.attr.pieLineLength, R.attr.pieTextSize, R.attr.pieTextColor, R.attr.pieLabelMargin,
                R.attr.pieRadiusRatio, R.attr.pieStrokeWidth, R.attr.pieProgress
        };
    }
}
