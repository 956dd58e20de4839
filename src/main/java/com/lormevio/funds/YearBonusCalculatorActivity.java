/*
 * Input screen for the year-end bonus calculator. The user picks before-tax or after-tax on a
 * two-tab control and types an amount; AmountInputFilter restricts what each keystroke can add. A
 * text watcher keeps the calc button enabled only while the field is not blank. Tapping the button
 * opens YearBonusResultActivity with the parsed amount and the selected tab index.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.infra.SimpleTextWatcher;
import com.lormevio.ui.TabButtonLayout;
import com.lormevio.util.NumberUtils;
import com.lormevio.util.StringUtils;

/**
 * 年终奖计算器
 */
public class YearBonusCalculatorActivity extends BaseActivity {
    private EditText amountInput;
    private TextView calcButton;
    /**
     * Tab index sent to the result screen: 0 means before-tax, matching setSelectedIndex(0) and
     * the initial hint; any other index shows the after-tax hint.
     */
    private int taxType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_bonus_calc);
        // Asks for the soft keyboard to be shown as the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initSwipeBack();
        initViews();
    }

    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.activity_title_year_bonus_calc));
        toolbar.setNavigationIcon(R.drawable.arrow_left_blue);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_777777));
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        TabButtonLayout switchButtonLayout = (TabButtonLayout) findViewById(R.id.tab_btn_top);
        switchButtonLayout.setSelectedIndex(0);
        switchButtonLayout.setOnTabButtonChangedListener(new TabButtonLayout.OnTabButtonChangedListener() {
            @Override
            public void onTabButtonChanged(int oldIndex, int newIndex) {
                taxType = newIndex;
                amountInput.setHint(taxType == 0 ? R.string.tax_before_input_hint : R.string.tax_after_input_hint);
            }
        });

        amountInput = (EditText) findViewById(R.id.et_money_amount);
        amountInput.setFilters(new InputFilter[]{new AmountInputFilter()});
        amountInput.setHint(R.string.tax_before_input_hint);
        amountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Runs on every edit, so the button style always follows the current text.
                updateCalcButton(s.toString());
            }
        });

        calcButton = (TextView) findViewById(R.id.tv_calc);
        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountInput.getText().toString().trim();
                // Blank input does nothing, even though the disabled state should already block
                // the tap.
                if (StringUtils.isBlank(amount)) {
                    return;
                }
                // 0.0F is passed as the fallback to NumberUtils.parseFloat.
                startActivity(YearBonusResultActivity.newIntent(YearBonusCalculatorActivity.this, NumberUtils.parseFloat(amount, 0.0F), taxType));
            }
        });
    }

    private void updateCalcButton(String s) {
        boolean isBlank = StringUtils.isBlank(s);
        calcButton.setEnabled(!isBlank);
        calcButton.setTextColor(isBlank ? ContextCompat.getColor(this, R.color.gjj_login_submit_disabled_color)
                : ContextCompat.getColor(this, R.color.gjj_white));
        calcButton.setBackgroundResource(isBlank ? R.drawable.gjj_login_submit_disabled : R.drawable.gjj_login_submit_green_selector);
    }

    public class AmountInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning "" drops the typed text, and null accepts it. A "0" or "." typed at the
            // very start is rejected, so the amount cannot begin with either.
            if (dstart == 0 && ("0".equals(source) || ".".equals(source.toString()))) {
                return "";
            } else if (!dest.toString().contains(".") && dest.length() == 8 && !".".equals(source.toString())) {
                return "";
            } else {
                // Once the text already has two decimals, further input is dropped. For "12.3",
                // degits is 1 + 1 - 2 = 0, so a digit is accepted. For "12.34", degits is 1, so
                // the next character is rejected wherever the cursor is.
                String[] v = (dest.toString()).split("\\.");
                if (v.length > 1) {
                    int degits = (v[1].length() + 1) - 2;
                    if (degits > 0) {
                        return "";
                    }
                }
            }
            return null;
        }
    }
}
