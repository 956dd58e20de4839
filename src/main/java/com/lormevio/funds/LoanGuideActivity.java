/*
 * Shows the housing-fund loan guide for the user's city. If the city is not supported, the result
 * area is hidden and an image is shown instead. Otherwise a cached loan-calculation result stored
 * per city picks one of three displays. A server request then fills the course list with guide
 * entries, each opening a web page. A local broadcast receiver registered in onCreate redraws the
 * result whenever that action is sent, and it is unregistered in onDestroy. The fixed buttons open
 * city-specific web pages or the loan calculator.
 */
package com.lormevio.funds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.push2.ViewHolders;
import com.lormevio.data.CalcGuideItemData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HousingFundUrls;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanGuideActivity extends BaseActivity implements View.OnClickListener {

    private ImageView firstImage;                     // 第一次进入界面的显示图片
    private LinearLayout contentLayout;               // 内容界面
    private TextView loanMoney;                       // 贷款金额
    private TextView loanMoneyUnit;                   // 贷款金额单位
    private LinearLayout courseLayout;                // 操作流程内容界面
    private TextView resubmitButton;                  // 前往计算
    private TextView footerDesc;                      // 结果的文字描述
    private RelativeLayout resultLayout;              // 结果界面
    private ImageView noSupportImage;                 // 城市暂不支持显示图片

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Used by refreshResultView for the cache key and by onClick to build every web URL, so it
     * must be read before either runs.
     */
    private String cityCode;

    /**
     * The intent's contents are not used. A non-null intent only gates reading the city code from
     * AppUtils.
     */
    private void readCityCode(Intent intent) {
        if (intent != null) {
            cityCode = AppUtils.getCityCode(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_guide);
        // Runs before refreshResultView and before any click, because both depend on cityCode.
        readCityCode(getIntent());
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.gjj_loan_guide_title));
        resultLayout = (RelativeLayout) findViewById(R.id.loan_guide_result_Layout);
        noSupportImage = (ImageView) findViewById(R.id.loan_guide_nosupport_layout);
        firstImage = (ImageView) findViewById(R.id.loan_guide_first_image);
        contentLayout = (LinearLayout) findViewById(R.id.loan_guide_content_layout);
        loanMoneyUnit = (TextView) findViewById(R.id.loan_guide_loanmoney_unit);
        loanMoney = (TextView) findViewById(R.id.loan_guide_loanmoney);
        courseLayout = (LinearLayout) findViewById(R.id.loan_guide_course_layout);
        resubmitButton = (TextView) findViewById(R.id.loan_guide_resubmit);
        footerDesc = (TextView) findViewById(R.id.loan_guide_footer_desc);
        findViewById(R.id.loan_guide_premise).setOnClickListener(this);
        findViewById(R.id.loan_guide_process).setOnClickListener(this);
        findViewById(R.id.loan_guide_required_data).setOnClickListener(this);
        resubmitButton.setOnClickListener(this);
        // Called only after every view field has been looked up, since it sets visibility and text
        // on them.
        refreshResultView();// 刷新界面显示
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Any local broadcast with this action calls refreshResultView again, for example after a
        // new calculation has been cached.
        localBroadcastManager.registerReceiver(stateReceiver, new IntentFilter("UPDATE_LOAN_GUIDE_VIRSUAL_STATE"));

        loadCalcGuideItems();
    }

    /**
     * Created with the instance, so it exists before onCreate registers it and is still the same
     * object when onDestroy unregisters it.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                refreshResultView();
            }
        }
    };

    /**
     * 刷新界面显示
     */
    private void refreshResultView() {
        // The cache key is suffixed with cityCode, so each city keeps its own result. "-1" is the
        // default when nothing is stored and shows the first-time text with unit and footer
        // hidden. "0" shows the insufficient text. Any other value, such as "35", is shown as the
        // amount with the unit visible.
        if (HousingFundUrls.isSupportedCity(cityCode)) {
            String defaultValue = AppUtils.getUserString(this,
                    "LOCAL_LOAN_CALC_RESULT_KEY_" + cityCode, "-1");  // 获取缓存数据,判断是否可以贷款
            // 判断第一次还是第二次
            if ("-1".equals(defaultValue)) {
                firstImage.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loanMoneyUnit.setVisibility(View.GONE);
                loanMoney.setText(getString(R.string.gjj_loan_guide_money_first));
                courseLayout.setVisibility(View.VISIBLE);
                resubmitButton.setText(getString(R.string.gjj_loan_guide_first_submit));
                footerDesc.setVisibility(View.GONE);

            } else if ("0".equals(defaultValue)) {
                firstImage.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loanMoneyUnit.setVisibility(View.GONE);
                loanMoney.setText(getString(R.string.gjj_loan_guide_money_insufficient));
                courseLayout.setVisibility(View.VISIBLE);
                resubmitButton.setText(getString(R.string.gjj_loan_guide_second_submit));
                footerDesc.setVisibility(View.VISIBLE);
            } else {
                firstImage.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loanMoneyUnit.setVisibility(View.VISIBLE);
                loanMoney.setText(defaultValue);
                courseLayout.setVisibility(View.VISIBLE);
                resubmitButton.setText(getString(R.string.gjj_loan_guide_second_submit));
                footerDesc.setVisibility(View.VISIBLE);
            }

        } else {
            // Unsupported cities get no cached-result lookup and no resubmit button.
            noSupportImage.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            resubmitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped entirely when checkNetwork fails. A successful reply must hold results.data as an
     * array. getJSONObject and getJSONArray throw JSONException when a key is missing, and the
     * catch turns that into the friendly error toast.
     */
    private void loadCalcGuideItems() {
        if (checkNetwork()) {
            FormEncodingBuilder params = new FormEncodingBuilder();
            params.add("measuresType", "1");
            showProgress();
            HttpClientUtils.post(this, ApiConfig.getInstance(this).getMeasuresUrl(), params, new ResultCallback() {
                @Override
                public void onResult(RequestMsg result) {
                    hideProgress();
                    if (result.getCode() == 1) {
                        try {
                            if (result.getResult() != null) {
                                JSONObject jsonObject = result.getResult().getJSONObject("results");
                                if (jsonObject != null && jsonObject.getJSONArray("data") != null) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    ArrayList<CalcGuideItemData> calcGuideItemDatas = new ArrayList<CalcGuideItemData>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject itemObject = (JSONObject) jsonArray.get(i);
                                        CalcGuideItemData itemData = new CalcGuideItemData();
                                        // optString yields an empty string for a missing lname or
                                        // llink, so an item is still added, just with blank text
                                        // or link.
                                        itemData.setLname(itemObject.optString("lname"));
                                        itemData.setLlink(itemObject.optString("llink"));
                                        calcGuideItemDatas.add(itemData);
                                    }
                                    // The list is shown only after the whole array parses. An
                                    // exception part-way through shows no items from this reply.
                                    showCalcGuideItems(calcGuideItemDatas);
                                }
                            }
                        } catch (JSONException e) {
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        }
                    } else {
                        showToastResFallback(result.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds courseLayout from scratch, so calling it again replaces the list instead of
     * appending. A one-pixel divider goes before every item except the first. Three items
     * therefore give five children: item, divider, item, divider, item.
     */
    private void showCalcGuideItems(ArrayList<CalcGuideItemData> data) {
        courseLayout.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            if (i > 0) {
                FrameLayout divierLayout = new FrameLayout(this);
                divierLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                divierLayout.setBackgroundResource(R.drawable.gjj_list_white_selector);

                // layout divider
                View divider = new View(this);
                divider.setBackgroundResource(R.color.gjj_divider_color);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The inner divider view is inset from the left by the guide padding, while its
                // one-pixel container spans the full width.
                lp.setMargins(getResources().getDimensionPixelSize(R.dimen.gjj_loan_guide_padding_left), 0, 0, 0);
                divider.setLayoutParams(lp);
                divierLayout.addView(divider);
                courseLayout.addView(divierLayout);
            }

            // Declared final so the click listener can capture it. Each row opens a web page
            // titled with the item name and pointing at its link.
            final CalcGuideItemData item = data.get(i);
            // Inflating with courseLayout as parent but without attaching gives the row proper
            // layout params. It is added explicitly at the end of the loop.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_calc_guide_item, courseLayout, false);
            TextView titleView = (TextView) ViewHolders.findView(view, R.id.calc_guide_item_title);
            titleView.setText(item.getLname());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.launch(LoanGuideActivity.this, item.getLname(),
                            item.getLlink());
                }
            });
            courseLayout.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // The three info rows build their URLs from cityCode through HousingFundUrls. The resubmit
        // button opens the calculator in LoanCalc mode.
        switch (v.getId()) {
            case R.id.loan_guide_premise:
                WebActivity.launch(this, getString(R.string.gjj_loan_guide_premise), HousingFundUrls.getLoanConditionsUrl(cityCode));
                break;
            case R.id.loan_guide_process:// 贷款程序说明界面
                WebActivity.launch(this, getString(R.string.gjj_loan_guide_process), HousingFundUrls.getLoanProcessUrl(cityCode));
                break;
            case R.id.loan_guide_required_data: // 贷款参考资料说明界面
                WebActivity.launch(this, getString(R.string.gjj_loan_guide_required_data), HousingFundUrls.getLoanMaterialsUrl(cityCode));
                break;
            case R.id.loan_guide_resubmit:
                startActivity(LoanCalcActivity.createIntent(this, LoanCalcActivity.CalcType.LoanCalc));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver cannot outlive the activity.
        localBroadcastManager.unregisterReceiver(stateReceiver);
    }
}
