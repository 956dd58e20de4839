/*
 * Collects the applicant's residence, marital status, education, school and two emergency contacts
 * for the loan application whose id arrives in the launching intent. The city is picked on a
 * separate area screen that returns province and city through onActivityResult. The choice fields
 * are filled from option pickers, and the typed fields are entered directly. Pressing next runs
 * validateForm and then submitDetailInfo. When the server accepts the data, a dialog offers two
 * paths: confirm the loan, which posts the id again and opens the order list, or go on to the
 * call-detail screen with the same id.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.customview.FormInputView;
import com.lormevio.ui.picker.OnOptionSelectedListener;
import com.lormevio.ui.picker.OptionPicker;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.InputUtils;
import com.lormevio.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoanFillDetailInfoActivity extends FormBaseActivity {

    private final int formVersion = 1;

    private EditText detailAddressEdit;
    private FormInputView maritalStatusInput;
    private FormInputView educationInput;
    private FormInputView graduationSchoolInput;
    private FormInputView firstRelationInput;
    private FormInputView firstNameInput;
    private FormInputView firstPhoneInput;
    private FormInputView secondRelationInput;
    private FormInputView secondNameInput;
    private FormInputView secondPhoneInput;
    private FormInputView addressInput;

    /**
     * province and city are set only by onActivityResult. Both must be non-blank to pass
     * validateForm, and both are sent on submit, although only the city is shown on screen.
     */
    private String province;
    private String city;
    /**
     * Starts as "" but is overwritten in parseIntent. getStringExtra returns null when the extra
     * is absent, so it can end up null.
     */
    private String loanApplyId = "";

    @Override
    public int initSwipeBack() {
        return R.layout.activity_fill_detail_info;
    }

    @Override
    protected int getTitleRes() {
        return R.string.fill_information;
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // The key must match the one written in start().
        loanApplyId = intent.getStringExtra("LOAN_APPLY_ID");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled result or a null data intent leaves any earlier province and city unchanged.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            switch (requestCode) {
                // Request code 1 is the one used by startChooseBankArea. The BANK_PROVINCE and
                // BANK_CITY extras come back from that area chooser.
                case 1:
                    province = intent.getStringExtra("BANK_PROVINCE");
                    city = intent.getStringExtra("BANK_CITY");
                    // Only the city is displayed. The province stays in the field and is used only
                    // for validation and submission.
                    addressInput.setContent(city);
                    break;
            }
        }
    }

    @Override
    protected void initViews() {

        addressInput = (FormInputView) findViewById(R.id.form_address);
        // In this file, mode 0 is used for tap-to-choose rows that carry an arrow icon and a click
        // listener, and mode 1 for free-text rows.
        addressInput.setInputMode(0)
                .setTitleRes(R.string.form_title_address)
                .setHint(R.string.hint_loan_choose_city)
                .setRightIcon(R.drawable.gjj_accout_arrow)
                .setItemBackground(R.drawable.form_item_selector)
                .setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startChooseBankArea();
                    }
                });
        detailAddressEdit = (EditText) findViewById(R.id.et_detail_address);

        maritalStatusInput = (FormInputView) findViewById(R.id.form_marital_status);
        maritalStatusInput.setInputMode(0)
                .setTitle("婚姻状况：")
                .setHint(R.string.hint_marital_status)
                .setRightIcon(R.drawable.gjj_accout_arrow)
                .setItemBackground(R.drawable.form_item_selector)
                .setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMaritalStatusPicker();
                    }
                });
        educationInput = (FormInputView) findViewById(R.id.form_level_education);
        educationInput.setInputMode(0)
                .setTitle("文化程度：")
                .setHint(R.string.hint_level_education)
                .setRightIcon(R.drawable.gjj_accout_arrow)
                .setItemBackground(R.drawable.form_item_selector)
                .setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showEducationPicker();
                    }
                });
        graduationSchoolInput = (FormInputView) findViewById(R.id.form_school_graduation);
        graduationSchoolInput.setInputMode(1)
                .setTitle("毕业院校：")
                .setHint(R.string.hint_school_graduation);

        firstRelationInput = (FormInputView) findViewById(R.id.form_first_relationship);
        firstRelationInput.setInputMode(0)
                .setTitleRes(R.string.form_title_relationship)
                .setHint(R.string.hint_choose_relationship)
                .setRightIcon(R.drawable.gjj_accout_arrow)
                .setItemBackground(R.drawable.form_item_selector)
                .setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFirstRelationPicker();
                    }
                });
        firstNameInput = (FormInputView) findViewById(R.id.form_first_name);
        firstNameInput.setInputMode(1).setTitleRes(R.string.name_text).setHint(R.string.input_name_hint);
        firstPhoneInput = (FormInputView) findViewById(R.id.form_first_phone_number);
        firstPhoneInput.setInputMode(1).setTitleRes(R.string.phone_number).setHint(R.string.empty_mobile_number_hint);
        // Phone fields are prepared through InputUtils here. Their format is still checked with
        // isMobileNumber in validateForm before anything is sent.
        InputUtils.setupPhoneInput(firstPhoneInput.getFormEditText());

        secondRelationInput = (FormInputView) findViewById(R.id.form_second_relationship);
        secondRelationInput.setInputMode(0)
                .setTitleRes(R.string.form_title_relationship)
                .setHint(R.string.hint_choose_relationship)
                .setRightIcon(R.drawable.gjj_accout_arrow)
                .setItemBackground(R.drawable.form_item_selector)
                .setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSecondRelationPicker();
                    }
                });
        secondNameInput = (FormInputView) findViewById(R.id.form_second_name);
        secondNameInput.setInputMode(1).setTitleRes(R.string.name_text).setHint(R.string.input_name_hint);
        secondPhoneInput = (FormInputView) findViewById(R.id.form_second_phone_number);
        secondPhoneInput.setInputMode(1).setTitleRes(R.string.phone_number).setHint(R.string.empty_mobile_number_hint);
        InputUtils.setupPhoneInput(secondPhoneInput.getFormEditText());

        TextView nextStepView = (TextView) findViewById(R.id.tv_next_step);
        nextStepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is posted unless every check passes. A failing check has already shown
                // its own toast.
                if (validateForm()) {
                    submitDetailInfo();
                }
            }
        });
    }

    private void submitDetailInfo() {
        // The loading indicator is hidden in the callback on both the success and the error
        // branch.
        showLoading(false);
        String url = ApiConfig.getInstance(this).getDetailInfoUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("applyId", loanApplyId);
        // itype is the fixed string "3" on every detail-info submission.
        params.add("itype", "3");
        params.add("clocProvince", province);//常驻省份
        params.add("clocCity", city);//常驻城市
        params.add("clocAddress", detailAddressEdit.getText().toString().trim());
        // The pickers write the option label (for example "已婚") into these inputs, not the "0"/"1"
        // option code, so the label text is what reaches the server.
        params.add("chyzk", maritalStatusInput.getContent());//婚姻状况
        params.add("cwhcd", educationInput.getContent());//文化程度
        params.add("cschool", graduationSchoolInput.getContent());//毕业院校
        params.add("relation", firstRelationInput.getContent());//联系人1关系
        params.add("name", firstNameInput.getContent());//联系人1姓名
        params.add("mobile", firstPhoneInput.getContent());//联系人1电话
        params.add("relation2", secondRelationInput.getContent());//联系人2关系
        params.add("name2", secondNameInput.getContent());//联系人2姓名
        params.add("mobile2", secondPhoneInput.getContent());//联系人2电话

        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg result) {
                hideLoading();
                // A code of 1 counts as success and moves on to the confirm dialog. Any other code
                // passes the server's desc, together with the friendly error resource, to the
                // toast helper.
                if (result.getCode() == 1) {
                    showConfirmDialog();
                } else {
                    showToastResFallback(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Reached only from the confirm dialog's loan-confirm button, so it runs after the detail info
     * was accepted. The request carries just the applyId.
     */
    private void submitApplyIdAndOpenOrders() {
        showLoading(false);
        final String url = ApiConfig.getInstance(this).getSubmitApplyIdUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("applyId", loanApplyId);

        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg result) {
                hideLoading();
                // On success the user is sent to the order list. On failure they stay here with
                // the dialog already dismissed, and can press next again.
                if (result.getCode() == 1) {
                    LoanOrderListActivity.start((Context) LoanFillDetailInfoActivity.this);
                } else {
                    showToastResFallback(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Each call builds a new picker. The chosen label replaces whatever the input showed before,
     * and the option code is not kept anywhere.
     */
    public void showMaritalStatusPicker() {
        OptionPicker picker = new OptionPicker(this);
        List<OptionPicker.OptionItem> items = Arrays.asList(
                new OptionPicker.OptionItem("0", "已婚"),
                new OptionPicker.OptionItem("1", "未婚")
        );
        picker.setOptions(items);
        picker.setTitle("婚姻状况");
        picker.setOnOptionSelectedListener(new OnOptionSelectedListener<OptionPicker.OptionItem>() {
            @Override
            public void onOptionSelected(View view, OptionPicker.OptionItem selectedItem) {
                maritalStatusInput.setContent(selectedItem.getLabel());
            }
        });
        picker.show();
    }

    public void showEducationPicker() {
        OptionPicker picker = new OptionPicker(this);
        List<OptionPicker.OptionItem> items = new ArrayList<>();
        items.add(new OptionPicker.OptionItem("0", "大专以下"));
        items.add(new OptionPicker.OptionItem("1", "大专"));
        items.add(new OptionPicker.OptionItem("2", "本科"));
        items.add(new OptionPicker.OptionItem("3", "硕士"));
        items.add(new OptionPicker.OptionItem("4", "博士及以上"));
        picker.setOptions(items);
        picker.setTitle("文化程度");
        picker.setOnOptionSelectedListener(new OnOptionSelectedListener<OptionPicker.OptionItem>() {
            @Override
            public void onOptionSelected(View view, OptionPicker.OptionItem selectedItem) {
                educationInput.setContent(selectedItem.getLabel());
            }
        });
        picker.show();
    }

    /**
     * The first contact is limited to spouse, parents or children. The second picker offers a
     * different set: relatives, colleagues, classmates, friends.
     */
    public void showFirstRelationPicker() {
        OptionPicker picker = new OptionPicker(this);
        List<OptionPicker.OptionItem> items = new ArrayList<>();
        items.add(new OptionPicker.OptionItem("0", "配偶"));
        items.add(new OptionPicker.OptionItem("1", "父母"));
        items.add(new OptionPicker.OptionItem("2", "子女"));
        picker.setOptions(items);
        picker.setTitle("第一联系人");
        picker.setOnOptionSelectedListener(new OnOptionSelectedListener<OptionPicker.OptionItem>() {
            @Override
            public void onOptionSelected(View view, OptionPicker.OptionItem selectedItem) {
                firstRelationInput.setContent(selectedItem.getLabel());
            }
        });
        picker.show();
    }

    public void showSecondRelationPicker() {
        OptionPicker picker = new OptionPicker(this);
        List<OptionPicker.OptionItem> items = new ArrayList<>();
        items.add(new OptionPicker.OptionItem("0", "亲属"));
        items.add(new OptionPicker.OptionItem("1", "同事"));
        items.add(new OptionPicker.OptionItem("2", "同学"));
        items.add(new OptionPicker.OptionItem("3", "朋友"));
        picker.setOptions(items);
        picker.setTitle("第二联系人");
        picker.setOnOptionSelectedListener(new OnOptionSelectedListener<OptionPicker.OptionItem>() {
            @Override
            public void onOptionSelected(View view, OptionPicker.OptionItem selectedItem) {
                secondRelationInput.setContent(selectedItem.getLabel());
            }
        });
        picker.show();
    }

    /**
     * The negative button confirms the loan through submitApplyIdAndOpenOrders. The positive
     * button opens the call-detail screen with loanApplyId.
     */
    private void showConfirmDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("下一步获取详单有助于提高贷款成功几率，也可以直接确认贷款。确认贷款后请保持电话畅通，稍后会有信贷员与您联系。")
                .setNegativeButton(R.string.loan_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        submitApplyIdAndOpenOrders();
                    }
                })
                .setPositiveButton(R.string.get_detail_calls, new DialogInterface.OnClickListener() { // 获取详单
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LoanDetailCallActivity.start(LoanFillDetailInfoActivity.this, loanApplyId);
                    }
                }).create();

        // Touching outside does not close the dialog, so the user has to choose a button or press
        // back.
        dialog.setCanceledOnTouchOutside(false);

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported with a toast. The
     * contact checks cover both contacts at once. For example, if the first phone is valid and the
     * second is "123", both pass the blank check, then isMobileNumber fails on the second and
     * hint_wrong_phone_number is shown.
     */
    private boolean validateForm() {
        // This fails until the area chooser has returned RESULT_OK with both extras. Typing is not
        // possible here because the address row is a picker.
        if (StringUtils.isBlank(province) || StringUtils.isBlank(city)) {
            showToastRes(R.string.hint_loan_choose_city);
            return false;
        }
        // The address is trimmed before the blank check, and submitDetailInfo trims it the same
        // way, so whitespace-only input is rejected.
        if (StringUtils.isBlank(detailAddressEdit.getText().toString().trim())) {
            showToastRes(R.string.hint_detail_address);
            return false;
        }
        if (StringUtils.isBlank(maritalStatusInput.getContent())) {
            showToastRes(R.string.hint_marital_status);
            return false;
        }
        if (StringUtils.isBlank(educationInput.getContent())) {
            showToastRes(R.string.hint_level_education);
            return false;
        }
        if (StringUtils.isBlank(graduationSchoolInput.getContent())) {
            showToastRes(R.string.hint_school_graduation);
            return false;
        }
        if (StringUtils.isAnyBlank(firstRelationInput.getContent(), secondRelationInput.getContent())) {
            showToastRes(R.string.hint_choose_relationship);
            return false;
        }
        if (StringUtils.isAnyBlank(firstNameInput.getContent(), secondNameInput.getContent())) {
            showToastRes(R.string.input_name_hint);
            return false;
        }
        if (StringUtils.isAnyBlank(firstPhoneInput.getContent(), secondPhoneInput.getContent())) {
            showToastRes(R.string.empty_mobile_number_hint);
            return false;
        }
        if (!InputUtils.isMobileNumber(firstPhoneInput.getContent()) || !InputUtils.isMobileNumber(secondPhoneInput.getContent())) {
            showToastRes(R.string.hint_wrong_phone_number);
            return false;
        }

        return true;
    }

    private void startChooseBankArea() {
        Intent intent = new Intent(this, ChooseBankAreaActivity.class);
        // Request code 1 must stay in step with the case in onActivityResult, or the chosen area
        // is ignored.
        startActivityForResult(intent, 1);
    }

    /**
     * This is the entry point for this screen. It stores the application id under the same key
     * that parseIntent reads.
     */
    public static void start(Context context, String loanApplyId) {
        Intent intent = new Intent(context, LoanFillDetailInfoActivity.class);
        intent.putExtra("LOAN_APPLY_ID", loanApplyId);
        context.startActivity(intent);
    }
}
