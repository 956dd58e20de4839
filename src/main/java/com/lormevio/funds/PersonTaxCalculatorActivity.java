/*
 * Collects a salary, a social-insurance base, a fund base and a city rate set, then launches the
 * result screen with them. Rates start from a built-in JSON and are replaced when
 * ChooseCityForTaxActivity returns a city. In pre-tax mode, typing a salary copies it into both
 * base fields until the user focuses a non-empty base field. Before launching, validateInput
 * checks each input and, in pre-tax mode, requires a locally computed take-home pay to be
 * positive. The helpers mirror those in PersonTaxCalcResultActivity.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lormevio.data.InsuranceTaxData;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.SimpleTextWatcher;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.NumberUtils;
import com.lormevio.util.StringUtils;
import com.lormevio.ui.TabButtonLayout;

public class PersonTaxCalculatorActivity extends BaseActivity {

    @BindView(R.id.tv_current_city)
    TextView mCurrentCityTv;
    @BindView(R.id.tv_monthly_salary_title)
    TextView mMonthlySalaryTitleTv;
    @BindView(R.id.et_monthly_salary)
    EditText mMonthlySalaryEt;
    @BindView(R.id.et_fund_base_amount)
    EditText mFundBaseAmountEt;
    @BindView(R.id.et_ss_base_amount)
    EditText mSsBaseAmountEt;

    //基本信息
    private InsuranceTaxData cityData;//行政区域，社保税率
    /**
     * These rates are read by the local helpers during validation. calcTaxClick instead sends
     * cityData's own ratio.
     */
    private InsuranceTaxData.InsuranceWrap insuranceRates;
    /**
     * 0 means the salary is pre-tax; any other tab value means it is after-tax.
     */
    private int calcType = 0;
    /**
     * Only assigned inside calcPreTaxSalary; the helper methods read whatever value it last
     * stored.
     */
    private int ssBaseAmount;//社保基数
    private int fundBaseAmount;//公积金基数
    /**
     * Once switched off, it is never switched back on for this activity instance.
     */
    private boolean autoFillEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_tax_calc);
        // Asks for the soft keyboard to be shown when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ButterKnife.bind(this);
        initSwipeBack();
        initViews();
    }

    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.activity_title_person_tax_calc));
        toolbar.setNavigationIcon(R.drawable.arrow_left_blue);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_777777));
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        TabButtonLayout mTabBtnTop = (TabButtonLayout) findViewById(R.id.tab_btn_top);
        mTabBtnTop.setSelectedIndex(0);
        mTabBtnTop.setOnTabButtonChangedListener(new TabButtonLayout.OnTabButtonChangedListener() {
            @Override
            public void onTabButtonChanged(int index, int value) {
                // The tab's value, not its index, becomes calcType. The hint and title then switch
                // between pre-tax and after-tax wording.
                calcType = value;
                mMonthlySalaryEt.setHint(calcType == 0 ? R.string.hint_et_monthly_salary_before : R.string.hint_et_monthly_salary_after);
                mMonthlySalaryTitleTv.setText(calcType == 0 ? R.string.tax_before_monthly_salary : R.string.tax_after_monthly_salary);
            }
        });
        mMonthlySalaryEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Copies the salary text into both bases only in pre-tax mode. This watcher is
                // attached to the salary field alone, so those setText calls do not retrigger it.
                if (calcType == 0 && autoFillEnabled) {
                    mFundBaseAmountEt.setText(s);
                    mSsBaseAmountEt.setText(s);
                }
            }
        });
        mSsBaseAmountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing a base field that already holds text stops further copying, so
                    // later salary edits don't overwrite a base the user is editing. Focusing an
                    // empty field leaves auto-fill on.
                    if (mSsBaseAmountEt.length() != 0) {
                        autoFillEnabled = false;
                    }
                }
            }
        });
        mFundBaseAmountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mFundBaseAmountEt.length() != 0) {
                        autoFillEnabled = false;
                    }
                }
            }
        });
        //默认城市数据
        String demoJson = "{\"city\":\"上海市\",\"cityCSIPFDepositRatio\":{\"endowmentinsurance\":{\"ratepersonal\":\"0.08\",\"ratecompany\":\"0.21\"},\"medicalinsurance\":{\"ratepersonal\":\"0.02\",\"ratecompany\":\"0.11\"},\"unemploymentinsurance\":{\"ratepersonal\":\"0.005\",\"ratecompany\":\"0.015\"},\"employmentinjuryinsurance\":{\"ratepersonal\":\"0.00\",\"ratecompany\":\"0.005\"},\"maternityinsurance\":{\"ratepersonal\":\"0.00\",\"ratecompany\":\"0.01\"},\"providentfund\":{\"ratepersonal\":\"0.07\",\"ratecompany\":\"0.07\"}}}";
        // If parsing yields null, cityData stays null and validateInput blocks calculation with
        // the choose-city prompt. The current-city label is not set here.
        cityData = JsonUtils.fromJson(demoJson, InsuranceTaxData.class);
        if (cityData != null) {
            insuranceRates = cityData.cityCSIPFDepositRatio;
        }
    }

    @OnClick(R.id.bt_choose_city)
    public void chooseCityClick() {
        Intent intent = new Intent(this, ChooseCityForTaxActivity.class);
        // Request code 1 is the case handled in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the current city and rates unchanged.
        if (resultCode != RESULT_OK || data == null) return;
        switch (requestCode) {
            case 1:
                // cityData is replaced before the checks run. A result with a blank city or no
                // ratio still replaces it, while the label and insuranceRates keep their previous
                // values.
                cityData = (InsuranceTaxData) data.getSerializableExtra("EXTRA_KEY_CITY");
                if (cityData != null && !StringUtils.isBlank(cityData.city) && cityData.cityCSIPFDepositRatio != null) {
                    mCurrentCityTv.setText(cityData.city);
                    insuranceRates = cityData.cityCSIPFDepositRatio;
                }
                break;
        }
    }

    @OnClick(R.id.bt_calc_tax)
    public void calcTaxClick() {
        if (!validateInput()) return;
        // The result screen receives cityData's ratio and the three text fields parsed with
        // NumberUtils.parseInt.
        startActivity(PersonTaxCalcResultActivity.createIntent(this, calcType,
                cityData != null ? cityData.cityCSIPFDepositRatio : null,
                NumberUtils.parseInt(mMonthlySalaryEt.getText().toString().trim(), 0),
                NumberUtils.parseInt(mSsBaseAmountEt.getText().toString().trim(), 0),
                NumberUtils.parseInt(mFundBaseAmountEt.getText().toString().trim(), 0)));
    }


    //工具方法
    private int calcPreTaxSalary(int monthlySalary) {
        // Reloads both bases from the text boxes first, because the helper methods read these
        // fields, not the views. Example: salary 1500 with both bases 10000 and the default rates
        // gives 1500-1050-700-0 = -250, which validateInput rejects.
        this.fundBaseAmount = NumberUtils.parseInt(mFundBaseAmountEt.getText().toString().trim(), 0);
        this.ssBaseAmount = NumberUtils.parseInt(mSsBaseAmountEt.getText().toString().trim(), 0);

        //1、从月薪中提取个人缴纳公积金、个人缴纳社保
        //2、算出含有公积金、社保的起征点 返回
        return monthlySalary - getPersonalDeductions() - calcProvidentFund(true) - calcIncomeTax(monthlySalary);
    }

    private int calcIncomeTax(int preSalary) {//预算税
        // Same taxable rule as the result screen: salary less personal insurance, personal fund
        // and 3500.
        return (int) calcProgressiveTax(preSalary - getPersonalDeductions() - calcProvidentFund(true) - 3500);
    }

    private int getPersonalDeductions() {
        //社保个人部分
        return calcEndowmentInsurance(true) + calcMedicalInsurance(true) + calcUnemploymentInsurance(true) + calcEmploymentInjuryInsurance(true) + calcMaternityInsurance(true);
    }

    /**
     * The fund helper uses fundBaseAmount, and the five insurance helpers use ssBaseAmount. A null
     * entry in the rate set contributes 0.
     */
    private int calcProvidentFund(Boolean personnal) {
        return insuranceRates.providentfund == null ? 0 : (int) (personnal ? fundBaseAmount * parseRate(insuranceRates.providentfund.ratepersonal)
                : fundBaseAmount * parseRate(insuranceRates.providentfund.ratecompany));
    }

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

    //输入验证
    private boolean validateInput() {
        // Checks run in order and stop at the first failure, each showing its own toast: city,
        // salary, social-insurance base, fund base, then the take-home check. The last two failure
        // branches fall through to the final return false.
        if (cityData == null) {
            showToastRes(R.string.hint_loan_choose_city);
            return false;
        } else if (NumberUtils.parseFloat(mMonthlySalaryEt.getText().toString().trim(), 0.0F) <= 0) {
            showToastRes(calcType == 0 ? R.string.hint_et_monthly_salary_before : R.string.hint_et_monthly_salary_after);
            return false;
        } else if (NumberUtils.parseFloat(mSsBaseAmountEt.getText().toString().trim(), 0.0F) <= 0) {
            showToastRes(R.string.hint_et_ss_base_amount);
            return false;
        } else if (NumberUtils.parseFloat(mFundBaseAmountEt.getText().toString().trim(), 0.0F) <= 0) {
            showToastRes(R.string.hint_et_fund_base_amount);
        } else if (calcType == 0 && calcPreTaxSalary(NumberUtils.parseInt(mMonthlySalaryEt.getText().toString().trim(), 0)) <= 0) {
            showToastRes(R.string.toast_deposite_base_amount_two_much);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Uses the same bands as PersonTaxCalcResultActivity.calcProgressiveTax, so validation and the
     * displayed result agree only while both copies match.
     */
    private double calcProgressiveTax(double monthlySalaryReal) {
        //算法：月薪-总个人缴纳-3500的结果再递进
        if (monthlySalaryReal <= 0) {
            return 0;
        }
        return monthlySalaryReal > 0 && monthlySalaryReal <= 1500 ? monthlySalaryReal * 0.03
                : monthlySalaryReal > 1500 && monthlySalaryReal <= 4500 ? monthlySalaryReal * 0.1 - 105
                : monthlySalaryReal > 4500 && monthlySalaryReal <= 9000 ? monthlySalaryReal * 0.2 - 555
                : monthlySalaryReal > 9000 && monthlySalaryReal <= 35000 ? monthlySalaryReal * 0.25 - 1005
                : monthlySalaryReal > 35000 && monthlySalaryReal <= 55000 ? monthlySalaryReal * 0.3 - 2755
                : monthlySalaryReal > 55000 && monthlySalaryReal <= 80000 ? monthlySalaryReal * 0.35 - 5505
                : monthlySalaryReal * 0.45 - 13505;
    }

    private double parseRate(String rate) {
        return NumberUtils.parseDouble(rate, 0.0F);
    }
}
