/*
 * Lets the user type a city name, filters a city list passed in through the intent, and opens the
 * next screen for the chosen city. parseIntent stores the city list, the caller's origin
 * (searchFrom) and the business type. The origin picks both the hint text and where a tap leads. A
 * TextWatcher refilters the adapter on each edit, and the adapter reports taps back through
 * onCityClick.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.adapter.CityAdapter;
import com.lormevio.data.SupportCity;
import com.lormevio.fundhuaian.R;
import com.lormevio.util.InputUtils;
import com.lormevio.util.StringUtils;

import java.util.ArrayList;

public class SearchCityActivity extends BaseActivity implements CityAdapter.OnCityClickListener {

    private EditText searchInput;
    private ListView resultList;
    private TextView cancelButton;
    private ImageView clearButton;

    private ArrayList<SupportCity.ListEntity> cityList;
    private TextView emptyView;
    private CityAdapter cityAdapter;

    private int searchFrom;
    private int businessType = 0;  // 0 - gjj, other - shebao

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_city);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initSwipeBack();
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // This is an unchecked cast of the serializable extra. cityList is the source the adapter
        // filters on every keystroke.
        cityList = (ArrayList<SupportCity.ListEntity>) intent.getSerializableExtra("CITY_LIST");
        searchFrom = intent.getIntExtra("CITY_SEARCH_FROM", 0);
        businessType = intent.getIntExtra("PARAM_DEFAULT_BUSINESS_TYPE", 0);
    }

    private void initSwipeBack() {
        cancelButton = (TextView) findViewById(R.id.tv_search_cancel);
        cancelButton.setOnClickListener(this);

        clearButton = (ImageView) findViewById(R.id.iv_clear_text);
        clearButton.setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.et_search_city);
        searchInput.addTextChangedListener(new SearchTextWatcher());

        String defaultHint = getString(R.string.city_search_hint);
        // The hint reads searchFrom and businessType, so it reflects the intent only if
        // parseIntent has already run; with the defaults of 0, city_search_hint is used. Only
        // origin 1 gets the formatted hint, filled with the first literal for business type 0 and
        // the second otherwise.
        String gjjHint = getString(R.string.city_orgs_search_hint, businessType == 0 ? "公积金" : "社保");
        searchInput.setHint(searchFrom == 1 ? gjjHint : defaultHint);

        resultList = (ListView) findViewById(R.id.lv_search_result);
        cityAdapter = new CityAdapter(this, R.layout.list_simple_item);
        cityAdapter.setOnCityClickListener(this);
        resultList.setAdapter(cityAdapter);

        emptyView = (TextView) findViewById(R.id.tv_search_city_empty);
        resultList.setEmptyView(emptyView);
        // The empty view starts hidden so no message shows before anything is typed. Once it is
        // attached with setEmptyView, the list controls its visibility as the adapter's contents
        // change.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_search_cancel:
                InputUtils.hideKeyboard(cancelButton);
                finish();
                break;
            case R.id.iv_clear_text:
                // Setting empty text fires onTextChanged with blank input, which hides this button
                // and empties the results.
                searchInput.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCityClick(SupportCity.ListEntity city) {
        // Origin 0 opens FundHomeActivity and origin 1 opens AddAccountActivity, each with the
        // tapped city; any other origin ignores the tap.
        switch (searchFrom) {
            case 0:
                openFundHome(city);
                break;
            case 1:
                openAddAccount(city);
                break;
            default:
                break;
        }
    }

    private void openFundHome(SupportCity.ListEntity city) {
        Intent intent = new Intent(this, FundHomeActivity.class);
        intent.putExtra("CITY_SELECT", city);
        startActivity(intent);
        // Finishing removes the search screen, so Back from the next screen skips it.
        finish();
    }

    private void openAddAccount(SupportCity.ListEntity city) {
        Intent intent = new Intent(this, AddAccountActivity.class);
        intent.putExtra("CITY_SEARCH_FROM", 1);
        intent.putExtra("CITY_SELECT", city);
        startActivity(intent);
        finish();
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace-only text counts as blank, so the results and empty view are hidden
            // instead of filtering on spaces. Non-blank text is trimmed before filtering, so " ab
            // " filters the same as "ab".
            if (StringUtils.isBlank(s.toString())) {
                clearButton.setVisibility(View.GONE);
                cityAdapter.clearItems();
                emptyView.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                cityAdapter.filter(cityList, s.toString().trim());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


}
