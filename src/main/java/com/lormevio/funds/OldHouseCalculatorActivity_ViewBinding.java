/*
 * Wires the calculator activity's fields and click handlers to views inside a given root view, and
 * undoes that wiring in unbind. The constructor assigns the five input and label views into the
 * activity's package-visible fields and attaches a debouncing click listener to each of the four
 * clickable views. Those four views are kept here only so unbind can detach the listeners. unbind
 * may run once: target is cleared at its end, so a second call throws.
 */
package com.lormevio.funds;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lormevio.fundhuaian.R;

public class OldHouseCalculatorActivity_ViewBinding<T extends OldHouseCalculatorActivity> implements Unbinder {
  protected T target;

  private View houseAgePanel;

  private View sellerHouseTypePanel;

  private View buyerHouseTypePanel;

  private View calcView;

  public OldHouseCalculatorActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent from source or the view has another
    // type; the quoted text names the field in that error.
    target.mHouseAreaEt = Utils.findRequiredViewAsType(source, R.id.et_house_area, "field 'mHouseAreaEt'", EditText.class);
    target.mHousePriceEt = Utils.findRequiredViewAsType(source, R.id.et_house_price, "field 'mHousePriceEt'", EditText.class);
    target.mHouseAgeTv = Utils.findRequiredViewAsType(source, R.id.tv_house_age, "field 'mHouseAgeTv'", TextView.class);
    target.mSellerHouseTypeTv = Utils.findRequiredViewAsType(source, R.id.tv_seller_house_type, "field 'mSellerHouseTypeTv'", TextView.class);
    target.mBuyerHouseTypeTv = Utils.findRequiredViewAsType(source, R.id.tv_buyer_house_type, "field 'mBuyerHouseTypeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.panel_house_age, "method 'houseAgeItemClick'");
    houseAgePanel = view;
    // Forwards to the activity's handler; ButterKnife's debouncing listener ignores further clicks
    // until the main thread runs its next posted task, so a fast double tap does not open two
    // pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.houseAgeItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.panel_seller_house_type, "method 'sellerHouseTypeItemClick'");
    sellerHouseTypePanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sellerHouseTypeItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.panel_buyer_house_type, "method 'buyerHouseTypeClick'");
    buyerHouseTypePanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buyerHouseTypeClick();
      }
    });
    // The calculate button gets the same debouncing, so one quick double tap starts the result
    // screen only once.
    view = Utils.findRequiredView(source, R.id.tv_calc, "method 'calcClick'");
    calcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.calcClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Refuses a second unbind, since the fields below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mHouseAreaEt = null;
    target.mHousePriceEt = null;
    target.mHouseAgeTv = null;
    target.mSellerHouseTypeTv = null;
    target.mBuyerHouseTypeTv = null;

    // The listeners hold a reference to target, so they are removed before the view references are
    // dropped.
    houseAgePanel.setOnClickListener(null);
    houseAgePanel = null;
    sellerHouseTypePanel.setOnClickListener(null);
    sellerHouseTypePanel = null;
    buyerHouseTypePanel.setOnClickListener(null);
    buyerHouseTypePanel = null;
    calcView.setOnClickListener(null);
    calcView = null;

    this.target = null;
  }
}
