/*
 * Lets the user pick a city from a server-supplied list of supported cities. The list shows a
 * four-column grid of hot cities as its scrolling header, then a letter-grouped list with a side
 * index bar. onCreate starts a location lookup and the supported-city request side by side, and
 * counts each in pendingRequests. Whichever callback brings the count to zero hides the progress
 * and compares the located city with the stored one, prompting a switch at most once per calendar
 * day. Picking a city from the list, grid, located-city label or prompt saves its code and name,
 * returns it under "entity" and finishes. The search button hands the flattened list to
 * SearchCityActivity.
 */
package com.lormevio.funds;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lormevio.adapter.CityListAdapter;
import com.lormevio.push2.ViewHolders;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.SupportCity;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.LocationHelper;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.SideBar;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.InputUtils;
import com.lormevio.util.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 城市选择
 */
public class CityChooseActivity extends BaseActivity implements CityListAdapter.OnCityClickListener, LocationHelper.LocationCallback{
    /**
     * Gates the log of the parsed response; it is false whenever LormevioFund.debugEnabled is
     * false.
     */
    private static final boolean debugLog = LormevioFund.debugEnabled & true;

    private TextView cityNameView;
    private ListView cityListView;
    private RecyclerView hotCityGrid;
    private CityListAdapter cityListAdapter;
    private CityGridAdapter hotCityAdapter;
    private SideBar sideBar;
    /**
     * Flattened cities from every group, in server order; it stays null until the first successful
     * response is bound, so lookups made before then find nothing.
     */
    private List<SupportCity.ListEntity> cityList;
    private CityComparator sortComparator;
    private AlertDialog switchDialog;

    private SupportCity supportCity;
    private final int pageType = 1;

    private String defaultCity = "--";

    /**
     * Counts outstanding async work (location plus city list). Each start increments it and each
     * callback decrements it; only the callback that takes it to zero or below hides the progress
     * and runs checkLocationChange, so that check sees both the located city and the loaded list.
     */
    private int pendingRequests = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city_choose);

        initViews();

        // This activity is the callback target, so the result arrives in onLocated.
        LocationHelper locationHelper = LocationHelper.create(this, this);

        locationHelper.requestPermissions(this);

        // Progress is shown and the counter raised before start(), so a fast location callback
        // cannot reach zero while the city request is yet to be counted.
        showProgress();
        pendingRequests++;
        locationHelper.start();

        //请求支持地区
        loadSupportCities();
    }

    private void initViews(){
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.gjj_city_choose));
        cityNameView = (TextView) findViewById(R.id.city_name);
        // Starts with the last stored location city; onLocated refreshes it once a fix arrives.
        cityNameView.setText(LocationHelper.getLastLocationCity(getApplicationContext()));
        cityNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An exact name match against the loaded list; a tap does nothing if the list
                // isn't loaded yet or the located city isn't supported.
                SupportCity.ListEntity city = findCityByName(cityList, LocationHelper.getLastLocationCity(getApplicationContext()));
                if(city != null){
                    selectCity(city);
                }
            }
        });

        // Inflated without a parent because it becomes the ListView header and scrolls with the
        // list.
        LinearLayout hotCitiesWrapper = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_city_choose_hot_layout, null, false);

        hotCityGrid = (RecyclerView) ViewHolders.findView(hotCitiesWrapper, R.id.city_grid);
        // Four columns; bindCityList divides by the same 4 when it sizes the grid height.
        hotCityGrid.setLayoutManager(new GridLayoutManager(this, 4));
        hotCityAdapter = new CityGridAdapter(null);
        hotCityGrid.setAdapter(hotCityAdapter);
        sortComparator = new CityComparator();

        cityListView = (ListView) findViewById(R.id.list);
        cityListAdapter = new CityListAdapter(getLayoutInflater(), this);

        cityListView.addHeaderView(hotCitiesWrapper);
        cityListView.setAdapter(cityListAdapter);

        sideBar = (SideBar) findViewById(R.id.side_bar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                //该字母首次出现的位置
                if ("热".equals(s)) {
                    // "热" is the first sidebar entry added by buildCityList and maps to the
                    // hot-city header at list position 0.
                    cityListView.setSelection(0);
                } else {
                    // Adapter positions exclude the header, so one is added: a first "B" city at
                    // adapter position 5 is list position 6. -1 means the letter has no cities and
                    // the list doesn't move.
                    int position = cityListAdapter.findPositionByLetter(s.charAt(0));
                    if (position != -1) {
                        cityListView.setSelection(position + 1);
                    }
                }

            }
        });


        // 搜索按钮
        findViewById(R.id.tv_search_city).setOnClickListener(this);
    }

    private void loadSupportCities(){
        // With no network nothing is sent and the counter isn't raised, so only the location
        // callback can end the loading state.
        if (checkNetwork()) {
            pendingRequests++;
            HttpClientUtils.post(this, ApiConfig.getInstance(this).getSupportCityUrl(), null, new ResultCallback() {
                @Override
                public void onResult(RequestMsg msg) {
                    // Code 1 marks success, and the "results" object is parsed into SupportCity;
                    // the list is bound only if parsing gave an object.
                    if (msg.getCode() == 1) {
                        JSONObject results = msg.getResult().optJSONObject("results");
                        supportCity = JsonUtils.fromJson(results.toString(), SupportCity.class);
                        if (debugLog) {
                            Log.i("CityChooseActivity", "content:" + supportCity.toString());
                        }
                        if (supportCity != null) {
                            bindCityList();
                        }
                    }
                    else {
                        showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    }

                    // Decremented on success and failure alike so the progress can still clear
                    // after an error.
                    pendingRequests--;

                    if (pendingRequests <= 0) {
                        hideProgress();
                        checkLocationChange();
                    }
                }

            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_search_city:
                // Search opens only once the supported cities have loaded.
                if (supportCity != null)
                    openSearchCity(flattenCities(supportCity.getAllcitys()));
                break;
        }
    }

    /**
     * 加载城市数据
     */
    private void bindCityList() {
        cityList = buildCityList(supportCity.getAllcitys());
        hotCityAdapter.setCities(supportCity.getHotcity());

        // Each row of four gets a fixed height because the grid sits inside a ListView header;
        // e.g. 10 hot cities give ceil(10 / 4.0) = 3 rows, so the height is 3 item heights.
        double lineCount = Math.ceil(hotCityAdapter.getItemCount() / 4.0);
        double gridHeight = lineCount * getResources().getDimensionPixelSize(R.dimen.gjj_city_choose_item_height);
        ViewGroup.LayoutParams layoutParams = hotCityGrid.getLayoutParams();
        layoutParams.height = (int) gridHeight;
        hotCityGrid.setLayoutParams(layoutParams);

        cityListAdapter.setData(cityList, false);
    }

    /**
     * Sidebar letters begin with "热", then the upper-cased first character of each group's section
     * title, in server order. Each city takes its group's letter when that letter is A–Z and "#"
     * otherwise; a repeated title yields a repeated sidebar letter. The sidebar becomes visible
     * only once its letters are set.
     */
    private List<SupportCity.ListEntity> buildCityList(List<SupportCity.GroupEntity> cityGroups){
        List<SupportCity.ListEntity> allCities = new ArrayList<>();
        List<String> leters = new ArrayList<>();
        leters.add("热");
        for(SupportCity.GroupEntity group : cityGroups){
            String leter = group.getSectiontitle().substring(0, 1).toUpperCase();
            leters.add(leter);
            for (SupportCity.ListEntity listEntity : group.getSectioncitys()) {
                if (leter.matches("[A-Z]")) {
                    listEntity.setCsortletter(leter);
                } else {
                    listEntity.setCsortletter("#");
                }

                allCities.add(listEntity);
            }
        }
        sideBar.setLetters(leters.toArray(new String[leters.size()]));
        sideBar.setVisibility(View.VISIBLE);
        return allCities;
    }

    /**
     * 检查定位城市是否与当前本地记录的一致
     */
    private void checkLocationChange() {
        // Prompts only when the stored user city differs from the last located city and the
        // located city is in the supported list.
        if (!AppUtils.getCityName(getApplicationContext()).equals(LocationHelper.getLastLocationCity(getApplicationContext()))) {
            //找到记录
            SupportCity.ListEntity city = findCityByName(cityList, LocationHelper.getLastLocationCity(getApplicationContext()));
            if (city != null) {
                showLocationDialog(city);
            }
        }
    }

    private void showLocationDialog(final SupportCity.ListEntity city){
        // Formatted with the default locale. The date is saved before the dialog shows, so a
        // dismissed prompt won't return on the same day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        String lastDate = AppUtils.getUserString(getApplicationContext(), "LAST_SWITCH_CITY_TIP_TIME", "");

        if (today.equals(lastDate)) return;

        AppUtils.saveUserString(getApplicationContext(), "LAST_SWITCH_CITY_TIP_TIME", today);

        // The dialog is built once and reused; its title and message are reset on each show.
        if (switchDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            selectCity(city);
                        }
                    });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switchDialog.cancel();
                }
            });

            builder.setCancelable(true);

            switchDialog = builder.create();
        }

        switchDialog.setTitle("");
        switchDialog.setMessage(getString(R.string.dialog_msg_location_changed, city.getCcityname()));

        switchDialog.show();
    }

    /**
     * A linear scan with exact equals on the full name that returns the first match; null list or
     * no match gives null.
     */
    private SupportCity.ListEntity findCityByName(List<SupportCity.ListEntity> cityList, String cityName) {
        if (cityList != null) {
            for (SupportCity.ListEntity listEntity : cityList) {
                if (listEntity.getCcityname().equals(cityName)) {
                    return listEntity;
                }
            }
        }
        return null;
    }

    @Override
    public void onLocated(BDLocation location, boolean result) {
        // Decremented whether or not the fix succeeded; the label reads the stored last location
        // city either way.
        pendingRequests--;
        cityNameView.setText(LocationHelper.getLastLocationCity(getApplicationContext()));
        if (pendingRequests <= 0) {
            hideProgress();
            checkLocationChange();
        }
    }

    /**
     * Stores the city code and name in user prefs, then returns the entity with result code 0 and
     * closes.
     */
    private void selectCity(SupportCity.ListEntity city) {//点击城市和回调返回主界面
        Intent intent = new Intent();
        intent.putExtra("entity",city);
        setResult(0, intent);
        AppUtils.saveUserString(this, "PARAMS_USER_CITYCODE", city.getCcitycode());
        AppUtils.saveUserString(this, "PARAMS_USER_CITY", city.getCcityname());
        finish();
    }

    @Override
    public void onCityClick(SupportCity.ListEntity city) {
        selectCity(city);
    }

    /**
     * Orders cities by sort letter and puts "#" entries ahead of lettered ones; letters compare as
     * strings.
     */
    public class CityComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            return compareCityLetters((SupportCity.ListEntity) o1, (SupportCity.ListEntity) o2);
        }

        public int compareCityLetters(SupportCity.ListEntity s1, SupportCity.ListEntity s2) {

            if (s2.getCsortletter().equals("#"))
                return 1;
            else if (s1.getCsortletter().equals("#"))
                return -1;
            else
                return s1.getCsortletter().compareTo(s2.getCsortletter());
        }
    }

    /**
     * Joins every group's cities into one list, skipping null groups and groups whose city list
     * InputUtils.isEmpty reports as empty.
     */
    private ArrayList<SupportCity.ListEntity> flattenCities(List<SupportCity.GroupEntity> allcitys) {
        ArrayList<SupportCity.ListEntity> cities = new ArrayList<>();
        if (!InputUtils.isEmpty(allcitys)) {
            for (SupportCity.GroupEntity group : allcitys) {
                if (group == null || InputUtils.isEmpty(group.getSectioncitys()))
                    continue;
                cities.addAll(group.getSectioncitys());
            }
        }
        return cities;
    }

    /**
     * Does nothing for an empty list; otherwise it passes the cities and source flag 0 and starts
     * search without waiting for a result.
     */
    private void openSearchCity(ArrayList<SupportCity.ListEntity> cityList) {
        if (!InputUtils.isEmpty(cityList)) {
            Intent intent = new Intent(this, SearchCityActivity.class);
            intent.putExtra("CITY_SEARCH_FROM", 0);
            intent.putExtra("CITY_LIST", cityList);
            startActivity(intent);
        }
    }

    /**
     * Backs the hot-city grid; cities stays null until setCities, and item count is 0 meanwhile.
     */
    private class CityGridAdapter extends RecyclerView.Adapter{
        List<SupportCity.ListEntity> cities;

        public CityGridAdapter(List<SupportCity.ListEntity> cities) {
            if(cities != null){
                this.cities = cities;
            }
        }

        /**
         * Swaps the list and redraws every cell.
         */
        public void setCities(List<SupportCity.ListEntity> cities) {
            this.cities = cities;
            notifyDataSetChanged();
        }


        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemViewHolder(viewGroup, i);
        }

        public CityItemHolder createItemViewHolder(ViewGroup viewGroup, int i){
            // The item layout's root must be a TextView, since CityItemHolder casts itemView to
            // one.
            return new CityItemHolder(LayoutInflater.from(CityChooseActivity.this).inflate(R.layout.list_city_choose_item, viewGroup, false));
        }

        public void bindCityItem(CityItemHolder holder, final int i){
            // "市" is removed only from the shown label; selection still uses the full entity.
            holder.nameView.setText(cities.get(i).getCcityname().replace("市", ""));
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the city by the bound position at click time.
                    selectCity(cities.get(i));
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindCityItem((CityItemHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return cities == null ? 0 : cities.size();
        }

        class CityItemHolder extends RecyclerView.ViewHolder{
            TextView nameView;

            public CityItemHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView;
            }
        }
    }
}
