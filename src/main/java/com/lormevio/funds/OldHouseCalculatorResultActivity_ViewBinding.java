/*
 * Looks up the seven result text views in a root view and stores them in the result activity's
 * fields, and clears those fields again in unbind. No click listeners are set, so unbind only has
 * to null the fields. A second unbind throws because target is cleared at the end of the first.
 */
package com.lormevio.funds;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormevio.fundhuaian.R;

public class OldHouseCalculatorResultActivity_ViewBinding<T extends OldHouseCalculatorResultActivity> implements Unbinder {
  protected T target;

  public OldHouseCalculatorResultActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not a TextView; the
    // quoted text names the field in that error.
    target.mTotalTaxTv = Utils.findRequiredViewAsType(source, R.id.tv_total_tax, "field 'mTotalTaxTv'", TextView.class);
    target.mDeedTaxTv = Utils.findRequiredViewAsType(source, R.id.tv_deed_tax_amount, "field 'mDeedTaxTv'", TextView.class);
    target.mBusinessTaxTv = Utils.findRequiredViewAsType(source, R.id.tv_business_tax_amount, "field 'mBusinessTaxTv'", TextView.class);
    target.mPersonTaxTv = Utils.findRequiredViewAsType(source, R.id.tv_person_tax_amount, "field 'mPersonTaxTv'", TextView.class);
    target.mDeedTaxNoticeTv = Utils.findRequiredViewAsType(source, R.id.tv_deed_tax_notice, "field 'mDeedTaxNoticeTv'", TextView.class);
    target.mBusinessTaxNoticeTv = Utils.findRequiredViewAsType(source, R.id.tv_business_tax_notice, "field 'mBusinessTaxNoticeTv'", TextView.class);
    target.mPersonTaxNoticeTv = Utils.findRequiredViewAsType(source, R.id.tv_person_tax_notice, "field 'mPersonTaxNoticeTv'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Stops a second unbind from running on already cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTotalTaxTv = null;
    target.mDeedTaxTv = null;
    target.mBusinessTaxTv = null;
    target.mPersonTaxTv = null;
    target.mDeedTaxNoticeTv = null;
    target.mBusinessTaxNoticeTv = null;
    target.mPersonTaxNoticeTv = null;

    this.target = null;
  }
}
