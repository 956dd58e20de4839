/*
 * A multi-page loan estimate form, driven by page data that LoanCalcPageBuilder produces for the
 * current city. Each page holds edit, switch and radio items, which are rendered into pageLayout;
 * user input is written straight back into the item objects. Choosing a switch or radio option can
 * enable or disable other items and whole pages, and forward and back navigation skips disabled
 * pages. On the last enabled page, the button submits every enabled value, scaled by its unit
 * multiplier. A successful result is stored per city and announced with a local broadcast before
 * the screen closes.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.data.LoanCalcItemData;
import com.lormevio.data.LoanCalcItemData.LoanCalcEditInputType;
import com.lormevio.data.LoanCalcItemData.LoanCalcItemType;
import com.lormevio.data.LoanCalcItemData.LoanCalcSplitType;
import com.lormevio.data.LoanCalcPageData;
import com.lormevio.data.LoanCalcSubItemPair;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.SimpleTextWatcher;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.LoanCalcPageBuilder;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.NumberUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 公积金贷款测算：按 LoanCalcPageBuilder 的分页逐页填写，最后提交服务器测算可贷额度，
 * 结果（万元，"0"表示暂不满足贷款条件）保存到 LOCAL_LOAN_CALC_RESULT_KEY_城市，并通知贷款指南刷新
 */
public class LoanCalcActivity extends BaseActivity {

    /**
     * Its name is sent as the calcType parameter in submit.
     */
    public enum CalcType {
        LoanCalc
    }

    private CalcType calcType;
    private String cityCode;
    /**
     * Form state lives here rather than in the views: edits and selections are written into these
     * objects, and showPage rebuilds views from them.
     */
    private ArrayList<LoanCalcPageData<LoanCalcItemData>> pages;
    private int pageIndex;
    private LinearLayout pageLayout;
    private TextView nextButton;

    public static Intent createIntent(Context context, CalcType calcType) {
        Intent intent = new Intent(context, LoanCalcActivity.class);
        intent.putExtra("LOAN_CALC_TYPE", calcType);
        return intent;
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        calcType = (CalcType) intent.getSerializableExtra("LOAN_CALC_TYPE");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_calc);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("贷款测算");
        toolbar.setNavigationIcon(R.drawable.arrow_left_blue);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_777777));
        setSupportActionBar(toolbar);

        pageLayout = (LinearLayout) findViewById(R.id.loan_calc_page_layout);
        nextButton = (TextView) findViewById(R.id.loan_calc_next);
        nextButton.setOnClickListener(this);

        cityCode = AppUtils.getCityCode(this);
        pages = LoanCalcPageBuilder.buildPaymentInputPages(cityCode, "");
        // An empty page list means the city has no form, so the screen closes before anything
        // indexes into pages.
        if (pages.isEmpty()) {
            showToast("当前城市暂不支持贷款测算");
            finish();
            return;
        }
        showPage(0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Validating the current page gates both moving forward and submitting.
        if (v.getId() == R.id.loan_calc_next && checkPage(pages.get(pageIndex))) {
            // Example: with pages 0 to 3 and page 2 disabled, the next page after 1 is 3; after 3
            // it is -1, which means submit.
            int next = nextPageIndex(pageIndex);
            if (next < 0) {
                submit();
            } else {
                showPage(next);
            }
        }
    }

    @Override
    public void onBackPressed() {
        //返回上一个可用的页面
        for (int i = pageIndex - 1; i >= 0; i--) {
            if (pages.get(i).getIsEnable()) {
                showPage(i);
                return;
            }
        }
        super.onBackPressed();
    }

    private int nextPageIndex(int from) {
        for (int i = from + 1; i < pages.size(); i++) {
            if (pages.get(i).getIsEnable()) {
                return i;
            }
        }
        return -1;
    }

    private void showPage(int index) {
        pageIndex = index;
        // Views are rebuilt from scratch on each call, which is how enable changes made in select
        // become visible.
        pageLayout.removeAllViews();
        for (LoanCalcItemData item : pages.get(index).getListData()) {
            // Disabled items get neither a view nor a separator.
            if (!item.isEnable()) {
                continue;
            }
            addSplit(item.getSplitType());
            if (item.getItemType() == LoanCalcItemType.Edit) {
                pageLayout.addView(buildEditItem(item));
            } else if (item.getItemType() == LoanCalcItemType.Switch) {
                pageLayout.addView(buildSwitchItem(item));
            } else {
                pageLayout.addView(buildRadioItem(item));
            }
        }
        // The label is recomputed per page, so enabling or disabling a later page through select
        // switches it between the next-step and start-calculation texts at once.
        nextButton.setText(nextPageIndex(index) < 0 ? "开始测算" : "下一步");
    }

    private void addSplit(LoanCalcSplitType splitType) {
        if (splitType == LoanCalcSplitType.Space) {
            // Space adds a 10dp blank and Line adds a 1px grey rule; other split types add
            // nothing.
            pageLayout.addView(new View(this), ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 10));
        } else if (splitType == LoanCalcSplitType.Line) {
            View line = new View(this);
            line.setBackgroundColor(0xFFE5E5E5);
            pageLayout.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }
    }

    private View buildEditItem(final LoanCalcItemData item) {
        View view = getLayoutInflater().inflate(R.layout.loan_calc_item_edit, pageLayout, false);
        ((TextView) view.findViewById(R.id.loan_calc_item_desc)).setText(item.getItemDesc());
        ((TextView) view.findViewById(R.id.loan_calc_item_unit)).setText(item.getItemUnit());
        EditText edit = (EditText) view.findViewById(R.id.loan_calc_item_edit);
        edit.setHint(item.getEditHint());
        // Number allows digits only, and Double also allows a decimal point; Text keeps the
        // layout's input type.
        if (item.getEditDataType() == LoanCalcEditInputType.Number) {
            edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (item.getEditDataType() == LoanCalcEditInputType.Double) {
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        // A max length of 0 or less means no length filter.
        if (item.getMaxLength() > 0) {
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(item.getMaxLength())});
        }
        // The text is set before the watcher is attached, so restoring the stored value does not
        // write it back.
        edit.setText(item.getItemValue());
        edit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Stored trimmed, so validation and submission see the value without surrounding
                // spaces.
                item.setItemValue(s.toString().trim());
            }
        });
        return view;
    }

    private View buildSwitchItem(final LoanCalcItemData item) {
        View view = getLayoutInflater().inflate(R.layout.loan_calc_item_switch, pageLayout, false);
        ((TextView) view.findViewById(R.id.loan_calc_item_desc)).setText(item.getItemDesc());
        Switch switchView = (Switch) view.findViewById(R.id.loan_calc_item_switch);
        // The switch starts on when the item's value equals the key of the dictionary entry whose
        // display value is "true".
        switchView.setChecked(findPair(item, "true").getKey().equals(item.getItemValue()));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Maps the checked state to the entry whose value is "true" or "false", then
                // applies it exactly like a radio choice.
                select(item, findPair(item, String.valueOf(isChecked)));
            }
        });
        return view;
    }

    private View buildRadioItem(final LoanCalcItemData item) {
        View view = getLayoutInflater().inflate(R.layout.loan_calc_item_radio, pageLayout, false);
        ((TextView) view.findViewById(R.id.loan_calc_item_desc)).setText(item.getItemDesc());
        RadioGroup group = (RadioGroup) view.findViewById(R.id.loan_calc_item_radio);
        for (LoanCalcSubItemPair pair : item.getItemDictionary()) {
            RadioButton button = new RadioButton(this);
            // Generated ids let the group check this button and later resolve checkedId back to
            // it; the tag carries the pair for that lookup.
            button.setId(View.generateViewId());
            button.setText(pair.getValue());
            button.setTag(pair);
            // Zero width with weight 1 spreads the options evenly across the row.
            group.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (pair.getKey().equals(item.getItemValue())) {
                // Checked before the listener is set, so preselecting the stored value does not
                // trigger select.
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                select(item, (LoanCalcSubItemPair) group.findViewById(checkedId).getTag());
            }
        });
        return view;
    }

    /**
     * Matches on the display value, not the key, and returns null when no entry matches.
     */
    private LoanCalcSubItemPair findPair(LoanCalcItemData item, String value) {
        for (LoanCalcSubItemPair pair : item.getItemDictionary()) {
            if (pair.getValue().equals(value)) {
                return pair;
            }
        }
        return null;
    }

    /**
     * 选中一项：记录其值，启用它联动的字段和页面，停用其他选项联动的字段和页面
     */
    private void select(LoanCalcItemData item, LoanCalcSubItemPair selected) {
        // Example: if option A links item "x" and option B links page "p2", choosing A enables x
        // and disables p2, and choosing B reverses both.
        item.setItemValue(selected.getKey());
        for (LoanCalcSubItemPair pair : item.getItemDictionary()) {
            // Links belonging to the chosen option are enabled and those of every other option are
            // disabled; a key shared by two options ends in the state of whichever comes later in
            // the dictionary.
            boolean enable = pair == selected;
            if (pair.getItemKeys() != null) {
                for (String key : pair.getItemKeys()) {
                    for (LoanCalcPageData<LoanCalcItemData> page : pages) {
                        for (LoanCalcItemData other : page.getListData()) {
                            if (key.equals(other.getItemKey())) {
                                other.setIsEnable(enable);
                            }
                        }
                    }
                }
            }
            if (pair.getPageKeys() != null) {
                for (String key : pair.getPageKeys()) {
                    for (LoanCalcPageData<LoanCalcItemData> page : pages) {
                        if (key.equals(page.getPageKey())) {
                            page.setIsEnable(enable);
                        }
                    }
                }
            }
        }
        // Redraws the current page because items on it may have just been switched on or off.
        showPage(pageIndex);
    }

    /**
     * 校验当前页面的输入项
     */
    private boolean checkPage(LoanCalcPageData<LoanCalcItemData> page) {
        for (LoanCalcItemData item : page.getListData()) {
            // Only enabled edit fields are validated; switches and radios always pass.
            if (!item.isEnable() || item.getItemType() != LoanCalcItemType.Edit) {
                continue;
            }
            String value = item.getItemValue() == null ? "" : item.getItemValue();
            // Empty is accepted only for items that allow it, and then the pattern and range
            // checks are skipped.
            if (value.isEmpty()) {
                if (item.getIsAllowEmpty()) {
                    continue;
                }
                showToast(item.getEmptyTip());
                return false;
            }
            // The whole value must match the pattern, since String.matches anchors at both ends.
            if (item.getRegularExpression() != null && !value.matches(item.getRegularExpression())) {
                showToast(item.getRegularExpressionTip());
                return false;
            }
            // Range checks apply to Number and Double fields; Text fields stop after the pattern
            // check.
            if (item.getEditDataType() != LoanCalcEditInputType.Text) {
                double number = NumberUtils.parseDouble(value, 0);
                if (number < item.getMinValue()) {
                    showToast(item.getMinTip());
                    return false;
                }
                // A NaN maximum means there is no upper bound.
                if (!item.getMaxValue().isNaN() && number > item.getMaxValue()) {
                    showToast(item.getMaxTip());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 提交所有可用页面中可用项的值，金额按单位倍数换算（如万元换算为元）
     */
    private void submit() {
        if (!checkNetwork()) {
            return;
        }
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("calcType", calcType.name());
        for (LoanCalcPageData<LoanCalcItemData> page : pages) {
            // Disabled pages contribute nothing, even if their own items are enabled.
            if (!page.getIsEnable()) {
                continue;
            }
            for (LoanCalcItemData item : page.getListData()) {
                if (!item.isEnable()) {
                    continue;
                }
                String value = item.getItemValue() == null ? "" : item.getItemValue();
                // Example: 50 entered with a unit value of 10000 is sent as 500000; unit value 1,
                // non-edit items and empty values pass unchanged.
                if (item.getItemType() == LoanCalcItemType.Edit && item.getItemUnitValue() != 1 && !value.isEmpty()) {
                    // Math.round yields a whole number, so 1.23456 with unit value 10000 is sent
                    // as 12346.
                    value = String.valueOf(Math.round(NumberUtils.parseDouble(value, 0) * item.getItemUnitValue()));
                }
                // Every enabled item on an enabled page is sent under its item key, with empty
                // values sent as an empty string.
                params.add(item.getItemKey(), value);
            }
        }
        showProgress();
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getLoanCalcUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                if (msg.getCode() == 1) {
                    JSONObject results = msg.getResult().optJSONObject("results");
                    // A success code without a results object leaves the screen open with no
                    // message.
                    if (results != null) {
                        AppUtils.saveUserString(LoanCalcActivity.this, "LOCAL_LOAN_CALC_RESULT_KEY_" + cityCode,
                                results.optString("loanMoney", "0"));
                        // The broadcast lets the loan guide screen re-read the result just saved.
                        LocalBroadcastManager.getInstance(LoanCalcActivity.this)
                                .sendBroadcast(new Intent("UPDATE_LOAN_GUIDE_VIRSUAL_STATE"));
                        finish();
                    }
                } else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }
}
