/*
 * Binds the tax calculator screen's views to PersonTaxCalculatorActivity. The constructor looks up
 * five required views by ID, stores them in the target's fields, and attaches debounced click
 * listeners that call chooseCityClick and calcTaxClick. unbind reverses this by clearing the
 * fields and listeners so the activity can be released, and it can run only once per binding.
 */
package com.lormevio.funds;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lormevio.fundhuaian.R;

public class PersonTaxCalculatorActivity_ViewBinding<T extends PersonTaxCalculatorActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach this button's listener.
   */
  private View chooseCityView;

  private View calcTaxView;

  public PersonTaxCalculatorActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the given field description if the view is missing or of
    // another type, so the layout must contain each of these IDs.
    target.mCurrentCityTv = Utils.findRequiredViewAsType(source, R.id.tv_current_city, "field 'mCurrentCityTv'", TextView.class);
    target.mMonthlySalaryTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_monthly_salary_title, "field 'mMonthlySalaryTitleTv'", TextView.class);
    target.mMonthlySalaryEt = Utils.findRequiredViewAsType(source, R.id.et_monthly_salary, "field 'mMonthlySalaryEt'", EditText.class);
    target.mFundBaseAmountEt = Utils.findRequiredViewAsType(source, R.id.et_fund_base_amount, "field 'mFundBaseAmountEt'", EditText.class);
    target.mSsBaseAmountEt = Utils.findRequiredViewAsType(source, R.id.et_ss_base_amount, "field 'mSsBaseAmountEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_choose_city, "method 'chooseCityClick'");
    chooseCityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseCityClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_calc_tax, "method 'calcTaxClick'");
    calcTaxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.calcTaxClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCurrentCityTv = null;
    target.mMonthlySalaryTitleTv = null;
    target.mMonthlySalaryEt = null;
    target.mFundBaseAmountEt = null;
    target.mSsBaseAmountEt = null;

    chooseCityView.setOnClickListener(null);
    chooseCityView = null;
    calcTaxView.setOnClickListener(null);
    calcTaxView = null;

    this.target = null;
  }
}
