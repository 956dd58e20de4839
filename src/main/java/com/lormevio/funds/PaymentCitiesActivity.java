/*
 * Lets the user pick a city in two stages on one RecyclerView: first a province list loaded from
 * the server, then the cities of the chosen province. The chosen city item is put in the result
 * Intent before the activity finishes. loadCities fills ProvinceAdapter once. A province click
 * fills CityAdapter and swaps it onto the same list, while back and the toolbar home button swap
 * ProvinceAdapter back. Both adapters share cityList and its layout animation, which is replayed
 * after every swap or data load.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.lormevio.data.PaymentCityData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.BorderTextVeiw;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.JsonUtils;

import java.util.List;

import org.json.JSONArray;

public class PaymentCitiesActivity extends BaseActivity
{
    /**
     * Gates only the logging of the raw server response in loadCities.
     */
    private static final boolean DEBUG = LormevioFund.debugEnabled & true;

    /**
     * Title passed in by newIntent. readPageTitle must run before initViews, which falls back to a
     * fixed default title when this is null or empty.
     */
    private String pageTitle;

    private RecyclerView cityList;

    /**
     * Built once in initViews and kept for the whole activity, so going back from the city list
     * shows the provinces again without a second request.
     */
    private ProvinceAdapter provinceAdapter;

    /**
     * Reused for every province: setCities replaces its contents, and it is attached to cityList
     * only after a province click.
     */
    private CityAdapter cityAdapter;

    /**
     * The extra key must match the one written by newIntent. A null Intent leaves pageTitle null,
     * which selects the default title.
     */
    private void readPageTitle(Intent intent)
    {
        if (intent != null)
        {
            pageTitle = intent.getStringExtra("PAYMENT_PAYMENT_CITIES_PAGE_TITLE");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read before the views are built because initViews sets the toolbar title from pageTitle.
        readPageTitle(getIntent());

        setContentView(R.layout.activity_gjj_cities);

        initViews();

        // Runs after initViews because the response callback writes into provinceAdapter and
        // cityList, which must already exist.
        loadCities();
    }

    private void initViews()
    {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        if (!TextUtils.isEmpty(pageTitle))
        {
            toolbar.setTitle(pageTitle);
        }
        else
        {
            toolbar.setTitle("选择城市");
        }

        setSupportActionBar(toolbar);

        cityList = (RecyclerView)findViewById(R.id.city_list);

        cityList.setLayoutManager(new LinearLayoutManager(this));

        // Starts with no data, so getItemCount returns 0 and the list stays empty until the server
        // answers.
        provinceAdapter = new ProvinceAdapter(null);
        cityList.setAdapter(provinceAdapter);

        // Created now but left detached; it holds no cities until a province is clicked.
        cityAdapter = new CityAdapter(null);

        cityList.setItemAnimator(new DefaultItemAnimator());

        // Each row slides in from the bottom. setDelay(.4f) starts each child 40% of the
        // animation's duration after the previous one, in normal top-to-bottom order. The
        // controller runs only when startLayoutAnimation is called after new data.
        Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        LayoutAnimationController controller = new LayoutAnimationController(slideIn);
        controller.setDelay(.4f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        cityList.setLayoutAnimation(controller);
    }

    private void loadCities()
    {
        // Without network no request is sent and the province list stays empty.
        if (checkNetwork())
        {
            showProgress();
            HttpClientUtils.post(this, ApiConfig.getInstance(this).getCitiesUrl(), null,
                    new ResultCallback()
                    {
                        @Override
                        public void onResult(RequestMsg requestMsg)
                        {
                            // The progress indicator is hidden before the code check, so it closes
                            // on both success and failure.
                            hideProgress();
                            if (DEBUG)
                            {
                                if (requestMsg.getResult() != null)
                                    Log.i("GjjCitiesActivity", requestMsg.getResult().toString());
                            }
                            // Any code other than 1 counts as failure. The server's description is
                            // passed to the toast together with a string resource used as
                            // fallback.
                            if (requestMsg.getCode() != 1)
                            {
                                showToastResFallback(requestMsg.getDesc(), R.string.gjj_friendly_error_toast);
                            }
                            else
                            {
                                JSONArray citiesArr = requestMsg.getResult().optJSONArray("results");
                                // A success without a "results" array shows nothing and no
                                // message.
                                if (citiesArr != null)
                                {
                                    // Each array element becomes a PaymentCityData that carries a
                                    // province name and that province's city list.
                                    List<PaymentCityData> cities = JsonUtils.fromJsonList(citiesArr.toString(), PaymentCityData.class);
                                    provinceAdapter.setProvinces(cities);
                                    cityList.startLayoutAnimation();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Builds the launch Intent. A null pageTitle is allowed and leads to the default toolbar
     * title.
     */
    public static Intent newIntent(Context context, String pageTitle)
    {
        Intent intent = new Intent(context, PaymentCitiesActivity.class);
        intent.putExtra("PAYMENT_PAYMENT_CITIES_PAGE_TITLE", pageTitle);
        return intent;
    }

    /**
     * First stage of the picker: one row per province, and a row click moves the shared list into
     * the city stage.
     */
    private class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.ProvinceViewHolder>
    {
        public ProvinceAdapter(List<PaymentCityData> provinces)
        {
            // A null list leaves provinces null, which getItemCount treats as zero rows.
            if (provinces != null)
                this.provinces = provinces;
        }

        /**
         * Replaces the whole list and redraws every row. Passing null empties the list.
         */
        public void setProvinces(List<PaymentCityData> provinces)
        {
            this.provinces = provinces;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position)
        {
            return super.getItemId(position);
        }

        List<PaymentCityData> provinces;

        @Override
        public ProvinceViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createProvinceViewHolder(parent, viewType);
        }

        public ProvinceViewHolder createProvinceViewHolder(ViewGroup parent, int viewType)
        {
            // Both adapters inflate the same row layout. Its root view must be a BorderTextVeiw,
            // because the view holders cast it to that type.
            View itemView = LayoutInflater.from(PaymentCitiesActivity.this).inflate(R.layout.city_list_item, parent, false);
            return new ProvinceViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ProvinceViewHolder holder, int position)
        {
            bindProvinceViewHolder(holder, position);
        }

        public void bindProvinceViewHolder(ProvinceViewHolder holder, final int position)
        {
            holder.provinceView.setText(provinces.get(position).getProvinceName());
            holder.provinceView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Switch the list to the cities of the chosen province
                    PaymentCityData province = provinces.get(position);
                    // The province name travels with the city list so that the later city click
                    // can attach it to the returned item.
                    cityAdapter.setCities(province.getCity(), province.getProvinceName());
                    cityList.setAdapter(cityAdapter);
                    cityList.startLayoutAnimation();
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return provinces == null ? 0 : provinces.size();
        }

        class ProvinceViewHolder extends RecyclerView.ViewHolder
        {
            BorderTextVeiw provinceView;

            public ProvinceViewHolder(View itemView)
            {
                super(itemView);
                // Styling is applied once per holder, so recycled rows keep it. The 10 dp left
                // padding is converted to pixels for the current screen density.
                provinceView = (BorderTextVeiw)itemView;
                provinceView.setParams(true, null);
                provinceView.setPaddingLeft(AppUtils.dpToPx(PaymentCitiesActivity.this, 10.0F), false);
            }
        }
    }

    /**
     * Second stage of the picker: lists the cities of one province and ends the activity when one
     * is chosen.
     */
    private class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder>
    {

        List<PaymentCityData.PaymentCityItem> cities;
        /**
         * Set together with cities in setCities. It names the province that the current city list
         * belongs to.
         */
        String provinceName;

        public CityAdapter(List<PaymentCityData.PaymentCityItem> cities)
        {
            // A null list leaves cities null, which getItemCount treats as zero rows.
            if (cities != null)
                this.cities = cities;
        }

        public void setCities(List<PaymentCityData.PaymentCityItem> cities, String provinceName)
        {
            this.cities = cities;
            this.provinceName = provinceName;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position)
        {
            return super.getItemId(position);
        }


        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createCityViewHolder(parent, viewType);
        }

        public CityViewHolder createCityViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(PaymentCitiesActivity.this).inflate(R.layout.city_list_item, parent, false);
            return new CityViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CityViewHolder holder, int position)
        {
            bindCityViewHolder(holder, position);
        }

        public void bindCityViewHolder(CityViewHolder holder, final int position)
        {
            holder.cityView.setText(cities.get(position).getCityName());
            holder.cityView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    PaymentCityData.PaymentCityItem cityItem = cities.get(position);
                    // Copies the stored province name into the item before returning it, so the
                    // caller receives city and province together. The item goes into the Intent
                    // under the key "PaymentCityItem", and finish delivers that Intent to a caller
                    // that started this activity for a result.
                    cityItem.setProvinceName(provinceName);
                    intent.putExtra("PaymentCityItem", cityItem);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return cities == null ? 0 : cities.size();
        }

        class CityViewHolder extends RecyclerView.ViewHolder
        {
            BorderTextVeiw cityView;

            public CityViewHolder(View itemView)
            {
                super(itemView);
                cityView = (BorderTextVeiw)itemView;
                cityView.setParams(true, null);
                cityView.setPaddingLeft(AppUtils.dpToPx(PaymentCitiesActivity.this, 10.0F), false);
            }
        }
    }

    /**
     * Only the home button in city mode is handled here. In province mode, home falls through to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // From the city list, "up" returns to the province list
        if (item.getItemId() == android.R.id.home && cityList.getAdapter() instanceof CityAdapter)
        {
            cityList.setAdapter(provinceAdapter);
            cityList.startLayoutAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Back mirrors the home button: in city mode it returns to the provinces without leaving.
        // Only in province mode does the activity close.
        if (cityList.getAdapter() instanceof CityAdapter)
        {
            cityList.setAdapter(provinceAdapter);
            cityList.startLayoutAnimation();
        }
        else
        {
            super.onBackPressed();
        }
    }
}
