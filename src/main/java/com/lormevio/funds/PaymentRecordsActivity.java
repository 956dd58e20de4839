/*
 * Lists the user's payment records page by page, with pull-to-refresh, load-more and an empty
 * placeholder. initViews wires both gestures of refreshLayout to loadRecords and triggers the
 * first refresh. loadRecords posts for page pn with 15 records per page. On success it turns
 * "data" into PaymentRecordData objects, stores the "page" values in recordCount and passes the
 * list to the adapter together with the loadMore flag. recordCount is shared between calls and is
 * what load-more reads to pick the next page. Failures go through finishLoading, and a
 * PaymentChangedEvent starts a fresh refresh.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;
import com.lormevio.adapter.PaymentRecordsAdapter;
import com.lormevio.busevents.PaymentChangedEvent;
import com.lormevio.data.PaymentRecordData;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreListener;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的缴存
 */
public class PaymentRecordsActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private View emptyView;
    private PaymentRecordsAdapter adapter;

    /**
     * Holds the paging numbers of the last parsed page; a refresh replaces it with a new instance.
     */
    private RecordCount recordCount = new RecordCount();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_records);
        initSwipeBack();
        
        initViews();
    }

    /**
     * 初始化标题栏
     */
    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("我的缴存");
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords(false);
            }
        });

        refreshLayout.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMore(RecordCount recordCount) {
                loadRecords(true);
            }
        });
        // Starts the initial load without the user pulling.
        refreshLayout.triggerRefresh();

        adapter = new PaymentRecordsAdapter(getLayoutInflater());
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);

        // Shown in place of refreshLayout when there is nothing to list.
        emptyView = findViewById(R.id.include_empty_payment);

        TextView tvCalculate = (TextView) findViewById(R.id.tv_payment_bottom);
        tvCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is closed after opening the first payment step.
                navigateTo(PaymentStep1Activity.class);
                finish();
            }
        });
    }


    /**
     * 加载数据，可以是刷新也可以加载更多
     *
     * @param loadMore 加载更多标志
     */
    private void loadRecords(final boolean loadMore) {
        // Offline, the pending refresh or load-more indicator is ended with the current paging
        // state, a toast is shown and no request is made.
        if (!AppUtils.isNetworkAvailable(this)) {
            if (loadMore)
                refreshLayout.showRecords(recordCount);
            else
                refreshLayout.finishRefresh(recordCount);
            showToastRes(R.string.gjj_network_not_connected);
            return;
        }
        String pn = "1";
        if (loadMore) {
            // Integer addition runs before the string concatenation, so a stored pn of 2 sends
            // "3".
            pn = recordCount.getPn() + 1 + "";
        } else {
            // A refresh always asks for page 1 and drops the old paging state before the request.
            recordCount = new RecordCount();
        }
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("pn", pn);
        params.add("ps", String.valueOf(15));

        String url = ApiConfig.getInstance(this).getRecordsUrl();
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                if (msg.getCode() == 1) {
                    List<PaymentRecordData> list = new ArrayList<>();
                    try {
                        JSONObject result = msg.getResult().optJSONObject("results");
                        // A missing or empty "results" or a missing "data" array is treated as a
                        // failed load.
                        if (result == null || result.length() <= 0 || result.optJSONArray("data") == null) {
                            finishLoading(loadMore);
                            return;
                        }
                        JSONArray data = result.optJSONArray("data");
                        JSONObject pnj = result.optJSONObject("page");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = (JSONObject) data.get(i);
                            PaymentRecordData record = new PaymentRecordData();
                            record.fromJson(obj);
                            list.add(record);
                        }
                        String tr = pnj.optString("tr");
                        String tp = pnj.optString("tp");
                        String pn = pnj.optString("pn");
                        RecordCount pageBean = new RecordCount();
                        pageBean.setPn(Integer.valueOf(pn));
                        pageBean.setTp(Integer.valueOf(tp));
                        pageBean.setTr(Integer.valueOf(tr));
                        // Saved so the next load-more continues from the page number the server
                        // reported.
                        recordCount = pageBean;
                        refreshLayout.finishRefresh(pageBean);
                        // The same loadMore flag goes to the adapter with the newly parsed page.
                        adapter.setData(list, loadMore);
                        boolean isEmpty = list.isEmpty();
                        // Only an empty first page shows the placeholder; an empty later page
                        // keeps the list visible.
                        updateEmptyState(isEmpty && !loadMore);
                    } catch (JSONException e) {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                        finishLoading(loadMore);
                    }
                } else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    finishLoading(loadMore);
                }
            }
        });

    }

    private void finishLoading(boolean loadMore) {
        // After a failed refresh the placeholder is shown; after a failed load-more the list stays
        // visible and the load-more footer gets an error.
        updateEmptyState(!loadMore);
        if (loadMore)
            refreshLayout.onLoadError(-1, null);
        else
            refreshLayout.finishRefresh(null);
    }

    private void updateEmptyState(boolean isEmpty) {
        // Exactly one of the list and the placeholder is visible at a time.
        refreshLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads from page 1 when a PaymentChangedEvent is posted to the bus.
     */
    @Subscribe
    public void onPaymentRecordsRefreshEvent(PaymentChangedEvent event) {
        refreshLayout.triggerRefresh();
    }
}
