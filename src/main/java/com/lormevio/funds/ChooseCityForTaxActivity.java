/*
 * Lets the tax calculator user pick a city whose rates come from the server, and returns the
 * chosen entry. loadCities posts to the tax-cities URL; on code 1 it parses "results.cities" into
 * InsuranceTaxData rows for the adapter, and any other code shows the server description or a
 * fallback toast. Unlike the bank pickers, selection is handled by a plain list item listener.
 * That listener returns adapter.getItem(position) as EXTRA_KEY_CITY with RESULT_OK and finishes.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lormevio.adapter.InsuranceTaxAdapter;
import com.lormevio.data.InsuranceTaxData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个税计算器：选择城市（各城市的社保、公积金缴存比例由服务器提供）
 */
public class ChooseCityForTaxActivity extends BaseActivity {

    private InsuranceTaxAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city_for_tax);
        initViews();
        loadCities();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("选择城市");
        toolbar.setNavigationIcon(R.drawable.arrow_left_blue);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_777777));
        setSupportActionBar(toolbar);

        adapter = new InsuranceTaxAdapter(this, R.layout.list_simple_item);
        ListView listView = (ListView) findViewById(R.id.lv_city);
        listView.setAdapter(adapter);
        // The listener reads straight from the adapter, so the position refers to the rows the
        // adapter holds at the moment of the tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The whole parsed row is passed back, not only a city name, so the caller gets
                // the server-provided values along with it.
                data.putExtra("EXTRA_KEY_CITY", adapter.getItem(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void loadCities() {
        // Offline, no request is made and the list stays empty.
        if (checkNetwork()) {
            showProgress();
            HttpClientUtils.post(this, ApiConfig.getInstance(this).getTaxCitiesUrl(), null, new ResultCallback() {
                @Override
                public void onResult(RequestMsg msg) {
                    hideProgress();
                    if (msg.getCode() == 1) {
                        JSONObject results = msg.getResult().optJSONObject("results");
                        JSONArray cities = results == null ? null : results.optJSONArray("cities");
                        // An absent "results" object or "cities" array leaves the list as it was,
                        // with no message.
                        if (cities != null) {
                            adapter.setItems(JsonUtils.fromJsonList(cities.toString(), InsuranceTaxData.class));
                        }
                    } else {
                        showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            });
        }
    }
}
