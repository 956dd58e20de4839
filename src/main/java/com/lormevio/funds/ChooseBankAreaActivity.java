/*
 * A two-level picker: first a list of provinces, then the cities of the chosen province, returning
 * both names. loadAreas fetches "results.areas" once and keeps it in areas. One adapter is reused
 * for both levels, and the province field tells which level is showing, with null meaning
 * provinces. Tapping a province swaps the adapter to its city list; tapping a city returns
 * BANK_PROVINCE and BANK_CITY with RESULT_OK. The toolbar home button and the back key step from
 * cities back to provinces instead of leaving the screen.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.lormevio.adapter.StringAdapter;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区：先选省份，再选城市，结果 BANK_PROVINCE、BANK_CITY
 */
public class ChooseBankAreaActivity extends BaseActivity implements StringAdapter.OnStringClickListener {

    private StringAdapter adapter;
    /**
     * Parsed once per screen and null until the first successful response; the list only gets
     * items after that, so clicks never reach this before it is set.
     */
    private List<AreaData> areas;
    private String province;//已选的省份，为空时显示省份列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bank_area);
        initViews();
        loadAreas();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("选择地区");
        toolbar.setNavigationIcon(R.drawable.arrow_left_blue);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_777777));
        setSupportActionBar(toolbar);

        adapter = new StringAdapter(this, R.layout.list_simple_item);
        adapter.setOnStringClickListener(this);
        ((ListView) findViewById(R.id.lv_area)).setAdapter(adapter);
    }

    private void loadAreas() {
        if (checkNetwork()) {
            showProgress();
            HttpClientUtils.post(this, ApiConfig.getInstance(this).getBankAreaUrl(), null, new ResultCallback() {
                @Override
                public void onResult(RequestMsg msg) {
                    hideProgress();
                    if (msg.getCode() == 1) {
                        JSONObject results = msg.getResult().optJSONObject("results");
                        JSONArray list = results == null ? null : results.optJSONArray("areas");
                        if (list != null) {
                            areas = JsonUtils.fromJsonList(list.toString(), AreaData.class);
                            showProvinces();
                        }
                    } else {
                        showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            });
        }
    }

    private void showProvinces() {
        // Resetting province here is what makes the next tap count as a province choice again.
        province = null;
        List<String> names = new ArrayList<>();
        for (AreaData area : areas) {
            names.add(area.province);
        }
        adapter.setItems(names);
    }

    @Override
    public void onStringClick(String text) {
        // At province level, the tapped text is matched back to its AreaData by name; if two areas
        // share a name, the first wins because of the break.
        if (province == null) {
            for (AreaData area : areas) {
                if (area.province.equals(text)) {
                    province = text;
                    // From here the adapter shows city names, so the next click takes the else
                    // branch and returns a result.
                    adapter.setItems(area.cities);
                    break;
                }
            }
        } else {
            Intent data = new Intent();
            data.putExtra("BANK_PROVINCE", province);
            data.putExtra("BANK_CITY", text);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //城市列表中，返回到省份列表
        if (item.getItemId() == android.R.id.home && province != null) {
            showProvinces();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (province != null) {
            showProvinces();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One element of the "areas" array: a province name and the city names shown once that
     * province is chosen.
     */
    private static class AreaData {
        String province;
        List<String> cities;
    }
}
