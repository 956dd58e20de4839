/*
 * Hosts two account pages, fund and social insurance, in a pager and keeps both pointed at one
 * chosen center. parseIntent works out the center code, start page and forced business type from
 * the extras, falling back to AppUtils for the code. initViews then creates both pages, primes
 * each with refresh before it is attached, and hides the tabs and locks swiping when a type is
 * forced. A center picked in the chooser or delivered by a new intent goes through changeOrg,
 * which makes every page reload. A guide button in the extras is launched as an entry once the
 * views exist.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lormevio.busevents.AddAccountStepEvent;
import com.lormevio.busevents.NameEvent;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.SupportCity;
import com.lormevio.data.SupportOrgs;
import com.lormevio.fundhuaian.R;
import com.lormevio.push2.FragmentsAdapter;
import com.lormevio.ui.LormevioSwitchTitle;
import com.lormevio.ui.viewpager.NoScrollViewPager;
import com.lormevio.util.AppUtils;
import com.lormevio.util.EntryLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 添加账户：公积金、社保两页 GjjAddAccountFragment，所属中心通过 GjjOrgsChooseActivity 切换
 */
public class AddAccountActivity extends BaseActivity implements LormevioSwitchTitle.TabSelectListener {

    /**
     * 添加账户的一页
     */
    public interface AccountPage {
        //cityCode 所属中心编码，reload 是否重新加载登录配置，position 当前选中的页
        void refresh(String cityCode, boolean reload, int position);

        /**
         * Called only on the page just switched to, after all pages have received refresh.
         */
        void onSelected();
    }

    private TextView orgNameView;
    private NoScrollViewPager viewPager;
    /**
     * Holds two pages: index 0 is the fund and index 1 is social insurance, matching the tab
     * titles. Each page must implement AccountPage, because callers cast without a check.
     */
    private List<Fragment> pages = new ArrayList<>();

    private String cityCode;
    private String orgName;
    /**
     * The current page. It is also sent to the chooser so the chooser opens for the same business
     * type.
     */
    private int pagePos;
    private boolean addForResult;
    /**
     * -1 means no restriction; 0 or 1 pins the screen to that page.
     */
    private int enforceBusinessType = -1;
    private GjjAddAccountFragment.ErrorGuideButton guideButton;

    /**
     * Carries only the forced type; parseIntent supplies defaults for the center and start page.
     */
    public static Intent newIntent(Context context, int enforceBusinessType) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.putExtra("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", enforceBusinessType);
        return intent;
    }

    public static Intent newIntentWithCity(Context context, String addressCode, int businessType, int enforceBusinessType) {
        Intent intent = newIntent(context, enforceBusinessType);
        intent.putExtra("PARAM_ADDRESS_CODE", addressCode);
        intent.putExtra("PARAM_DEFAULT_BUSINESS_TYPE", businessType);
        return intent;
    }

    /**
     * pagePos is stored under the business-type key, so page index and business type share one
     * numbering: 0 for fund, 1 for social insurance.
     */
    public static Intent newIntentForResult(Context context, int pagePos, boolean forResult, int enforceBusinessType) {
        Intent intent = newIntent(context, enforceBusinessType);
        intent.putExtra("PARAM_DEFAULT_BUSINESS_TYPE", pagePos);
        intent.putExtra("PARAM_ADD_ACCOUNT_FOR_RESULT", forResult);
        return intent;
    }

    public static Intent newIntentWithGuide(Context context, String addressCode, int businessType,
                                            GjjAddAccountFragment.ErrorGuideButton guideButton, int enforceBusinessType) {
        Intent intent = newIntentWithCity(context, addressCode, businessType, enforceBusinessType);
        intent.putExtra("PARAM_ERROR_GUIDE_BUTTON", guideButton);
        return intent;
    }

    public static void start(Context context) {
        context.startActivity(newIntent(context, -1));
    }

    @Override
    protected void parseIntent(Intent intent) {
        // Defaults to page 0 when the extra is absent.
        pagePos = intent.getIntExtra("PARAM_DEFAULT_BUSINESS_TYPE", 0);
        addForResult = intent.getBooleanExtra("PARAM_ADD_ACCOUNT_FOR_RESULT", false);
        enforceBusinessType = intent.getIntExtra("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", -1);
        guideButton = (GjjAddAccountFragment.ErrorGuideButton) intent.getSerializableExtra("PARAM_ERROR_GUIDE_BUTTON");
        cityCode = intent.getStringExtra("PARAM_ADDRESS_CODE");
        //从搜索页选中的中心
        if (intent.getIntExtra("CITY_SEARCH_FROM", 0) == 1) {
            // A city extra overrides the address code and supplies the shown name only when the
            // search flag is 1. Otherwise orgName stays null and the label starts empty.
            SupportCity.ListEntity city = (SupportCity.ListEntity) intent.getSerializableExtra("CITY_SELECT");
            if (city != null) {
                cityCode = city.getCcitycode();
                orgName = city.getCcityname();
            }
        }
        // If both sources leave the code null or empty, the code from AppUtils is used.
        if (TextUtils.isEmpty(cityCode)) {
            cityCode = AppUtils.getCityCode(this);
        }
        //指定了业务类型时只显示该类型的页
        if (enforceBusinessType == 0 || enforceBusinessType == 1) {
            // A forced type overrides any requested start page; for example, forced type 1 with
            // start page 0 opens page 1.
            pagePos = enforceBusinessType;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        initViews();

        // The guide button's fields are copied into an entry item, so the shared entry launcher
        // can handle it like a home-screen entry.
        if (guideButton != null) {
            GjjHomeEntryItemData item = new GjjHomeEntryItemData();
            item.setType(guideButton.getCbtntype());
            item.setTarget(guideButton.getAndroidBtnurl());
            item.setTitle(guideButton.getCbtnname());
            item.setAndroid_param(guideButton.getAndroidParam());
            EntryLauncher.handleEntryClick(this, null, item);
        }
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("添加账户");
        setSupportActionBar(toolbar);

        orgNameView = (TextView) findViewById(R.id.add_account_org_name);
        // orgName is null unless the search extra supplied it, so the label may start blank.
        orgNameView.setText(orgName);
        setClickListenersById(R.id.add_account_org_layout);

        LormevioSwitchTitle switchTitle = (LormevioSwitchTitle) findViewById(R.id.add_account_switch_title);
        viewPager = (NoScrollViewPager) findViewById(R.id.add_account_view_pager);
        // Page i gets arguments built from i, the for-result flag and the forced type.
        for (int i = 0; i < 2; i++) {
            GjjAddAccountFragment page = new GjjAddAccountFragment();
            page.setArguments(GjjAddAccountFragment.createArguments(i, i, addForResult, enforceBusinessType));
            //先记下中心和当前页，页面创建后当前页自行加载
            page.refresh(cityCode, false, pagePos);
            pages.add(page);
        }
        // pages keeps the same instances given to the adapter, so later refresh calls reach those
        // pages directly.
        viewPager.setAdapter(new FragmentsAdapter(getSupportFragmentManager(), pages));
        // Selected after the adapter is set, because before that the pager has no pages to select.
        viewPager.setCurrentItem(pagePos);
        switchTitle.setParams(viewPager, Arrays.asList("公积金", "社保"), this);
        // With a forced type, the user can neither tap the other tab nor swipe to it.
        if (enforceBusinessType == 0 || enforceBusinessType == 1) {
            switchTitle.setVisibility(View.GONE);
            viewPager.setNoScroll(true);
        }
    }

    @Override
    public void onTabSelected(int position) {
        // Every page is first refreshed with the new position so each knows which page is current;
        // then only the selected page gets onSelected.
        pagePos = position;
        for (Fragment page : pages) {
            ((AccountPage) page).refresh(cityCode, false, position);
        }
        ((AccountPage) pages.get(position)).onSelected();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.add_account_org_layout) {
            Intent intent = new Intent(this, GjjOrgsChooseActivity.class);
            intent.putExtra("PARAM_DEFAULT_BUSINESS_TYPE", pagePos);
            // Request code 1 links the reply to onActivityResult below.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty reply leaves the current center unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            SupportOrgs.ListEntity org = (SupportOrgs.ListEntity) data.getSerializableExtra("entity");
            if (org != null) {
                changeOrg(org.getCcitycode(), org.getCorgname());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when this activity instance is reused. A new intent without a city is ignored.
        SupportCity.ListEntity city = (SupportCity.ListEntity) intent.getSerializableExtra("CITY_SELECT");
        if (city != null) {
            changeOrg(city.getCcitycode(), city.getCcityname());
        }
    }

    /**
     * Unlike a tab change, this passes reload=true so pages reload their login configuration for
     * the new center. pagePos stays the same.
     */
    private void changeOrg(String code, String name) {
        cityCode = code;
        orgNameView.setText(name);
        for (Fragment page : pages) {
            ((AccountPage) page).refresh(cityCode, true, pagePos);
        }
    }

    /**
     * Event-bus handler that changes only the label text, not cityCode, so the pages keep their
     * current center.
     */
    @Subscribe
    public void onNameEvent(NameEvent event) {
        orgNameView.setText(event.getText());
    }

    /**
     * Any add-account step event closes this screen, whatever the step.
     */
    @Subscribe
    public void onAddAccountStepEvent(AddAccountStepEvent event) {
        finish();
    }
}
