/*
 * Lists policy news articles page by page. onCreate wires up the list, pull-to-refresh and the
 * load-more handler, then triggerRefresh starts the first load. Both gestures go through loadNews,
 * which asks for page 1 on refresh or for the page after recordCount on load more, 15 items per
 * page. Each successful reply replaces recordCount with the page info from the response and passes
 * it to the refresh layout. Each failure path goes through finishLoading. Tapping an item that has
 * an article path opens it in WebActivity.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.adapter.BaseListAdapter;
import com.lormevio.adapter.ViewHolder;
import com.lormevio.data.PolicyNewsData;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreListener;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 政策资讯：资讯接口的完整列表，分页加载
 */
public class PolicyNewsActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private NewsAdapter adapter;
    private String articleType;
    /**
     * Paging state of the last successful reply; its pn is the base for the next load-more
     * request.
     */
    private RecordCount recordCount = new RecordCount();

    public static Intent newIntent(Context context, String articleType) {
        Intent intent = new Intent(context, PolicyNewsActivity.class);
        intent.putExtra("PARAM_ARTICLE_TYPE", articleType);
        return intent;
    }

    @Override
    protected void parseIntent(Intent intent) {
        // Sent to the server unchanged as the articleType form field; it is null if the extra was
        // not set.
        articleType = intent.getStringExtra("PARAM_ARTICLE_TYPE");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_news);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("政策资讯");
        setSupportActionBar(toolbar);

        adapter = new NewsAdapter();
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PolicyNewsData item = adapter.getItem(position);
                // Rows without an article path are ignored. The link is a fixed host prefix joined
                // directly with the path.
                if (item != null && !StringUtils.isBlank(item.getArcurl())) {
                    Intent intent = new Intent(PolicyNewsActivity.this, WebActivity.class);
                    intent.putExtra("WEBPAGE_URL", "http://cms.example" + item.getArcurl());
                    intent.putExtra("WEBPAGE_TITLE", "资讯");
                    intent.putExtra("WEBPAGE_IS_SHARE", true);
                    startActivity(intent);
                }
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews(false);
            }
        });
        refreshLayout.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMore(RecordCount recordCount) {
                loadNews(true);
            }
        });
        refreshLayout.triggerRefresh();
    }

    /**
     * 加载资讯，可以是刷新也可以加载更多
     */
    private void loadNews(final boolean loadMore) {
        if (!checkNetwork()) {
            finishLoading(loadMore);
            return;
        }
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("articleType", articleType);
        // E.g. after page 2 has loaded, recordCount.getPn() is 2 and load more asks for "3";
        // refresh always restarts at "1".
        params.add("pn", loadMore ? String.valueOf(recordCount.getPn() + 1) : "1");
        params.add("ps", String.valueOf(15));
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getNewsUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                if (msg.getCode() == 1) {
                    JSONObject results = msg.getResult().optJSONObject("results");
                    JSONArray data = results == null ? null : results.optJSONArray("data");
                    // A reply without a data array ends the loading state without touching the
                    // list or recordCount.
                    if (data == null) {
                        finishLoading(loadMore);
                        return;
                    }
                    RecordCount page = new RecordCount();
                    JSONObject pageObj = results.optJSONObject("page");
                    // If the reply has no page object, recordCount becomes a fresh RecordCount
                    // with default values, and the next load more builds on those.
                    if (pageObj != null) {
                        page.setPn(pageObj.optInt("pn"));
                        page.setTp(pageObj.optInt("tp"));
                        page.setTr(pageObj.optInt("tr"));
                    }
                    recordCount = page;
                    // The page info goes to the refresh layout before the items are set, and the
                    // loadMore flag goes with the parsed list to the adapter.
                    refreshLayout.finishRefresh(page);
                    adapter.setItems(JsonUtils.fromJsonList(data.toString(), PolicyNewsData.class), loadMore);
                } else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    finishLoading(loadMore);
                }
            }
        });
    }

    /**
     * A load-more failure reports through onLoadError with -1 and no message; a refresh failure
     * calls finishRefresh with null in place of page info.
     */
    private void finishLoading(boolean loadMore) {
        if (loadMore) {
            refreshLayout.onLoadError(-1, null);
        } else {
            refreshLayout.finishRefresh(null);
        }
    }

    private class NewsAdapter extends BaseListAdapter<PolicyNewsData> {

        NewsAdapter() {
            super(PolicyNewsActivity.this, R.layout.list_policy_news_home_item);
        }

        @Override
        public void bindView(int position, ViewHolder holder, PolicyNewsData item) {
            SimpleDraweeView noticeImage = holder.findView(R.id.notice_thumbnails_img);
            // An item with no image clears and hides the view, so a recycled row does not keep the
            // previous row's picture.
            if (!TextUtils.isEmpty(item.getImg())) {
                noticeImage.setImageURI(Uri.parse("http://cms.example" + item.getImg()));
                noticeImage.setVisibility(View.VISIBLE);
            } else {
                noticeImage.setImageURI((Uri) null);
                noticeImage.setVisibility(View.GONE);
            }
            holder.setText(R.id.notice_subtitle, item.getNtitle());
            holder.setText(R.id.notice_date, item.getNdate());
        }
    }
}
