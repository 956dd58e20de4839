/*
 * Wraps a ListView in a pull-to-refresh layout and adds paging at the list's end. When the
 * ListView is added as a child, a footer view is attached and a scroll listener tracks how close
 * the last visible row is to the end. When scrolling settles near the end, or the footer is
 * tapped, loadMore passes the current RecordCount to the handler and blocks further requests until
 * showRecords or onLoadError reports back. After the first finished refresh, onDraw paints a
 * centred empty-data image whenever the adapter holds no rows besides headers and footers.
 */
package com.lormevio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lormevio.data.RecordCount;
import com.lormevio.fundhuaian.R;
import com.lormevio.funds.FundStyleables;
import com.lormevio.ui.loadMore.LoadMoreFooter;
import com.lormevio.ui.loadMore.LoadMoreHost;
import com.lormevio.ui.loadMore.LoadMoreListener;
import com.lormevio.ui.loadMore.LoadMoreView;

/**
 * 基于SwipeRefreshLayout封装页面刷新与加载更多的处理，使用此控件包裹ListView，无论是否是下拉刷新，
 * 还是滚动到列表尾部加载更多时，都可以有统一的视图处理
 * 【设置方法】如果使用自动加载更多，调用setLoadMoreHandler
 */

public class RefreshLayout extends SwipeRefreshLayout implements LoadMoreHost {
    /**
     * The footer added to the ListView and the object that drives its states; the default
     * LoadMoreFooter fills both roles.
     */
    private View footerView;
    private LoadMoreView loadMoreView;
    private boolean autoLoadMore = true;//是否自动加载更多
    private boolean loadMoreEnabled = true;//加载更多是否可用,如配置文件中配置为能加载更多
    private boolean loadingMore = false; //是否正在加载更多
    private boolean loadFailed = false; //是否因出错停止加载更多，如果加载失败，直到再次调用showRecords为止
    /**
     * With -1 the threshold becomes totalItemCount + 1, which the visible range cannot reach, so
     * scrolling never sets reachedBottom.
     */
    private int triggerLoadMoreCount = 2; //触发加载更多的时机，距离底部几个元素数，如果该值为-1，表示不使用自动加载更多

    private Drawable noDataDrawable;//无数据时显示的图片
    private boolean noDataVisible = false;//手动强制Visible的设置，这主要在不使用SwipeRefreshLayout时使用

    /**
     * Paging state from the last result; loadMore proceeds only while it is non-null and getPn()
     * is below getTp().
     */
    private RecordCount recordCount;
    private LoadMoreListener loadMoreHandler;//获取到后自动加载更多（滚动到底部触发）
    private SwipeRefreshLayout.OnRefreshListener refreshListener;//刷新事件监听，在triggerRefresh中触发
    private ListView listView;//被包裹的控件，主要在addView中保存
    private AbsListView.OnScrollListener scrollListener;
    private boolean hasRefreshData;//是否刷新过数据，如果没有点下过刷新按钮，永远不画无数据的图片
    private OnChildScrollUpListener childScrollUpCallback;

    /**
     * Pointer position at the previous event and the summed absolute movement per axis since
     * ACTION_DOWN, used by onInterceptTouchEvent.
     */
    private float lastX, lastY;
    private float totalDeltaX, totalDeltaY;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable sets autoLoadMore and index 1 sets loadMoreEnabled, both
        // defaulting to true; they are read here so addView can check loadMoreEnabled when
        // inflated children arrive.
        TypedArray array = context.obtainStyledAttributes(attrs, FundStyleables.FundFormPieViewStyleable.gjjAutoLoadMoreLayout, 0, 0);
        if (array != null) {
            autoLoadMore = array.getBoolean(0, true);
            loadMoreEnabled = array.getBoolean(1, true);
            array.recycle();
        }
        setColorSchemeColors(context.getResources().getIntArray(R.array.gjj_loading_colors));
        // A ViewGroup skips onDraw by default; without this the empty-data image would never be
        // painted.
        setWillNotDraw(false);
        noDataDrawable = context.getResources().getDrawable(R.drawable.gjj_emptydata);
    }

    public RefreshLayout(Context context) {
        this(context, null);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only a ListView added while paging is enabled is captured; other children get no footer
        // or scroll tracking.
        if (child instanceof ListView && loadMoreEnabled) {
            listView = (ListView) child;
            if (footerView == null) {//如果没有设置过footerView/LoadMoreView，初始化默认实现
                LoadMoreFooter footer = new LoadMoreFooter(getContext());
                footer.setVisibility(View.GONE);
                footerView = footer;
                loadMoreView = footer;
            }
            // Attaches the footer, either the default or one stored earlier by setLoadMoreView,
            // now that the ListView exists.
            setLoadMoreView(footerView, loadMoreView);
            attachScrollListener(listView);
        }
    }

    public void setTriggerLoadMoreCount(int triggerLoadMoreCount) {
        this.triggerLoadMoreCount = triggerLoadMoreCount;
    }

    /**
     * 添加ListView滚动监听，注意：如果需要监听ListView的滚动事件，
     * 请调用{@link #setOnScrollListener(AbsListView.OnScrollListener)}方法，否则会冲突
     */
    private void attachScrollListener(AbsListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Recomputed on every onScroll and read only once scrolling becomes idle.
            boolean reachedBottom;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null)
                    scrollListener.onScrollStateChanged(view, scrollState);
                // Waiting for SCROLL_STATE_IDLE keeps a fling from firing requests mid-scroll;
                // loadFailed blocks automatic retries until showRecords clears it.
                if (scrollState == SCROLL_STATE_IDLE && reachedBottom
                        && !loadFailed && !isRefreshing()) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Example: totalItemCount 20 and triggerLoadMoreCount 2 give a threshold of 18;
                // rows 10 to 17 visible (first 10, count 8) give 18, so reachedBottom is true.
                reachedBottom = (firstVisibleItem + visibleItemCount) >= (totalItemCount - triggerLoadMoreCount);
            }
        });
    }

    /**
     * 判断是否已经刷新过数据，之后如果没有加载完基础数据，就不会再显示无数据的提示图片
     */
    public void setHasRefreshData(boolean hasRefreshData) {
        this.hasRefreshData = hasRefreshData;
        invalidate();
    }

    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        this.refreshListener = listener;
    }

    /**
     * 触发刷新操作
     */
    public void triggerRefresh() {
        // Posting defers the work to the UI thread's queue; the check inside skips the call if a
        // refresh or a page load is already running.
        post(new Runnable() {
            @Override
            public void run() {
                if (!isRefreshing() && !loadingMore) {
                    setRefreshing(true);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            }
        });
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // With paging enabled, turning refresh off goes through finishRefresh(null), which also
        // clears recordCount and so stops automatic paging until showRecords supplies new page
        // info.
        if (loadMoreEnabled && !refreshing) {
            finishRefresh(null);
        } else {
            super.setRefreshing(refreshing);
        }
    }

    /**
     * 加载完成
     *
     * @param recordCount 后台返回的翻页信息
     */
    public void finishRefresh(RecordCount recordCount) {
        // Calls the superclass directly, because the overridden setRefreshing(false) would route
        // back into finishRefresh.
        super.setRefreshing(false);
        // From now on onDraw may show the empty-data image.
        hasRefreshData = true;
        showRecords(recordCount);
    }

    /**
     * Shared by the scroll listener and the footer click; the tap path does not check loadFailed,
     * so tapping retries after an error.
     */
    private void loadMore() {
        if (!isRefreshing() && listView != null
                && recordCount != null
                && !loadingMore
                && autoLoadMore
                && recordCount.getPn() < recordCount.getTp()) {
            // Set before the handler runs so further scroll or tap triggers are ignored until
            // showRecords or onLoadError resets it.
            loadingMore = true;
            loadMoreView.showLoading(this);
            loadMoreHandler.onLoadMore(recordCount);
        }
    }

    private void updateLoadMoreView() {
        if (loadMoreView != null)
            loadMoreView.updateRecordCount(recordCount);
    }

    /**
     * 设置是否启用自动加载更多功能
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * 设置加载更多的处理器
     */
    public void setLoadMoreHandler(LoadMoreListener loadMoreListener) {
        loadMoreHandler = loadMoreListener;
    }

    /**
     * 设置用户的滚动监听，这时就可以监听用户的滚动事件了
     */
    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 设置自定义的LoadMoreView，提供个性化的加载更多视图。默认采用{@link LoadMoreFooter}作为其实现
     *
     * @param moreView footerView，一个显示在列表底部布局，无论有多少列表项都会显示在最后面
     * @param moreHost 一个加载更多代理，用来控制footerView的状态表现
     */
    public void setLoadMoreView(View moreView, LoadMoreView moreHost) {
        // Without a ListView the views are only stored; addView attaches them later.
        if (listView == null) {//如果尚未设置ListView，等着设置完毕后再setLoadMoreView
            this.footerView = moreView;
            this.loadMoreView = moreHost;
        } else {
            // Removes the previous footer so just one stays attached.
            if (footerView != null) {
                listView.removeFooterView(footerView);
            }
            footerView = moreView;
            loadMoreView = moreHost;
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });//加载更多，点击时触发
            listView.addFooterView(footerView);
            // Brings the new footer in line with the current paging state.
            loadMoreView.updateRecordCount(recordCount);
        }
    }

    /**
     * 获取当前的翻页信息
     */
    public RecordCount getRecordCount() {
        return this.recordCount;
    }

    /**
     * 直接采用翻页后端返回的结果，这里主要是在刷新后更新{@link LoadMoreView}。
     * 如果页面没有采用RefreshLayout的自动刷新时，推荐使用{@link #showRecords(RecordCount)}
     * 作为更新页面的入口
     */
    public void setRecordCount(RecordCount recordCount) {
        this.recordCount = recordCount;
        updateLoadMoreView();
    }

    /**
     * 设置回调后的返回结果，这是确保基础数据加载有结果后，
     * 可以调用此方法，就会作用到LoadMoreView数据加载状态更新上
     */
    public void showRecords(RecordCount recordCount) {
        // Ends both a page load and an error pause; passing null leaves loadMore disabled until a
        // non-null RecordCount arrives.
        loadingMore = false;
        loadFailed = false;
        this.recordCount = recordCount;
        if (loadMoreView != null) {
            loadMoreView.showLoadResult(this, recordCount);
        }
    }

    /**
     * 指定加载失败的消息提示
     *
     * @param errorCode    错误码
     * @param errorMessage 错误消息
     */
    public void onLoadError(int errorCode, String errorMessage) {
        loadingMore = false;
        // Stops scroll-triggered paging until the next showRecords; the footer tap still reaches
        // loadMore.
        loadFailed = true;
        if (loadMoreView != null)
            loadMoreView.showLoadError(this, errorCode, errorMessage);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateNoDataDrawableBounds(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // && binds tighter than ||, so the image shows either after a refresh when the adapter's
        // count minus header and footer views is 0 (e.g. count 1 made only of the footer), or
        // whenever noDataVisible forces it.
        if (hasRefreshData && noDataDrawable != null && listView != null && listView.getAdapter() != null
                && listView.getAdapter().getCount() - listView.getHeaderViewsCount()
                - listView.getFooterViewsCount() == 0
                || noDataVisible && noDataDrawable != null) {
            noDataDrawable.draw(canvas);
        }
    }

    /**
     * 这个属性一般可以用户把控noDataDrawable的显示状态，
     * 最主要的目的是方便不采用RefreshLayout下拉刷新时，能够统一无数据时的显示
     */
    public void setNoDataDrawableVisible(boolean visible) {
        this.noDataVisible = visible;
        invalidate();
    }

    /**
     * Clamps the intrinsic size to the view, centres it horizontally and shifts the vertical
     * centre down by half the top padding. Example: 400×600 view, 200×200 image, paddingTop 40
     * give bounds left 100, top 220, right 300, bottom 420.
     */
    private void updateNoDataDrawableBounds(int w, int h) {
        if (noDataDrawable == null || w == 0 || h == 0) return;
        int drawableWidth = noDataDrawable.getIntrinsicWidth() > w ? w : noDataDrawable.getIntrinsicWidth();
        int drawableHeight = noDataDrawable.getIntrinsicHeight() > h ? h : noDataDrawable.getIntrinsicHeight();
        noDataDrawable.setBounds((w - drawableWidth) / 2,
                (h - drawableHeight + getPaddingTop()) / 2,
                (drawableWidth + w) / 2,
                (drawableHeight + h + getPaddingTop()) / 2);
    }

    public void setNoDataDrawable(Drawable noDataDrawable) {
        this.noDataDrawable = noDataDrawable;
        if (noDataDrawable != null)
            updateNoDataDrawableBounds(getWidth(), getHeight());
        invalidate();
    }

    public void setNoDataDrawable(int drawableId) {
        // An id of 0 or below clears the image.
        Drawable drawable = drawableId <= 0 ? null : getContext().getResources().getDrawable(drawableId);
        setNoDataDrawable(drawable);
    }

    /**
     * 设置额外的ScrollUp判断判断，用于判断是否能够下拉刷新
     */
    public void setOnChildScrollUpListener(OnChildScrollUpListener listener){
        childScrollUpCallback = listener;
    }

    @Override
    public boolean canChildScrollUp() {
        // A registered callback replaces the default check entirely, deciding alone whether a pull
        // starts a refresh.
        if(childScrollUpCallback==null)return super.canChildScrollUp();
        else return childScrollUpCallback.canChildScrollUp();
    }

    public interface OnChildScrollUpListener {
        boolean canChildScrollUp();
    }

    /**
     * 当横向滑动时，暂且不要拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDeltaX = totalDeltaY = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                this.computeScroll();
                break;
            // Movement is summed from ACTION_DOWN; once horizontal travel exceeds vertical, e.g.
            // moves of (10,3) then (8,4) giving 18 against 7, the event is left to the child so
            // sideways swipes are not taken as a pull.
            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getX();
                float deltaY = ev.getY();
                totalDeltaX += Math.abs(deltaX - lastX);
                totalDeltaY += Math.abs(deltaY - lastY);
                lastX = deltaX;
                lastY = deltaY;
                if (totalDeltaX > totalDeltaY) {
                    return false;
                }
                break;
        }
        // For other cases SwipeRefreshLayout decides whether to take the gesture.
        return super.onInterceptTouchEvent(ev);
    }
}
