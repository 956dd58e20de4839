/*
 * Shows the forum home list with pull-to-refresh and paging, 15 articles per page. On create it
 * first shows the first page cached in user preferences, then refreshes when the network is
 * available. Each successful refresh rewrites that cache. recordCount holds the last page info,
 * and load-more asks for the page after it. A HomeForumRefreshEvent from the bus, or the first
 * selection of pager position 2, triggers a refresh. The send button opens the post editor only
 * when an appId is stored, and otherwise shows the login box.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;
import com.lormevio.busevents.HomeForumRefreshEvent;
import com.lormevio.data.ForumListData;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.push2.ForumListAdapter;
import com.lormevio.push2.FragmentCallback;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreListener;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.LoginDialogs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 论坛首页
 */
public class ForumFragment extends BaseFragment implements FragmentCallback {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private ForumListAdapter adapter;
    private RecordCount recordCount = new RecordCount();
    /**
     * Set on the first successful response. It stops onPageSelected from refreshing again on later
     * tab switches.
     */
    private boolean hasLoaded = false; //是否已经加载过数据

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forum, null);
        initViews(root);
        restoreLocalData();
        // Refresh is triggered only when online. Offline, the cached list restored just above is
        // all that is shown.
        if (checkNetwork()) {
            refreshLayout.triggerRefresh();
        }
        return root;
    }

    private void initViews(View root) {
        //获得actionbar的高度
        TypedValue actionTypedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, actionTypedValue, true);
        int actionBarHeight = getResources().getDimensionPixelSize(actionTypedValue.resourceId);

        root.findViewById(R.id.forum_send_btn).setOnClickListener(this);
        refreshLayout = (RefreshLayout) root.findViewById(R.id.refresh_layout);
        // The spinner offsets are 220 dp converted to pixels plus 10 and 11, minus the action-bar
        // height. For example, if the conversion gives 660 px and the bar is 168 px, the offsets
        // are 502 and 503.
        refreshLayout.setProgressViewOffset(true, AppUtils.dpToPx(getContext(), 220.0F) + 10 - actionBarHeight, AppUtils.dpToPx(getContext(), 220.0F) + 11 - actionBarHeight);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
        refreshLayout.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMore(RecordCount recordCount) {
                loadData(true);
            }
        });

        listView = (ListView) root.findViewById(R.id.list);
        adapter = new ForumListAdapter(getActivity().getLayoutInflater());
        listView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.forum_send_btn:
                // A stored "appId" is used as the sign of being logged in. Without it the user
                // gets a toast and the normal login box instead of the editor.
                if (TextUtils.isEmpty(AppUtils.getUserString(getContext(), "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);
                } else {
                    openActivity(ForumEditPostActivity.class);
                }
                break;
        }
    }

    private void restoreLocalData() {
        String local = AppUtils.getUserString(getContext(), "LOCAL_FORUM_HOME_LIST_DATA_KEY");
        if (!TextUtils.isEmpty(local)) {
            List<ForumListData> datas = JsonUtils.fromJsonList(local, ForumListData.class);
            adapter.setData(datas, false);

            String recordLocal = AppUtils.getUserString(getContext(), "LOCAL_FORUM_HOME_LIST_PAGE_KEY");
            if (!TextUtils.isEmpty(recordLocal)) {
                // The cache holds "tr-tp-pn", the same order written in loadData. For example,
                // "45-3-1" gives tr 45, tp 3 and pn 1. Non-numeric parts would throw here.
                String[] infos = recordLocal.split("-");
                RecordCount count = new RecordCount();
                count.setTr(Integer.valueOf(infos[0]));
                count.setTp(Integer.valueOf(infos[1]));
                count.setPn(Integer.valueOf(infos[2]));
                // The restored count reaches only refreshLayout. The recordCount field keeps its
                // initial value until a load succeeds.
                refreshLayout.finishRefresh(count);
            }
        }
    }

    @Subscribe
    public void onHomeForumRefreshEvent(HomeForumRefreshEvent event) {
        if (checkNetwork()) {
            // Events can arrive before onCreateView has built the layout, so a null refreshLayout
            // is skipped.
            if (refreshLayout != null) {
                refreshLayout.triggerRefresh();
            }
        }
    }

    private void loadData(final boolean loadMore) {
        if (!checkNetwork()) {
            // Offline, the spinner or footer is closed with the current count, so nothing changes.
            if (!loadMore) {
                refreshLayout.finishRefresh(recordCount);
            } else {
                refreshLayout.showRecords(recordCount);
            }
            return;
        }

        int pageNumber;
        if (loadMore) {
            // Load-more asks for the page after the last one received. A refresh resets the count
            // and starts at page 1.
            pageNumber = recordCount.getPn() + 1;
        } else {
            recordCount = new RecordCount(); //重置
            pageNumber = 1;
        }
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("pn", String.valueOf(pageNumber));
        params.add("ps", String.valueOf(15));
        HttpClientUtils.post(getContext(), ApiConfig.getInstance(getContext()).getForumListUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                if (msg.getCode() == 1) {
                    hasLoaded = true;
                    List<ForumListData> listData = new ArrayList<>();
                    try {
                        JSONObject results = msg.getResult().optJSONObject("results");
                        if (results != null && results.length() > 0) {
                            JSONArray listArray = results.optJSONArray("articles");
                            JSONObject pageObj = results.optJSONObject("page");
                            if (listArray != null && listArray.length() > 0) {
                                listData = JsonUtils.fromJsonList(listArray.toString(), ForumListData.class);
                            }
                            // Only first-page results are cached, so restoreLocalData always shows
                            // page 1.
                            if (!loadMore) {
                                AppUtils.saveUserString(getContext(), "LOCAL_FORUM_HOME_LIST_DATA_KEY",
                                        listArray.toString());
                            }

                            String tr = pageObj.optString("tr");
                            String tp = pageObj.optString("tp");
                            String pn = pageObj.optString("pn");
                            RecordCount nRecordCount = new RecordCount();
                            // Non-numeric page fields make Integer.valueOf throw. The catch below
                            // then shows the error toast and ends the loading state.
                            nRecordCount.setPn(Integer.valueOf(pn));
                            nRecordCount.setTp(Integer.valueOf(tp));
                            nRecordCount.setTr(Integer.valueOf(tr));
                            if (!loadMore) {
                                AppUtils.saveUserString(getContext(), "LOCAL_FORUM_HOME_LIST_PAGE_KEY",
                                        tr + "-" + tp + "-" + pn);
                            }
                            recordCount = nRecordCount;
                            refreshLayout.finishRefresh(nRecordCount);
                            // Sets the data after the refresh has finished. loadMore decides
                            // whether the adapter appends the rows or replaces them.
                            adapter.setData(listData, loadMore);
                        } else {
                            finishLoading(loadMore);
                        }
                    } catch (Exception e) {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                        finishLoading(loadMore);
                    }
                } else {
                    showToast(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    finishLoading(loadMore);
                }
            }
        });
    }

    private void finishLoading(boolean loadMore) {
        if (loadMore) {
            // Load-more failures go to the footer with code -1, and refresh failures close the
            // spinner with no count.
            refreshLayout.onLoadError(-1, null);
        } else {
            refreshLayout.finishRefresh(null);
        }
    }

    @Override
    public void onPageSelected(int position) {
        //切换到论坛页且未加载过数据时，刷新数据
        if (position == 2 && refreshLayout != null && !hasLoaded) {
            if (checkNetwork()) {
                refreshLayout.triggerRefresh();
            }
        }
    }
}
