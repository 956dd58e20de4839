/*
 * Shows a year-end bonus tax result computed from extras set by newIntent. Type 0 treats the
 * amount as pre-tax and shows the after-tax sum and tax; any other type treats it as after-tax and
 * shows the pre-tax sum. BaseActivity.onCreate calls parseIntent before this class's onCreate body
 * runs, so calcType and moneyAmount are set before the layout and showResult. calcAfterTax taxes
 * the whole bonus at a rate chosen by bonus/12, minus a fixed deduction, and that jumps at each
 * bracket edge. As a result, some after-tax amounts have two pre-tax sources, which calcPreTax
 * selects with isFirst and showResult displays as two results.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.util.StringUtils;

public class YearBonusResultActivity extends BaseActivity {

    /**
     * 0 selects the after-tax calculation; any other value selects the pre-tax one.
     */
    private int calcType = 0;
    private double moneyAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_bonus_result);
        // This private initSwipeBack only configures the toolbar; BaseActivity's own private
        // method of the same name still attaches the swipe gesture during super.onCreate.
        initSwipeBack();
        showResult();
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // Missing extras default to type 0 and amount 0.
        calcType = intent.getIntExtra("CALC_TYPE", 0);
        moneyAmount = intent.getDoubleExtra("MONEY_AMOUNT", 0);
    }

    //初始化toolbar
    private void initSwipeBack() {
        // The view with id toolbar must exist in activity_year_bonus_result because it is used
        // without a null check; setSupportActionBar then turns on the up arrow that finishes this
        // screen.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.activity_title_year_bonus_calc));
        toolbar.setNavigationIcon(R.drawable.arrow_left_blue);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_777777));
        setSupportActionBar(toolbar);
    }

    private void showResult() {
        // Example: type 0 with 24000 gives 21705 from calcAfterTax, so the tax line shows 2295.
        if (calcType == 0) {
            //计算税后奖金
            View view = ((ViewStub) findViewById(R.id.vs_calc_tax_after)).inflate();
            // The title label is hidden because the after-tax case has exactly one result.
            view.findViewById(R.id.tv_result_title).setVisibility(View.GONE);
            TextView mMoneyTxt = (TextView) view.findViewById(R.id.tv_result_money);
            double tax_after_money = calcAfterTax(moneyAmount);
            mMoneyTxt.setText(StringUtils.highlightByRegexes(this, getString(R.string.tax_after_money, tax_after_money),
                    new String[]{getString(R.string.gjj_money_unit), getString(R.string.tax_after_bonus)},
                    new int[]{Color.WHITE, R.color.gjj_text_comment_name},
                    new int[]{R.dimen.gjj_ts_big, R.dimen.gjj_ts_small}));
            TextView origin = (TextView) view.findViewById(R.id.tv_origin_money);
            origin.setText(StringUtils.highlightByRegex(this, getString(R.string.before_tax_amount, moneyAmount),
                    getString(R.string.tax_before), R.color.blue_509dfc, R.dimen.gjj_ts_small));
            TextView tax_money = (TextView) view.findViewById(R.id.tv_tax_money);
            tax_money.setText(StringUtils.highlightByRegex(this, getString(R.string.tax_amount, moneyAmount - tax_after_money),
                    getString(R.string.tax_text), R.color.blue_509dfc, R.dimen.gjj_ts_small));
        } else {
            //计算税前奖金
            View view = ((ViewStub) findViewById(R.id.vs_calc_tax_before)).inflate();
            View inlayTop = view.findViewById(R.id.include_result_one);
            // Both variants are computed; they differ only when the amount falls in one of the
            // overlap ranges where isFirst picks a branch.
            double preTaxOne = calcPreTax(moneyAmount, true);
            double preTaxTwo = calcPreTax(moneyAmount, false);
            TextView mMoneyTxt = (TextView) inlayTop.findViewById(R.id.tv_result_money);
            mMoneyTxt.setText(StringUtils.highlightByRegexes(this, getString(R.string.tax_before_money, preTaxOne),
                    new String[]{getString(R.string.gjj_money_unit), getString(R.string.tax_before_bonus)},
                    new int[]{Color.WHITE, R.color.gjj_text_comment_name},
                    new int[]{R.dimen.gjj_ts_big, R.dimen.gjj_ts_small}));
            TextView origin = (TextView) inlayTop.findViewById(R.id.tv_origin_money);
            origin.setText(StringUtils.highlightByRegex(this, getString(R.string.after_tax_amount, moneyAmount),
                    getString(R.string.tax_after), R.color.blue_509dfc, R.dimen.gjj_ts_small));
            TextView tax_money = (TextView) inlayTop.findViewById(R.id.tv_tax_money);
            tax_money.setText(StringUtils.highlightByRegex(this, getString(R.string.tax_amount, preTaxOne - moneyAmount), getString(R.string.tax_text), R.color.blue_509dfc, R.dimen.gjj_ts_small));
            // Outside the overlap ranges both calls evaluate the same expression, so the values
            // are equal and only one result is shown. For 17000 they are about 17525.77 and
            // 18772.22, so both results are labelled and shown.
            if (preTaxOne != preTaxTwo) {
                TextView tax_label = (TextView) inlayTop.findViewById(R.id.tv_result_title);
                tax_label.setVisibility(View.VISIBLE);
                tax_label.setText("结果一");
                showResultTwo(view);
            }
        }
    }

    private void showResultTwo(View view) {
        // Makes the divider and the second result block visible, then fills that block with the
        // isFirst=false pre-tax value.
        view.findViewById(R.id.line).setVisibility(View.VISIBLE);
        View inlayBottom = view.findViewById(R.id.include_result_two);
        inlayBottom.setVisibility(View.VISIBLE);
        TextView resultTwoTitle = (TextView) inlayBottom.findViewById(R.id.tv_result_title);
        resultTwoTitle.setVisibility(View.VISIBLE);
        resultTwoTitle.setText("结果二");
        TextView mMoneyTxt = (TextView) inlayBottom.findViewById(R.id.tv_result_money);
        // Recomputed here rather than passed in; it equals preTaxTwo from showResult.
        double preTaxTwo = calcPreTax(moneyAmount, false);
        mMoneyTxt.setText(StringUtils.highlightByRegexes(this, getString(R.string.tax_before_money, preTaxTwo),
                new String[]{getString(R.string.gjj_money_unit), getString(R.string.tax_before_bonus)},
                new int[]{Color.WHITE, R.color.gjj_text_comment_name},
                new int[]{R.dimen.gjj_ts_big, R.dimen.gjj_ts_small}));
        TextView origin = (TextView) inlayBottom.findViewById(R.id.tv_origin_money);
        origin.setText(StringUtils.highlightByRegex(this, getString(R.string.after_tax_amount, moneyAmount),
                getString(R.string.tax_after), R.color.blue_509dfc, R.dimen.gjj_ts_small));
        TextView tax_money = (TextView) inlayBottom.findViewById(R.id.tv_tax_money);
        tax_money.setText(StringUtils.highlightByRegex(this, getString(R.string.tax_amount, preTaxTwo - moneyAmount), getString(R.string.tax_text), R.color.blue_509dfc, R.dimen.gjj_ts_small));
    }

    //计算税后奖金
    private double calcAfterTax(double preTaxAmount) {
        // The bracket is chosen by the monthly average, but the rate and deduction apply to the
        // whole bonus: 12000 is 1000 a month, giving 12000 - 360 = 11640; 24000 is 2000 a month,
        // giving 24000 - 2400 + 105 = 21705.
        double monthPreTax = preTaxAmount / 12;
        double afterTax = preTaxAmount;
        //7级计算税后年收入
        if (monthPreTax <= 1500) { //个税为3%						当年奖金除以12<=1500
            // Each bracket includes its upper edge. At exactly 18000 (1500 a month) the result is
            // 17460, while just above it drops to about 16305; that is where calcPreTax's first
            // two-answer range comes from.
            afterTax = preTaxAmount - preTaxAmount * 0.03;
        } else if (monthPreTax > 1500 && monthPreTax <= 4500) { //个税为超过部分的10%					当年奖金除以12	>	1500	≤	4500
            afterTax = preTaxAmount - preTaxAmount * 0.1 + 105;
        } else if (monthPreTax > 4500 && monthPreTax <= 9000) { //个税为超过部分的20%					当年奖金除以12	>	4500	≤	9000
            afterTax = preTaxAmount - preTaxAmount * 0.2 + 555;
        } else if (monthPreTax > 9000 && monthPreTax <= 35000) { //个税为超过部分的25%					当年奖金除以12	>	9000	≤	35000
            afterTax = preTaxAmount - preTaxAmount * 0.25 + 1005;
        } else if (monthPreTax > 35000 && monthPreTax <= 55000) { //个税为超过部分的30%					当年奖金除以12	>	35000	≤	55000
            afterTax = preTaxAmount - preTaxAmount * 0.3 + 2755;
        } else if (monthPreTax > 55000 && monthPreTax <= 80000) { //个税为超过部分的35%					当年奖金除以12	>	55000	≤	80000
            afterTax = preTaxAmount - preTaxAmount * 0.35 + 5505;
        } else { //个税为超过部分的45%					                    当年奖金除以12	>	80000
            afterTax = preTaxAmount - preTaxAmount * 0.45 + 13505;
        }
        return afterTax;
    }

    /**
     * Inverts calcAfterTax bracket by bracket, each branch solving after = pre * (1 - rate) +
     * deduction for pre. The range limits are calcAfterTax's outputs on either side of each
     * monthly edge: for example, 54000 gives 48705 on the 10% side and 43755 on the 20% side.
     */
    private double calcPreTax(double afterTaxAmount, boolean isFirst) {
        double mAfterTaxAmount = afterTaxAmount;
        double mInterval = 0;
        if (afterTaxAmount <= 16305) { //个税为3%	当年奖金除以12	<=	1500
            // Example: 10000 / 0.97 ≈ 10309.28, which calcAfterTax maps back to 10000.
            mInterval = mAfterTaxAmount / 0.97;
        } else if (afterTaxAmount > 16305 && afterTaxAmount <= 17460) { //临界区间有两种结果,
            // isFirst为true时按前一档计算,为false时按后一档计算
            mInterval = isFirst ? mAfterTaxAmount / 0.97 : (mAfterTaxAmount - 105) / 0.9;
        } else if (afterTaxAmount > 17460 && afterTaxAmount <= 43755) {//	个税为超过部分的10%	当年奖金除以12		1500	<	4500
            mInterval = (mAfterTaxAmount - 105) / 0.9;
        } else if (afterTaxAmount > 43755 && afterTaxAmount <= 48705) { //个税为超过部分的20%	当年奖金除以12	4500	<	9000
            mInterval = isFirst ? (mAfterTaxAmount - 105) / 0.9 : (mAfterTaxAmount - 555) / 0.8;
        } else if (afterTaxAmount > 48705 && afterTaxAmount <= 82005) {
            mInterval = (mAfterTaxAmount - 555) / 0.8;
        } else if (afterTaxAmount > 82005 && afterTaxAmount <= 86955) { //个税为超过部分的25%	当年奖金除以12	9000	<	35000
            mInterval = isFirst ? (mAfterTaxAmount - 555) / 0.8 : (mAfterTaxAmount - 1005) / 0.75;
        } else if (afterTaxAmount > 86955 && afterTaxAmount <= 296755) {
            mInterval = (mAfterTaxAmount - 1005) / 0.75;
        } else if (afterTaxAmount > 296755 && afterTaxAmount <= 316005) { //个税为超过部分的30%	当年奖金除以12	35000	<	55000
            mInterval = isFirst ? (mAfterTaxAmount - 1005) / 0.75 : (mAfterTaxAmount - 2755) / 0.7;
        } else if (afterTaxAmount > 316005 && afterTaxAmount <= 434505) {
            mInterval = (mAfterTaxAmount - 2755) / 0.7;
        } else if (afterTaxAmount > 434505 && afterTaxAmount <= 464755) { //个税为超过部分的35%	当年奖金除以12	55000	<	80000
            mInterval = isFirst ? (mAfterTaxAmount - 2755) / 0.7 : (mAfterTaxAmount - 5505) / 0.65;
        } else if (afterTaxAmount > 464755 && afterTaxAmount <= 541505) {
            mInterval = (mAfterTaxAmount - 5505) / 0.65;
        } else if (afterTaxAmount > 541505 && afterTaxAmount <= 629505) { //个税为超过部分的45%	当年奖金除以12	>	80000
            mInterval = isFirst ? (mAfterTaxAmount - 5505) / 0.65 : (mAfterTaxAmount - 13505) / 0.55;
        } else {
            // Above 629505, only the 45% inverse applies.
            mInterval = (mAfterTaxAmount - 13505) / 0.55;
        }
        return mInterval;
    }

    /**
     * The extra keys written here must match the ones parseIntent reads.
     */
    public static Intent newIntent(Context context, double amount, int type) {
        Intent intent = new Intent(context, YearBonusResultActivity.class);
        intent.putExtra("MONEY_AMOUNT", amount);
        intent.putExtra("CALC_TYPE", type);
        return intent;
    }

}
