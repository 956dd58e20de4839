package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.data.RequestMsg;
import com.lormevio.data.SupportCity;
import com.lormevio.data.SupportOrgs;
import com.lormevio.data.SupportOrgs.GroupEntity;
import com.lormevio.data.SupportOrgs.ListEntity;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.push2.CityListAdapter;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.InputUtils;
import com.lormevio.util.JsonUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GjjOrgsChooseActivity extends BaseActivity implements
        CityListAdapter.OrgSelectListener {
    private final static boolean DEBUG = LormevioFund.debugEnabled & true;

    private final static String TAG = "GjjOrgsChooseActivity";

    private ArrayList<ListEntity> orgList;

    private int pendingRequests = 0;

    private int businessType = 0;

    private SupportOrgs supportOrgs;

    private LinearLayout hotHeaderView;

    private RecyclerView hotCityGrid;

    private OrgsAdapter hotCityAdapter;

    private ExpandableListView expandableList;

    private CityListAdapter orgsAdapter;

    private OrgComparator sortComparator;

    private void readIntent(Intent intent) {
        businessType = intent.getIntExtra("PARAM_DEFAULT_BUSINESS_TYPE", 0);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        readIntent(getIntent());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_orgs_choose);

        initViews();

        showProgress();

        loadOrgs();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.gjj_city_choose));

        hotHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.list_city_choose_hot_layout, null, false);
        hotHeaderView.setVisibility(View.GONE);

        TextView cityHotHeader = (TextView) hotHeaderView.findViewById(R.id.city_hot_header);
        if (businessType == 0) {
            cityHotHeader.setText("附近的公积金中心");
        } else {
            cityHotHeader.setText("附近的社保中心");
        }

        hotHeaderView.findViewById(R.id.city_list_header).setVisibility(View.VISIBLE);

        hotCityGrid = (RecyclerView) hotHeaderView.findViewById(R.id.city_grid);
        hotCityGrid.setLayoutManager(new GridLayoutManager(this, 2));
        hotCityAdapter = new OrgsAdapter(null);
        hotCityGrid.setAdapter(hotCityAdapter);

        sortComparator = new OrgComparator();
        expandableList = (ExpandableListView) findViewById(R.id.list);
        expandableList.setGroupIndicator(null);
        expandableList.setChildDivider(
                getResources().getDrawable(R.drawable.gjj_divider));
        orgsAdapter = new CityListAdapter(this, this, businessType);

        expandableList.addHeaderView(hotHeaderView);
        expandableList.setAdapter(orgsAdapter);

        TextView searchText = (TextView) findViewById(R.id.tv_search_city);
        searchText.setHint(getString(R.string.city_orgs_search_hint,
                (businessType == 0) ? "公积金" : "社保"));
        searchText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_search_city:
                startSearch(toCityList(orgList));
                break;
            default:
                break;
        }
    }

    private void loadOrgs() {
        if (!checkNetwork()) {
            return;
        }

        pendingRequests++;
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getSupportOrgsUrl(),
                null, new ResultCallback() {
                    @Override
                    public void onResult(RequestMsg msg) {

                        try {
                            if (DEBUG) {
                                Log.i(TAG, msg.getResult().toString());
                            }

                            if (msg.getCode() != 1) {
                                showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                            } else {
                                JSONObject data = msg.getResult().getJSONObject("results");
                                supportOrgs = JsonUtils.fromJson(data.toString(), SupportOrgs.class);

                                if (DEBUG) {
                                    Log.i(TAG, "content:" + supportOrgs.toString());
                                }
                                if (supportOrgs != null) {
                                    showOrgs();
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }

                        if (--pendingRequests <= 0) {
                            //所有请求完成后隐藏进度
                            hideProgress();
                        }
                    }
                });
    }

    private void showOrgs() {
        orgList = groupOrgs(supportOrgs.getList());

        hotCityAdapter.setOrgs(supportOrgs.getNearbyOrgList());
        hotHeaderView.setVisibility(View.VISIBLE);

        double lineNum = Math.ceil(hotCityAdapter.getItemCount() / 2.0d);
        int height = (int) (lineNum * getResources().getDimensionPixelSize(R.dimen
                .gjj_city_choose_item_height));
        ViewGroup.LayoutParams params = hotCityGrid.getLayoutParams();
        params.height = height;
        hotCityGrid.setLayoutParams(params);

        orgsAdapter.setGroups(supportOrgs.getList());
    }

    private ArrayList<ListEntity> groupOrgs(List<GroupEntity> groups) {
        ArrayList<ListEntity> cityList = new ArrayList<>();
        List<String> groupTitles = new ArrayList<>();
        groupTitles.add("近");

        for (GroupEntity group : groups) {
            String sectiontitle = group.getSectiontitle().substring(0, 1).toUpperCase();
            groupTitles.add(sectiontitle);

            List<ListEntity> citys = group.getSectionorgs();
            for (ListEntity city : citys) {
                if (sectiontitle.matches("[A-Z]")) {
                    city.setCsortletter(sectiontitle);
                } else {
                    city.setCsortletter("#");
                }
                cityList.add(city);
            }
        }
        return cityList;
    }

    private void returnResult(ListEntity org) {
        Intent intent = new Intent();
        intent.putExtra("entity", org);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onOrgSelected(ListEntity org) {
        returnResult(org);
    }

    private void startSearch(ArrayList<SupportCity.ListEntity> cityList) {
        if (!InputUtils.isEmpty(cityList)) {
            Intent intent = new Intent(this, SearchCityActivity.class);
            intent.putExtra("CITY_SEARCH_FROM", 1);
            intent.putExtra("CITY_LIST", cityList);
            intent.putExtra("PARAM_DEFAULT_BUSINESS_TYPE", this.businessType);
            startActivity(intent);
        }
    }

    private ArrayList<SupportCity.ListEntity> toCityList(ArrayList<ListEntity> orgList) {
        ArrayList<SupportCity.ListEntity> cityList = new ArrayList<>();
        if (!InputUtils.isEmpty(orgList)) {
            SupportCity.ListEntity cityEntity;
            for (ListEntity orgEntity : orgList) {
                if (orgEntity != null) {
                    cityEntity = new SupportCity.ListEntity(orgEntity.getCcitycode(),
                            orgEntity.getCorgname(), 0);
                    cityList.add(cityEntity);
                }
            }
        }
        return cityList;
    }

    private class OrgsAdapter extends RecyclerView.Adapter<OrgsAdapter.OrgViewHolder> {
        List<ListEntity> orgs;

        public OrgsAdapter(List<ListEntity> orgs) {
            if (orgs != null) {
                this.orgs = orgs;
            }
        }

        public void setOrgs(List<ListEntity> orgs) {
            this.orgs = orgs;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public OrgViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final OrgViewHolder holder, final int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return orgs == null ? 0 : orgs.size();
        }

        class OrgViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;

            public OrgViewHolder(final View itemView) {
                super(itemView);
                nameView = (TextView) itemView;
            }
        }

        public OrgViewHolder createItemView(final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(GjjOrgsChooseActivity.this);
            return new OrgViewHolder(inflater.inflate(R.layout.list_city_choose_item,
                    parent, false));
        }

        public void bindItem(final OrgViewHolder holder, final int position) {
            holder.nameView.setText(orgs.get(position).getCorgname() +
                    (businessType == 0 ? "公积金中心" : "社保中心"));
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    returnResult(orgs.get(position));
                }
            });
        }
    }

    public class OrgComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareOrgs((ListEntity) o1, (ListEntity) o2);
        }

        /**
         @return 0 表示相等 负数表示小于 正数表示大于
         */
        public int compareOrgs(ListEntity m1, ListEntity m2) {

            if (m2.getCsortletter().equals("#")) {
                return 1;
            } else if (m1.getCsortletter().equals("#")) {
                return -1;
            }

            return m1.getCsortletter().compareTo(m2.getCsortletter());
        }
    }
}
