/*
 * Binds the result screen's pie chart and table from a root view into the target's fields, and
 * unbind clears them again. findRequiredViewAsType fails if either view is missing. A second
 * unbind throws IllegalStateException because target is already null.
 */
package com.lormevio.funds;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormevio.fundhuaian.R;
import com.lormevio.ui.customview.FormView;
import com.lormevio.ui.customview.PieView;

public class PersonTaxCalcResultActivity_ViewBinding<T extends PersonTaxCalcResultActivity> implements Unbinder {
    protected T target;

    public PersonTaxCalcResultActivity_ViewBinding(T target, View source) {
        this.target = target;
        target.mPieView = Utils.findRequiredViewAsType(source, R.id.pie_tax, "field 'mPieView'", PieView.class);
        target.mTaxForm = Utils.findRequiredViewAsType(source, R.id.form_tax, "field 'mTaxForm'", FormView.class);
    }

    @Override
    public void unbind() {
        PersonTaxCalcResultActivity target = (PersonTaxCalcResultActivity) this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mPieView = null;
        target.mTaxForm = null;
        this.target = null;
    }
}
