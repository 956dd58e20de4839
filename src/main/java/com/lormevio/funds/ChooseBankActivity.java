/*
 * Shows a list of banks fetched from the server and returns the tapped one to the caller. onCreate
 * builds the toolbar and list, then loadBanks posts to the bank-list URL. On a response with code
 * 1, the "results.banks" array is parsed into BankInfo items for the adapter; any other code shows
 * the server's description or a fallback toast. The adapter calls back onBankClick, which returns
 * the bank under "LOAN_BANK" with RESULT_OK and closes the screen.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.lormevio.adapter.BankAdapter;
import com.lormevio.data.BankInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 贷款绑卡：选择开户银行，结果 LOAN_BANK
 */
public class ChooseBankActivity extends BaseActivity implements BankAdapter.OnBankClickListener {

    private BankAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bank);
        // initViews must run before loadBanks, because the response callback writes into the
        // adapter created there.
        initViews();
        loadBanks();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("选择银行");
        toolbar.setNavigationIcon(R.drawable.arrow_left_blue);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_777777));
        setSupportActionBar(toolbar);

        adapter = new BankAdapter(this, R.layout.list_simple_item);
        adapter.setOnBankClickListener(this);
        ((ListView) findViewById(R.id.lv_bank)).setAdapter(adapter);
    }

    private void loadBanks() {
        // With no network, nothing is requested and the list stays empty; no retry is scheduled
        // here.
        if (checkNetwork()) {
            showProgress();
            HttpClientUtils.post(this, ApiConfig.getInstance(this).getBankListUrl(), null, new ResultCallback() {
                @Override
                public void onResult(RequestMsg msg) {
                    hideProgress();
                    if (msg.getCode() == 1) {
                        JSONObject results = msg.getResult().optJSONObject("results");
                        JSONArray banks = results == null ? null : results.optJSONArray("banks");
                        // A missing "results" object or "banks" array leaves the list unchanged
                        // and shows no toast.
                        if (banks != null) {
                            adapter.setItems(JsonUtils.fromJsonList(banks.toString(), BankInfo.class));
                        }
                    } else {
                        showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            });
        }
    }

    @Override
    public void onBankClick(BankInfo bank) {
        Intent data = new Intent();
        // The whole BankInfo object travels in the result Intent, not just its name, so it must be
        // a type putExtra accepts.
        data.putExtra("LOAN_BANK", bank);
        setResult(RESULT_OK, data);
        finish();
    }
}
