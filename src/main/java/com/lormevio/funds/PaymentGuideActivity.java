/*
 * Shows a server-supplied list of deposit guide entries and a submit button that leads into the
 * first payment step. onCreate sets the layout and calls initSwipeBack, which binds the toolbar,
 * the list container and the button. It then calls loadGuideItems, which posts a request. The
 * callback parses the reply into CalcGuideItemData objects and hands them to showGuideItems. That
 * method rebuilds courseLayout, and tapping a row opens WebActivity with the entry's name and
 * link. courseLayout is assigned in initSwipeBack and used by showGuideItems, so that call has to
 * stay first.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.push2.ViewHolders;
import com.lormevio.data.CalcGuideItemData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.LoginDialogs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴存指南页面
 */
public class PaymentGuideActivity extends BaseActivity {

    /**
     * Starts the payment flow when a user is logged in; otherwise it asks for a login.
     */
    private TextView submitButton;
    /**
     * Container that showGuideItems empties and refills with rows and dividers.
     */
    private LinearLayout courseLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_guide);
        initSwipeBack();

        loadGuideItems();

    }

    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("缴存指南");

        courseLayout = (LinearLayout) findViewById(R.id.payment_guide_course_layout);

        submitButton = (TextView) findViewById(R.id.payment_guide_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored appId counts as not logged in, so the user gets a toast and the
                // normal login dialog instead of PaymentStep1Activity.
                if (TextUtils.isEmpty(AppUtils.getUserString(PaymentGuideActivity.this, "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginDialogs.show(getSupportFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);
                } else {
                    Intent intent = new Intent(PaymentGuideActivity.this, PaymentStep1Activity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 请求缴存引导数据
     */
    private void loadGuideItems() {
        // When checkNetwork is false, no request is sent and no progress indicator is shown.
        if (checkNetwork()) {
            showProgress();
            FormEncodingBuilder params = new FormEncodingBuilder();
            params.add("measuresType", "2");
            String url = ApiConfig.getInstance(this).getGuideUrl();

            HttpClientUtils.post(this, url, params, new ResultCallback() {
                @Override
                public void onResult(RequestMsg msg) {
                    // Progress is hidden before the code is checked, so it goes away on success
                    // and on failure alike.
                    hideProgress();
                    if (msg.getCode() == 1) {
                        try {
                            if (msg.getResult() != null) {
                                JSONObject jsonObject = msg.getResult().getJSONObject("results");
                                // org.json's getJSONObject and getJSONArray throw JSONException
                                // when a key is missing, so a reply without "results" or "data"
                                // ends in the catch below and shows the friendly error toast.
                                if (jsonObject != null && jsonObject.getJSONArray("data") != null) {
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    ArrayList<CalcGuideItemData> items = new ArrayList<CalcGuideItemData>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonItem = (JSONObject) array.get(i);
                                        CalcGuideItemData item = new CalcGuideItemData();
                                        // optString yields an empty string for a missing field, so
                                        // an entry without lname or llink still becomes a row.
                                        item.setLname(jsonItem.optString("lname"));
                                        item.setLlink(jsonItem.optString("llink"));
                                        items.add(item);
                                    }

                                    // An empty "data" array still reaches showGuideItems, which
                                    // then leaves the container empty.
                                    showGuideItems(items);
                                }
                            }
                        } catch (JSONException e) {
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        }
                    } else {
                        // A non-1 code shows the server's description, falling back to the generic
                        // error string.
                        showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            });
        }
    }

    /**
     * 显示缴存指南条目
     *
     * @param items 缴存指南数据
     */
    private void showGuideItems(ArrayList<CalcGuideItemData> items) {
        // Clearing first keeps a repeated load from stacking duplicate rows.
        courseLayout.removeAllViews();

        // 添加课程列表
        for (int i = 0; i < items.size(); i++) {
            // Dividers go only between rows, so three entries give rows and dividers in the order
            // row, divider, row, divider, row.
            if (i > 0) {
                // 添加分隔线组件
                FrameLayout frameLayout = new FrameLayout(this);
                // The divider is one pixel high and spans the full width.
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1
                ));
                frameLayout.setBackgroundResource(R.drawable.gjj_list_white_selector);

                View view = new View(this);
                view.setBackgroundResource(R.color.gjj_divider_color);
                FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                );
                // The divider line is inset on the left by the guide padding, while its frame
                // keeps the list selector background across the whole width.
                viewLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.gjj_loan_guide_padding_left), 0, 0, 0);
                view.setLayoutParams(viewLayoutParams);
                frameLayout.addView(view);

                courseLayout.addView(frameLayout);
            }

            // 解析数据并给相应控件赋值
            final CalcGuideItemData item = items.get(i);
            // Inflating with attachToRoot false gives the row courseLayout's layout params without
            // attaching it; the row is added explicitly at the end of the loop.
            RelativeLayout courseItemLayout = (RelativeLayout) LayoutInflater.from(PaymentGuideActivity.this)
                .inflate(R.layout.list_calc_guide_item, courseLayout, false);
            TextView titleTextView = ViewHolders.findView(courseItemLayout, R.id.calc_guide_item_title);
            titleTextView.setText(item.getLname());
            courseItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item captured for this row supplies the page title and the URL.
                    WebActivity.launch(PaymentGuideActivity.this, item.getLname(), item.getLlink());
                }
            });
            courseLayout.addView(courseItemLayout);
        }
    }
}
