/*
 * Shows the logged-in user's fund balances as ViewPager pages with a row of dot indicators, inside
 * a pull-to-zoom header. When the view is created it renders any cached user data. requestBalance
 * then fetches fresh data, and refreshAccounts flattens each account into one page per balance
 * entry and picks the starting page from selection keys saved in user storage. onPageSelected
 * writes those keys back as the user swipes. Callers of the blocking protocol take a result from
 * getCallback, call request or requestData, and may abort through cancel, which completes the
 * shared pendingRequest; a logout broadcast wipes memory and cache and falls back to a placeholder
 * page.
 */
package com.lormevio.funds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormevio.adapters.BalanceAdapter;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.logger.Logger;
import com.lormevio.nets.BlockingResult;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.NetsException;
import com.lormevio.nets.Requester;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.PullRefreshLayout.PullZoomContent;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.EntryLauncher;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.LoginDialogs;
import com.lormevio.util.NumberUtils;
import com.umeng.analytics.MobclickAgent;
import com.belnorex.yystat.StatBootstrap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能说明：公积金首页余额fragment
 */
public class FundMainBalanceFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        BalanceAdapter.OnAccountClickListener, ListenerRegistry, Requester, PullZoomContent {
    /**
     * Static handler bound to the main looper, so posted runnables run on the UI thread whichever
     * thread posts them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RelativeLayout topBg;
    private ViewPager balancePager;
    private LinearLayout dotsContainer;
    private PageController pageController;
    private LocalBroadcastManager broadcastManager;
    private GjjDefaultUserData userData;
    private BalanceAdapter balanceAdapter;
    /**
     * Result handed out by getCallback and completed by cancel; null means no request is in
     * flight, which isCancelled reports as cancelled.
     */
    private BlockingResult<Integer> pendingRequest;
    /**
     * Visual style read from the fragment arguments; it stays Default when no mode argument was
     * supplied.
     */
    private BalanceMode mode = BalanceMode.Default;

    @Override
    public Object request(BlockingResult result, boolean pull) throws NetsException {
        // Delegates straight to requestData, so the pull flag decides whether the caller blocks.
        return requestData(result, pull);
    }

    @Override
    public void registerListener(PageController controller) {
        // Kept so onAccountClick can switch the host to another page when the placeholder is
        // tapped before user data has loaded.
        pageController = controller;
        if (pageController != null) {
            pageController.setSizeCallback(new PageController.SizeCallback() {
                @Override
                public void onSizeChanged(final int oldPageCount, final int newPageCount) {
                    if (oldPageCount == newPageCount && newPageCount == 2) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Builds the arguments bundle that onCreateView reads back under the same key.
     */
    public static Bundle createArguments(BalanceMode mode) {
        Bundle args = new Bundle();
        args.putSerializable("PARAM_MAIN_BALANCE_MODE", mode);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments or a missing key leave mode at Default.
        if (getArguments() != null) {
            Serializable s = getArguments().getSerializable("PARAM_MAIN_BALANCE_MODE");
            if (s != null) {
                mode = (BalanceMode) s;
            }
        }
        View view = inflater.inflate(R.layout.fragment_fund_main_balance, container, false);
        initViews(view);
        // Renders cached data, or the placeholder, at once so the pager is not empty while the
        // network request is pending.
        loadLocalData();
        // The receiver registered here is unregistered in onDestroyView, so it lives as long as
        // the view.
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter ft = new IntentFilter();
        ft.addAction("MSG_LOGOUT_SUCCESS");
        broadcastManager.registerReceiver(logoutReceiver, ft);
        return view;
    }

    private void initViews(View view) {
        topBg = (RelativeLayout) view.findViewById(R.id.gjj_top_bg);
        balancePager = (ViewPager) view.findViewById(R.id.gjj_top_content);
        balancePager.addOnPageChangeListener(this);
        // Keeps up to six pages on each side of the current one alive, so swiping between accounts
        // does not re-create their views.
        balancePager.setOffscreenPageLimit(6);
        dotsContainer = (LinearLayout) view.findViewById(R.id.gjj_top_banner_dots);

        balanceAdapter = new BalanceAdapter(getActivity().getLayoutInflater(), mode);
        balanceAdapter.setOnAccountClickListener(this);
        balancePager.setAdapter(balanceAdapter);
        // Header height starts at the panel width, the same value getOriginalHeight reports as the
        // pull-zoom baseline.
        setContentHeight(FundHomeActivity.getPanelWidth(getActivity()));
        if (mode == BalanceMode.Wave) {
            topBg.setBackgroundResource(R.drawable.gjj_top_bg_2);
        } else if (mode == BalanceMode.Gray) {
            topBg.setBackgroundResource(R.color.gjj_white);
        }
    }

    /**
     * Persists the chosen page as account, identity and type joined by underscores, under a key
     * suffixed with the user's mobile number so each user keeps a separate selection; for example
     * account 12345, identity 2, type 3 is stored as "12345_2_3".
     */
    public static void saveSelectedItem(Context context, String account, int identity, int type) {
        String key = "LOCAL_USER_DEFAULT_SELECTED_ITEM_KEY_" + UserInfoActivity.getMobileNumber(context);
        AppUtils.saveUserString(context, key, account + "_" + identity + "_" + type);
    }

    /**
     * True only when the stored string equals the same three values joined the same way, so
     * account, identity and type must all match.
     */
    public static boolean isSelectedItem(Context context, String account, int identity, int type) {
        String key = "LOCAL_USER_DEFAULT_SELECTED_ITEM_KEY_" + UserInfoActivity.getMobileNumber(context);
        String v = AppUtils.getUserString(context, key);
        return (account + "_" + identity + "_" + type).equals(v);
    }

    /**
     * Returns the identity, the second field of the stored selection, or -1 when there are fewer
     * than three fields or it does not parse; "12345_2_3" gives 2, and the placeholder value
     * "_-1_-1" splits into "", "-1", "-1" and gives -1.
     */
    public static int getSelectedIndex(Context context) {
        String key = "LOCAL_USER_DEFAULT_SELECTED_ITEM_KEY_" + UserInfoActivity.getMobileNumber(context);
        String v = AppUtils.getUserString(context, key);
        final String[] items = v.split("_");
        if (items == null || items.length < 3) {
            return -1;
        } else {
            return NumberUtils.parseInt(items[1], -1);
        }
    }


    /**
     * Posts to the default-user-data URL and reports the server code through the given result; the
     * callback does nothing once the result is done, so a request aborted by cancel leaves the
     * screen untouched.
     */
    private void requestBalance(final BlockingResult<Integer> balance) {
        String url = ApiConfig.getInstance(getContext()).getDefaultUserDataUrl();
        HttpClientUtils.post(getContext(), url, null, new ResultCallback() {

            @Override
            public void onResult(RequestMsg msg) {
                if (!balance.isDone()) {
                    // The code is stored before the response is processed, so a thread waiting in
                    // requestData may resume before userData and the pages are updated.
                    balance.setValue(msg.getCode());
                    if (msg.getCode() == 1) {
                        JSONObject result = msg.getResult();
                        if (result != null) {
                            JSONObject jsonobj;
                            try {
                                jsonobj = result.getJSONObject("results");
                                userData = JsonUtils.fromJson(jsonobj == null ? "" : jsonobj.toString(), GjjDefaultUserData.class);
                                saveUserData(jsonobj == null ? "" : jsonobj.toString());
                                // Seeds the default business type from the first account only when
                                // none has been saved yet (-1), so an earlier choice is kept.
                                if (AccountListActivity.loadDefaultBusinessType(getContext()) == -1
                                        && userData != null && userData.getAccountList() != null && userData.getAccountList().size() > 0) {
                                    AccountListActivity.saveDefaultBusinessType(getContext(), userData.getAccountList().get(0).getBusinessType());
                                }
                                // Rebuilds the pages with animation, then publishes the data
                                // through FundMainFragment and EntryLauncher.
                                refreshAccounts(true);
                                FundMainFragment.userDataLoaded = true;
                                EntryLauncher.userData = userData;
                            } catch (JSONException e) {
                                showToast(getString(R.string.gjj_friendly_error_toast));
                            }
                        }
                    } else if (msg.getCode() == 9009) {
                        // Code 9009 drops the in-memory data and shows the placeholder page; the
                        // copy cached in user storage is left as it is.
                        userData = null;
                        refreshAccounts(false);
                    } else {
                        // Any other code shows the server's description, with the generic error
                        // string as fallback.
                        showToast(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            }
        });
    }

    @Override
    public void onAccountClick(GjjDefaultUserData.AccountInfoEntity account) {
        // An empty access token is treated as logged out: only the notice, the login dialog and
        // the two events follow.
        if (TextUtils.isEmpty(AppUtils.getUserString(getContext(), "accessToken"))) {
            showToast(R.string.not_login_notice);
            LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, null, null, false);
            MobclickAgent.onEvent(getContext(), "Home_login_verify");
            StatBootstrap.onEvent(getContext(), "Home_login_verify", null);
        } else {
            // Type -1 marks the placeholder page built by refreshAccounts; before user data has
            // loaded, tapping it asks the page controller to switch to page 2 instead of opening
            // the binding screen.
            if (account.getType() == -1 && !FundMainFragment.userDataLoaded) {
                pageController.onPageSelected(2, false);
            } else if (account.getType() == -1) {
                // When getZero() returns 3, the binding screen is opened with the current city
                // code.
                if (LormevioFund.getZero() == 3) {
                    startActivity(AddAccountActivity.newIntentWithCity(getContext(), AppUtils.getCityCode(getContext()), 1, -1));
                } else {
                    startActivity(AddAccountActivity.newIntent(getContext(), -1));
                }
                MobclickAgent.onEvent(getContext(), "Home_account_Binding");
                StatBootstrap.onEvent(getContext(), "Home_account_Binding", null);
            } else {
                // A real account page opens the query screen.
                startActivity(GjjQueryActivity.createEnforceIntent(getContext(), -1));
                MobclickAgent.onEvent(getContext(), "Home_account_detail");
                StatBootstrap.onEvent(getContext(), "Home_account_detail", null);
            }
        }
    }


    /**
     * Rebuilds the adapter list, the dot row and the current page from userData, falling back to a
     * single placeholder page of type -1 when there is no data or no accounts.
     */
    private void refreshAccounts(boolean animate) {
        if (userData == null || userData.getAccountList() == null || userData.getAccountList().size() <= 0) {
            GjjDefaultUserData.AccountInfoEntity account = new GjjDefaultUserData.AccountInfoEntity();
            account.setType(-1);
            List<GjjDefaultUserData.AccountInfoEntity> accounts = new ArrayList<>();
            accounts.add(account);
            balanceAdapter.setData(accounts, animate, 0);
            dotsContainer.setVisibility(View.GONE);
            // Stores the placeholder selection "_-1_-1" and resets the default business type to 0.
            saveSelectedItem(getContext(), "", -1, -1);
            AccountListActivity.saveDefaultBusinessType(getContext(), 0);
        } else {
            // An account with balance entries yields one copy per entry carrying that entry's type
            // and amount, so two entries give two pages; an account without entries becomes one
            // page whose type is its business type and whose balance is empty.
            List<GjjDefaultUserData.AccountInfoEntity> accounts = new ArrayList<>();
            for (GjjDefaultUserData.AccountInfoEntity item : userData.getAccountList()) {
                if (item.getBalList() != null && item.getBalList().size() > 0) {
                    for (GjjDefaultUserData.UserBalanceEntity balance : item.getBalList()) {
                        GjjDefaultUserData.AccountInfoEntity v = new GjjDefaultUserData.AccountInfoEntity();
                        v.setUpdateddays(item.getUpdateddays());
                        v.setCrealName(item.getCrealName());
                        v.setCaddressName(item.getCaddressName());
                        v.setUpdatedate(item.getUpdatedate());
                        v.setBusinessType(item.getBusinessType());
                        v.setCaccount(item.getCaccount());
                        v.setCaddressCode(item.getCaddressCode());
                        v.setType(balance.getType());
                        v.setCbalance(balance.getCbalance());
                        accounts.add(v);
                    }
                } else {
                    // This changes the entity held by userData itself, unlike the copies made
                    // above.
                    item.setType(item.getBusinessType());
                    item.setCbalance("");
                    accounts.add(item);
                }
            }
            int count = accounts == null ? 0 : accounts.size();
            // A single page needs no indicator, so the dot row is hidden below two pages.
            if (count < 2) {
                dotsContainer.setVisibility(View.GONE);
            } else {
                dotsContainer.setVisibility(View.VISIBLE);
                // Existing dots are reused; surplus dots are removed from the front and missing
                // ones appended until the count matches.
                if (dotsContainer.getChildCount() > count) {
                    do {
                        dotsContainer.removeViewAt(0);
                    } while (dotsContainer.getChildCount() > count);
                } else if (dotsContainer.getChildCount() < count) {
                    float density = getResources().getDisplayMetrics().density;
                    // Dots are 6dp square with a 12dp left margin; at density 2.0 that is 12 by 12
                    // pixels with a 24 pixel margin.
                    int width = (int) (6 * density);
                    int padding = (int) (12 * density);
                    do {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
                        lp.leftMargin = padding;
                        dotsContainer.addView(new View(getContext()), lp);
                    } while (dotsContainer.getChildCount() < count);
                }
            }
            // Captured before setCurrentItem so the case where the page does not change can be
            // detected below.
            int setIndex = balancePager.getCurrentItem();
            int defaultIdentity = AccountListActivity.loadDefaultBusinessType(getContext());
            int idx = 0;
            // index is the identity saved with the last selection; when it equals the default
            // business type the exact saved item is searched for, otherwise the first account of
            // the default business type is taken.
            int index = getSelectedIndex(getContext());
            // Prefer the saved item, otherwise the first account of the default business type
            for (; idx < accounts.size(); idx++) {
                GjjDefaultUserData.AccountInfoEntity v = accounts.get(idx);
                if (index == defaultIdentity) {
                    if (isSelectedItem(getContext(), v.getCaccount(), v.getBusinessType(), v.getType())) {
                        break;
                    }
                } else if (v.getBusinessType() == defaultIdentity) {
                    break;
                }
            }
            // If nothing matched, an exact-item search falls back to the first account of the
            // default business type; otherwise, or when that also fails, page 0 is used.
            if (idx == accounts.size()) {
                idx = 0;
                if (index == defaultIdentity) {
                    for (; idx < accounts.size(); idx++) {
                        GjjDefaultUserData.AccountInfoEntity v = accounts.get(idx);
                        if (v.getBusinessType() == defaultIdentity) {
                            break;
                        }
                    }
                    if (idx == accounts.size()) {
                        idx = 0;
                    }
                }
            }
            // setData receives idx as well, then the dots and the pager are moved to the same
            // page.
            balanceAdapter.setData(accounts, animate, idx);
            updateDots(idx);
            balancePager.setCurrentItem(idx);
            // Moving the pager to the page it already shows is not expected to fire a page change,
            // so onPageSelected is called directly to persist the selection and repaint the dots.
            if (setIndex == idx) {
                onPageSelected(idx);
            }
        }
    }

    /**
     * Paints the dot at position with drawableRes and every other dot with currRes; Gray mode
     * replaces both with gray variants.
     */
    private void updateDots(final int position) {
        int count = dotsContainer.getChildCount();
        int drawableRes = R.drawable.gjj_circle_dot_white_2, currRes = R.drawable.gjj_circle_dot_grey_2;
        if (mode == BalanceMode.Gray) {
            drawableRes = R.drawable.gjj_circle_dot_gray_3;
            currRes = R.drawable.gjj_circle_dot_gray_4;
        }
        for (int i = 0; i < count; i++) {
            View dot = dotsContainer.getChildAt(i);
            dot.setBackgroundResource(i == position ? drawableRes : currRes);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(final int position) {
        updateDots(position);
        // position must lie inside the adapter data; refreshAccounts only passes indexes below the
        // list size.
        GjjDefaultUserData.AccountInfoEntity v = balanceAdapter.getData().get(position);
        // Each page change saves the account and makes its business type the new default, which
        // refreshAccounts reads later to choose the starting page.
        saveSelectedItem(getContext(), v.getCaccount(), v.getBusinessType(), v.getType());
        AccountListActivity.saveDefaultBusinessType(getContext(), v.getBusinessType());
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Writes the raw JSON to storage only when it parsed into non-null userData, so a response
     * that fails to parse never replaces the cache.
     */
    private void saveUserData(String data) {
        if (userData != null) {
            AppUtils.saveUserString(getContext(), "LOCAL_USER_DEFAULT_DATA_KEY", data);
        }
    }

    private void loadLocalData() {
        // Cached data is read only for a logged-in user; otherwise the placeholder page is shown.
        if (AppUtils.isLoggedIn(getContext())) {
            String v = AppUtils.getUserString(getContext(), "LOCAL_USER_DEFAULT_DATA_KEY");
            if (!TextUtils.isEmpty(v)) {
                userData = JsonUtils.fromJson(v, GjjDefaultUserData.class);
            }
        }
        refreshAccounts(false);
    }

    /**
     * Clears both the in-memory data and the storage cache, then shows the placeholder page.
     */
    private void clearUserData() {
        userData = null;
        AppUtils.saveUserString(getContext(), "LOCAL_USER_DEFAULT_DATA_KEY", "");
        refreshAccounts(false);
    }

    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.printFormat("刷新首页", new Object[0]);
            // Only the logout action is acted on, matching the filter registered in onCreateView.
            if (intent != null && "MSG_LOGOUT_SUCCESS".equals(intent.getAction())) {
                userData = null;
                clearUserData();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        broadcastManager.unregisterReceiver(logoutReceiver);
    }

    @Override
    public void cancel() {
        // Completing the pending result makes the request callback ignore a late response, and a
        // waiting requestData that then finds it done throws NetsException.
        if (pendingRequest != null) {
            pendingRequest.complete();
            pendingRequest = null;
        }
    }

    @Override
    public BlockingResult<Integer> getCallback() {
        // Each call replaces the pending result, so only the latest one can be cancelled.
        pendingRequest = new BlockingResult<>();
        return pendingRequest;
    }

    @Override
    public boolean isCancelled() {
        // True when there is no pending result or it is already done.
        return !(pendingRequest != null && !pendingRequest.isDone());
    }

    /**
     * Without pull, starts the request and blocks the calling thread until the result is done or
     * holds a code, then returns that server code; with pull, starts the request and returns 0 at
     * once.
     */
    public Integer requestData(final BlockingResult<Integer> result, boolean pull) throws NetsException {
        if (!pull) {
            requestBalance(result);
            Integer returnCode;
            synchronized (result) {
                try {
                    // The loop ends only after another thread sets a value or marks the result
                    // done and notifies its monitor; an interrupt becomes NetsException.
                    while (!result.isDone() && result.getValue() == null) {
                        result.wait();
                    }
                } catch (InterruptedException e) {
                    throw new NetsException();
                }
            }
            // A result that is done, as cancel leaves it, is reported as an error instead of
            // returning its code.
            if (result.isDone()) {
                throw new NetsException();
            }
            returnCode = result.getValue();
            return returnCode;
        } else {
            requestBalance(result);
            return 0;
        }
    }

    @Override
    public int getOriginalHeight() {
        // The panel width serves as the header's resting height for pull-zoom.
        return FundHomeActivity.getPanelWidth(getActivity());
    }

    @Override
    public int getContentHeight() {
        return topBg.getLayoutParams().height;
    }

    @Override
    public int getContentWidth() {
        return topBg.getLayoutParams().width;
    }

    @Override
    public void setContentHeight(int height) {
        // Background and pager get the same height, so the pages stretch with the header as it
        // zooms.
        ViewGroup.LayoutParams params = topBg.getLayoutParams();
        params.height = height;
        topBg.setLayoutParams(params);

        params = balancePager.getLayoutParams();
        params.height = height;
        balancePager.setLayoutParams(params);
    }

    @Override
    public void setContentWidth(int v) {
        // Only the background changes width; the pager keeps its own.
        ViewGroup.LayoutParams params = topBg.getLayoutParams();
        params.width = v;
        topBg.setLayoutParams(params);
    }

    @Override
    public void setContentMargins(int left, int top, int right, int bottom) {
        // Assumes topBg sits in a FrameLayout; any other parent type makes this cast fail.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topBg.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        topBg.setLayoutParams(params);
    }

    /**
     * Serializable so it can travel through the arguments bundle built by createArguments.
     */
    public enum BalanceMode implements Serializable {
        Default,
        Wave,
        Gray
    }
}
