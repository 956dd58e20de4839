/*
 * Loads service groups from the server and renders each one as a titled three-column grid of
 * entries. Pull-to-refresh and an automatic refresh at start-up both go through loadServiceCenter,
 * which posts the LormevioFund.getZero() value as the skin parameter. It parses results.entrys
 * into GjjServiceCenterData groups and hands them to showServiceCenters. For a non-empty list,
 * showServiceCenters rebuilds groupLayout from scratch; otherwise it leaves it untouched.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.data.GjjServiceCenterData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.push2.EntrysAdapter;
import com.lormevio.ui.DividerItemDecoration;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.InputUtils;
import com.lormevio.util.JsonUtils;

import java.util.List;

import org.json.JSONArray;

public class ServiceCenterActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private LinearLayout groupLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_center);
        initSwipeBack();
        initViews();
    }

    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("全部服务");
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A request is only sent when checkNetwork reports a connection.
                boolean hasNetwork = checkNetwork();
                if (hasNetwork) {
                    loadServiceCenter();
                }
            }
        });

        // Starts a refresh at once so the first load needs no user gesture, which is why the
        // listener is set just before this call.
        refreshLayout.triggerRefresh();
        groupLayout = (LinearLayout) findViewById(R.id.group_layout);
    }

    private void loadServiceCenter() {
        String url = ApiConfig.getInstance(this).getServiceCenterUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("skin", String.valueOf(LormevioFund.getZero()));
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg rm) {
                // The refresh indicator is stopped first, so it ends on both success and failure.
                refreshLayout.finishRefresh(null);

                if (rm.getCode() == 1) {
                    // Reads the entrys array inside results. If that array is null, no groups are
                    // parsed and whatever is on screen stays.
                    JSONArray contentArray = JsonUtils.getJsonArray(JsonUtils.getJsonObject(rm.getResult(), new String[]{"results"}), "entrys");
                    if (contentArray != null) {
                        List<GjjServiceCenterData> groups = JsonUtils.fromJsonList(contentArray.toString(), GjjServiceCenterData.class);
                        showServiceCenters(groups);
                    }
                } else {
                    showToastResFallback(rm.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    private void showServiceCenters(List<GjjServiceCenterData> groups) {
        // An empty list keeps the groups already shown. Otherwise all views are removed first, so
        // a refresh replaces the sections instead of appending duplicates.
        if (!InputUtils.isEmptyList(groups)) {
            groupLayout.removeAllViews();

            for (GjjServiceCenterData group : groups) {
                // Each group gets its own inflated section and RecyclerView, added in list order,
                // so two groups yield two stacked sections.
                View layoutGroup = LayoutInflater.from(this).inflate(R.layout.group_service_center_item, null);
                TextView tvFirstTitle = (TextView) layoutGroup.findViewById(R.id.gjj_service_header);
                RecyclerView recyclerView = (RecyclerView) layoutGroup.findViewById(R.id.gjj_service_entry);
                tvFirstTitle.setText(group.getFirsttitle());
                groupLayout.addView(layoutGroup);

                recyclerView.addItemDecoration(new DividerItemDecoration(this, 0, 3));
                recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 3));
                // Three columns, matching the span count 3 passed to both divider decorations
                // above.
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
                // Entry styling follows the same getZero() value sent as skin: 0 selects Default
                // and anything else selects MultColor.
                EntrysAdapter adapter = new EntrysAdapter(this, getSupportFragmentManager(), null, LormevioFund.getZero() == 0 ? FundMainEntrysFragment.EntrysMode.Default : FundMainEntrysFragment.EntrysMode.MultColor);
                recyclerView.setAdapter(adapter);
                recyclerView.setItemAnimator(new DefaultItemAnimator());

                Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
                LayoutAnimationController controller = new LayoutAnimationController(anim);
                // Each child starts its bottom_in animation 0.4 of the animation's duration after
                // the previous one, in adapter order.
                controller.setDelay(0.4f);
                controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
                recyclerView.setLayoutAnimation(controller);

                // Items are set last, after the layout animation is installed, so the grid's first
                // layout plays it.
                adapter.setItems(group.getContent());
            }
        }
    }
}
