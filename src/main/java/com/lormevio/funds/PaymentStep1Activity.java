/*
 * Collects the first page of the payment flow. Tapping either city row opens PaymentCitiesActivity
 * with request code 1 or 2, and onActivityResult stores the returned city in paymentCity or
 * censusCity. The next button runs validateForm and then loadBasicInfo. loadBasicInfo posts both
 * city ids and the household type, fills the server's PaymentBasicInfoData with the form values
 * and opens PaymentStep2Activity. A PaymentStepFinishEvent closes this screen.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;
import com.lormevio.busevents.PaymentStepFinishEvent;
import com.lormevio.data.PaymentBasicInfoData;
import com.lormevio.data.PaymentCityData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.InputUtils;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.StringUtils;

import org.json.JSONObject;

/**
 * 安心缴第一步：缴存城市、个人信息、户籍，取得可缴项目后进入第二步
 */
public class PaymentStep1Activity extends BaseActivity {

    private TextView paymentCityView;
    private TextView censusCityView;
    private EditText nameInput;
    private EditText idCardInput;
    private EditText phoneInput;
    private EditText companyInput;
    private RadioGroup censusTypeGroup;

    /**
     * Both stay null until a city is picked. validateForm refuses to continue while either is
     * null, and loadBasicInfo relies on that when it reads their ids.
     */
    private PaymentCityData.PaymentCityItem paymentCity;
    private PaymentCityData.PaymentCityItem censusCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_step1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("公积金安心缴");

        paymentCityView = (TextView) findViewById(R.id.payment_step1_city);
        censusCityView = (TextView) findViewById(R.id.payment_step1_census);
        nameInput = (EditText) findViewById(R.id.payment_step1_name);
        idCardInput = (EditText) findViewById(R.id.payment_step1_id_card);
        phoneInput = (EditText) findViewById(R.id.payment_step1_phone);
        companyInput = (EditText) findViewById(R.id.payment_step1_company);
        censusTypeGroup = (RadioGroup) findViewById(R.id.payment_step1_census_type);
        InputUtils.restrictIdCard(idCardInput);
        InputUtils.restrictMobile(phoneInput);
        setClickListenersById(R.id.payment_step1_city_layout, R.id.payment_step1_census_layout, R.id.payment_step1_next);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.payment_step1_city_layout:
                // onActivityResult uses request codes 1 and 2 to decide which field receives the
                // picked city.
                startActivityForResult(PaymentCitiesActivity.newIntent(this, "选择缴存城市"), 1);
                break;
            case R.id.payment_step1_census_layout:
                startActivityForResult(PaymentCitiesActivity.newIntent(this, "选择户籍所在地"), 2);
                break;
            case R.id.payment_step1_next:
                if (validateForm()) {
                    loadBasicInfo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择城市页以 RESULT_CANCELED 返回所选城市，按数据判断
        if (data == null) {
            return;
        }
        PaymentCityData.PaymentCityItem city = (PaymentCityData.PaymentCityItem) data.getSerializableExtra("PaymentCityItem");
        if (city == null) {
            return;
        }
        // The payment city shows only the city name, while the household city shows the province
        // name followed directly by the city name, with no separator.
        if (requestCode == 1) {
            paymentCity = city;
            paymentCityView.setText(city.getCityName());
        } else if (requestCode == 2) {
            censusCity = city;
            censusCityView.setText(city.getProvinceName() + city.getCityName());
        }
    }

    /**
     * Checks fields top to bottom and stops at the first failure, showing only that toast. The
     * order is payment city, name, ID card (blank, then birth date check), phone (blank, then
     * format), company, then household city. Name and company are checked on untrimmed text with
     * StringUtils.isBlank.
     */
    private boolean validateForm() {
        String idCard = idCardInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        if (paymentCity == null) {
            showToast("请选择缴存城市");
            return false;
        }
        if (StringUtils.isBlank(nameInput.getText().toString())) {
            showToast("请输入姓名");
            return false;
        }
        if (StringUtils.isBlank(idCard)) {
            showToastRes(R.string.empty_id_card_hint);
            return false;
        } else if (!AppUtils.isValidBirthDate(idCard)) {
            showToastRes(R.string.invalid_id_card_hint);
            return false;
        }
        if (StringUtils.isBlank(phone)) {
            showToastRes(R.string.empty_mobile_number_hint);
            return false;
        } else if (!InputUtils.isValidMobile(phone)) {
            showToastRes(R.string.invalid_mobile_number_hint);
            return false;
        }
        if (StringUtils.isBlank(companyInput.getText().toString())) {
            showToast("请输入工作单位");
            return false;
        }
        if (censusCity == null) {
            showToast("请选择户籍所在地");
            return false;
        }
        return true;
    }

    /**
     * 按缴存城市和户籍取得可缴项目、基数范围、起缴月份和服务期限
     */
    private void loadBasicInfo() {
        if (!checkNetwork()) {
            return;
        }
        // 1 城镇户口，2 农村户口
        final String censusType = censusTypeGroup.getCheckedRadioButtonId() == R.id.payment_step1_census_rural ? "2" : "1";
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("tocity", paymentCity.getCityId());
        params.add("regResidenceCityId", censusCity.getCityId());
        params.add("regResidenceProperty", censusType);
        showProgress();
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getPaymentBasicInfoUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                // Only code 1 counts as success; otherwise the server description is shown, with a
                // generic error string as fallback.
                if (msg.getCode() != 1) {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    return;
                }
                JSONObject results = msg.getResult().optJSONObject("results");
                // When results is absent, null is passed to fromJson; a null info from either case
                // ends in the generic error toast below.
                PaymentBasicInfoData info = JsonUtils.fromJson(results == null ? null : results.toString(), PaymentBasicInfoData.class);
                if (info == null) {
                    showToastRes(R.string.gjj_friendly_error_toast);
                    return;
                }
                PaymentBasicInfoData.PaymentUserInfo userInfo = info.getUserInfo();
                // Creates an empty user info when the server sends none, so the form values below
                // have an object to go into.
                if (userInfo == null) {
                    userInfo = new PaymentBasicInfoData.PaymentUserInfo();
                    info.setUserInfo(userInfo);
                }
                // The form values are read again here, trimmed, and the step-two screen receives
                // them. The household city goes by id and name, and the type as "1" or "2".
                userInfo.setPaymentCityId(paymentCity.getCityId());
                userInfo.setPaymentCityName(paymentCity.getCityName());
                userInfo.setUserName(nameInput.getText().toString().trim());
                userInfo.setUserIdCard(idCardInput.getText().toString().trim());
                userInfo.setUserPhone(phoneInput.getText().toString().trim());
                userInfo.setUserCompanyName(companyInput.getText().toString().trim());
                userInfo.setUserCensusArea(censusCity.getCityId());
                userInfo.setUserCensusName(censusCity.getCityName());
                userInfo.setUserCensusType(censusType);
                startActivity(PaymentStep2Activity.createIntent(PaymentStep1Activity.this, info));
            }
        });
    }

    @Subscribe
    public void onPaymentStepFinishEvent(PaymentStepFinishEvent event) {
        // Closes this first step when the flow signals that it is finished, so going back does not
        // land on a completed form.
        finish();
    }
}
