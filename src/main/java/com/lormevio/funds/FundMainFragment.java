package com.lormevio.funds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.squareup.otto.Subscribe;
import com.lormevio.push2.FragmentCallback;
import com.lormevio.busevents.CodeEvent;
import com.lormevio.busevents.CityEvent;
import com.lormevio.busevents.IndexEvent;
import com.lormevio.busevents.TabConfig;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.SupportCity;
import com.lormevio.data.SupportCityList;
import com.lormevio.data.UpgradInfo;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.infra.UpgradeManager;
import com.lormevio.logger.Logger;
import com.lormevio.nets.AppStartManager;
import com.lormevio.nets.BlockingResult;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.LocationHelper;
import com.lormevio.nets.NetsException;
import com.lormevio.nets.Requester;
import com.lormevio.nets.ResultCallback;
import com.lormevio.service.CyPushService;
import com.lormevio.ui.LoginHelpListener;
import com.lormevio.ui.NestedLinearManager;
import com.lormevio.ui.PullRefreshLayout.PullStretchContent;
import com.lormevio.ui.PullRefreshLayout.PullStretchLayout;
import com.lormevio.ui.PullRefreshLayout.PullZoomContent;
import com.lormevio.ui.PullRefreshLayout.PullZoomRefreshLayout;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.EntryLauncher;
import com.lormevio.util.InputUtils;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.NumberUtils;
import com.lormevio.util.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen host. It assembles child fragments for the current home style, coordinates the
 * pull-to-refresh requests of the balance and news areas, and reacts to location, login, city and
 * upgrade events.
 */
public class FundMainFragment extends BaseFragment implements FragmentCallback, PageController,
        AppStartManager.AppStartListener, LocationHelper.LocationCallback {

    /**
     * Static flag, so it is shared by every instance and is never reset here. Only the style 1
     * callback sets it.
     */
    public static boolean userDataLoaded = false;

    private BroadcastReceiver refreshReceiver;
    private PullZoomRefreshLayout refreshLayout;
    private PullStretchLayout stretchLayout;
    private CollapsingToolbarLayout collapsingToolbar;

    private AppBarOffsetListener offsetListener;
    private BaseFragment toolbarFragment;
    private BaseFragment balanceFragment;
    private BaseFragment entrysFragment;
    private BaseFragment newsFragment;
    private BaseFragment bannerFragment;

    /**
     * Listeners accumulate with no de-duplication. A callback registered twice is notified twice.
     */
    private ArrayList<SizeCallback> refreshListeners;

    private ArrayList<DoneCallback> cityListeners;

    private WeakContextHandler handler;

    private AppBarLayout appBarLayout;

    private LocalBroadcastManager localBroadcastManager;

    private AlertDialog cityDialog;

    /**
     * The city shown in the most recent switch prompt. The reused dialog's confirm button reads it
     * at click time, not at build time.
     */
    private SupportCity.ListEntity pendingCity;

    private final int timeoutMs = 1200;

    private UpgradInfo upgradeInfo;

    /**
     * Filled in onCreateView from the last located city, before a new location fix starts.
     * onLocated compares the new fix against it.
     */
    private String currentCityCode = "";

    public FundMainFragment() {
        // The handler is made in the constructor, so the worker-thread callbacks below can post UI
        // work through it.
        handler = new WeakContextHandler(getContext());
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.printFormat("刷新首页");
                if (null == intent) {
                    return;
                }
                // A home refresh and both login actions force a balance-page reload. The logout
                // action is registered but starts nothing.
                if ("HOME_REFRESH_BCAST".equals(intent.getAction())) {
                    onPageSelected(0, true);
                } else if ("MSG_LOGIN_SUCCESS".equals(intent.getAction())) {
                    onPageSelected(0, true);
                } else if ("MSG_LOGOUT_SUCCESS".equals(intent.getAction())) {
                } else if ("ACTION_GJJ_LOGIN_SUCCESS".equals(intent.getAction())) {
                    onPageSelected(0, true);
                }
            }
        };
    }

    @Override
    public void onPageSelected(int networkType) {
        // Only logged-in users trigger the unread-count request.
        if (AppUtils.isLoggedIn(getContext())) {
            loadUnreadCount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each style id builds its own set of children. Which areas exist decides whether
        // balanceFragment and newsFragment are Requesters, and that drives all refresh routing
        // below.
        View view = inflater.inflate(R.layout.fragment_fund_main, container, false);
        // 按首页样式号组装各子 Fragment
        int styleId = LormevioFund.getZero();
        if (styleId == 0) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            toolbarFragment = new FundMainToolbarFragment();
            balanceFragment = new FundMainBalanceFragment();
            entrysFragment = new FundMainEntrysFragment();
            newsFragment = new FundMainNewsFragment();
            bannerFragment = new NormalBannerFragment();

            // Children that implement ListenerRegistry receive this fragment, so they can register
            // size and city callbacks.
            if (toolbarFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) toolbarFragment).registerListener(this);
            }
            if (balanceFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) balanceFragment).registerListener(this);
            }
            if (entrysFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) entrysFragment).registerListener(this);
            }
            if (newsFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) newsFragment).registerListener(this);
            }
            if (bannerFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) bannerFragment).registerListener(this);
            }

            transaction.replace(R.id.toolbar_fragment_containor, toolbarFragment);
            transaction.replace(R.id.top_fragment_containor, balanceFragment);
            transaction.replace(R.id.entrys_fragment_containor, entrysFragment);
            transaction.replace(R.id.news_fragment_containor, newsFragment);
            transaction.replace(R.id.banner_fragment_containor, bannerFragment);
            transaction.commit();
            // Runs the commit now rather than later, so the children are added before initViews
            // wires them into the refresh layouts.
            fragmentManager.executePendingTransactions();
        } else if (styleId == 1) {
            // In style 1 a NormalBannerFragment sits in the balance slot and there is no
            // bannerFragment. So balanceFragment is data-bearing only if the banner class
            // implements Requester.
            view.findViewById(R.id.refresh_layout_main).setBackgroundResource(R.color.gjj_white);

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            toolbarFragment = new FundMainToolbarFragment();
            balanceFragment = new NormalBannerFragment();
            entrysFragment = new FundMainEntrysFragment();
            newsFragment = new FundMainNewsFragment();

            if (toolbarFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) toolbarFragment).registerListener(this);
            }
            if (balanceFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) balanceFragment).registerListener(this);
            }
            if (entrysFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) entrysFragment).registerListener(this);
            }
            if (newsFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) newsFragment).registerListener(this);
            }

            toolbarFragment.setArguments(FundMainToolbarFragment.newArguments(FundMainToolbarFragment.ToolbarMode.Gray));
            balanceFragment.setArguments(NormalBannerFragment.newArguments(NormalBannerFragment.BannerMode.High));
            entrysFragment.setArguments(FundMainEntrysFragment.createArguments(FundMainEntrysFragment.EntrysMode.MultColor));
            newsFragment.setArguments(FundMainNewsFragment.createArguments(FundMainNewsFragment.NewsMode.Gray));

            transaction.replace(R.id.toolbar_fragment_containor, toolbarFragment);
            transaction.replace(R.id.top_fragment_containor, balanceFragment);
            transaction.replace(R.id.entrys_fragment_containor, entrysFragment);
            transaction.replace(R.id.news_fragment_containor, newsFragment);
            transaction.commit();
            fragmentManager.executePendingTransactions();

            // Pads the top container by the theme's action bar height, so the high banner starts
            // below the toolbar.
            TypedValue tv = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
            view.findViewById(R.id.top_fragment_containor).setPadding(0, getResources().getDimensionPixelSize(tv.resourceId), 0, 0);
            view.findViewById(R.id.toolbar).setBackgroundResource(R.color.gjj_white);
            // Style 1 preloads the default user into EntryLauncher's static field. The fragment
            // itself does not keep it.
            loadDefaultUserData(getContext(), new UserDataCallback() {
                @Override
                public void onUserDataLoaded(GjjDefaultUserData userData) {
                    userDataLoaded = true;
                    EntryLauncher.userData = userData;
                }

                @Override
                public void onRequestDone() {
                }
            });

        } else if (styleId == 2) {
            view.findViewById(R.id.refresh_layout_main).setBackgroundResource(R.color.gjj_white);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            toolbarFragment = new FundMainToolbarFragment();
            balanceFragment = new FundMainBalanceFragment();
            entrysFragment = new FundMainEntrysFragment();
            bannerFragment = new NormalBannerFragment();
            newsFragment = new FundMainNewsFragment();

            if (toolbarFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) toolbarFragment).registerListener(this);
            }
            if (balanceFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) balanceFragment).registerListener(this);
            }
            if (entrysFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) entrysFragment).registerListener(this);
            }
            if (bannerFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) bannerFragment).registerListener(this);
            }
            if (newsFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) newsFragment).registerListener(this);
            }

            balanceFragment.setArguments(FundMainBalanceFragment.createArguments(FundMainBalanceFragment.BalanceMode.Wave));
            entrysFragment.setArguments(FundMainEntrysFragment.createArguments(FundMainEntrysFragment.EntrysMode.MultColor));
            bannerFragment.setArguments(NormalBannerFragment.newArguments(NormalBannerFragment.BannerMode.Tile));
            newsFragment.setArguments(FundMainNewsFragment.createArguments(FundMainNewsFragment.NewsMode.Gray));

            transaction.replace(R.id.toolbar_fragment_containor, toolbarFragment);
            transaction.replace(R.id.top_fragment_containor, balanceFragment);
            transaction.replace(R.id.entrys_fragment_containor, entrysFragment);
            transaction.replace(R.id.banner_fragment_containor, bannerFragment);
            transaction.replace(R.id.news_fragment_containor, newsFragment);
            transaction.commit();
            fragmentManager.executePendingTransactions();
        } else if (styleId == 3) {
            view.findViewById(R.id.refresh_layout_main).setBackgroundResource(R.color.gjj_def_bg_3);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            toolbarFragment = new FundMainToolbarFragment();
            balanceFragment = new FundMainBalanceFragment();
            entrysFragment = new FundMainEntrysFragment();
            bannerFragment = new NormalBannerFragment();
            newsFragment = new FundMainNewsFragment();

            if (toolbarFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) toolbarFragment).registerListener(this);
            }
            if (balanceFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) balanceFragment).registerListener(this);
            }
            if (entrysFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) entrysFragment).registerListener(this);
            }
            if (bannerFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) bannerFragment).registerListener(this);
            }
            if (newsFragment instanceof ListenerRegistry) {
                ((ListenerRegistry) newsFragment).registerListener(this);
            }

            toolbarFragment.setArguments(FundMainToolbarFragment.newArguments(FundMainToolbarFragment.ToolbarMode.LightGray));
            balanceFragment.setArguments(FundMainBalanceFragment.createArguments(FundMainBalanceFragment.BalanceMode.Gray));
            entrysFragment.setArguments(FundMainEntrysFragment.createArguments(FundMainEntrysFragment.EntrysMode.GrayViewPager));
            bannerFragment.setArguments(NormalBannerFragment.newArguments(NormalBannerFragment.BannerMode.Layered2));
            newsFragment.setArguments(FundMainNewsFragment.createArguments(FundMainNewsFragment.NewsMode.RightOf));

            transaction.replace(R.id.toolbar_fragment_containor, toolbarFragment);
            transaction.replace(R.id.top_fragment_containor, balanceFragment);
            // Style 3 swaps containers: the banner goes into the entries slot and the entries into
            // the banner slot.
            transaction.replace(R.id.entrys_fragment_containor, bannerFragment);
            transaction.replace(R.id.banner_fragment_containor, entrysFragment);
            transaction.replace(R.id.news_fragment_containor, newsFragment);
            transaction.commit();
            fragmentManager.executePendingTransactions();
            view.findViewById(R.id.toolbar).setBackgroundResource(R.color.gjj_white);
            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
            collapsingToolbarLayout.setContentScrim(ContextCompat.getDrawable(getContext(), R.color.gjj_white));
        }
        // initViews must run before startRefreshing, because it assigns refreshLayout.
        initViews(view);
        refreshLayout.startRefreshing();
        // Registers for app-config results. onUpgradeInfo receives them.
        AppStartManager.addListener(this);
        AppStartManager.fetchAppConfig(getContext());

        currentCityCode = LocationHelper.getLastLocationCity(getContext());
        LocationHelper locationHelper = LocationHelper.create(this, getContext());
        locationHelper.requestPermissions(getActivity());
        locationHelper.start();

        // Registered here and unregistered in onDestroyView. The two must stay paired across view
        // recreation.
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("MSG_LOGIN_SUCCESS");
        filter.addAction("HOME_REFRESH_BCAST");
        filter.addAction("MSG_LOGOUT_SUCCESS");
        filter.addAction("ACTION_GJJ_LOGIN_SUCCESS");
        localBroadcastManager.registerReceiver(refreshReceiver, filter);
        return view;
    }

    @Override
    public void onLocated(BDLocation bdLocation, boolean isSucceeded) {
        // Only a successful fix can prompt. The prompt shows only when the city differs from both
        // the previous fix and the saved user city.
        if (isSucceeded) {
            String city = LocationHelper.getLastLocationCity(getContext());
            if (!this.currentCityCode.equals(city) && !AppUtils.getCityName(getContext()).equals(city)) {
                requestCityCheck(city);
            }
        }
    }

    /**
     * Fetches the supported-city list, and offers a switch only when the located city is in it. A
     * code other than 1 or a missing entry does nothing.
     */
    private void requestCityCheck(final String city) {
        if (checkNetwork()) {
            String url = ApiConfig.getInstance(getContext()).getSupportCityUrl();
            HttpClientUtils.post(getContext(), url, null, new ResultCallback() {
                @Override
                public void onResult(RequestMsg result) {
                    if (result.getCode() == 1) {
                        SupportCityList supportCityList = JsonUtils.fromJson(result.getResult().optJSONObject("results").toString(),
                                SupportCityList.class);
                        if (null != supportCityList && null != supportCityList.getList()) {
                            SupportCity.ListEntity listEntity = findCityEntry(supportCityList.getList(), city);
                            if (null != listEntity) {
                                showCitySwitchDialog(listEntity);
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Returns the first entry whose city name equals the given one exactly. An empty list or a
     * blank city gives null.
     */
    private SupportCity.ListEntity findCityEntry(List<SupportCity.ListEntity> list, String city) {
        if (!InputUtils.isEmpty(list) && !StringUtils.isBlank(city)) {
            for (SupportCity.ListEntity listEntity : list) {
                if (null != listEntity && listEntity.getCcityname().equals(city)) {
                    return listEntity;
                }
            }
        }
        return null;
    }

    private void showCitySwitchDialog(final SupportCity.ListEntity entity) {
        // Built once and reused. Later calls only replace the pending city and the message.
        if (null == cityDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirm saves both the code and the name, then notifies listeners
                            // and reloads the news area.
                            AppUtils.saveUserString(getContext(), "PARAMS_USER_CITYCODE", pendingCity.getCcitycode());
                            AppUtils.saveUserString(getContext(), "PARAMS_USER_CITY", pendingCity.getCcityname());
                            onCityChanged();
                        }
                    });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cityDialog.cancel();
                }
            });
            builder.setCancelable(true);
            cityDialog = builder.create();
        }
        pendingCity = entity;
        cityDialog.setTitle("");
        cityDialog.setMessage("系统到定位您在" + entity.getCcityname() + "，是否切换?");
        cityDialog.show();
    }

    /**
     * 请求默认用户数据，并通过 callback 返回
     *
     * @param context
     * @param callback
     */
    public static void loadDefaultUserData(final Context context, final UserDataCallback callback) {
        // Static, so the caller supplies the Context and the callback. The callback may be null.
        HttpClientUtils.post(context, ApiConfig.getInstance(context).getDefaultUserUrl(), null, new ResultCallback() {
            @Override
            public void onResult(RequestMsg result) {
                // onRequestDone fires first for every response, including failures, before any
                // parsing.
                if (null != callback) {
                    callback.onRequestDone();
                }
                // Code 1 parses the data. Code 9009 is silent. Any other code shows the server's
                // description, or the generic error text when that is empty.
                if (result.getCode() == 1) {
                    JSONObject object = result.getResult();
                    if (null != object) {
                        try {
                            // getJSONObject throws when "results" is absent. The catch below turns
                            // that into the generic error toast.
                            JSONObject results = object.getJSONObject("results");
                            GjjDefaultUserData userData = JsonUtils.fromJson(results == null ? "" : results.toString(),
                                    GjjDefaultUserData.class);
                            // Stores a default business type only when none is stored yet (-1),
                            // taking the first account's type. An empty account list leaves it
                            // unset.
                            if (AccountListActivity.loadDefaultBusinessType(context) == -1 && null != userData && null != userData.getAccountList()
                                    && userData.getAccountList().size() > 0) {
                                AccountListActivity.saveDefaultBusinessType(context, userData.getAccountList().get(0).getBusinessType());
                            }
                            if (null != callback) {
                                callback.onUserDataLoaded(userData);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(context, context.getString(R.string.gjj_friendly_error_toast), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (result.getCode() != 9009) {
                    if (!TextUtils.isEmpty(result.getDesc())) {
                        Toast.makeText(context, result.getDesc(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.gjj_friendly_error_toast), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    public interface UserDataCallback {
        public void onUserDataLoaded(GjjDefaultUserData userData);

        public void onRequestDone();
    }

    /**
     * A child counts as a data area only when it is non-null and implements Requester.
     */
    private boolean isDataFragment(BaseFragment fragment) {
        return null != fragment && fragment instanceof Requester;
    }

    /**
     * True for a null or non-Requester child, so an absent area never keeps the refresh spinner
     * showing.
     */
    private boolean isNotLoading(BaseFragment fragment) {
        return !isDataFragment(fragment) || ((Requester) fragment).isCancelled();
    }

    /**
     * Routes a page number to a request. 0 and 2 load the balance area, 3 loads news only, and 1
     * loads balance and then chains to news. Any other number only ends the refresh.
     */
    @Override
    public void onPageSelected(int position, boolean forced) {
        // With neither area a Requester, nothing is requested and the spinner is just finished.
        if (isDataFragment(balanceFragment) || isDataFragment(newsFragment)) {
            int pos;
            if (position == 0 || position == 2) {
                pos = position;
                if (!isDataFragment(balanceFragment)) {
                    finishRequest(null, position);
                    return;
                }
            } else if (position == 1) {
                // Page 1 is remapped to whatever exists. For example, with only news data-bearing,
                // 1 becomes 3. With only balance, 1 becomes 0.
                if (isDataFragment(balanceFragment) && isDataFragment(newsFragment)) {
                    pos = position;
                } else if (!isDataFragment(balanceFragment) && isDataFragment(newsFragment)) {
                    pos = 3;
                } else if (isDataFragment(balanceFragment) && !isDataFragment(newsFragment)) {
                    pos = 0;
                } else {
                    finishRequest(null, position);
                    return;
                }
            } else if (position == 3) {
                if (isDataFragment(newsFragment)) {
                    pos = position;
                } else {
                    finishRequest(null, position);
                    return;
                }
            } else {
                finishRequest(null, position);
                return;
            }
            // News path: cancels any running news request before starting a new one.
            if (pos == 3) {
                ((Requester) newsFragment).cancel();
                // On a forced reload the indicator is finished first and then set refreshing
                // again, restarting it even if it was already showing.
                if (forced && isNotLoading(balanceFragment) && null != refreshLayout) {
                    refreshLayout.onRefreshFinished(null);
                }
                if (null != refreshLayout && !refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(true);
                }

                // The request runs on a new thread. All UI updates from it go through handler.
                final BlockingResult<Integer> result = ((Requester) newsFragment).getCallback();
                final int requestPage = pos;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onEntryRequestFinished(requestPage, result, position);
                    }
                }).start();
                return;
            } else {
                // A forced reload cancels the running balance request. A non-forced one is refused
                // while balance is still loading.
                if (forced) {
                    ((Requester) balanceFragment).cancel();
                    if (isNotLoading(newsFragment) && null != refreshLayout) {
                        refreshLayout.onRefreshFinished(null);
                    }
                } else if (!isNotLoading(balanceFragment)) {
                    showToast(getString(R.string.gjj_data_loading));
                    return;
                }
                if (null != refreshLayout && !refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(true);
                }
                final BlockingResult<Integer> result = ((Requester) balanceFragment).getCallback();
                final int requestPage = pos;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onRequestFinished(requestPage, result, position);
                    }
                }).start();
                return;
            }
        } else {
            finishRequest(null, position);
        }
    }

    /**
     * Children call this through ListenerRegistry to hear when a page's data has loaded.
     */
    @Override
    public void setSizeCallback(SizeCallback sizeCallback) {
        if (null == refreshListeners) {
            refreshListeners = new ArrayList<>();
        }
        refreshListeners.add(sizeCallback);
    }

    /**
     * Children call this to be told when the city changes.
     */
    @Override
    public void setDoneCallback(DoneCallback doneCallback) {
        if (null == cityListeners) {
            cityListeners = new ArrayList<>();
        }
        cityListeners.add(doneCallback);
    }

    // 在工作线程中执行余额区的请求，并按结果结束刷新或继续请求资讯区
    private void onRequestFinished(int requestPage, BlockingResult<Integer> result, int currentPage) {
        if (null != result) {
            // Runs on the worker thread. A NetsException ends the refresh for this page without
            // notifying the size listeners.
            try {
                ((Requester) balanceFragment).request(result, false);
            } catch (NetsException e) {
                finishRequest(result, requestPage);
                return;
            }
            // A value of 1 means the balance request succeeded. Pages 0 and 2 end here and notify
            // the size listeners with the requested and the original page.
            if (result.getValue() == 1) {
                if (requestPage == 0) {
                    finishRequest(result, requestPage);
                    if (null != refreshListeners) {
                        for (SizeCallback refreshListener : refreshListeners) {
                            refreshListener.onSizeChanged(requestPage, currentPage);
                        }
                    }
                } else if (requestPage == 2) {
                    finishRequest(result, requestPage);
                    if (null != refreshListeners) {
                        for (SizeCallback refreshListener : refreshListeners) {
                            refreshListener.onSizeChanged(requestPage, currentPage);
                        }
                    }
                } else {
                    // Page 1 succeeded. It marks the result done and posts a non-forced news
                    // request, so the spinner stays on until news finishes.
                    result.markDone();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPageSelected(3, false);
                        }
                    });
                }
            } else {
                // Page 1 still chains to news on any value except -1. Only -1, or a failure on
                // another page, ends the refresh here.
                if (requestPage == 1 && result.getValue() != -1) {
                    result.markDone();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPageSelected(3, false);
                        }
                    });
                } else {
                    finishRequest(result, requestPage);
                }
            }
        }
    }

    /**
     * The news counterpart of onRequestFinished, called on the worker thread. Listeners are
     * notified only on a value of 1. Every outcome finishes the request.
     */
    private void onEntryRequestFinished(int requestPage, final BlockingResult<Integer> result, int currentPage) {
        if (null != result) {
            try {
                ((Requester) newsFragment).request(result, false);
            } catch (NetsException e) {
                finishRequest(result, requestPage);
                return;
            }
            if (result.getValue() == 1) {
                finishRequest(result, requestPage);
                if (null != refreshListeners) {
                    for (SizeCallback refreshListener : refreshListeners) {
                        refreshListener.onSizeChanged(requestPage, currentPage);
                    }
                }
            } else {
                finishRequest(result, requestPage);
            }
        }
    }

    /**
     * The result may be null when no request was made. The spinner is dismissed only if the other
     * area is idle.
     */
    private void finishRequest(BlockingResult<Integer> result, int requestPage) {
        if (null != result) {
            result.markDone();
        }

        // Page 3 belongs to the news area, so it waits on balance. Every other page waits on news.
        if (requestPage != 3) {
            if (isNotLoading(newsFragment)) {
                // Posted, because this is reached from worker threads and refreshLayout must be
                // touched on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != refreshLayout) {
                            refreshLayout.onRefreshFinished(null);
                        }
                    }
                });
            }
        } else {
            if (isNotLoading(balanceFragment)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != refreshLayout) {
                            refreshLayout.onRefreshFinished(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Listeners run before the reload, so children can update city-dependent state before the news
     * request.
     */
    public void onCityChanged() {
        if (null != cityListeners) {
            for (DoneCallback listener : cityListeners) {
                listener.onDone();
            }
        }
        onPageSelected(3, true);
    }

    private void initViews(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.gjj_top_txt));
        toolbar.setTitle("");
        stretchLayout = (PullStretchLayout) view.findViewById(R.id.gjj_content_scrollview);
        // Pulling the stretch content opens the policy news screen instead of refreshing.
        stretchLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(PolicyNewsActivity.newIntent(getContext(), "0"));
                        getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                    }
                });
            }
        });
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        // The style 1 home with a renamed loan tab uses scroll position to gate pull-to-refresh.
        // All other cases use the app bar offset. onHomeTabUpdateEvent swaps between the two at
        // runtime.
        String tag = AppUtils.getUserString(getContext(), "LOAN_PAGE_INFO_TITLE", "贷款");
        if (!"贷款".equals(tag) && (1 == LormevioFund.getZero())) {
            stretchLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Pull-to-refresh is allowed only while the content is scrolled to the very
                    // top.
                    if (scrollY <= 0) {
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
            });
        } else {
            offsetListener = new AppBarOffsetListener();
            appBarLayout.addOnOffsetChangedListener(offsetListener);
        }
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);

        NestedLinearManager layoutManager = new NestedLinearManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(false);
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        refreshLayout = (PullZoomRefreshLayout) view.findViewById(R.id.refresh_layout_main);
        // The swipe gesture requests page 1, which refreshes balance and then news, without
        // forcing.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                onPageSelected(1, false);
            }
        });
        // The balance child drives the zoom effect only if it implements PullZoomContent.
        if (null != balanceFragment) {
            if (balanceFragment instanceof PullZoomContent) {
                refreshLayout.setPullZoomContentClient((PullZoomContent) balanceFragment);
            }
        }
        // Stretching stays disabled unless the news child supplies PullStretchContent.
        if (null != newsFragment && newsFragment instanceof PullStretchContent) {
            stretchLayout.setEnabled(true);
            stretchLayout.setPullStretchContentClient((PullStretchContent) newsFragment);
        } else {
            stretchLayout.setEnabled(false);
        }
    }

    @Subscribe
    public void onHomeTabUpdateEvent(TabConfig event) {
        // Only style 1 reacts. The loan title switches to offset gating, and any other title
        // switches to scroll gating.
        if (1 == LormevioFund.getZero()) {
            if ("贷款".equals(event.getTitle())) {
                if (null != stretchLayout) {
                    // An empty listener replaces the scroll gate, so refresh enabling is left to
                    // the offset listener.
                    stretchLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                        }
                    });
                }
                // The null check keeps a second offset listener from being added.
                if (null != appBarLayout && null == offsetListener) {
                    offsetListener = new AppBarOffsetListener();
                    appBarLayout.addOnOffsetChangedListener(offsetListener);
                }

            } else {
                if (null != stretchLayout) {
                    stretchLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            if (scrollY <= 0) {
                                refreshLayout.setEnabled(true);
                            } else {
                                refreshLayout.setEnabled(false);
                            }
                        }
                    });
                }
                // Removes and clears the offset listener, so a later loan-title event can add it
                // again.
                if (null != appBarLayout && null != offsetListener) {
                    appBarLayout.removeOnOffsetChangedListener(offsetListener);
                    offsetListener = null;
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // upgradeInfo stays null until checkUpgrade has found a newer version.
        UpgradeManager.forceUpgrade(getContext(), upgradeInfo);
    }

    /**
     * Cancels both data areas and unregisters the broadcast receiver registered in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isDataFragment(balanceFragment)) {
            ((Requester) balanceFragment).cancel();
        }
        if (isDataFragment(newsFragment)) {
            ((Requester) newsFragment).cancel();
        }
        localBroadcastManager.unregisterReceiver(refreshReceiver);
        // The banner and balance children are told through onRefresh when the view goes away.
        if (null != bannerFragment) {
            if (bannerFragment instanceof HomeEntryListener) {
                ((HomeEntryListener) bannerFragment).onRefresh();
            }
        }
        if (null != balanceFragment) {
            if (balanceFragment instanceof HomeEntryListener) {
                ((HomeEntryListener) balanceFragment).onRefresh();
            }
        }
    }

    @Override
    public void onUpgradeInfo(UpgradInfo upgradInfo) {
        // Pushes the chat address to the push service, then checks the stored upgrade fields.
        CyPushService.start(getContext(), upgradInfo.mChatUrl);
        checkUpgrade();
        // The online service type is stored only for values 0 and 1. Other values leave the stored
        // type unchanged.
        if (upgradInfo.getmMsgControl() == 0 || upgradInfo.getmMsgControl() == 1) {
            AppUtils.saveUserString(getContext(), "ONLINE_SERVICE_TYPE", String.valueOf(upgradInfo.getmMsgControl()));
        }
        // Entry and banner versions are kept per style id, so each style tracks its own lists.
        // Advertising uses a single key for all styles.
        String entryVersionStr = AppUtils.getUserString(getContext(), "ENTRY_VERSION_" + LormevioFund.getZero());
        // A missing stored version counts as -1, so any server version of 0 or more is applied the
        // first time.
        int entryVersion = !TextUtils.isEmpty(entryVersionStr) ? Integer.parseInt(entryVersionStr) : -1;
        if (upgradInfo.getmEntryVersion() > entryVersion) {
            List<GjjHomeEntryItemData> entrys = JsonUtils.fromJsonList(upgradInfo.getmEntryList(),
                    GjjHomeEntryItemData.class);
            if (null != entrysFragment) {
                if (entrysFragment instanceof HomeEntryDataListener) {
                    ((HomeEntryDataListener) entrysFragment).onEntriesReceived(entrys);
                }
            }
            // The version and the raw list are saved only after the children have received the
            // parsed list.
            AppUtils.saveUserString(getContext(), "ENTRY_VERSION_" + LormevioFund.getZero(), upgradInfo.getmEntryVersion() + "");
            AppUtils.saveUserString(getContext(), "ENTRY_LIST_" + LormevioFund.getZero(), upgradInfo.getmEntryList());
        }
        String bannerVersionStr = AppUtils.getUserString(getContext(), "BANNER_VERSION_" + LormevioFund.getZero());
        int bannerVersion = !TextUtils.isEmpty(bannerVersionStr) ? Integer.parseInt(bannerVersionStr) : -1;
        if (upgradInfo.getmBannerVersion() > bannerVersion) {
            List<GjjHomeEntryItemData> banners = JsonUtils.fromJsonList(upgradInfo.getmBannerList(),
                    GjjHomeEntryItemData.class);
            if (null != bannerFragment) {
                if (bannerFragment instanceof HomeEntryListener) {
                    ((HomeEntryListener) bannerFragment).onEntriesLoaded(banners);
                }
            }
            // Banner data goes to the balance child too, since some styles place banner-style
            // content in that slot.
            if (null != balanceFragment) {
                if (balanceFragment instanceof HomeEntryListener) {
                    ((HomeEntryListener) balanceFragment).onEntriesLoaded(banners);
                }
            }
            AppUtils.saveUserString(getContext(), "BANNER_VERSION_" + LormevioFund.getZero(), upgradInfo.getmBannerVersion() + "");
            AppUtils.saveUserString(getContext(), "BANNER_LIST_" + LormevioFund.getZero(), upgradInfo.getmBannerList());
        }
        String advertisingVersionStr = AppUtils.getUserString(getContext(), "ADVERTISING_VERSION");
        int advertisingVersion = !TextUtils.isEmpty(advertisingVersionStr) ? Integer.parseInt(advertisingVersionStr) : -1;
        if (upgradInfo.getmAdvertisingVersion() > advertisingVersion) {
            List<GjjHomeEntryItemData> advertisings = JsonUtils.fromJsonList(upgradInfo.getmAdvertisingList(),
                    GjjHomeEntryItemData.class);
            if (null != toolbarFragment) {
                if (toolbarFragment instanceof LoginHelpListener) {
                    ((LoginHelpListener) toolbarFragment).onHelpListChanged(advertisings);
                }
            }
            // The first-display flag is keyed by both version and display mode. A new version or
            // mode counts as not yet shown.
            if ((null != advertisings && advertisings.size() > 0) && !"true".equals(AppUtils.getUserString(getContext(),
                    "IS_FIRST_ADVERTISING_DISPLAY_CACHED_" + upgradInfo.getmAdvertisingVersion() + "_" + upgradInfo.getmAdvertisingDisplay()))) {
                // Only display mode 1 closes the toolbar's help view and records the flag. Other
                // modes leave it unset.
                if (upgradInfo.getmAdvertisingDisplay() == 1) {
                    if (null != toolbarFragment) {
                        if (toolbarFragment instanceof LoginHelpListener) {
                            ((LoginHelpListener) toolbarFragment).onClose();
                        }
                    }
                    AppUtils.saveUserString(getContext(), "IS_FIRST_ADVERTISING_DISPLAY_CACHED_" + upgradInfo.getmAdvertisingVersion() + "_" + upgradInfo
                            .getmAdvertisingDisplay(), "true");
                }
            }
            AppUtils.saveUserString(getContext(), "ADVERTISING_VERSION", upgradInfo.getmAdvertisingVersion() + "");
            AppUtils.saveUserString(getContext(), "ADVERTISING_DISPLAY", upgradInfo.getmAdvertisingDisplay() + "");
            AppUtils.saveUserString(getContext(), "ADVERTISING_LIST", upgradInfo.getmAdvertisingList());
        }
    }

    @Override
    public void onTabConfig(TabConfig tabConfig) {

    }

    /**
     * Enables pull-to-refresh only while the app bar is fully expanded, and recolors the status
     * bar as the toolbar collapses.
     */
    private class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (verticalOffset >= 0) {
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
            }
            // Recolors once the visible height falls below twice the minimum height. For example,
            // with a height of 600 and a minimum of 150 the threshold is 300, and an offset of
            // -350 leaves 250, which selects the collapsed colour.
            if (Math.abs(collapsingToolbar.getHeight() + verticalOffset) < (2 * ViewCompat.getMinimumHeight(collapsingToolbar))) {
                // setStatusBarColor is looked up by reflection. On levels where it is absent the
                // lookup throws, the catch swallows it, and the colour is left unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        Window window = getActivity().getWindow();
                        Class<?> clazz = Class.forName("android.view.Window");
                        Method setStatusBarColorMethod = clazz.getDeclaredMethod("setStatusBarColor", int.class);
                        setStatusBarColorMethod.invoke(window, getResources().getColor(R.color.gjj_text_blue));
                    } catch (Exception e) {
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Window window = getActivity().getWindow();
                    try {
                        Class<?> clazz = Class.forName("android.view.Window");
                        Method setStatusBarColorMethod = clazz.getDeclaredMethod("setStatusBarColor", int.class);
                        setStatusBarColorMethod.invoke(window, getResources().getColor(R.color.gjj_text_deep_blue));
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Holds the context only weakly. Messages with what 0 trigger a city change, and only while
     * that context is still reachable. Runnables passed to post skip this check.
     */
    private class WeakContextHandler extends Handler {
        WeakReference<Context> contextRef;

        public WeakContextHandler(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != contextRef.get()) {
                switch (msg.what) {
                    case 0:
                        onCityChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void loadUnreadCount() {
        String url = ApiConfig.getInstance(getContext()).getUnreadCountUrl();
        HttpClientUtils.post(getContext(), url, null, new ResultCallback() {
            @Override
            public void onResult(RequestMsg result) {
                if (result.getCode() == 1 && null != result.getResult()) {
                    JSONObject data = result.getResult().optJSONObject("results");
                    if (null != data) {
                        int unreadCnt = data.optInt("unreadCnt", 0);
                        // Posts the badge event only for a positive count. Zero or a missing field
                        // posts nothing.
                        if (unreadCnt > 0) {
                            BusProvider.getInstance().post(new IndexEvent(unreadCnt));
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the upgrade fields from storage, not from the incoming config. It builds upgradeInfo
     * only when the stored version is newer than the installed one and all three fields are
     * non-blank.
     */
    private void checkUpgrade() {
        String newVersion = AppUtils.getUserString(getContext(), "UPGRADE_VERSION");
        if (!TextUtils.isEmpty(newVersion) && AppUtils.isNewerVersion(AppUtils.getAppInfo(getContext()).getVersionName(), newVersion)) {
            String upgradeUrl = AppUtils.getUserString(getContext(), "UPGREADE_URL");
            String upgradeContent = AppUtils.getUserString(getContext(), "UPGRADE_CONTENT");
            String upgradeType = AppUtils.getUserString(getContext(), "UPGREADE_TYPE");
            if (StringUtils.isNoneBlank( upgradeUrl, upgradeContent, upgradeType)) {
                upgradeInfo = new UpgradInfo();
                upgradeInfo.setmUpgradeUrl(upgradeUrl);
                upgradeInfo.setmContent(upgradeContent);
                upgradeInfo.setmType(NumberUtils.parseInt(upgradeType));
                upgradeInfo.setmAppVersion(newVersion);
                UpgradeManager.normalUpgrade(getContext(), upgradeInfo);
            }
        }
    }

    /**
     * 切换账号刷新首页
     *
     * @param event
     */
    @Subscribe
    public void onChangeAccountEvent(CodeEvent event) {
        // Waits 2000 ms after an account switch, then forces a balance-page reload.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPageSelected(0, true);
            }
        }, 2000);
    }

    /**
     * 切换城市
     *
     * @param event
     */
    @Subscribe
    public void onCityChangeEvent(CityEvent event) {
        onCityChanged();
    }
}
