/*
 * Displays the personal tax breakdown for a salary, two contribution bases and a rate set passed
 * in through an Intent. parseIntent copies the extras into fields, and showTaxBreakdown relies on
 * those fields to fill a pie chart and a company-versus-personal table. Each contribution helper
 * multiplies the social-insurance base or the fund base by one parsed rate and truncates to whole
 * yuan. The tax helpers subtract those personal amounts plus 3500 before applying the bracket
 * formulas. calcType 0 treats the entered salary as pre-tax, and any other value treats it as
 * after-tax and grosses it up.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lormevio.data.InsuranceTaxData;
import com.lormevio.fundhuaian.R;
import com.lormevio.util.NumberUtils;
import com.lormevio.ui.customview.FormView;
import com.lormevio.ui.customview.PieView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersonTaxCalcResultActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate; it is null before that call.
     */
    @BindView(R.id.pie_tax)
    PieView mPieView;
    @BindView(R.id.form_tax)
    FormView mTaxForm;

    //基本信息
    private int calcType = 0;
    /**
     * Holds the pre-tax or the after-tax amount, depending on calcType; it is 0 when the extra is
     * absent.
     */
    private int monthlySalary;
    private int ssBaseAmount;//社保
    private int fundBaseAmount;//公积金
    /**
     * Every contribution helper dereferences this object, so it must be non-null before
     * showTaxBreakdown runs.
     */
    private InsuranceTaxData.InsuranceWrap insuranceRates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_tax_calc_result);
        // Binding must happen before showTaxBreakdown, which writes into mPieView and mTaxForm.
        ButterKnife.bind(this);
        initSwipeBack();
        initPlaceholder();
        showTaxBreakdown();
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // A missing calcType extra falls back to 0, which is the pre-tax mode.
        calcType = intent.getIntExtra(INTENT_KEY_CALC_TYPE, 0);
        monthlySalary = intent.getIntExtra(INTENT_KEY_MONTHLY_SALARY, 0);
        ssBaseAmount = intent.getIntExtra(INTENT_KEY_SS_BASE_AMOUNT, 0);
        fundBaseAmount = intent.getIntExtra(INTENT_KEY_FUND_BASE_AMOUNT, 0);
        insuranceRates = (InsuranceTaxData.InsuranceWrap) getSerializableExtra(INTENT_KEY_TAX_RATE);
    }

    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.activity_title_person_tax_calc));
        toolbar.setNavigationIcon(R.drawable.arrow_left_blue);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_777777));
        setSupportActionBar(toolbar);
    }

    private static final String INTENT_KEY_CALC_TYPE = "INTENT_KEY_CALC_TYPE";
    private static final String INTENT_KEY_TAX_RATE = "INTENT_KEY_TAX_RATE";
    private static final String INTENT_KEY_MONTHLY_SALARY = "INTENT_KEY_MONTHLY_SALARY";
    private static final String INTENT_KEY_SS_BASE_AMOUNT = "INTENT_KEY_SS_BASE_AMOUNT";
    private static final String INTENT_KEY_FUND_BASE_AMOUNT = "INTENT_KEY_FUND_BASE_AMOUNT";

    /**
     * These extra keys must match the ones parseIntent reads; insuranceWrap travels as a
     * Serializable extra.
     */
    public static Intent createIntent(Context context, int calcType,
                                      InsuranceTaxData.InsuranceWrap insuranceWrap,
                                      int monthlySalary, int ssBaseAmount, int fundBaseAmount) {
        Intent intent = new Intent(context, PersonTaxCalcResultActivity.class);
        intent.putExtra(INTENT_KEY_CALC_TYPE, calcType);
        intent.putExtra(INTENT_KEY_TAX_RATE, insuranceWrap);
        intent.putExtra(INTENT_KEY_MONTHLY_SALARY, monthlySalary);
        intent.putExtra(INTENT_KEY_SS_BASE_AMOUNT, ssBaseAmount);
        intent.putExtra(INTENT_KEY_FUND_BASE_AMOUNT, fundBaseAmount);
        return intent;
    }

    private void initPlaceholder() {
    }

    /**
     * Builds four pie slices (take-home, personal fund, personal social insurance, tax) and an
     * eight-row table. Example in pre-tax mode: salary 10000, both bases 10000, personal rates
     * 0.08/0.02/0.005/0/0 and fund rate 0.07. Deductions are 1050 and the fund is 700. Taxable pay
     * is 10000-1050-700-3500 = 4750, tax is 4750*0.2-555 = 395, and take-home is
     * 10000-1050-700-395 = 7855.
     */
    private void showTaxBreakdown() {
        //生成一份计算结果，有饼图显示，有详细的数据显示
        Boolean preTaxMonthlySalary = calcType == 0;

        // In after-tax mode the entered amount already is the take-home figure, so it is used as
        // is.
        int finalSalary = monthlySalary;
        if (preTaxMonthlySalary) {
            finalSalary = calcPreTaxSalary(monthlySalary);
        }

        // This starting value is always overwritten by one of the two branches below.
        int finalTax = monthlySalary;
        if (preTaxMonthlySalary) {
            finalTax = calcIncomeTax(monthlySalary);
        } else {
            finalTax = (int) calcGrossUpTax(monthlySalary);
        }

        //饼图数据
        List<PieView.PieEntry> listData = new ArrayList<>();
        listData.add(new PieView.PieEntry(getString(R.string.how_much_cny_integer, finalSalary),
                getString(R.string.tax_after_monthly_salary),
                finalSalary,
                ContextCompat.getColor(this, R.color.blue_5b96f1)));
        listData.add(new PieView.PieEntry(getString(R.string.how_much_cny_integer, calcProvidentFund(true)),
                getString(R.string.fund_text),
                calcProvidentFund(true),
                ContextCompat.getColor(this, R.color.blue_5653db)));
        listData.add(new PieView.PieEntry(getString(R.string.how_much_cny_integer, getPersonalDeductions()),
                getString(R.string.ss_text),
                getPersonalDeductions(),
                ContextCompat.getColor(this, R.color.yellow_fc9d42)));
        // Recomputes the same value as finalTax; it is used only for the slice label.
        int personalTaxText = preTaxMonthlySalary ? calcIncomeTax(monthlySalary) : ((int) calcGrossUpTax(monthlySalary));
        listData.add(new PieView.PieEntry(getString(R.string.how_much_cny_integer, personalTaxText),
                getString(R.string.personal_text),
                finalTax,
                ContextCompat.getColor(this, R.color.red_dd4649)));

        // The centre shows the gross salary: the input itself in pre-tax mode, otherwise the
        // after-tax input plus personal deductions, personal fund and grossed-up tax; \r\n splits
        // it onto two lines.
        mPieView.setCenterText(((preTaxMonthlySalary ? monthlySalary : calcAfterTaxSalary(monthlySalary)) + "元\r\n税前月薪"));
        mPieView.setEntries(listData, 0);

        //明细表格
        int companyPF = calcProvidentFund(false);
        int personnalPF = calcProvidentFund(true);
        int companyYL = calcEndowmentInsurance(false);
        int personnalYL = calcEndowmentInsurance(true);
        int companyYL1 = calcMedicalInsurance(false);
        int personnalYL1 = calcMedicalInsurance(true);
        int comanpySY = calcUnemploymentInsurance(false);
        int personnalSY = calcUnemploymentInsurance(true);
        int comanpyGS = calcEmploymentInjuryInsurance(false);
        int personnalGS = calcEmploymentInjuryInsurance(true);
        int comanpySE = calcMaternityInsurance(false);
        int personnalSE = calcMaternityInsurance(true);

        // This colour is passed to the header cells and to every other data row (养老, 失业, 生育).
        int titleColor = ContextCompat.getColor(this, R.color.gray_fbfbfb);

        List<FormView.FormRow> formRowsHas = new ArrayList<>();
        formRowsHas.add(new FormView.FormRow(Arrays.asList(new FormView.FormCell("项目", titleColor), new FormView.FormCell("公司", titleColor), new FormView.FormCell("个人", titleColor))));
        formRowsHas.add(new FormView.FormRow(Arrays.asList(new FormView.FormCell("公积金"), new FormView.FormCell(companyPF + ""), new FormView.FormCell(personnalPF + ""))));
        formRowsHas.add(new FormView.FormRow(Arrays.asList(new FormView.FormCell("养老", titleColor), new FormView.FormCell(companyYL + "", titleColor), new FormView.FormCell(personnalYL + "", titleColor))));
        formRowsHas.add(new FormView.FormRow(Arrays.asList(new FormView.FormCell("医疗"), new FormView.FormCell(companyYL1 + ""), new FormView.FormCell(personnalYL1 + ""))));
        formRowsHas.add(new FormView.FormRow(Arrays.asList(new FormView.FormCell("失业", titleColor), new FormView.FormCell(comanpySY + "", titleColor), new FormView.FormCell(personnalSY + "", titleColor))));
        // A zero personal share is shown as a dash instead of 0; only the 工伤 and 生育 rows do this.
        formRowsHas.add(new FormView.FormRow(Arrays.asList(new FormView.FormCell("工伤"), new FormView.FormCell(comanpyGS + ""), new FormView.FormCell(personnalGS == 0 ? "-" : (personnalGS + "")))));
        formRowsHas.add(new FormView.FormRow(Arrays.asList(new FormView.FormCell("生育", titleColor), new FormView.FormCell(comanpySE + "", titleColor), new FormView.FormCell(personnalSE == 0 ? "-" : (personnalSE + ""), titleColor))));
        // The company total adds the five company insurance shares and the company fund. The
        // personal total is the five personal shares plus the personal fund. Each part is
        // truncated on its own before summing.
        formRowsHas.add(new FormView.FormRow(Arrays.asList(new FormView.FormCell("合计"), new FormView.FormCell(String.valueOf(companyYL + companyYL1 + comanpySY + comanpyGS + comanpySE + calcProvidentFund(false))), new FormView.FormCell(String.valueOf(getPersonalDeductions() + calcProvidentFund(true))))));
        mTaxForm.setData(formRowsHas);
    }

    /**
     * Take-home pay in pre-tax mode is salary minus personal insurance, personal fund and income
     * tax. It goes negative when deductions exceed the salary, a case the calculator screen
     * rejects before launching.
     */
    private int calcPreTaxSalary(int monthlySalary) {
        //1、从月薪中提取个人缴纳公积金、个人缴纳社保
        //2、算出含有公积金、社保的起征点 返回
        return monthlySalary - getPersonalDeductions() - calcProvidentFund(true) - calcIncomeTax(monthlySalary);
    }

    /**
     * Taxable pay is salary less personal insurance, personal fund and 3500. calcProgressiveTax
     * returns 0 when that is not positive, and the cast drops any fraction.
     */
    private int calcIncomeTax(int monthlySalary) {
        return (int) calcProgressiveTax(monthlySalary - getPersonalDeductions() - calcProvidentFund(true) - 3500);
    }

    /**
     * Rebuilds the gross from an after-tax input by adding back the deductions and the grossed-up
     * tax. With the rates above and input 5000, it gives 5000+1050+700+50 = 6800.
     */
    private int calcAfterTaxSalary(int monthlySalary) {
        return monthlySalary + getPersonalDeductions() + calcProvidentFund(true) + (int) calcGrossUpTax(monthlySalary);
    }

    /**
     * Takes x as the input minus 3500 only, with no insurance deducted. Per band it computes
     * (x*rate - deduction)/(1 - rate), so the limits 1455, 4155 and so on are checked against x.
     * Example: input 5000 gives x = 1500, which falls in the second band: (150-105)/0.9 = 50.
     */
    private double calcGrossUpTax(int monthlySalary) {
        //1、监测税率表 递进一步到达的结果
        int monthlySalaryReal = monthlySalary - 3500;
        return monthlySalaryReal <= 0 ? 0 : (monthlySalaryReal > 0 && monthlySalaryReal <= 1455 ? monthlySalaryReal * 0.03 / 0.97
                : monthlySalaryReal > 1455 && monthlySalaryReal <= 4155 ? (monthlySalaryReal * 0.1 - 105) / 0.9
                : monthlySalaryReal > 4155 && monthlySalaryReal <= 7755 ? (monthlySalaryReal * 0.2 - 555) / 0.8
                : monthlySalaryReal > 7755 && monthlySalaryReal <= 27255 ? (monthlySalaryReal * 0.25 - 1005) / 0.75
                : monthlySalaryReal > 27255 && monthlySalaryReal <= 41255 ? (monthlySalaryReal * 0.3 - 2755) / 0.7
                : monthlySalaryReal > 41255 && monthlySalaryReal <= 57505 ? (monthlySalaryReal * 0.35 - 5505) / 0.65
                : (monthlySalaryReal * 0.45 - 13505) / 0.55);
    }

    /**
     * Sums the five personal social-insurance shares, each truncated separately. The fund is not
     * included, so callers subtract it on their own.
     */
    private int getPersonalDeductions() {
        return calcEndowmentInsurance(true) + calcMedicalInsurance(true) + calcUnemploymentInsurance(true) + calcEmploymentInjuryInsurance(true) + calcMaternityInsurance(true);
    }

    /**
     * true picks the personal rate and false the company rate, both applied to fundBaseAmount. A
     * missing providentfund entry contributes 0.
     */
    private int calcProvidentFund(Boolean personnal) {
        return insuranceRates.providentfund == null ? 0 : (int) (personnal ? fundBaseAmount * parseRate(insuranceRates.providentfund.ratepersonal)
                : fundBaseAmount * parseRate(insuranceRates.providentfund.ratecompany));
    }

    /**
     * Same pattern as calcProvidentFund, but it multiplies the social-insurance base; the four
     * helpers below work the same way.
     */
    private int calcEndowmentInsurance(Boolean personnal) {
        //养老保险
        return insuranceRates.endowmentinsurance == null ? 0 : (int) (personnal ? ssBaseAmount * parseRate(insuranceRates.endowmentinsurance.ratepersonal)
                : ssBaseAmount * parseRate(insuranceRates.endowmentinsurance.ratecompany));
    }

    private int calcMedicalInsurance(Boolean personnal) {
        //医疗保险
        return insuranceRates.medicalinsurance == null ? 0 : (int) (personnal ? ssBaseAmount * parseRate(insuranceRates.medicalinsurance.ratepersonal)
                : ssBaseAmount * parseRate(insuranceRates.medicalinsurance.ratecompany));
    }

    private int calcUnemploymentInsurance(Boolean personnal) {
        //失业保险
        return insuranceRates.unemploymentinsurance == null ? 0 : (int) (personnal ? ssBaseAmount * parseRate(insuranceRates.unemploymentinsurance.ratepersonal)
                : ssBaseAmount * parseRate(insuranceRates.unemploymentinsurance.ratecompany));
    }

    private int calcEmploymentInjuryInsurance(Boolean personnal) {
        //工伤保险
        return insuranceRates.employmentinjuryinsurance == null ? 0 : (int) (personnal ? ssBaseAmount * parseRate(insuranceRates.employmentinjuryinsurance.ratepersonal)
                : ssBaseAmount * parseRate(insuranceRates.employmentinjuryinsurance.ratecompany));
    }

    private int calcMaternityInsurance(Boolean personnal) {
        //生育保险
        return insuranceRates.maternityinsurance == null ? 0 : (int) (personnal ? ssBaseAmount * parseRate(insuranceRates.maternityinsurance.ratepersonal)
                : ssBaseAmount * parseRate(insuranceRates.maternityinsurance.ratecompany));
    }

    private double parseRate(String rate) {
        return NumberUtils.parseDouble(rate, 0.0F);
    }

    /**
     * Bands on the taxable amount: 3% up to 1500, then 10% minus 105, 20% minus 555, 25% minus
     * 1005, 30% minus 2755, 35% minus 5505, and 45% minus 13505 above 80000. Example: 2000 falls
     * in the second band, giving 2000*0.1-105 = 95.
     */
    private double calcProgressiveTax(double monthlySalaryReal) {
        //算法：月薪-总个人缴纳-3500的结果再递进
        if (monthlySalaryReal <= 0) {
            return 0;
        }
        // Upper limits are inclusive, so a value exactly at a limit, such as 1500, stays in the
        // lower band.
        return monthlySalaryReal > 0 && monthlySalaryReal <= 1500 ? monthlySalaryReal * 0.03
                : monthlySalaryReal > 1500 && monthlySalaryReal <= 4500 ? monthlySalaryReal * 0.1 - 105
                : monthlySalaryReal > 4500 && monthlySalaryReal <= 9000 ? monthlySalaryReal * 0.2 - 555
                : monthlySalaryReal > 9000 && monthlySalaryReal <= 35000 ? monthlySalaryReal * 0.25 - 1005
                : monthlySalaryReal > 35000 && monthlySalaryReal <= 55000 ? monthlySalaryReal * 0.3 - 2755
                : monthlySalaryReal > 55000 && monthlySalaryReal <= 80000 ? monthlySalaryReal * 0.35 - 5505
                : monthlySalaryReal * 0.45 - 13505;
    }

}
