/*
 * Runs a four-tab home screen: a pager holds the home, loan, forum and user-center fragments, and
 * a custom tab bar switches between them. onCreate registers a local broadcast receiver, builds
 * the fragments, wires the pager and tab bar, applies the saved loan-tab settings, and then styles
 * the tabs. The pager index, the fragments list and the two custom drawable arrays all share
 * positions 0 to 3, and each page change restyles every tab from them. Methods annotated for the
 * otto bus update the loan tab or the message hint, and key presses go to the visible fragment
 * before the activity handles them.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.busevents.CityEvent;
import com.lormevio.busevents.NotifyEvent;
import com.lormevio.busevents.TabConfig;
import com.lormevio.data.SupportCity;
import com.lormevio.receiver.MessageReceiver;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.push2.FragmentCallback;
import com.lormevio.push2.FragmentsAdapter;
import com.lormevio.push2.ViewHolders;
import com.lormevio.ui.viewpager.NoScrollViewPager;
import com.lormevio.util.AppUtils;
import com.lormevio.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FundHomeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Combining with true leaves the value the same as LormevioFund.debugEnabled.
     */
    private final static boolean debugEnabled = LormevioFund.debugEnabled & true;

    private NoScrollViewPager viewPager; //ViewPager
    private FundMainFragment homeFragment; //基金首页
    private LoanWebFragment loanFragment;  //贷款页
    private ForumFragment forumFragment;  //论坛
    private UserCenterFragment mineFragment;  //用户中心

    //存放fragment
    private List<Fragment> fragments = new ArrayList<>();

    //选中tab图标
    private int[] selectedIcons = {
            R.drawable.gjj_tab_home_select,
            R.drawable.gjj_tab_loan_select,
            R.drawable.gjj_tab_forum_select,
            R.drawable.gjj_tab_mine_select
    };
    /**
     * Indexed by tab position; a null entry makes updateTabStyles fall back to the bundled
     * resource at the same index in selectedIcons.
     */
    private Drawable[] selectedDrawables = new Drawable[4];  //选中时的自定义icon
    private int[] unselectedIcons = {
            R.drawable.gjj_tab_home_unselect,
            R.drawable.gjj_tab_loan_unselect,
            R.drawable.gjj_tab_forum_unselect,
            R.drawable.gjj_tab_mine_unselect
    };
    private Drawable[] unselectedDrawables = new Drawable[4];  //未选中时的自定义icon
    private View titleBar;
    private View msgHint;

    /**
     * Registered for two local actions in onCreate and unregistered in onDestroy, so it only
     * receives while the activity exists.
     */
    private MessageReceiver messageReceiver = new MessageReceiver();

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fund_home);
        // Only these two local broadcast actions reach messageReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("new_msg_received_action");
        intentFilter.addAction("agent_inputting_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, intentFilter);

        // The order matters: fragments must exist before initPager adds them, initPager sets
        // titleBar before initLoanTab writes into it, and updateTabStyles runs last so saved
        // custom icons show on first display.
        initSwipeBack();
        initPager();
        initLoanTab();
        updateTabStyles();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A city with a blank code or name is ignored entirely; otherwise both values are saved
        // before the CityEvent is posted.
        SupportCity.ListEntity city = (SupportCity.ListEntity) intent.getSerializableExtra("CITY_SELECT");
        if(city != null && !StringUtils.isBlank(city.getCcitycode()) && !StringUtils.isBlank(city.getCcityname())){
            //存入缓存
            AppUtils.saveUserString(this, "PARAMS_USER_CITYCODE", city.getCcitycode());
            AppUtils.saveUserString(this, "PARAMS_USER_CITY", city.getCcityname());
            BusProvider.getInstance().post(new CityEvent(city));
        }
    }

    /**
     * 初始化fragment
     */
    private void initSwipeBack(){
        // Only creates the four fragment instances; initPager puts them in the list and hands them
        // to the pager.
        homeFragment = new FundMainFragment();
        loanFragment = new LoanWebFragment();
        forumFragment = new ForumFragment();
        mineFragment = new UserCenterFragment();
    }

    /**
     * 设置贷款tab
     */
    private void initLoanTab(){
        // With nothing saved, the title defaults to the literal shown and both icons to an empty
        // string, which decodeDrawable turns into null, so the bundled loan icons stay in use.
        String loanTitle = AppUtils.getUserString(this, "LOAN_PAGE_INFO_TITLE", "贷款");
        String loanSel = AppUtils.getUserString(this, "LOAN_PAGE_INFO_ICON_SEL" , "");
        String loanUnSel = AppUtils.getUserString(this, "LOAN_PAGE_INFO_ICON_UNSEL" , "");
        TabConfig tabConfig = new TabConfig();
        // Position 1 is the loan page in the fragments list and the icon arrays.
        tabConfig.setPosition(1);
        tabConfig.setTitle(loanTitle);
        tabConfig.setIconSelected(loanSel);
        tabConfig.setIconUnselected(loanUnSel);
        updateLoanTab(tabConfig);
    }

    private void updateLoanTab(TabConfig tabConfig){
        //设置贷款标题
        ((TextView) ViewHolders.findView(titleBar, R.id.gjj_loan_text)).setText(tabConfig.getTitle());
        //设置选中与未选中图片
        selectedDrawables[tabConfig.getPosition()] = decodeDrawable(tabConfig.getIconSelected());
        unselectedDrawables[tabConfig.getPosition()] = decodeDrawable(tabConfig.getIconUnselected());
    }

    private void initPager(){
        viewPager = (NoScrollViewPager) findViewById(R.id.gjj_pager);
        viewPager.setNoScroll(false);
        titleBar = findViewById(R.id.gjj_pager_titles);

        // This order fixes the page indexes (0 home, 1 loan, 2 forum, 3 user center) that onClick,
        // the icon arrays and the position 3 checks rely on.
        fragments.add(homeFragment); //基金主页
        fragments.add(loanFragment); //贷款
        fragments.add(forumFragment); //论坛
        fragments.add(mineFragment); //个人中心

        FragmentsAdapter fragmentsAdapter = new FragmentsAdapter(
                getSupportFragmentManager(), fragments);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Only fragments that implement FragmentCallback are told which page became
                // current.
                Fragment fragment = fragments.get(position);
                if (fragment != null && fragment instanceof FragmentCallback) {
                    ((FragmentCallback) fragment).onPageSelected(position);
                }
                updateTabStyles();
                // Opening the user-center page clears the new-message hint.
                if (position == 3) {
                    if (msgHint.getVisibility() != View.GONE) {
                        msgHint.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.gjj_home_layout).setOnClickListener(this);
        findViewById(R.id.gjj_loan_layout).setOnClickListener(this);
        findViewById(R.id.gjj_payment_layout).setOnClickListener(this);
        findViewById(R.id.gjj_mine_layout).setOnClickListener(this);

        viewPager.setAdapter(fragmentsAdapter);
        // A limit of 4 is more than the three off-screen pages there are, so all fragments stay
        // loaded after the first layout.
        viewPager.setOffscreenPageLimit(4); //设置预加载fragment
        // msgHint is looked up after the listener is added; that works because onPageSelected only
        // runs on later page changes.
        msgHint = findViewById(R.id.msg_hint);
    }

    /**
     * 更新页卡的样式
     *
     */
    private void updateTabStyles() {
        // Before any page change the pager reports item 0, so the home tab is styled as selected.
        int selectedItem = viewPager.getCurrentItem();
        //Views
        TextView[] tvs = new TextView[4];
        tvs[0] = (TextView) ViewHolders.findView(titleBar, R.id.gjj_home_text);
        tvs[1] = (TextView) ViewHolders.findView(titleBar, R.id.gjj_loan_text);
        tvs[2] = (TextView) ViewHolders.findView(titleBar, R.id.gjj_payment_text);
        tvs[3] = (TextView) ViewHolders.findView(titleBar, R.id.gjj_mine_text);

        ImageView[] imgVs = new ImageView[4];
        imgVs[0] = (ImageView) ViewHolders.findView(titleBar, R.id.gjj_home_img);
        imgVs[1] = (ImageView) ViewHolders.findView(titleBar,R.id.gjj_loan_img);
        imgVs[2] = (ImageView) ViewHolders.findView(titleBar,R.id.gjj_payment_img);
        imgVs[3] = (ImageView) ViewHolders.findView(titleBar,R.id.gjj_mine_img);

        //Colors
        int normalColor =  ContextCompat.getColor(this,R.color.gjj_text_primary);
        int selectedColor =  ContextCompat.getColor(this,R.color.gjj_text_blue_3);

        // Example: with selectedItem 1 and a saved loan icon, tab 1 gets the blue color and
        // selectedDrawables[1], and tabs 0, 2 and 3 get the primary color and their unselected
        // icons.
        for (int i = 0; i < tvs.length; i++) {
            if (i == selectedItem) {
                tvs[i].setTextColor(selectedColor);
                //显示选中icon
                if(selectedDrawables[i] == null){
                    imgVs[i].setImageDrawable(ContextCompat.getDrawable(this, selectedIcons[i]));
                }else{
                    imgVs[i].setImageDrawable(selectedDrawables[i]);
                    // Scale type and view-bound adjustment are set only for custom images; the
                    // resource branch does not reset them, so they stay on that ImageView
                    // afterwards.
                    imgVs[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imgVs[i].setAdjustViewBounds(true);
                }
            } else {
                tvs[i].setTextColor(normalColor);
                //显示未选中icon
                if(unselectedDrawables[i] == null){
                    imgVs[i].setImageDrawable(ContextCompat.getDrawable(this, unselectedIcons[i]));
                }else{
                    imgVs[i].setImageDrawable(unselectedDrawables[i]);
                    imgVs[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imgVs[i].setAdjustViewBounds(true);
                }
            }
        }
    }

    private Drawable decodeDrawable(String imgStr){
        if(!TextUtils.isEmpty(imgStr)){
            // Decodes with Base64.DEFAULT; an empty or null string skips decoding and returns
            // null.
            byte[] imgByte = Base64.decode(imgStr.getBytes(), Base64.DEFAULT);
            if(imgByte != null){
                Bitmap bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                return new BitmapDrawable(bitmap);
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.gjj_home_layout:
                // Passing false switches pages without smooth scrolling; onPageSelected still
                // fires when the page changes and restyles the tabs.
                viewPager.setCurrentItem(0,false);
                break;
            case R.id.gjj_loan_layout:
                viewPager.setCurrentItem(1,false);
                break;
            case R.id.gjj_payment_layout:
                viewPager.setCurrentItem(2,false);
                break;
            case R.id.gjj_mine_layout:
                viewPager.setCurrentItem(3,false);
                break;
            default:
                break;
        }
    }

    /**
     * Returns 54% of the display width in pixels, truncated; for example, 1080 px gives 583.
     */
    public static int getPanelWidth(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return  (int) (metrics.widthPixels * 0.54);
    }

    /**
     * 将按键事件先交给当前fragment处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The size check guards the list lookup; a fragment that implements KeyEventHandler and
        // returns true from onKey consumes the event, and otherwise the activity's default
        // handling runs.
        if (viewPager != null && fragments != null &&
                fragments.size() > viewPager.getCurrentItem()) {
            Fragment fragment = fragments.get(viewPager.getCurrentItem());
            if (fragment instanceof KeyEventHandler &&
                    ((KeyEventHandler) fragment).onKey(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更新首页tab配置参数
     */
    @com.squareup.otto.Subscribe
    public void onHomeTabUpdateEvent(TabConfig tabConfig){
        // The drawables are replaced before restyling so the new icons and title appear
        // immediately.
        updateLoanTab(tabConfig);
        updateTabStyles();
    }

    @com.squareup.otto.Subscribe
    public void onMessageDeliver(NotifyEvent notifyEvent) {
        // The hint shows only for value 1 while the user-center page is not current; any other
        // value, or being on page 3, hides it.
        if (notifyEvent.getValue() == 1 && viewPager.getCurrentItem() != 3) {
            msgHint.setVisibility(View.VISIBLE);
        } else
            msgHint.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
    }

}
