/*
 * Computes and shows three tax amounts for a resale house and their total, using the area, price
 * and three choice labels carried in the starting intent. createIntent packs the values, and
 * parseIntent reads them back into fields, with fallback labels when a string extra is absent.
 * onCreate binds the views, then calls showResults. showResults turns the labels into flags by
 * comparing them to string resources, runs deedTax, businessTax and personalTax, and fills the
 * amount and notice views. It needs the fields already filled; unfilled area and price stay 0 and
 * every tax comes out 0.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lormevio.fundhuaian.R;
import com.lormevio.util.StringUtils;

public class OldHouseCalculatorResultActivity extends BaseActivity {
    private static final String INTENT_KEY_HOUSE_AREA = "INTENT_KEY_HOUSE_AREA";
    private static final String INTENT_KEY_HOUSE_PRICE = "INTENT_KEY_HOUSE_PRICE";
    private static final String INTENT_KEY_HOUSE_AGE = "INTENT_KEY_HOUSE_AGE";
    private static final String INTENT_KEY_BUYER_HOUSE_TYPE = "INTENT_KEY_BUYER_HOUSE_TYPE";
    private static final String INTENT_KEY_SELLER_HOUSE_TYPE = "INTENT_KEY_SELLER_HOUSE_TYPE";
    @BindView(R.id.tv_total_tax)
    TextView mTotalTaxTv;
    @BindView(R.id.tv_deed_tax_amount)
    TextView mDeedTaxTv;
    @BindView(R.id.tv_business_tax_amount)
    TextView mBusinessTaxTv;
    @BindView(R.id.tv_person_tax_amount)
    TextView mPersonTaxTv;
    @BindView(R.id.tv_deed_tax_notice)
    TextView mDeedTaxNoticeTv;
    @BindView(R.id.tv_business_tax_notice)
    TextView mBusinessTaxNoticeTv;
    @BindView(R.id.tv_person_tax_notice)
    TextView mPersonTaxNoticeTv;

    /**
     * The price is in whole currency units, already multiplied up from the ten-thousand units
     * typed on the input screen; the three strings are display labels, not codes.
     */
    private double houseArea;
    private double housePrice;
    private String houseAge;
    private String sellerHouseType;
    private String buyerHouseType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_house_calc_result);
        ButterKnife.bind(this);
        initSwipeBack();
        showResults();
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // Missing numeric extras fall back to 0, which every tax method treats as no tax.
        houseArea = intent.getDoubleExtra(INTENT_KEY_HOUSE_AREA, 0.0f);
        housePrice = intent.getDoubleExtra(INTENT_KEY_HOUSE_PRICE, 0.0f);
        // When an extra is absent, the fallback labels select the under-two-years age, a seller
        // who has other houses, and a buyer who is not buying a first house.
        houseAge = getStringExtraOr(INTENT_KEY_HOUSE_AGE, getString(R.string.less_two_year));
        sellerHouseType = getStringExtraOr(INTENT_KEY_SELLER_HOUSE_TYPE, getString(R.string.not_only));
        buyerHouseType = getStringExtraOr(INTENT_KEY_BUYER_HOUSE_TYPE, getString(R.string.not_first_house));
    }

    /**
     * Buyer type comes before seller type; both are strings, so callers must keep this order or
     * the two values swap silently.
     */
    public static Intent createIntent(Context context, double houseArea, double housePrice,
                                      String houseAge, String buyerHouseType, String sellerHouseType) {
        Intent intent = new Intent(context, OldHouseCalculatorResultActivity.class);
        intent.putExtra(INTENT_KEY_HOUSE_AREA, houseArea);
        intent.putExtra(INTENT_KEY_HOUSE_PRICE, housePrice);
        intent.putExtra(INTENT_KEY_HOUSE_AGE, houseAge);
        intent.putExtra(INTENT_KEY_BUYER_HOUSE_TYPE, buyerHouseType);
        intent.putExtra(INTENT_KEY_SELLER_HOUSE_TYPE, sellerHouseType);
        return intent;
    }

    private void initSwipeBack() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.activity_title_old_house));
        toolbar.setNavigationIcon(R.drawable.arrow_left_blue);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_777777));
        setSupportActionBar(toolbar);
    }

    private void showResults() {
        // Flags come from comparing labels with the same string resources the pickers show, and a
        // label that matches none leaves its flag false. A two-to-five-year age sets neither
        // isLessThanTwoYear nor isMoreThanFiveYear.
        boolean isFirstHouse = getString(R.string.first_house).equalsIgnoreCase(buyerHouseType);
        boolean isLessThanTwoYear = getString(R.string.less_two_year).equals(houseAge);
        boolean isMoreThanFiveYear = getString(R.string.more_then_five_year).equals(houseAge);
        boolean isOnlyHouse = getString(R.string.only).equals(sellerHouseType);

        // Example: area 100, price 1,500,000, under two years, first house gives deed 22,500,
        // business 84,000 and personal 15,000, so the total is 121,500.
        double deedTax = deedTax(houseArea, housePrice, isFirstHouse);
        double businessTax = businessTax(isLessThanTwoYear, housePrice);
        double personTax = personalTax(isMoreThanFiveYear, isOnlyHouse, housePrice);
        double totalTax = deedTax + businessTax + personTax;
        // (int) drops any fraction, so 121,500.9 shows as 121,500. Because the total is summed
        // before truncating, it can exceed the sum of the three shown parts by up to 2.
        String totalTaxCost = getString(R.string.total_tax_cost_suf, (int) totalTax);
        // The patterns, colors and sizes are given in matching order, one color and one size per
        // pattern.
        mTotalTaxTv.setText(StringUtils.highlightByRegexes(this, totalTaxCost,
                new String[]{getString(R.string.gjj_money_unit), getString(R.string.total_tax_cost)},
                new int[]{R.color.black_2c2c2c, R.color.gray_777777},
                new int[]{R.dimen.gjj_ts_big, R.dimen.gjj_ts_small}));

        mDeedTaxTv.setText(getString(R.string.how_much_cny_integer, (int) deedTax));
        mBusinessTaxTv.setText(getString(R.string.how_much_cny_integer, (int) businessTax));
        mPersonTaxTv.setText(getString(R.string.how_much_cny_integer, (int) personTax));

        String deedTaxKey = getString(R.string.tax_deed);
        // Branches mirror deedTax, checking area under 90 before the first-house flag;
        // highlightRange styles the leading characters, as many as the tax name string has.
        if (houseArea < 90) {
            mDeedTaxNoticeTv.setText(StringUtils.highlightRange(this,
                    getString(R.string.deed_tax_notice1), 0, deedTaxKey.length(), R.color.black_2c2c2c, R.dimen.gjj_ts_large));
        } else if (isFirstHouse) {
            mDeedTaxNoticeTv.setText(StringUtils.highlightRange(this,
                    getString(R.string.deed_tax_notice2), 0, deedTaxKey.length(), R.color.black_2c2c2c, R.dimen.gjj_ts_large));
        } else {
            mDeedTaxNoticeTv.setText(StringUtils.highlightRange(this,
                    getString(R.string.deed_tax_notice3), 0, deedTaxKey.length(), R.color.black_2c2c2c, R.dimen.gjj_ts_large));
        }

        String businessTaxKey = getString(R.string.tax_business);
        // Mirrors businessTax: only the under-two-years case carries that tax.
        if (isLessThanTwoYear) {
            mBusinessTaxNoticeTv.setText(StringUtils.highlightRange(this,
                    getString(R.string.business_tax_notice1), 0, businessTaxKey.length(), R.color.black_2c2c2c, R.dimen.gjj_ts_large));
        } else {
            mBusinessTaxNoticeTv.setText(StringUtils.highlightRange(this,
                    getString(R.string.business_tax_notice2), 0, businessTaxKey.length(), R.color.black_2c2c2c, R.dimen.gjj_ts_large));
        }

        String personalTaxKey = getString(R.string.tax_person);
        // Same three cases as personalTax: only the pair of over five years and seller's only
        // house is exempt.
        if (isMoreThanFiveYear) {
            if (isOnlyHouse) {
                mPersonTaxNoticeTv.setText(StringUtils.highlightRange(this,
                        getString(R.string.person_tax_notice1), 0, personalTaxKey.length(), R.color.black_2c2c2c, R.dimen.gjj_ts_large));
            } else {
                mPersonTaxNoticeTv.setText(StringUtils.highlightRange(this,
                        getString(R.string.person_tax_notice2), 0, personalTaxKey.length(), R.color.black_2c2c2c, R.dimen.gjj_ts_large));
            }
        } else {
            mPersonTaxNoticeTv.setText(StringUtils.highlightRange(this,
                    getString(R.string.person_tax_notice3), 0, personalTaxKey.length(), R.color.black_2c2c2c, R.dimen.gjj_ts_large));
        }
    }

    /**
     * Returns 0 when either input is zero or negative. Otherwise it takes a rate on the price
     * chosen by area and buyer: 1% under 90, and at 90 or more, 1.5% for a first house or 2%
     * otherwise. Example: area 120, price 2,000,000, not a first house gives 40,000.
     */
    private double deedTax(double area, double price, boolean firstHouse) {
        if (area <= 0 || price <= 0) {
            return 0;
        }
        if (area < 90) {
            return 0.01 * price;
        } else {
            if (firstHouse) {
                return 0.015 * price;
            } else {
                return 0.02 * price;
            }
        }
    }

    /**
     * Takes 5.6% of the price only when owned under two years, else 0; a price of 1,000,000 gives
     * 56,000.
     */
    private double businessTax(boolean lessThanTwoYear, double price) {
        if (price <= 0 || !lessThanTwoYear) {
            return 0;
        }
        return 0.056 * price;
    }

    /**
     * Takes 1% of the price unless the house is owned over five years and is the seller's only
     * house. The under-two-years and two-to-five-years cases both reach the last branch; a price
     * of 800,000 gives 8,000.
     */
    private double personalTax(boolean moreThanFiveYear, boolean onlyHouse, double price) {
        if (price <= 0) {
            return 0;
        }
        if (moreThanFiveYear) {
            if (onlyHouse) {
                return 0;
            } else {
                return price * 0.01;
            }
        } else {
            return price * 0.01;
        }
    }
}
