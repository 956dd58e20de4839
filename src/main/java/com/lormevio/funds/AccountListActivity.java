/*
 * Shows the signed-in user's bound accounts in a two-page pager, with one page each for business
 * types 0 and 1, and lets the user make an account the default, delete it, or go add one. A
 * pull-to-refresh or a local login-success broadcast calls loadAccounts. It posts to the
 * account-list URL, splits the entries by businessType, appends an empty placeholder entry to each
 * page and hands both lists to AccountPagerAdapter. Each page gets its own AccountListAdapter,
 * which renders the placeholder as the add-account row and every other entry as an account card
 * wired to setDefaultAccount or confirmDelete. enforceBusinessType is read from the intent before
 * any load; it chooses the first page shown and the kind of CodeEvent posted on the bus after a
 * change. The static helpers store a per-phone-number default business type and start this screen.
 */
package com.lormevio.funds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.busevents.CodeEvent;
import com.lormevio.data.AccountListData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.LormevioSwitchTitle;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.SwipeListView;
import com.lormevio.ui.viewpager.NoScrollViewPager;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the refresh listener for refreshLayout and as the tab listener handed to switchTitle, so
 * both pull-to-refresh and tab changes route back into this activity.
 */
public class AccountListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LormevioSwitchTitle.TabSelectListener {
    /**
     * Read once from LormevioFund when the class loads; it only gates the log line in
     * loginReceiver.
     */
    private static final boolean debug = LormevioFund.debugEnabled;

    private RefreshLayout refreshLayout;

    private LormevioSwitchTitle switchTitle;

    private NoScrollViewPager viewPager;

    private AccountPagerAdapter pagerAdapter;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Re-runs the account load when a local broadcast with ACTION_GJJ_LOGIN_SUCCESS arrives. It is
     * registered in onCreate and unregistered in onDestroy, so it only fires while this activity
     * exists; the action check ignores any other intent.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (debug) {
                Log.i("AccountListActivity", "刷新首页");
            }
            if (intent != null && "ACTION_GJJ_LOGIN_SUCCESS".equals(intent.getAction())) {
                if (refreshLayout != null) {
                    refreshLayout.triggerRefresh();
                }
            }
        }
    };

    /**
     * Page to open first and the type tag for posted CodeEvents: 0 or 1, or -1 for no enforced
     * type, in which case CodeEvents are posted without a type. readIntentExtras sets it before
     * the first load.
     */
    private int enforceBusinessType = -1;
    /**
     * True only when started through startAccountListForResult; here it is only passed on to
     * AddAccountActivity.
     */
    private boolean listForResult = false;

    /**
     * Separates the first successful load, which picks the starting page, from later reloads,
     * which keep the page the user is on.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the first refresh because the callback in loadAccounts consults
        // enforceBusinessType.
        readIntentExtras(getIntent());
        setContentView(R.layout.activity_account_list);
        initViews();
        // Starts the first load; refreshLayout exists only after initViews, which also registers
        // this activity as its refresh listener.
        refreshLayout.triggerRefresh();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GJJ_LOGIN_SUCCESS");
        localBroadcastManager.registerReceiver(loginReceiver, intentFilter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(loginReceiver);
        }
        super.onDestroy();
    }

    /**
     * Uses -100 as a marker for an absent extra, so an explicit -1 from a caller survives as no
     * enforced type. When the extra is absent the saved per-user default is used, and anything but
     * 0 or 1 becomes 0; for example, no saved value yields -1, which is clamped to 0. A null
     * intent leaves enforceBusinessType at its initial -1.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            listForResult = intent.getBooleanExtra("PARAM_ACCOUNT_LIST_FOR_RESULT", false);
            enforceBusinessType = intent.getIntExtra("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", -100);
            if (enforceBusinessType == -100) {
                int businessType = loadDefaultBusinessType(this);
                if (businessType != 0 && businessType != 1) {
                    businessType = 0;
                }
                enforceBusinessType = businessType;
            }
        }
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.gjj_account_manage_title));
        setSupportActionBar(toolbar);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        switchTitle = (LormevioSwitchTitle) findViewById(R.id.account_switch_title);
        viewPager = (NoScrollViewPager) findViewById(R.id.account_view_pager);
        viewPager.setNoScroll(true);
        // The pager starts with no pages; they appear only once loadAccounts hands in the split
        // lists.
        pagerAdapter = new AccountPagerAdapter(getLayoutInflater());
        // An offscreen limit of 2 keeps both pages alive, so switching tabs does not rebuild a
        // page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
    }

    private void loadAccounts() {
        // When checkNetwork fails, the refresh indicator is finished right away so it does not
        // keep spinning, and no request is made.
        if (!checkNetwork()) {
            refreshLayout.finishRefresh(null);
            return;
        }
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getAccountListUrl(), null, new ResultCallback() {

            @Override
            public void onResult(RequestMsg msg) {
                // The indicator is finished first so it stops on every outcome, including the null
                // result and the error branches below.
                refreshLayout.finishRefresh(null);
                try {
                    if (msg.getResult() == null) {
                        showToastRes(R.string.gjj_friendly_error_toast);
                    } else {
                        AccountListData data = JsonUtils.fromJson(msg.getResult().toString(), AccountListData.class);
                        // Only code "1" counts as success; otherwise the server's desc is shown,
                        // falling back to the generic error string.
                        if ("1".equals(data.getCode())) {
                            // A missing list is treated as empty, so the split below still
                            // produces two pages.
                            if (data.getList() == null) {
                                data.setList(new ArrayList<AccountListData.ListEntity>(0));
                            }
                            if (data.getList().size() <= 0) {
                                showToast("您当前没有绑定账户~");
                            }
                            // 拆分数据
                            List<AccountListData> accountLists = new ArrayList<>();
                            AccountListData gjj = new AccountListData();
                            gjj.setList(new ArrayList<AccountListData.ListEntity>());
                            AccountListData ss = new AccountListData();
                            ss.setList(new ArrayList<AccountListData.ListEntity>());
                            // Entries go to page 0 or page 1 by businessType, and entries of any
                            // other type are dropped. For example, types [0, 1, 0, 2] give two
                            // entries on the first page and one on the second, and the type-2
                            // entry appears nowhere.
                            for (AccountListData.ListEntity entity : data.getList()) {
                                if (entity.getBusinessType() == 0) {
                                    gjj.getList().add(entity);
                                } else if (entity.getBusinessType() == 1) {
                                    ss.getList().add(entity);
                                }
                            }
                            // Each page ends with a blank entry. AccountListAdapter renders its
                            // last row as the add-account row, so the real accounts occupy
                            // positions 0 to size-2; hasDefaultAccount also relies on this extra
                            // entry.
                            AccountListData.ListEntity addEntity = new AccountListData.ListEntity();
                            gjj.getList().add(addEntity);
                            ss.getList().add(new AccountListData.ListEntity());
                            accountLists.add(gjj);
                            accountLists.add(ss);
                            // Titles follow the order of accountLists, so tab 0 is the
                            // businessType 0 page.
                            List<String> titles = new ArrayList<>();
                            titles.add("公积金");
                            titles.add("社保");
                            // 数据加载完成以后再设置切换的标题
                            pagerAdapter.setAccountLists(accountLists);
                            switchTitle.setVisibility(View.VISIBLE);
                            switchTitle.setParams(viewPager, titles, AccountListActivity.this);
                            if (firstLoad) {
                                firstLoad = false;
                                // With an enforced type the pager jumps to that page. If it
                                // already shows that page no page change takes place, so the
                                // scroll-up check is attached directly.
                                if (enforceBusinessType != -1) {
                                    int currentItem = viewPager.getCurrentItem();
                                    viewPager.setCurrentItem(enforceBusinessType);
                                    if (enforceBusinessType == currentItem) {
                                        setChildScrollListener(enforceBusinessType);
                                    }
                                } else {
                                    // With no enforced type the saved default is tried first. If
                                    // it is not 0 or 1, the current page is kept, unless
                                    // LormevioFund.getZero() returns 3, which selects page 1. The
                                    // second check clamps any remaining value to 0.
                                    int businessType = loadDefaultBusinessType(AccountListActivity.this);
                                    if (businessType != 0 && businessType != 1) {
                                        businessType = viewPager.getCurrentItem();
                                        if (LormevioFund.getZero() == 3) {
                                            businessType = 1;
                                        }
                                    }
                                    if (businessType != 0 && businessType != 1) {
                                        businessType = 0;
                                    }
                                    int currentItem = viewPager.getCurrentItem();
                                    viewPager.setCurrentItem(businessType);
                                    // The same same-page case as above, handled through
                                    // onTabSelected, which attaches the scroll-up check.
                                    if (businessType == currentItem) {
                                        onTabSelected(businessType);
                                    }
                                }
                            } else {
                                // Later reloads stay on the current page; its views were rebuilt,
                                // so the scroll-up check is attached again for it.
                                if (viewPager.getCurrentItem() >= 0) {
                                    setChildScrollListener(viewPager.getCurrentItem());
                                } else {
                                    viewPager.setCurrentItem(0);
                                }
                            }
                        } else {
                            showToastResFallback(data.getDesc(), R.string.gjj_friendly_error_toast);
                        }
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Called by switchTitle when a tab is chosen, so the refresh gesture follows the list on the
     * visible page.
     */
    @Override
    public void onTabSelected(int index) {
        setChildScrollListener(index);
    }

    /**
     * Replaces refreshLayout's scroll-up check so that a pull only starts a refresh when the list
     * on page position is at its top. The page is looked up at call time as the pager child at
     * index position. A page without a swipe_list view never blocks the refresh.
     */
    private void setChildScrollListener(final int position) {
        if (refreshLayout != null) {
            refreshLayout.setOnChildScrollUpListener(new RefreshLayout.OnChildScrollUpListener() {
                @Override
                public boolean canChildScrollUp() {
                    SwipeListView swipeListView = (SwipeListView) viewPager.getChildAt(position).findViewById(R.id.swipe_list);
                    boolean returnValue = false;
                    if (swipeListView != null) {
                        // Before API 14 the check is done by hand: the list can scroll up when its
                        // first visible row is past the first, or when that row's top lies above
                        // the top padding. From API 14 on, ViewCompat.canScrollVertically with -1
                        // (upwards) answers directly.
                        if (Build.VERSION.SDK_INT < 14) {
                            if (swipeListView instanceof AbsListView) {
                                returnValue = swipeListView.getChildCount() > 0
                                        && (swipeListView.getFirstVisiblePosition() > 0 || swipeListView.getChildAt(0)
                                        .getTop() < swipeListView.getPaddingTop());
                            } else {
                                returnValue = ViewCompat.canScrollVertically(swipeListView, -1) || swipeListView.getScrollY() > 0;
                            }
                        } else {
                            returnValue = ViewCompat.canScrollVertically(swipeListView, -1);
                        }
                    }
                    return returnValue;
                }
            });
        }
    }

    /**
     * Reports whether the page data holds an entry marked default. Lists with one entry or fewer
     * are skipped because the last entry is the blank add-account placeholder, so only a size of 2
     * or more can hold a real account. Null data or a null list gives false.
     */
    private boolean hasDefaultAccount(AccountListData data) {
        boolean result = false;
        if (data != null && data.getList() != null) {
            if (data.getList().size() > 1) {
                for (AccountListData.ListEntity entity : data.getList()) {
                    if (entity.getIsdefault() == 1) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Feeds one pager page. The field position is the page index (0 or 1) and is passed on to
     * AddAccountActivity; the position parameters of getItem, getItemId and getView are row
     * indexes.
     */
    private class AccountListAdapter extends BaseAdapter {

        AccountListData data;
        int position;

        @Override
        public int getCount() {
            // The count includes the trailing placeholder, so a page with no accounts still shows
            // one add-account row; null data gives 0 rows.
            return data != null && data.getList() != null ? data.getList().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * A null data argument leaves data unset; instantiateItem passes null and then calls
         * setData.
         */
        public AccountListAdapter(AccountListData data, int position) {
            if (data != null) {
                this.data = data;
            }
            this.position = position;
        }

        public void setData(AccountListData data) {
            this.data = data;
            this.notifyDataSetChanged();
        }

        /**
         * Removes the entry from the list inside the same AccountListData object the pager holds,
         * so later reads through pagerAdapter.getAccountLists() see the removal. Nothing happens
         * for null or for an entry not in the list.
         */
        public void removeAccount(AccountListData.ListEntity account) {
            if (account != null && data != null && data.getList() != null && data.getList().contains(account)) {
                data.getList().remove(account);
                this.notifyDataSetChanged();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The adapter reports a single view type, so a recycled convertView may carry either
            // holder. Its tag type is checked, and a fresh row is inflated when it does not match
            // the row about to be shown.
            AccountItemHolder holder = null;
            AddAccountHolder addHolder = null;
            if (convertView == null) {
                // The last row is always the add-account row.
                if (position == getCount() - 1) {
                    addHolder = new AddAccountHolder();
                    convertView = LayoutInflater.from(AccountListActivity.this).inflate(R.layout.account_list_item_addaccount, parent, false);
                    addHolder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.gjj_list_parent);
                    addHolder.titleView = (TextView) convertView.findViewById(R.id.account_list_title);
                    convertView.setTag(addHolder);
                } else {
                    holder = new AccountItemHolder();
                    convertView = LayoutInflater.from(AccountListActivity.this).inflate(R.layout.accout_list_item, parent, false);
                    holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.gjj_list_parent);
                    holder.nameView = (TextView) convertView.findViewById(R.id.account_name);
                    holder.locNameView = (TextView) convertView.findViewById(R.id.account_locname);
                    holder.balanceView = (TextView) convertView.findViewById(R.id.account_balance);
                    holder.balanceTitleView = (TextView) convertView.findViewById(R.id.account_balance_title);
                    holder.stateView = (TextView) convertView.findViewById(R.id.account_state);
                    holder.cpayView = (TextView) convertView.findViewById(R.id.account_cpay);
                    holder.workUnitView = (TextView) convertView.findViewById(R.id.account_cworkunit);
                    holder.updateTimeView = (TextView) convertView.findViewById(R.id.account_updatetime);
                    holder.deleteView = (TextView) convertView.findViewById(R.id.accout_delete);
                    holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.item_right);
                    holder.divider = convertView.findViewById(R.id.account_divider);
                    holder.dashLine = (ImageView) convertView.findViewById(R.id.dash_line);
                    convertView.setTag(holder);
                }
            } else {
                if (position == getCount() - 1) {
                    if (!(convertView.getTag() instanceof AddAccountHolder)) {
                        addHolder = new AddAccountHolder();
                        convertView = LayoutInflater.from(AccountListActivity.this).inflate(R.layout.account_list_item_addaccount, parent, false);
                        addHolder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.gjj_list_parent);
                        addHolder.titleView = (TextView) convertView.findViewById(R.id.account_list_title);
                        convertView.setTag(addHolder);
                    } else {
                        addHolder = (AddAccountHolder) convertView.getTag();
                    }
                } else {
                    if (!(convertView.getTag() instanceof AccountItemHolder)) {
                        holder = new AccountItemHolder();
                        convertView = LayoutInflater.from(AccountListActivity.this).inflate(R.layout.accout_list_item, parent, false);
                        holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.gjj_list_parent);
                        holder.nameView = (TextView) convertView.findViewById(R.id.account_name);
                        holder.locNameView = (TextView) convertView.findViewById(R.id.account_locname);
                        holder.balanceView = (TextView) convertView.findViewById(R.id.account_balance);
                        holder.balanceTitleView = (TextView) convertView.findViewById(R.id.account_balance_title);
                        holder.stateView = (TextView) convertView.findViewById(R.id.account_state);
                        holder.cpayView = (TextView) convertView.findViewById(R.id.account_cpay);
                        holder.workUnitView = (TextView) convertView.findViewById(R.id.account_cworkunit);
                        holder.updateTimeView = (TextView) convertView.findViewById(R.id.account_updatetime);
                        holder.deleteView = (TextView) convertView.findViewById(R.id.accout_delete);
                        holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.item_right);
                        holder.divider = convertView.findViewById(R.id.account_divider);
                        holder.dashLine = (ImageView) convertView.findViewById(R.id.dash_line);
                        convertView.setTag(holder);
                    } else {
                        holder = (AccountItemHolder) convertView.getTag();
                    }
                }
            }
            // Account rows show "--" for each blank text field. Amounts get the unit 元 appended
            // unless it is already there, so "1200.50" becomes "1200.50元" while "1200.50元" is left
            // as is.
            if (position != getCount() - 1) {
                final AccountListData.ListEntity entity = data.getList().get(position);
                holder.nameView.setText(TextUtils.isEmpty(entity.getCrealname()) ? "--" : entity.getCrealname());
                holder.locNameView.setText(TextUtils.isEmpty(entity.getCaddressname()) ? "--" : entity.getCaddressname());
                holder.balanceView.setText(TextUtils.isEmpty(entity.getCbalance()) ? "--"
                        : entity.getCbalance().contains("元") ? entity.getCbalance() : entity.getCbalance() + "元");
                holder.stateView.setText(getString(R.string.gjj_account_state, TextUtils.isEmpty(entity.getCstate()) ? "--" : entity.getCstate()));
                holder.cpayView.setText(getString(R.string.gjj_account_monthpay, TextUtils.isEmpty(entity.getCpay()) ? "--"
                        : entity.getCpay().contains("元") ? entity.getCpay() : entity.getCpay() + "元"));
                holder.workUnitView.setText(getString(R.string.gjj_account_workunit, TextUtils.isEmpty(entity.getCworkunitname()) ? "--"
                        : entity.getCworkunitname()));
                holder.updateTimeView.setText("上次更新:" + (TextUtils.isEmpty(entity.getUpdatedate()) ? "--" : entity.getUpdatedate()));
                // Every color and background is set in both branches because rows are recycled;
                // leaving one unset would carry the default account's style onto another row.
                if (this.data.getList().get(position).getIsdefault() == 1) {
                    // 默认账户的样式
                    holder.parentLayout.setBackgroundResource(R.drawable.gjj_account_list_bg);
                    holder.nameView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_white));
                    holder.locNameView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_white));
                    holder.balanceView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_account_select_balance));
                    holder.stateView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_white));
                    holder.cpayView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_white));
                    holder.workUnitView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_white));
                    holder.updateTimeView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_white));
                    holder.balanceTitleView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_white));
                    holder.divider.setBackgroundResource(R.color.gjj_white);
                    holder.dashLine.setImageResource(R.drawable.gjj_account_white_dash);
                } else {
                    // 非默认账户的样式
                    holder.parentLayout.setBackgroundResource(R.drawable.gjj_account_list_normalbg);
                    holder.nameView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_account_username));
                    holder.locNameView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_account_normal));
                    holder.balanceView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_account_balance));
                    holder.stateView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_account_normal));
                    holder.cpayView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_account_normal));
                    holder.workUnitView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_account_normal));
                    holder.updateTimeView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_account_normal));
                    holder.balanceTitleView.setTextColor(ContextCompat.getColor(AccountListActivity.this, R.color.gjj_account_normal));
                    holder.divider.setBackgroundResource(R.color.gjj_divider);
                    holder.dashLine.setImageResource(R.drawable.gjj_account_gray_dash);
                }
                // Tapping the default account opens GjjQueryActivity for its business type.
                // Tapping any other account first makes it the default, and setDefaultAccount
                // opens the same screen on success. The account number is trimmed first, and
                // setDefaultAccount rejects it when empty.
                holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entity.getIsdefault() == 1) {
                            Intent intent = GjjQueryActivity.createEnforceIntent(AccountListActivity.this, data.getList().get(position).getBusinessType());
                            startActivity(intent);
                        } else {
                            setDefaultAccount(data.getList().get(position).getCaccount().trim(), position,
                                    data.getList().get(position).getBusinessType(), data, AccountListAdapter.this);
                        }
                    }
                });
                // The right-hand area asks for delete confirmation for this row's entry.
                holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(data.getList().get(position), AccountListAdapter.this);
                    }
                });
            } else {
                // The placeholder row opens AddAccountActivity with this page's index, the
                // listForResult flag and enforceBusinessType.
                addHolder.titleView.setText("添加账户");
                addHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = AddAccountActivity.newIntentForResult(AccountListActivity.this, AccountListAdapter.this.position, listForResult, enforceBusinessType);
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches a card's child views so a recycled row is rebound without repeated findViewById
         * calls.
         */
        class AccountItemHolder {
            RelativeLayout parentLayout;
            TextView nameView;
            TextView locNameView;
            TextView balanceView;
            TextView balanceTitleView;
            TextView stateView;
            TextView cpayView;
            TextView workUnitView;
            TextView updateTimeView;
            TextView deleteView;
            RelativeLayout rightLayout;
            View divider;
            ImageView dashLine;
        }

        class AddAccountHolder {
            RelativeLayout parentLayout;
            TextView titleView;
        }
    }

    /**
     * Asks the server to make caccount the default for businessType. On success the local list is
     * updated to match: position becomes the only default, every other non-null entry is cleared,
     * the page is redrawn, a CodeEvent is posted and the query screen opens. If the list has
     * shrunk below position+1 in the meantime, only the success toast appears. On failure the
     * server's desc or the generic error is shown.
     */
    private void setDefaultAccount(final String caccount, final int position, final int businessType, final AccountListData data, final AccountListAdapter adapter) {
        if (TextUtils.isEmpty(caccount)) { // 先检测
            showToast("切换账户失败，数据异常！");
            return;
        }
        if (!checkNetwork()) {
            return;
        }
        showProgress();
        String url = ApiConfig.getInstance(this).getSetDefaultAccountUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("caccount", caccount);
        params.add("businessType", "" + businessType);
        HttpClientUtils.post(this, url, params, new ResultCallback() {

            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                if (msg.getCode() == 1) {
                    showToast("设置默认账户成功!");
                    if (data != null && data.getList() != null) {
                        if (data.getList().size() > position) {
                            data.getList().get(position).setIsdefault(1);
                            for (int i = 0; i < data.getList().size(); i++) {
                                if (i == position) {
                                    continue;
                                }
                                if (data.getList().get(i) != null) {
                                    data.getList().get(i).setIsdefault(0);
                                }
                            }
                            adapter.setData(data);
                            // With no enforced type the event carries no type; otherwise it
                            // carries the type of the account just made default.
                            if (enforceBusinessType == -1) {
                                BusProvider.getInstance().post(new CodeEvent());
                            } else {
                                BusProvider.getInstance().post(new CodeEvent(businessType));
                            }
                            Intent intent = GjjQueryActivity.createEnforceIntent(AccountListActivity.this, businessType);
                            startActivity(intent);
                        }
                    }
                } else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Each pull-to-refresh reloads the whole list from the server.
     */
    @Override
    public void onRefresh() {
        loadAccounts();
    }

    /**
     * Holds the latest confirmation dialog so its negative button can cancel it.
     */
    private AlertDialog dialog;

    /**
     * Checks the network before showing the dialog; deleteAccount has no check of its own, so this
     * is the only check before a delete. An entry without an account number only gets a toast.
     */
    private void confirmDelete(final AccountListData.ListEntity entity, final AccountListAdapter adapter) {
        if (!checkNetwork()) {
            return;
        }
        if (entity == null || TextUtils.isEmpty(entity.getCaccount())) {
            showToast("账户为空!");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteAccount(entity, adapter);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AccountListActivity.this.dialog.cancel();
                }
            });
            builder.setCancelable(true);
            dialog = builder.create();
            dialog.setTitle(getString(R.string.gjj_hint));
            dialog.setMessage(getString(R.string.gjj_delete_confirm));
            dialog.show();
        }
    }

    /**
     * Sends the delete request with the entry's account and business type. On success the row is
     * removed locally at once and a full reload starts. The reload is asynchronous, so the default
     * check below still reads the locally updated lists.
     */
    private void deleteAccount(final AccountListData.ListEntity entity, final AccountListAdapter adapter) {
        String url = ApiConfig.getInstance(this).getDeleteAccountUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("caccount", entity.getCaccount());
        params.add("businessType", "" + entity.getBusinessType());
        showProgress();
        HttpClientUtils.post(this, url, params, new ResultCallback() {

            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                if (msg.getCode() == 1) {
                    showToast(getString(R.string.gjj_delete_success));
                    adapter.removeAccount(entity);
                    loadAccounts();
                    if (enforceBusinessType == -1) {
                        BusProvider.getInstance().post(new CodeEvent());
                    } else {
                        int businessType = entity.getBusinessType();
                        // Flips 0 and 1: + binds tighter than &, so (0+1)&1 = 1 and (1+1)&1 = 0.
                        int anotherBusinessType = businessType + 1 & 0x1;
                        // Prefers the deleted account's own type if that page still has a default,
                        // then the other page; with neither, the event carries no type.
                        // getAccountLists returns a new list holding the same page data objects,
                        // so the removal above is visible here.
                        if (hasDefaultAccount(pagerAdapter.getAccountLists().get(businessType))) {
                            BusProvider.getInstance().post(new CodeEvent(businessType));
                        } else if (hasDefaultAccount(pagerAdapter.getAccountLists().get(anotherBusinessType))) {
                            BusProvider.getInstance().post(new CodeEvent(anotherBusinessType));
                        } else {
                            BusProvider.getInstance().post(new CodeEvent());
                        }
                    }
                } else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Stores the type as a string under a key that ends with the user's mobile number, so each
     * user has their own saved default.
     */
    public static void saveDefaultBusinessType(Context context, int businessType) {
        final String PREFS_NAME = "LOCAL_ACCOUNT_DEFAULT_BUSINESS_TYPE_KEY_" + UserInfoActivity.getMobileNumber(context);
        AppUtils.saveUserString(context, PREFS_NAME, String.valueOf(businessType));
    }

    /**
     * Returns -1 when nothing is saved; -1 is both the stored fallback and the parse fallback
     * passed to NumberUtils. Callers treat anything but 0 or 1 as unset.
     */
    public static int loadDefaultBusinessType(Context context) {
        final String PREFS_NAME = "LOCAL_ACCOUNT_DEFAULT_BUSINESS_TYPE_KEY_" + UserInfoActivity.getMobileNumber(context);
        final String str = AppUtils.getUserString(context, PREFS_NAME, "-1");
        return NumberUtils.parseInt(str, -1);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen. The given type becomes
     * enforceBusinessType, and -1 turns enforcement off; because the extra is always set here, the
     * saved default is consulted only if the caller passes -100.
     */
    public static void startAccountList(Context context, int businessType) {
        Intent intent = new Intent(context, AccountListActivity.class);
        intent.putExtra("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", businessType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as startAccountList but also sets PARAM_ACCOUNT_LIST_FOR_RESULT, which only reaches
     * AddAccountActivity through listForResult.
     */
    public static void startAccountListForResult(Context context, int businessType) {
        Intent intent = new Intent(context, AccountListActivity.class);
        intent.putExtra("PARAM_ACCOUNT_LIST_FOR_RESULT", true);
        intent.putExtra("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", businessType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds one page per AccountListData; loadAccounts always supplies two, indexed by business
     * type.
     */
    public class AccountPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        private List<AccountListData> accountLists = new ArrayList<AccountListData>();

        /**
         * Returns a shallow copy: the list is new, but its elements are the pages' own data
         * objects.
         */
        public ArrayList<AccountListData> getAccountLists() {
            return new ArrayList<>(accountLists);
        }

        /**
         * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
         * which is how new lists from loadAccounts reach the screen; it also discards each page's
         * scroll position.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public AccountPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Passing null clears all pages.
         */
        public void setAccountLists(List<AccountListData> lists) {
            this.accountLists.clear();
            if (lists != null) {
                this.accountLists.addAll(lists);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return accountLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each page gets a fresh AccountListAdapter bound to the data object at position, and
         * footer and header swiping is turned off on its list. The returned view also serves as
         * the key object matched in isViewFromObject.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.layout_swipe_list_item, container, false);
            SwipeListView swipeListView = (SwipeListView) view.findViewById(R.id.swipe_list);
            AccountListAdapter adapter = new AccountListAdapter(null, position);
            swipeListView.setFooterAndHeaderCanSwipe(false, false);
            swipeListView.setAdapter(adapter);
            adapter.setData(accountLists.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view; the adapter and its data go with it, and instantiateItem
            // builds new ones when the page is needed again.
            container.removeView((View) object);
        }

    }

}
