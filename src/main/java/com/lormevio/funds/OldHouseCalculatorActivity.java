/*
 * Collects a house's area and price as typed numbers, plus three choices picked from option lists:
 * house age, whether it is the seller's only house, and whether it is the buyer's first house. It
 * then opens the result screen with these values. Each picker writes only the chosen item's
 * display label into its text view. That label text, not the item's code, is what calcClick
 * forwards, so the result screen must compare it against the same string resources. calcClick runs
 * isInputValid first and starts the result screen only when both numbers are positive.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lormevio.fundhuaian.R;
import com.lormevio.ui.picker.OnOptionSelectedListener;
import com.lormevio.ui.picker.OptionPicker;
import com.lormevio.util.NumberUtils;

import java.util.Arrays;

public class OldHouseCalculatorActivity extends BaseActivity {
    @BindView(R.id.et_house_area)
    EditText mHouseAreaEt;
    @BindView(R.id.et_house_price)
    EditText mHousePriceEt;
    @BindView(R.id.tv_house_age)
    TextView mHouseAgeTv;
    @BindView(R.id.tv_seller_house_type)
    TextView mSellerHouseTypeTv;
    @BindView(R.id.tv_buyer_house_type)
    TextView mBuyerHouseTypeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_house_calc);
        // Shows the soft keyboard on entry so the number fields can be typed into at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Binding must come after setContentView because the generated binding looks up views in
        // the layout just set; until this call the view fields and click handlers are unset.
        ButterKnife.bind(this);

        initSwipeBack();
    }

    private void initSwipeBack() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.activity_title_old_house));
        toolbar.setNavigationIcon(R.drawable.arrow_left_blue);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_777777));
        setSupportActionBar(toolbar);
    }

    @OnClick(R.id.panel_house_age)
    public void houseAgeItemClick() {
        // A new picker is built on each click. Its listener copies the picked item's label into
        // the house-age view, and that text is the value later sent to the result screen.
        OptionPicker picker = new OptionPicker(this);
        picker.setItems(Arrays.asList(
                new OptionPicker.OptionItem("0", getString(R.string.less_two_year)),
                new OptionPicker.OptionItem("1", getString(R.string.during_two_five_year)),
                new OptionPicker.OptionItem("1", getString(R.string.more_then_five_year))
        ));
        picker.setTitle(getString(R.string.house_dead_line));
        picker.setOnOptionSelectedListener(new OnOptionSelectedListener<OptionPicker.OptionItem>() {
            @Override
            public void onOptionSelected(View v, OptionPicker.OptionItem item) {
                mHouseAgeTv.setText(item.getLabel());
            }
        });
        picker.show();
    }

    @OnClick(R.id.panel_seller_house_type)
    public void sellerHouseTypeItemClick() {
        // The picked label is matched by exact text on the result screen, so these labels must
        // stay the same string resources used there.
        OptionPicker picker = new OptionPicker(this);
        picker.setItems(Arrays.asList(
                new OptionPicker.OptionItem("0", getString(R.string.only)),
                new OptionPicker.OptionItem("1", getString(R.string.not_only))
        ));
        picker.setTitle(getString(R.string.if_seller_only_house));
        picker.setOnOptionSelectedListener(new OnOptionSelectedListener<OptionPicker.OptionItem>() {
            @Override
            public void onOptionSelected(View v, OptionPicker.OptionItem item) {
                mSellerHouseTypeTv.setText(item.getLabel());
            }
        });
        picker.show();
    }

    @OnClick(R.id.panel_buyer_house_type)
    public void buyerHouseTypeClick() {
        // Same pattern as the other pickers: only the label text of the choice is kept, in the
        // buyer view.
        OptionPicker picker = new OptionPicker(this);
        picker.setItems(Arrays.asList(
                new OptionPicker.OptionItem("0", getString(R.string.first_house)),
                new OptionPicker.OptionItem("1", getString(R.string.not_first_house))
        ));
        picker.setTitle(getString(R.string.if_buyer_first_house));
        picker.setOnOptionSelectedListener(new OnOptionSelectedListener<OptionPicker.OptionItem>() {
            @Override
            public void onOptionSelected(View v, OptionPicker.OptionItem item) {
                mBuyerHouseTypeTv.setText(item.getLabel());
            }
        });
        picker.show();
    }

    @OnClick(R.id.tv_calc)
    public void calcClick() {
        // Area and price are parsed again here rather than reused from isInputValid. For example,
        // area "100" and price "150" send 100.0 and 1,500,000.0. Argument order follows
        // createIntent, with the buyer type before the seller type.
        if (isInputValid()) {
            // The price is entered in units of ten thousand
            startActivity(OldHouseCalculatorResultActivity.createIntent(this,
                    NumberUtils.parseFloat(mHouseAreaEt.getText().toString().trim(), 0.0f),
                    10000.0 * NumberUtils.parseFloat(mHousePriceEt.getText().toString().trim(), 0.0f),
                    mHouseAgeTv.getText().toString(),
                    mBuyerHouseTypeTv.getText().toString(),
                    mSellerHouseTypeTv.getText().toString()));
        }
    }

    private boolean isInputValid() {
        // Checks run in order, and only the first failing field shows its hint: an area that
        // parses to zero or less reports the area hint even if the price is also bad. Zero or
        // negative values, including the 0 fallback given to parseFloat, count as invalid.
        if (NumberUtils.parseFloat(mHouseAreaEt.getText().toString().trim(), 0.0f) <= 0) {
            showToastRes(R.string.hint_et_house_area);
        } else if (NumberUtils.parseFloat(mHousePriceEt.getText().toString().trim(), 0.0f) <= 0) {
            showToastRes(R.string.hint_et_house_price);
        } else {
            return true;
        }
        return false;
    }
}
