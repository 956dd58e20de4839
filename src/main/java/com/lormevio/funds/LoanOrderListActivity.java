/*
 * Lists the user's loan orders and sends a tapped order to the matching page. onCreate sets up the
 * toolbar and list, then fetches the orders once into LoanOrderAdapter. A tapped order with istate
 * 0 triggers a second request for its current step, which openStepPage maps to the auth, bank-card
 * or detail-info page. Orders with istate 1 to 10 open the detail page directly, and any other
 * state shows the generic error toast. The adapter holds the loaded orders, and clicks read them
 * back from it by position.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.adapter.LoanOrderAdapter;
import com.lormevio.data.LoanOrderInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.logger.Logger;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.NumberUtils;
import com.lormevio.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class LoanOrderListActivity extends BaseActivity {

    private ListView orderListView;
    /**
     * Created in bindViews. Both fetchOrders and the item click listener use it, so bindViews must
     * run before loadOrders.
     */
    private LoanOrderAdapter orderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_order);
        initSwipeBack();
        bindViews();
        loadOrders();
    }

    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.gjj_user_center_myloan);
    }

    private void bindViews() {
        // Registered as the list's empty view, so this image shows whenever the adapter has no
        // items, including before the first response and after a failed one.
        ImageView emptyView = (ImageView) findViewById(R.id.tv_empty_view);
        orderListView = (ListView) findViewById(R.id.lv_loan_order);

        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter directly, so it only works while the adapter is
                // the list's sole data source and no header views exist.
                LoanOrderInfo info = (LoanOrderInfo) orderAdapter.getItem(position);
                Logger.printFormat(info.toString(), new Object[0]);
                onOrderClick(info);
            }
        });
        orderListView.setEmptyView(emptyView);
        orderAdapter = new LoanOrderAdapter(this, R.layout.list_loan_order_item);
        orderListView.setAdapter(orderAdapter);
    }

    private void loadOrders() {
        // The only loading entry point; the list is fetched once, when the screen is created.
        fetchOrders();
    }

    private void fetchOrders() {
        showProgress();
        // Posts with no parameters; the orders are read from the array at results.list.
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getLoanOrderListUrl(), null, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                if (msg.getCode() == 1) {
                    try {
                        JSONObject resJson = msg.getResult().getJSONObject("results");
                        // optJSONArray returns null when results has no list. The toString call
                        // then throws inside the try, and the adapter keeps its previous items
                        // with no toast.
                        JSONArray array = resJson.optJSONArray("list");
                        List<LoanOrderInfo> orders = JsonUtils.fromJsonList(array.toString(), LoanOrderInfo.class);
                        orderAdapter.setItems(orders);
                    } catch (Exception e) {

                    }
                } else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    private void onOrderClick(LoanOrderInfo order) {
        if (order != null) {
            // istate is an int field on LoanOrderInfo, so it is compared directly without string
            // parsing.
            switch (order.istate) {

                case 0:
                    // State 0 does not say which step the order stopped at, so the server is asked
                    // before any page opens.
                    queryOrderStatus(order);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    // States 1 to 10 all share the order detail page, which receives the whole
                    // order object.
                    LoanDetailOrderActivity.start(this, order);
                    break;
                default:
                    showToastRes(R.string.gjj_friendly_error_toast);
                    break;
            }
        }
    }

    /**
     * Uses the same step mapping as the intro screen's resume path: 0 auth, 1 bank card, 2 or 3
     * detail info, and 4 nothing. Any other step shows the error toast. A blank orderId skips
     * everything.
     */
    private void openStepPage(int step, String orderId) {
        if (!StringUtils.isBlank(orderId)) {
            switch (step) {
                case 0:
                    LoanAuthActivity.launch(this, orderId);
                    break;
                case 1:
                    LoanBankCardActivity.launch(this, orderId);
                    break;
                case 2:
                case 3:
                    //添加详细信息
                    LoanFillDetailInfoActivity.start(this, orderId);
                    break;
                case 4:
                    break;
                default:
                    showToastRes(R.string.gjj_friendly_error_toast);
                    break;
            }
        }
    }

    /**
     * Sends applyId and itype 0, then hands the step found in results.istate to openStepPage. For
     * example, a response of {"istate":"2"} opens LoanFillDetailInfoActivity for this order. A
     * null order sends nothing and shows no spinner.
     */
    private void queryOrderStatus(final LoanOrderInfo info) {
        if (info != null) {
            showProgress();
            String url = ApiConfig.getInstance(this).getOrderStateUrl();
            FormEncodingBuilder params = new FormEncodingBuilder();
            params.add("applyId", info.capplyid);
            params.add("itype", "0");
            HttpClientUtils.post(this, url, params, new ResultCallback() {
                @Override
                public void onResult(RequestMsg msg) {
                    hideProgress();
                    if (msg.getCode() == 1) {
                        try {
                            JSONObject json = msg.getResult().getJSONObject("results");
                            // A missing or non-numeric istate depends on NumberUtils.parseInt's
                            // handling; a JSON error from getJSONObject ends in the toast below.
                            int step = NumberUtils.parseInt(json.optString("istate"));
                            openStepPage(step, info.capplyid);
                        } catch (Exception e) {
                            showToastRes(R.string.gjj_friendly_error_toast);
                        }
                    } else {
                        showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            });
        }
    }

    /**
     * Needs no extras; the screen loads its orders itself in onCreate.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoanOrderListActivity.class);
        context.startActivity(intent);
    }

}
