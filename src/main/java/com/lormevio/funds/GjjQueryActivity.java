/*
 * Shows account details for one business type: a summary panel with balance, monthly deposit and
 * last change, and one pager page of yearly history records per returned account entry. A load
 * runs through fetchData, which starts a worker thread that posts to the account-detail URL in
 * queryRecords and then waits on a BlockingResult until the response callback stores a code or the
 * request is marked done. A successful response fills queryDataList and the shared fields
 * businessType, addressCode, needYzm and the maintenance state; populatePages builds the fragments
 * from them and showFundDetail fills the panel. The refresh button calls submitLogin first, and
 * its success schedules another fetchData whose action decides whether the loading dialog or the
 * lighter progress hint is closed. Login error codes lead to rebinding, a guide dialog or the
 * captcha dialog, while intent extras and an event-bus account change choose which business type
 * is requested.
 */
package com.lormevio.funds;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.push2.FragmentsAdapter;
import com.lormevio.busevents.AccountUpdateEvent;
import com.lormevio.busevents.CodeEvent;
import com.lormevio.data.GjjHisData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.GjjLoginConfig;
import com.lormevio.data.GjjQueryData;
import com.lormevio.data.GjjUserData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.nets.BlockingResult;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.LormevioSwitchTitle;
import com.lormevio.ui.FloatAnimation;
import com.lormevio.ui.LoginGuideDialog;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.picker.OnOptionSelectedListener;
import com.lormevio.ui.dialog.LoadingDialog;
import com.lormevio.ui.guide.GuideDialog;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppPrefs;
import com.lormevio.util.AppUtils;
import com.lormevio.util.DateFormatUtils;
import com.lormevio.util.EntryLauncher;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.NumberUtils;
import com.lormevio.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the refresh button, the balance text, the detail arrow and the
 * account-manage entry, and tab changes from the switch title, which keeps the pager and the
 * summary panel on the same entry.
 */
public class GjjQueryActivity extends BaseActivity implements
        View.OnClickListener, LormevioSwitchTitle.TabSelectListener {

    /**
     * Column header rows for the history list; populatePages shows the first for businessType 0
     * and the second for 1, and hides both for any other value.
     */
    private LinearLayout gjjHeaderLayout;
    private LinearLayout ssHeaderLayout;

    private View detailPanel;
    private RefreshLayout refreshLayout;
    private CheckedTextView detailArrow;
    private TextView accountDetailText;
    private TextView balanceText;
    private TextView moneyUpdateText;
    private TextView moneyUpdateDateText;
    private ImageView refreshButton;
    private TextView depositMonthlyText;
    private ViewPager viewPager;
    private ImageView maintainNotice;

    /**
     * Handle of the current login call; its callback drops the response once the request is marked
     * done, which cancelling the loading dialog does.
     */
    private BlockingResult<Integer> loginRequest;
    /**
     * Handle of the current detail query, shared between fetchData, the worker thread in
     * runRequest and the response callback; a new one replaces it on every fetch.
     */
    private BlockingResult<Integer> dataRequest;
    /**
     * Modal loading dialog used for login and for action 1 queries; finishLoading ends it through
     * progressCallback.
     */
    private LoadingDialog progressDialog;

    /**
     * Main-thread handler; runRequest and the login callback use it to move UI work such as
     * finishing the refresh, clicking refresh or delayed fetches onto the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private FragmentsAdapter pagerAdapter;

    private LormevioSwitchTitle switchTitle;
    private Toolbar toolbar;

    private final int timeout = 1200;

    /**
     * Taken from the intent; when true, the first successful query clicks refresh by itself, and a
     * successful login refresh closes the activity in progressCallback.
     */
    private boolean autoUpdateAccount = false;
    /**
     * Stays true until autoUpdateAccount triggers the automatic refresh once; while true,
     * runRequest runs the guide logic after each successful query.
     */
    private boolean guideEnabled = true;
    /**
     * Business type returned by the last successful query; it picks the header row and toolbar
     * title and is sent with login, captcha and reminder requests.
     */
    private int businessType = 0;
    /**
     * Type forced by the intent; parseIntent replaces the absent-value sentinel -100 with the
     * stored default type, and -1 means no type is forced when the request parameter is built.
     */
    private int enforceBusinessType = -1;
    /**
     * When not -1, this type is sent instead of the forced or default one; it comes from the
     * intent and is replaced on each account-change event.
     */
    private int highBusinessType = -1;

    /**
     * City code from the last successful query, sent to the login, reminder and account-management
     * screens; it stays null until a query succeeds.
     */
    private String addressCode;
    private String addressName;
    /**
     * Server flag read on each successful query; it chooses between the loading dialog and the
     * lighter progress hint in submitLogin and decides which fetch action follows a login without
     * a captcha.
     */
    private boolean needYzm = false;
    /**
     * When set, the refresh button shows the disabled icon and opens the maintenance notice
     * instead of logging in.
     */
    private boolean maintainFlag = false;
    private String maintainHint;

    /**
     * Parsed account entries, cleared and refilled on each successful query; index i matches
     * fragments.get(i) and tab i.
     */
    private List<GjjQueryData> queryDataList = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * parseIntent must run before initSwipeBack because the toolbar title depends on
     * enforceBusinessType, and initViews may start the first load immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gjj_query);

        parseIntent(getIntent(), false);
        initSwipeBack();
        initViews();
    }

    /**
     * The new intent's extras are not parsed here, so a reused instance keeps the types and
     * auto-update flag from the intent that created it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Reads the three extras. For the forced type, -100 marks a missing extra and is replaced by
     * the stored default account type when that is 0 or 1, otherwise by 0; for example, a stored
     * type of 2 gives 0. An explicit -1 passes through unchanged.
     */
    private void parseIntent(Intent intent, boolean isNew) {
        if (intent != null) {
            autoUpdateAccount = intent.getBooleanExtra("PARAM_AUTO_UPDATE_ACCOUNT", false);
            enforceBusinessType = intent.getIntExtra("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", -100);
            if (enforceBusinessType == -100) {
                //未指定业务类型时，使用默认账号的类型
                int businessType = AccountListActivity.loadDefaultBusinessType(this);
                if (businessType == 0 || businessType == 1) {
                    enforceBusinessType = businessType;
                } else {
                    enforceBusinessType = 0;
                }
            }
            // The high type has no default lookup; a missing extra leaves -1, so queryRecords
            // falls back to the forced type.
            highBusinessType = intent.getIntExtra("PARAM_ACCOUNT_HIGH_BUSINESS_TYPE", -1);
        }
    }

    /**
     * Sets the toolbar title from the forced type before any data arrives; populatePages later
     * overwrites it with the type the server returned.
     */
    private void initSwipeBack() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (enforceBusinessType == 0) {
            toolbar.setTitle("公积金明细");
        } else if (enforceBusinessType == 1) {
            toolbar.setTitle("社保明细");
        } else {
            toolbar.setTitle("账户明细");
        }
        setSupportActionBar(toolbar);
    }

    private void initViews() {

        // Window.setStatusBarColor exists only from Lollipop, so it is looked up by reflection; on
        // KitKat the lookup throws and the failure is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            try {
                Class<?> clazz = Class.forName("android.view.Window");
                Method method = clazz.getDeclaredMethod("setStatusBarColor", int.class);
                method.invoke(window, ContextCompat.getColor(this, R.color.gjj_text_deep_blue));
            } catch (Exception e) {
                Log.i("GjjQueryActivity", e.toString());
            }
        }

        // Cancelling the loading dialog marks the login request done so its callback skips a late
        // response, and completes the data request that may still be pending.
        progressDialog = new LoadingDialog(this, R.style.gjjProgressDialog);
        progressDialog.setCancelCallback(new LoadingDialog.CancelListener() {
            @Override
            public void onCancel() {
                if (loginRequest != null) loginRequest.markDone();
                if (dataRequest != null) dataRequest.complete();
            }
        });

        detailPanel = findViewById(R.id.fund_detail_panel);
        gjjHeaderLayout = (LinearLayout)findViewById(R.id.gjj_header_layout);
        ssHeaderLayout = (LinearLayout)findViewById(R.id.ss_header_layout);
        accountDetailText = (TextView) findViewById(R.id.tv_account_detail);
        refreshButton = (ImageView) findViewById(R.id.gjj_detail_refresh);
        refreshButton.setOnClickListener(this);
        maintainNotice = (ImageView) findViewById(R.id.gjj_maintain_notice);
        depositMonthlyText = (TextView) findViewById(R.id.tv_deposite_monthly);
        moneyUpdateText = (TextView) findViewById(R.id.tv_money_update);
        moneyUpdateDateText = (TextView) findViewById(R.id.tv_money_update_date);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        balanceText.setOnClickListener(this);
        switchTitle = (LormevioSwitchTitle)findViewById(R.id.topswitch);
        detailArrow = (CheckedTextView) findViewById(R.id.tv_detail_info_arrow);
        detailArrow.setOnClickListener(this);
        findViewById(R.id.gjj_account_manage).setOnClickListener(this);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);

        // A pull uses action 0 without cleanup, so while a query is still pending the pull only
        // shows the loading toast.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData(0, false, false);
            }
        });
        // Starts the first load through the refresh layout when the network check passes;
        // otherwise the screen waits for a manual pull.
        if (checkNetwork())
            refreshLayout.triggerRefresh();

        refreshLayout.setNoDataDrawable(
                ContextCompat.getDrawable(this, R.drawable.gjj_detail_emptydata));

        // The adapter shares the fragments list object, so populatePages edits that list and hands
        // it back with setFragments.
        pagerAdapter = new FragmentsAdapter(getSupportFragmentManager(), fragments);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to ten pages on each side of the current one alive, so the history given to
        // each fragment in populatePages is not lost when the user swipes away.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Fills the summary panel from one entry. Only position 0 animates the balance counting up
     * from zero; givenUp decides whether the change amount flies from the balance to its label
     * after the count or is written at once.
     */
    private void showFundDetail(int position, GjjQueryData fragment, boolean givenUp) {
        if (fragment != null) {
            LinearLayout headerLayout = null;
            // The header row follows the type of the last query, not the forced type; any other
            // value leaves headerLayout null and the header is not touched.
            if(businessType == 0) headerLayout = gjjHeaderLayout;
            else if(businessType == 1) headerLayout = ssHeaderLayout;

            // The header row has three text cells; entries beyond the third are ignored and
            // missing ones are blanked, so a head of two labels empties the third cell. An empty
            // or missing head leaves the previous labels.
            if(headerLayout != null && fragment.getHead() != null && fragment.getHead().size() > 0) {
                for(int i = 0 ; i < 3;i++){
                    if(fragment.getHead().size() > i) {
                        ((TextView)headerLayout.getChildAt(i)).setText(fragment.getHead().get(i));
                    }else{
                        ((TextView)headerLayout.getChildAt(i)).setText("");
                    }
                }
            }

            // Each of the four fields becomes "--" when blank, so the format string always gets
            // four arguments.
            accountDetailText.setText(getString(R.string.fund_detail_info, valueOrDash(fragment.getCrealname()),
                    valueOrDash(fragment.getCstate()), valueOrDash(fragment.getCaccount()),
                    valueOrDash(fragment.getCworkunitname())));
            String moneyUpdateTextValue = "--";
            // The change value keeps its sign as a prefix and is formatted from its absolute
            // value; for example, "-12.5" becomes "- " followed by 12.5 in the two-digit format,
            // while a non-numeric value keeps "--".
            if (!TextUtils.isEmpty(fragment.balanceChanged)) {
                try {
                    float moneyUpdateValue = Float.parseFloat(fragment.balanceChanged);
                    String formatted = getString(R.string.money_two_digit_format, Math.abs(moneyUpdateValue));
                    if (moneyUpdateValue >= 0) {
                        moneyUpdateTextValue = "+ " + formatted;
                    } else {
                        moneyUpdateTextValue = "- " + formatted;
                    }
                } catch (NumberFormatException e) {
                    //keep default value
                }
            }

            //balance amount
            Double balance = NumberUtils.parseDouble(fragment.getCbalance());
            // A negative parsed balance is shown as "--" with no animation. On the first page,
            // when givenUp is false the change text is written now and "--" is passed on, and
            // animateBalance's end handler returns early on "--".
            if(balance >= 0 && position == 0) {
                if (!givenUp) {
                    moneyUpdateText.setText(moneyUpdateTextValue);
                    moneyUpdateTextValue = "--";
                }
                animateBalance(0.0f, NumberUtils.parseFloat(fragment.getCbalance(), 0.0f), balanceText, moneyUpdateTextValue);
            }else {
                if(balance >= 0) {
                    balanceText.setText(getString(R.string.money_two_digit_format, balance));
                }else {
                    balanceText.setText("--");
                }
                moneyUpdateText.setText(moneyUpdateTextValue);
            }

            //deposited money monthly
            if(NumberUtils.parseDouble(fragment.getCpay()) >= 0) {
                // The monthly deposit is parsed twice, once for the sign check and once for
                // formatting; a negative result shows "--".
                depositMonthlyText.setText(getString(R.string.deposited_monthly, NumberUtils.parseDouble(fragment
                        .getCpay())));
            }else {
                depositMonthlyText.setText("--");
            }
            //更新日期
            String yearMonth = DateFormatUtils.format(DateFormatUtils.parse(fragment.balUpdateDate, "yyyy-MM-dd"), "M月d日");
            yearMonth = StringUtils.isBlank(yearMonth) ? "-月-日": yearMonth;
            moneyUpdateDateText.setText(yearMonth + "更新");
        }
    }

    private String valueOrDash(String value){
        return StringUtils.isBlank(value) ? "--" : value;
    }
    /**
     * First counts the text from start to end over 1200 ms, each frame formatting the current
     * value. When the count ends and moneyText is a real value, a separate label flies from the
     * centre of the balance to the centre of the change text, and only then is moneyText written
     * into the change text.
     */
    private void animateBalance(float start, float end, final TextView textView, final String moneyText) {
        textView.clearAnimation();
        final FloatAnimation floatAnimation = new FloatAnimation(start, end, new FloatAnimation.ValueListener() {
            @Override
            public void onUpdate(float value) {
                textView.setText(getString(R.string.money_two_digit_format, value));
            }
        });
        // Fill-after keeps the last frame's value after the count ends; the end handler clears the
        // animation, and the last text set stays.
        floatAnimation.setDuration(1200L);
        floatAnimation.setFillAfter(true);
        floatAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.clearAnimation();
                // This label is looked up only when the count ends; if the layout lacks it, or the
                // change text is "--", the fly step is skipped and the change label keeps its old
                // text.
                final TextView animView = (TextView) findViewById(R.id.tv_balance_anim_view);
                if(moneyText.equals("--") || balanceText == null || moneyUpdateText == null || animView == null)
                    return;
                animView.setText(moneyText);
                animView.setVisibility(View.VISIBLE);
                // Both points are window coordinates of view centres, so the translation is their
                // difference; for example, a balance centre at x 200 and a change centre at x 320
                // give transX 120.
                int[] start = new int[2];
                balanceText.getLocationInWindow(start);
                start[0] += (int)(balanceText.getWidth() / 2.f);
                start[1] += (int)(balanceText.getHeight() / 2.f);
                int[] end = new int[2];
                moneyUpdateText.getLocationInWindow(end);
                end[0] += (int)(moneyUpdateText.getWidth() / 2.f);
                end[1] += (int)(moneyUpdateText.getHeight() / 2.f);
                int transX = end[0] - start[0];
                int transY = end[1] - start[1];
                final AnimationSet animationSet = new AnimationSet(true);
                // The translation is relative to the label's own position, so the label has to
                // start where the balance is for it to end over the change text.
                Animation translate = new TranslateAnimation(0, transX, 0, transY);
                translate.setDuration(600L);
                translate.setFillAfter(true);
                // Despite its name, this animation fades the label in from transparent to opaque
                // over 450 ms, inside the 600 ms move.
                Animation fadeOut = new AlphaAnimation(0.f, 1.f);
                fadeOut.setDuration(450L);
                fadeOut.setFillAfter(true);
                animationSet.addAnimation(translate);
                animationSet.addAnimation(fadeOut);
                // The decelerate interpolator applies to both child animations because the set was
                // created with shared interpolation.
                animationSet.setInterpolator(GjjQueryActivity.this, android.R.anim.decelerate_interpolator);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the flight ends the moving label is hidden and emptied, and the
                        // amount is written into the real change text, so the value appears at its
                        // target only after it arrives.
                        animView.clearAnimation();
                        animView.setText("");
                        animView.setVisibility(View.GONE);
                        moneyUpdateText.setText(moneyText);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                // Starting from a posted runnable lets the visibility change above take effect
                // before the flight begins.
                animView.post(new Runnable() {
                    public void run() {
                        animView.startAnimation(animationSet);
                    }
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // The count also starts from a posted runnable, after clearAnimation above has removed any
        // count still running on this view.
        textView.post(new Runnable() {
            public void run() {
                textView.startAnimation(floatAnimation);
            }
        });
    }

    /**
     * Used before reloading for another account: hides the panel, headers and tabs and empties the
     * pager, so stale entries are not shown while the new query runs.
     */
    private void resetPages() {
        detailPanel.setVisibility(View.INVISIBLE);
        toolbar.setTitle("账户明细");

        gjjHeaderLayout.setVisibility(View.GONE);
        ssHeaderLayout.setVisibility(View.GONE);

        switchTitle.setVisibility(View.GONE);
        fragments.clear();
        pagerAdapter.setFragments(fragments);
    }

    /**
     * Rebuilds every page from queryDataList. The title and header follow the given type; each
     * fragment gets its index and type as arguments, then its history keyed by year in server
     * order. A year that appears twice keeps its first position but holds the records of the later
     * group.
     */
    private void populatePages(int businessType, boolean givenUp) {
        if (queryDataList != null) {
            fragments.clear();
            pagerAdapter.setFragments(fragments);

            if(businessType == 0) {
                toolbar.setTitle("公积金明细");
                gjjHeaderLayout.setVisibility(View.VISIBLE);
                ssHeaderLayout.setVisibility(View.GONE);
            }else if(businessType == 1){
                toolbar.setTitle("社保明细");
                gjjHeaderLayout.setVisibility(View.GONE);
                ssHeaderLayout.setVisibility(View.VISIBLE);
            }else{
                toolbar.setTitle("账户明细");
                gjjHeaderLayout.setVisibility(View.GONE);
                ssHeaderLayout.setVisibility(View.GONE);
            }

            detailPanel.setVisibility(View.VISIBLE);
            // Maintenance mode swaps in the disabled refresh icon and shows the notice image; both
            // are reset on every rebuild.
            refreshButton.setImageResource(maintainFlag ? R.drawable.refresh_disable : R.drawable.refresh_enable);
            maintainNotice.setVisibility(maintainFlag ? View.VISIBLE : View.INVISIBLE);
            List<String> titles = new ArrayList<>();
            // One fragment per entry, so page count, tab count and list size stay equal, which
            // onTabSelected relies on when it indexes both lists.
            for (int i = 0; i < queryDataList.size(); i++) {
                GjjDetailFragment fragment = new GjjDetailFragment();
                fragment.setArguments(GjjDetailFragment.newArguments(i, businessType));
                fragments.add(fragment);
            }

            pagerAdapter.setFragments(fragments);
            for (int i = 0; i < queryDataList.size(); i++) {
                LinkedHashMap<String, java.util.ArrayList<GjjHisData>> history = new LinkedHashMap<>();
                for (GjjQueryData.GjjQueryGroupData group : queryDataList.get(i).getRecords()) {
                    history.put(group.getYear(), group.getRecord());
                }
                ((GjjDetailFragment) fragments.get(i)).showHistory(history);
                // Tab titles are collected in the same order as the pages so that tab i selects
                // page i.
                titles.add(queryDataList.get(i).getTitle());
            }

            // Each rebuild returns to the first page, which is why the panel is filled from entry
            // 0 below.
            viewPager.setCurrentItem(0);
            switchTitle.setParams(viewPager, titles, this);
            // An empty list leaves the panel visible without filling it and keeps the previous
            // scroll-up listener.
            if (!queryDataList.isEmpty()) {
                showFundDetail(0, queryDataList.get(0), givenUp);

                // The refresh layout asks the current page whether it can scroll up, so each
                // fragment must implement OnChildScrollUpListener for this cast to work.
                refreshLayout.setOnChildScrollUpListener((RefreshLayout.OnChildScrollUpListener) fragments.get(0));
            }
        }
    }

    /**
     * @param action  0:下拉刷新查询,1:登录后查询,成功时结束loading对话框,2:登录后查询,完成后隐藏进度提示
     * @param cleanup 是否先结束正在进行的查询并关闭进度提示
     */
    private void fetchData(final int action, boolean cleanup, final boolean givenUp) {
        //check status
        if (isDestroyed()) return;

        // With cleanup, any running query is ended and the refresh spinner stopped. Action 2 keeps
        // the progress hint so its callback can hide it, and action 1 keeps the loading dialog so
        // finishLoading can end it after success.
        if (cleanup) {
            if (dataRequest != null) {
                dataRequest.complete();
                dataRequest = null;
            }

            if (refreshLayout != null)
                refreshLayout.finishRefresh(null);

            if (action != 2) hideProgress();
            if (action != 1)progressDialog.dismissLoading();
        } else if (dataRequest != null && !dataRequest.isDone()) {
            showToast(getString(R.string.gjj_data_loading));
            return;
        }

        // Only pull loads show the spinner; login-driven loads use the dialog or progress hint
        // instead.
        if (action == 0 && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        //start request
        dataRequest = new BlockingResult<>();
        // The worker gets its own reference, so a later fetch that replaces dataRequest cannot
        // redirect the wait of an earlier thread.
        final BlockingResult<Integer> request = dataRequest;

        // A plain thread is used because runRequest blocks until the response arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runRequest(action, request, givenUp);
            }
        }).start();
    }

    /**
     * Runs on the worker thread: sends the query, blocks until the callback stores a code or the
     * request is marked done, then finishes the request. Only a stored code of 1 on a request not
     * yet done goes on to the guide logic.
     */
    private void runRequest(int action, final BlockingResult<Integer> r, boolean givenUp) {
        if (r == null) {
            //null request return
            return;
        }

        // queryRecords returns right after sending; the response callback calls setValue on the
        // same request object this thread waits on.
        queryRecords(action, r, givenUp);
        // The wait uses the request object's own monitor, which is why the block synchronizes on
        // r.
        synchronized (r) {
            try {
                // The loop re-checks both conditions after each wake-up, so a wake-up with neither
                // a value nor a done mark goes back to waiting.
                while (r.getValue() == null && !r.isDone()) {
                    r.wait();
                }
            } catch (InterruptedException e) {
                //handler exception
                finishRequest(r);
                return;
            }
        }

        // A request marked done while waiting, by dialog cancel or a later cleanup, skips the
        // guide logic even if a value arrived.
        if(r.isDone()) {
            finishRequest(r);
            return;
        }

        // getValue is non-null here because the loop exits only with a value or a done mark, and
        // the done case returned above.
        if (r.getValue() != 1) {
            //query failed
            finishRequest(r);
            return;
        }

        // Finishing before the guide logic stops the spinner and marks the request done, so a new
        // fetch is accepted right away.
        finishRequest(r);
        if (guideEnabled) {
            // Auto-update mode clicks refresh once on the main thread, which starts the login
            // refresh, and clears guideEnabled so later loads do not repeat it.
            if (autoUpdateAccount) {
                //disable guide
                guideEnabled = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshButton.performClick();
                    }
                });
            } else {
                // The stored counter goes up on every successful load, and the guide is posted
                // only when the stored value was exactly 1: the first success stores 1 without a
                // guide, the second stores 2 and shows it, and later ones never match again.
                int dialogShownCount = AppPrefs.getInt(this, "REFRESH_ACCOUNT_GUIDE_COUNT", 0);
                if (dialogShownCount != 1) {
                    AppPrefs.putInt(this, "REFRESH_ACCOUNT_GUIDE_COUNT", ++dialogShownCount);
                } else {
                    AppPrefs.putInt(this, "REFRESH_ACCOUNT_GUIDE_COUNT", ++dialogShownCount);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //show update account guide dialog
                            showRefreshGuide();
                        }
                    });

                }
            }
        }
    }

    /**
     * Marks the request done, which makes its response callback ignore any late answer, and stops
     * the refresh spinner on the main thread.
     */
    private void finishRequest(final BlockingResult<Integer> r) {
        r.markDone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null)
                    refreshLayout.finishRefresh(null);
            }
        });
    }

    /**
     * Sends the account-detail query. The business type sent is the high type when set, else the
     * forced type unless it is -1, else the stored default, with values other than 0 or 1 turned
     * into 0; for example, high -1 and forced 1 send "1".
     */
    private void queryRecords(final int action, final BlockingResult<Integer> request, final boolean givenUp) {
        int businessType = AccountListActivity.loadDefaultBusinessType(this);
        if (businessType != 0 && businessType != 1) {
            //如果没有，则默认公积金
            businessType = 0;
        }
        String url = ApiConfig.getInstance(this).getAccountDetailUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        if (highBusinessType == -1) {
            params.add("businessType", String.valueOf(enforceBusinessType != -1 ?
                    enforceBusinessType : businessType));
        } else {
            params.add("businessType", String.valueOf(highBusinessType));
        }

        // The callback does nothing once the request is marked done, so a cancelled or replaced
        // query cannot overwrite the screen.
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                if (!request.isDone()) {
                    // Storing the code is what lets the waiting worker in runRequest continue.
                    request.setValue(msg.getCode());
                    boolean needLogin = false;
                    // needLogin is set only for action 1 with success; the pages are then built by
                    // progressCallback when the loading dialog finishes, not right away.
                    if (action == 1) {
                        //登录后的查询：成功时结束loading对话框，失败时关闭
                        if (msg.getCode() != 1) {
                            progressDialog.dismissLoading();
                        } else {
                            needLogin = true;
                        }
                    } else if (action == 2) {
                        //查询完成后隐藏进度提示
                        if (msg.getCode() == 1) {
                            showToast(getString(R.string.gjj_refresh_successs));
                        }
                        hideProgress();
                    }

                    if (msg.getCode() == 1) {
                        JSONObject rs = msg.getResult().optJSONObject("results");
                        // These fields are shared with login, the captcha dialog, reminders and
                        // the refresh button, so each successful query refreshes them before the
                        // pages are rebuilt.
                        GjjQueryActivity.this.businessType = rs.optInt("businessType");
                        needYzm = rs.optBoolean("needYzm", false);
                        addressCode = rs.optString("addressCode");
                        addressName = rs.optString("addressName");
                        // Maintenance is on only when the field is the string "true"; any other
                        // value or a missing field turns it off.
                        maintainFlag = "true".equals(rs.optString("maintainflag"));
                        maintainHint = rs.optString("maintainhint");

                        // The old entries are dropped even when the new list is empty; in that
                        // case only the tabs and the no-data image change, and the pages are not
                        // rebuilt.
                        queryDataList.clear();
                        JSONArray ja = rs.optJSONArray("list");
                        if (ja != null && ja.length() > 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                // Entries that fail to parse into GjjQueryData are skipped, so the
                                // list can be shorter than the array.
                                GjjQueryData data = JsonUtils.fromJson(ja.opt(i).toString(), GjjQueryData.class);
                                if (data != null)
                                    queryDataList.add(data);
                            }

                            if (needLogin) {
                                progressDialog.finishLoading(progressCallback);
                            } else {
                                populatePages(GjjQueryActivity.this.businessType, givenUp);
                            }

                            // Tab visibility counts raw array entries, while the no-data image
                            // depends on the parsed list.
                            switchTitle.setVisibility(ja.length() <= 1 ? View.GONE : View.VISIBLE);
                            refreshLayout.setNoDataDrawableVisible(queryDataList.isEmpty());
                        } else {
                            switchTitle.setVisibility(View.GONE);
                            refreshLayout.setNoDataDrawableVisible(true);
                            if (needLogin) progressDialog.finishLoading(progressCallback);
                        }
                    } else {
                        // Failures show the server description, or the fallback string when there
                        // is none.
                        showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            }
        });
    }

    /**
     * Blocks overlapping logins; it is cleared at the start of every login response, including
     * responses the callback then ignores.
     */
    private boolean loginInProgress = false;
    /**
     * Logs in again with the current city and type, optionally with a captcha, and on success
     * schedules a detail fetch. With a captcha, or when no captcha is needed, the modal loading
     * dialog is used; otherwise only the lighter progress hint.
     */
    private void submitLogin(final String captcha, boolean showLoading) {
        if(loginInProgress) {
            showToast(getString(R.string.gjj_data_loading));
            return;
        }

        // A new handle per login, captured by the callback, so cancelling the dialog marks only
        // this login done.
        loginInProgress = true;
        loginRequest = new BlockingResult<>();
        final BlockingResult<Integer> request = loginRequest;
        String url = ApiConfig.getInstance(this).getLoginUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("addressCode", addressCode);
        params.add("businessType", String.valueOf(businessType));
        // The captcha is sent only when given; refresh clicks pass an empty string, and the
        // captcha dialog passes the typed code.
        if (!TextUtils.isEmpty(captcha)) {
            params.add("yzm", captcha);
            if (showLoading) progressDialog.showLoading();
        } else if (showLoading) {
            if (!needYzm) {
                progressDialog.showLoading();
            } else {
                showProgress();
            }
        }

        // Each error branch hides the progress hint and the loading dialog first, since a failed
        // login leads to no fetch that would close them.
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                // Cleared before the isDone check, so a cancelled login still lets the next
                // attempt start.
                loginInProgress = false;
                if (!request.isDone()) {
                    if (msg.getCode() == 1) {
                        // results from the login response are parsed into GjjUserData; any parse
                        // exception closes both progress indicators instead of scheduling the
                        // fetch.
                        JSONObject rs = msg.getResult();
                        if (rs != null) {
                            try {
                                JSONObject results = rs.optJSONObject("results");
                                GjjUserData data = new GjjUserData();
                                data.fromJson(results);

                                //登陆成功，两秒后发送首页刷新广播
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The home screen is told to refresh two seconds after a
                                        // successful login, independently of the detail fetch
                                        // below.
                                        Intent homeRefresh = new Intent("HOME_REFRESH_BCAST");
                                        LocalBroadcastManager.getInstance(GjjQueryActivity.this).sendBroadcast(homeRefresh);
                                    }
                                }, 2000);

                                // With a typed captcha, or when no captcha is needed, the fetch
                                // uses action 1, so the loading dialog shown earlier is finished
                                // by progressCallback after the query succeeds.
                                if (!TextUtils.isEmpty(captcha)) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            fetchData(1, true, true);
                                        }
                                    }, 1500);
                                } else if (!needYzm) {
                                    // This branch matches the one above; the progress hint is
                                    // hidden before the action 1 fetch keeps the loading dialog
                                    // open.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            fetchData(1, true, true);
                                        }
                                    }, 1500);
                                } else {
                                    // When a captcha was needed but none was typed, only the
                                    // progress hint is showing, so action 2 is used and its
                                    // callback hides the hint and shows the success toast.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            fetchData(2, true, true);
                                        }
                                    }, 1500);
                                }
                            } catch (Exception e) {
                                hideProgress();
                                progressDialog.dismissLoading();
                            }
                        } else {
                            hideProgress();
                            progressDialog.dismissLoading();
                        }

                    } else {
                        hideProgress();
                        progressDialog.dismissLoading();
                        // -1111 sends the user to re-add the account for the returned city and
                        // type and closes this screen; a missing results object throws
                        // JSONException, which is only logged.
                        if (-1111 == msg.getCode()) {
                            showToastWithFallback(msg.getDesc(), "您的密码已修改，请重新绑定!");
                            try {
                                JSONObject results = msg.getResult().getJSONObject("results");
                                String addressCode = results.optString("addressCode");
                                int businessType = results.optInt("businessType");
                                if (TextUtils.isEmpty(addressCode)) {
                                    showToast("未获取到城市代号!");
                                } else {
                                    // The forced type is passed on, so the add-account screen can
                                    // return to the same kind of detail view.
                                    Intent intent = AddAccountActivity.newIntentWithCity(GjjQueryActivity.this, addressCode, businessType, enforceBusinessType);
                                    startActivity(intent);
                                    finish();
                                    LocalBroadcastManager.getInstance(GjjQueryActivity.this).sendBroadcast(
                                            new Intent("HOME_REFRESH_BCAST"));
                                }
                            } catch (JSONException e) {
                                Log.e("GjjQueryActivity", e.toString());
                            }
                        } else if (-1150 == msg.getCode() || -1151 == msg.getCode()) {
                            //-1150 跳转添加账号页
                            //-1151 按按钮配置跳转
                            hideProgress();
                            // The guide dialog is built only when the response carries a results
                            // object with an errorguide object; otherwise nothing is shown.
                            JSONObject result = msg.getResult();
                            if (result != null) {
                                //弹出错误引导 dialog
                                try {
                                    LoginGuideDialog<GjjAddAccountFragment.ErrorGuideButton> dialog =
                                            new LoginGuideDialog<>(GjjQueryActivity.this);
                                    JSONObject results = result.optJSONObject("results");
                                    if (results != null) {
                                        JSONObject errorGuide = results.optJSONObject("errorguide");
                                        final String addressCode = results.optString("addressCode");
                                        final int guideBusinessType = results.optInt("businessType");
                                        if (errorGuide != null) {
                                            dialog.setTitle(errorGuide.optString("ctitle"));
                                            dialog.setContent(errorGuide.optString("ccontent"));
                                            // The dialog buttons are parsed from the btnlist
                                            // string inside errorguide.
                                            dialog.setItems(JsonUtils.fromJsonList(errorGuide.optString("btnlist"), GjjAddAccountFragment.ErrorGuideButton.class));
                                            // The double negation reduces to code == -1150; for
                                            // example, code -1151 gives false and takes the
                                            // configured-button branch.
                                            final boolean isAddMode = !(-1150 != msg.getCode());
                                            dialog.setItemListener(new OnOptionSelectedListener<GjjAddAccountFragment.ErrorGuideButton>() {
                                                @Override
                                                public void onOptionSelected(View btn, GjjAddAccountFragment.ErrorGuideButton errorGuideButton) {
                                                    // Add mode reopens add-account with the chosen
                                                    // button and finishes this screen; the other mode
                                                    // turns the button's type, URL, name and parameter
                                                    // into an entry item for EntryLauncher.
                                                    if (isAddMode) {
                                                        Intent intent = AddAccountActivity.newIntentWithGuide(GjjQueryActivity.this, addressCode, guideBusinessType, errorGuideButton, enforceBusinessType);
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        GjjHomeEntryItemData item = new GjjHomeEntryItemData();
                                                        item.setType(errorGuideButton.getCbtntype());
                                                        item.setTarget(errorGuideButton.getAndroidBtnurl());
                                                        item.setTitle(errorGuideButton.getCbtnname());
                                                        item.setAndroid_param(errorGuideButton.getAndroidParam());

                                                        EntryLauncher.handleEntryClick(GjjQueryActivity.this, null, item);
                                                    }
                                                    LocalBroadcastManager.getInstance(GjjQueryActivity.this).sendBroadcast(
                                                            new Intent("HOME_REFRESH_BCAST"));
                                                    progressDialog.dismissLoading();
                                                }
                                            });
                                            // toggle shows the guide dialog only after all of its
                                            // content and the button listener are set.
                                            dialog.toggle();
                                        }
                                    }

                                } catch (Exception e) {
                                    // ignore malformed guide data
                                }
                            }
                        } else if (-2222 == msg.getCode()) {
                            // -2222 asks for a captcha; the dialog is opened for the returned city
                            // code, and a missing results object causes an exception that is only
                            // logged.
                            try {
                                JSONObject results = msg.getResult().optJSONObject("results");
                                String addressCode = results.optString("addressCode");
                                if (TextUtils.isEmpty(addressCode)) {
                                    showToast("未获取到城市代号!");
                                } else {
                                    showCaptchaDialog(addressCode, null);
                                }
                            } catch (Exception e) {
                                Log.e("GjjQueryActivity", e.toString());
                            }
                        } else if (-2223 == msg.getCode()) {
                            // -2223: 不做处理
                        } else {
                            // Any other failure closes an open captcha dialog before showing the
                            // error toast.
                            dismissCaptcha();
                            showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                        }
                    }
                }
            }
        });
    }

    /**
     * Dispatches by view id; the balance text is registered as well but falls to the default
     * branch and does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.gjj_detail_refresh:
                // In maintenance mode refresh opens the notice dialog instead of logging in; the
                // server hint replaces the text built from addressName when present.
                if(maintainFlag) {
                    String hintContent = addressName + "网点官网维护中,恢复正常后将推送通知您";
                    if(!TextUtils.isEmpty(maintainHint)) {
                        hintContent = maintainHint;
                    }
                    showNotifyDialog(hintContent);
                    break;
                }
                // A refresh click logs in without a captcha and shows progress; a needed captcha
                // is requested by the server through code -2222.
                submitLogin("", true);
                break;
            case R.id.tv_detail_info_arrow:
                // The arrow's checked state drives both its icon and whether the account detail
                // text is shown.
                detailArrow.toggle();
                detailArrow.setCheckMarkDrawable(detailArrow
                        .isChecked() ? R.drawable.double_arrow_up
                        : R.drawable.double_arrow_down);
                accountDetailText.setVisibility(detailArrow.isChecked() ? View.VISIBLE
                        : View.GONE);
                break;
            case R.id.gjj_account_manage: {
                // Picks the type with the same priority as queryRecords and passes it both as the
                // account type and as the forced type.
                int businessType = AccountListActivity.loadDefaultBusinessType(this);
                if (businessType != 0 && businessType != 1) {
                    //如果没有，则默认公积金
                    businessType = 0;
                }
                int typeParam = businessType;
                if (highBusinessType == -1) {
                    typeParam = enforceBusinessType != -1 ? enforceBusinessType
                            : businessType;
                } else {
                    typeParam = highBusinessType;
                }
                Intent intent = AddAccountActivity.newIntentWithCity(GjjQueryActivity.this, addressCode, typeParam, typeParam);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * The positive button subscribes to a push reminder for the city and type of the last query;
     * cancel only closes the dialog.
     */
    private void showNotifyDialog(String hintContent) {
        new AlertDialog.Builder(this)
                .setMessage(hintContent)
                .setPositiveButton("确定(推送)", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitReminder(addressCode, String.valueOf(businessType), "add");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setCancelable(true).show();
    }

    /**
     * The third argument is sent as the handle field; showNotifyDialog passes "add".
     */
    private void submitReminder(String addressCode, String businessType, String addr) {
        String url = ApiConfig.getInstance(this).getMaintainRemindUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("addressCode", addressCode);
        params.add("businesstype", businessType);
        params.add("handle", addr);
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                if(msg.getCode() == 1) {
                    showToast("提醒设置成功");
                }else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Account-change event from the bus: its value becomes the high type, the pages are cleared,
     * and a cleanup fetch ends any running query and reloads with that type.
     */
    @com.squareup.otto.Subscribe
    public void onChangeAccountEvent(CodeEvent event) {
        highBusinessType = event.getValue();
        resetPages();
        fetchData(0, true, false);
    }

    /**
     * Index 0 from a tab would animate the balance again; other indexes fill the panel without
     * animation, with givenUp false so the change text is written directly.
     */
    @Override
    public void onTabSelected(int tabIndex) {
        // queryDataList is created at construction and never set to null, so this check passes;
        // tabIndex must be within both lists, which populatePages keeps equal in length.
        if (queryDataList != null)
            showFundDetail(tabIndex, queryDataList.get(tabIndex), false);

        // The scroll-up listener moves to the selected page so pull-to-refresh only starts when
        // that page is scrolled to its top.
        refreshLayout.setOnChildScrollUpListener((RefreshLayout.OnChildScrollUpListener) fragments.get(tabIndex));
    }

    /**
     * The captcha dialog and its views are created once, on first use, and reused for later
     * captcha requests.
     */
    private Dialog captchaDialog;
    private EditText captchaInput;
    private SimpleDraweeView captchaImage;
    private TextView loginSubmitButton;
    private String captchaUrl;
    /**
     * Builds the captcha image URL from the base URL, the city code, the stored app id and access
     * token, and the last queried type, then shows the dialog if it is not already showing.
     */
    private void showCaptchaDialog(String addressCode, GjjLoginConfig.ResultsEntity config) {
        final StringBuilder url = new StringBuilder();
        String appId = AppUtils.getUserString(getApplicationContext(), "appId");
        String accessToken = AppUtils.getUserString(getApplicationContext(), "accessToken");
        url.append(ApiConfig.getInstance(this).getCaptchaImageUrl());
        url.append(addressCode);
        url.append("&appId=");
        url.append(appId);
        url.append("&accessToken=");
        // A '+' in a query string decodes as a space, so each '+' in the token is written as %2b.
        url.append(accessToken.replaceAll("\\+", "%2b"));
        url.append("&businessType=");
        url.append(String.valueOf(businessType));
        // The latest URL is stored in captchaUrl even when the dialog is already showing.
        captchaUrl = url.toString();

        if (captchaDialog == null) {
            captchaDialog = new Dialog(this, R.style.gjjProgressDialog);
            captchaDialog.setCancelable(true);
            captchaDialog.setContentView(R.layout.yzm_input_linear);
            captchaInput = (EditText) captchaDialog.findViewById(R.id.input_edittxt);
            captchaImage = (SimpleDraweeView) captchaDialog.findViewById(R.id.input_yzm);
            loginSubmitButton = (TextView) captchaDialog.findViewById(R.id.gjj_login_submit);
            captchaInput.setHint(getString(R.string.gjj_yzm_hint));
            // The submit button is clickable and green only while the trimmed input is non-empty;
            // whitespace alone keeps it disabled.
            captchaInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.toString().trim().length() > 0) {
                        loginSubmitButton.setClickable(true);
                        loginSubmitButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                        loginSubmitButton.setTextColor(ContextCompat.getColor(GjjQueryActivity.this, R.color.gjj_white));
                    }else {
                        loginSubmitButton.setClickable(false);
                        loginSubmitButton.setTextColor(ContextCompat.getColor(GjjQueryActivity.this, R.color.gjj_login_submit_disabled_color));
                        loginSubmitButton.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
                    }
                }
            });
        }

        // These listeners are set on every call, so the submit button always reaches submitCaptcha
        // on the current activity.
        captchaDialog.findViewById(R.id.gjj_login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (captchaDialog != null) captchaDialog.dismiss();
            }
        });
        // The dialog is closed before submitting, so a failed login that returns -2222 reopens it
        // with a fresh image.
        captchaDialog.findViewById(R.id.gjj_login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCaptcha();
                submitCaptcha();
            }
        });

        // If the dialog is already open, neither the input, the image nor its click listener are
        // reset.
        if (!captchaDialog.isShowing()) {
            captchaInput.setText("");
            captchaImage.setVisibility(View.VISIBLE);
            captchaImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the image reloads it; a new random rn value makes each URI distinct,
                    // so the image loader fetches a new captcha instead of reusing a cached one.
                    captchaImage.setImageURI(Uri.parse(url.toString().concat("&rn=").concat(String.valueOf(Math.random()))));
                }
            });
            // The debug log hides the access token value before writing the URL.
            if (LormevioFund.debugEnabled) {
                Log.i("GjjQueryActivity", "img url:" + url.toString().replaceAll("accessToken=[^&]*", "accessToken=***"));
            }
            // The first image of each opening also gets a random rn value for the same reason.
            captchaImage.setImageURI(Uri.parse(url.toString().concat("&rn=").concat(String.valueOf(Math.random()))));
            captchaDialog.show();
        }
    }

    /**
     * Safe to call when the dialog was never created or is already hidden.
     */
    private void dismissCaptcha() {
        if (captchaDialog != null && captchaDialog.isShowing()) {
            captchaDialog.dismiss();
        }
    }

    /**
     * Does nothing if the dialog was never built or the network check fails; an empty trimmed code
     * only shows the hint toast.
     */
    private void submitCaptcha() {
        if (captchaInput == null)
            return;
        if (!checkNetwork())
            return;
        String code = captchaInput.getText().toString().trim();
        if (!TextUtils.isEmpty(code)) {
            // Passing a non-empty captcha makes submitLogin show the loading dialog and, on
            // success, fetch with action 1.
            submitLogin(code, true);
        } else {
            showToast(getString(R.string.gjj_yzm_hint));
        }
    }

    /**
     * Runs when the loading dialog finishes after a successful action 1 query, the only place
     * where pages are built for that action.
     */
    private LoadingDialog.DialogListener progressCallback = new LoadingDialog.DialogListener() {

        @Override
        public void onFinished() {
            // The captcha dialog is closed and an account-update event is posted for other
            // listeners before the pages are rebuilt.
            showToast(getString(R.string.gjj_refresh_successs));
            dismissCaptcha();
            BusProvider.getInstance().post(new AccountUpdateEvent());
            // In auto-update mode the pages are rebuilt without the flying change label and the
            // screen closes; otherwise givenUp true makes the change amount fly from the balance
            // after the count.
            if (autoUpdateAccount) {
                populatePages(businessType, false);
                finish();
            } else {
                populatePages(businessType, true);
            }
        }
    };


    /**
     * Ends any pending detail query so its worker stops waiting; fetchData also returns early once
     * the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataRequest != null) {
            dataRequest.complete();
            dataRequest = null;
        }
    }

    /**
     * Builds a single-step guide over a dimmed background: an arrow pointing at the refresh button
     * plus the inflated guide layout in the centre, so it needs refreshButton laid out.
     */
    private void showRefreshGuide() {
        GuideDialog dialog = new GuideDialog(this).setBackgroundColor(Color.parseColor("#cc000000"));
        View container = dialog.inflate(R.layout.layout_refresh_account_guide);
        dialog.addStep(new GuideDialog.Highlight[]{
                new GuideDialog.Highlight(R.drawable.guide_arrow, Gravity.LEFT | Gravity.BOTTOM,
                        new View[]{refreshButton}),
                new GuideDialog.Highlight(container, Gravity.CENTER, new View[0])}).show(false);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-activity context.
     */
    public static Intent createIntent(Context from, boolean autoUpdateAccount, int enforceBusinessType) {
        Intent intent = new Intent(from, GjjQueryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAM_AUTO_UPDATE_ACCOUNT", autoUpdateAccount);
        intent.putExtra("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", enforceBusinessType);
        return intent;
    }

    /**
     * Leaves out the auto-update extra, so parseIntent reads it as false.
     */
    public static Intent createEnforceIntent(Context from, int enforceBusinessType) {
        Intent intent = new Intent(from, GjjQueryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", enforceBusinessType);
        return intent;
    }

    /**
     * Carries a high type that overrides the forced type in queries until an account-change event
     * replaces it.
     */
    public static Intent createHighTypeIntent(Context from, int highBusinessType, int enforceBusinessType) {
        Intent intent = new Intent(from, GjjQueryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAM_ACCOUNT_HIGH_BUSINESS_TYPE", highBusinessType);
        intent.putExtra("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", enforceBusinessType);
        return intent;
    }


}
