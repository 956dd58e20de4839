/*
 * Looks up a housing fund account number by ID card. The submit click checks that the trimmed
 * input is not blank and passes AppUtils.isValidBirthDate. queryAccount then posts it as cardNo
 * and, on code 1, shows the account label plus the returned accountNo.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.InputUtils;
import com.lormevio.util.StringUtils;

import org.json.JSONObject;

/**
 * 查询公积金账号：按身份证号查询
 */
public class QueryCountActivity extends BaseActivity {

    private EditText certificateInput;
    private TextView accountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_count);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("查询账号");
        setSupportActionBar(toolbar);

        // The title and input come from an included row, so they are found inside
        // include_certificate rather than directly on the activity.
        View includeCertificate = findViewById(R.id.include_certificate);
        TextView tvCertificateTitle = (TextView) includeCertificate.findViewById(R.id.tv_item_title);
        tvCertificateTitle.setText(R.string.certificate_number);
        certificateInput = (EditText) includeCertificate.findViewById(R.id.et_item_input);
        certificateInput.setHint(R.string.empty_id_card_hint);
        InputUtils.restrictIdCard(certificateInput);

        accountText = (TextView) findViewById(R.id.query_count_result);
        setClickListenersById(R.id.query_count_submit);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.query_count_submit) {
            String cardNo = certificateInput.getText().toString().trim();
            // Each failure shows one toast and sends nothing; only a card that passes both checks
            // reaches queryAccount.
            if (StringUtils.isBlank(cardNo)) {
                showToastRes(R.string.empty_id_card_hint);
            } else if (!AppUtils.isValidBirthDate(cardNo)) {
                showToastRes(R.string.invalid_id_card_hint);
            } else {
                queryAccount(cardNo);
            }
        }
    }

    private void queryAccount(String cardNo) {
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("cardNo", cardNo);
        // The callback hides this progress first, whatever the outcome.
        showProgress();
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getQueryAccountUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                if (msg.getCode() == 1) {
                    JSONObject results = msg.getResult().optJSONObject("results");
                    // A success without a results object leaves the label unchanged. An accountNo
                    // missing from results prints as an empty string after the label, because
                    // optString defaults to "".
                    if (results != null) {
                        accountText.setText(getString(R.string.account) + "：" + results.optString("accountNo"));
                        accountText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An error keeps on screen whatever result an earlier query displayed.
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }
}
