/*
 * Shows a credit inquiry report screen: onCreate binds the views and listeners through
 * initSwipeBack, then triggers the refresh layout when checkNetwork passes. Refreshing calls
 * loadReport, which posts to the credit report URL and parses the "report" array with Gson. It
 * keeps the first entry whose login name matches the last credit login, stores it in reportData
 * and fills the views through showReport. The four record sections read reportData on click and
 * hand grouped lists to CreditInquiryReportDetailActivity, while the newest-report button clears a
 * per-user success flag kept in user strings keyed by the mobile number and read by
 * isReportSuccess.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormevio.data.CreditInquiryReportData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.NumberUtils;
import com.lormevio.ui.RefreshLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class CreditInquiryReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Report picked by loadReport; it stays null until a matching entry arrives, and the section
     * clicks in onClick do nothing while it is null. A later load that finds no match leaves the
     * previous report and its views in place.
     */
    private CreditInquiryReportData reportData;

    /**
     * Pull-to-refresh container; its refresh listener is the only caller of loadReport, and
     * finishRefresh is called at the start of every server response.
     */
    private RefreshLayout refreshLayout;

    private TextView newestReportButton;
    /**
     * Clickable section containers; each routes to onClick, which builds a titled group of detail
     * lists from reportData.
     */
    private FrameLayout creditRecordsLayout;
    private FrameLayout loanRecordsLayout;
    private FrameLayout creditCommonRecordsLayout;
    private FrameLayout creditQueryRecordsLayout;

    private TextView reportNoText;// 报告编号
    private TextView reportDateText;// 报告生成时间
    private TextView violateText;// 条违约记录
    private TextView nameText;// 姓名
    private TextView maritalText;// 婚姻状况
    private TextView idCardText;// 身份证

    private TextView creditAccountText;// 信用卡账户数
    private TextView creditNoCancellationText;// 未销户信用卡数
    private TextView creditGuaranteeText;// 信用卡担保账户数
    private TextView creditOverdueText;// 信用卡逾期账户数
    private TextView creditOverdueSeriousText;// 信用卡重度逾期账户数
    private TextView creditOverdueSeriousTipText;// 信用卡重度逾期账户数

    private TextView loanAccountText;// 贷款账户数
    private TextView loanNoCancellationText;// 未销户贷款数
    private TextView loanGuaranteeText;// 贷款担保账户数
    private TextView loanOverdueText;// 贷款逾期账户数
    private TextView loanOverdueSeriousText;// 贷款重度逾期账户数
    private TextView loanOverdueSeriousTipText;// 贷款重度逾期账户数

    /**
     * Public record and query counts, filled from the Ita, Icj, Ice, Iap, Iot, Imi and Ipi getters
     * in showReport.
     */
    private TextView creditArrearsText;
    private TextView creditJudgmentText;
    private TextView creditExecutionText;
    private TextView creditPunishText;
    private TextView creditTaxesText;
    private TextView creditOrgsQueryText;
    private TextView creditPersonalQueryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initSwipeBack, because every findViewById there reads from
        // it.
        setContentView(R.layout.activity_credit_inquiry_report);

        initSwipeBack();

        // triggerRefresh uses refreshLayout, which initSwipeBack assigns, so this call must follow
        // it; with no network nothing is loaded and the views keep their layout defaults.
        if (checkNetwork()) {
            refreshLayout.triggerRefresh();
        }

        // Marks the report as successful for the current user on every creation, before any report
        // has loaded. The key ends with the mobile number, so each user keeps a separate flag;
        // onClick resets it to an empty string.
        AppUtils.saveUserString(this, "CREDIT_INQUIRY_REPORT_IS_SUCCESS_"+
                UserInfoActivity.getMobileNumber(this), "true");
    }

    /**
     * Returns true only when the stored flag is exactly "true"; the empty string written by the
     * newest-report button, or a missing value, gives false. Comparing from the literal side means
     * a null stored value yields false instead of throwing.
     */
    public static boolean isReportSuccess(Context context) {
        return "true".equals(AppUtils.getUserString(context, "CREDIT_INQUIRY_REPORT_IS_SUCCESS_"+
                UserInfoActivity.getMobileNumber(context)));
    }

    /**
     * Sets the toolbar title, installs the refresh listener and binds every view field used by
     * showReport and onClick; all of those fields are null until this runs.
     */
    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry_report));

        refreshLayout = (RefreshLayout) findViewById(R.id.credit_report_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadReport();
            }
        });

        newestReportButton = (TextView) findViewById(R.id.credit_newest_report_btn);
        newestReportButton.setOnClickListener(this);
        creditRecordsLayout = (FrameLayout) findViewById(R.id.credit_records_layout);
        creditRecordsLayout.setOnClickListener(this);
        loanRecordsLayout = (FrameLayout) findViewById(R.id.loan_records_layout);
        loanRecordsLayout.setOnClickListener(this);
        creditCommonRecordsLayout = (FrameLayout) findViewById(R.id.credit_common_records_layout);
        creditCommonRecordsLayout.setOnClickListener(this);
        creditQueryRecordsLayout = (FrameLayout) findViewById(R.id.credit_query_records_layout);
        creditQueryRecordsLayout.setOnClickListener(this);

        reportNoText = (TextView) findViewById(R.id.credit_report_no);
        reportDateText = (TextView) findViewById(R.id.credit_report_date);
        violateText = (TextView) findViewById(R.id.credit_report_violate);
        nameText = (TextView) findViewById(R.id.credit_report_name);
        maritalText = (TextView) findViewById(R.id.credit_report_marital);
        idCardText = (TextView) findViewById(R.id.credit_report_idcard);

        creditAccountText = (TextView) findViewById(R.id.credit_account_number);
        creditNoCancellationText = (TextView) findViewById(R.id.credit_no_cancellation_number);
        creditGuaranteeText = (TextView) findViewById(R.id.credit_guarantee_number);
        creditOverdueText = (TextView) findViewById(R.id.credit_overdue_number);
        creditOverdueSeriousText = (TextView) findViewById(R.id.credit_overdue_serious_number);
        creditOverdueSeriousTipText = (TextView) findViewById(R.id.credit_overdue_serious_number_tip);

        loanAccountText = (TextView) findViewById(R.id.loan_account_number);
        loanNoCancellationText = (TextView) findViewById(R.id.loan_no_cancellation_number);
        loanGuaranteeText = (TextView) findViewById(R.id.loan_guarantee_number);
        loanOverdueText = (TextView) findViewById(R.id.loan_overdue_number);
        loanOverdueSeriousText = (TextView) findViewById(R.id.loan_overdue_serious_number);
        loanOverdueSeriousTipText = (TextView) findViewById(R.id.loan_overdue_serious_number_tip);

        creditArrearsText = (TextView) findViewById(R.id.credit_arrears_number);
        creditJudgmentText = (TextView) findViewById(R.id.credit_judgment_number);
        creditExecutionText = (TextView) findViewById(R.id.credit_execution_number);
        creditPunishText = (TextView) findViewById(R.id.credit_punish_number);
        creditTaxesText = (TextView) findViewById(R.id.credit_taxes_number);
        creditOrgsQueryText = (TextView) findViewById(R.id.credit_orgs_query_number);
        creditPersonalQueryText = (TextView) findViewById(R.id.credit_personal_query_number);
    }

    @Override
    public void onClick(View view) {
        // Each section case opens the detail screen only once reportData is set, so taps before a
        // successful load are ignored. The maps are HashMaps, so the detail screen may list the
        // groups in a different order from the put calls here.
        switch (view.getId()) {
            case R.id.credit_newest_report_btn:
                // Clearing the flag first makes isReportSuccess return false for this user; then
                // the credit login flow starts and this screen finishes so it does not remain
                // behind it.
                AppUtils.saveUserString(this, "CREDIT_INQUIRY_REPORT_IS_SUCCESS_"+
                        UserInfoActivity.getMobileNumber(this), "");
                Intent intent = new Intent(this, CreditInquiryLogin1Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.credit_records_layout:
                if (reportData != null) {
                    HashMap<String, List<String>> detailMap = new HashMap<>();
                    // Keys become the group headings in the detail screen and values its item
                    // lists; a null list from a getter is shown there with a count of 0.
                    detailMap.put("发生过逾期的贷记卡账户明细", reportData.getType0());
                    detailMap.put("从未逾期和透支未超过60天的准贷记卡账户明细", reportData.getType1());
                    detailMap.put("透支超过60天的准贷记卡账户明细", reportData.getType2());
                    startActivity(CreditInquiryReportDetailActivity.createIntent(this,
                            detailMap, "信用卡记录明细"));
                }
                break;
            case R.id.loan_records_layout:
                if (reportData != null) {
                    HashMap<String, List<String>> detailMap = new HashMap<>();
                    detailMap.put("发生过逾期的账户明细", reportData.getType5());
                    detailMap.put("未逾期的账户明细", reportData.getType6());
                    startActivity(CreditInquiryReportDetailActivity.createIntent(this,
                            detailMap, "贷款记录明细"));
                }
                break;
            case R.id.credit_common_records_layout:
                if (reportData != null) {
                    HashMap<String, List<String>> detailMap = new HashMap<>();
                    detailMap.put("欠税记录", reportData.getType7());
                    detailMap.put("民事判决记录", reportData.getType8());
                    detailMap.put("强制执行记录", reportData.getType9());
                    detailMap.put("行政处罚记录", reportData.getType10());
                    detailMap.put("电信欠费记录", reportData.getType11());
                    startActivity(CreditInquiryReportDetailActivity.createIntent(this,
                            detailMap, "公共记录明细"));
                }
                break;
            case R.id.credit_query_records_layout:
                if (reportData != null) {
                    HashMap<String, List<String>> detailMap = new HashMap<>();
                    detailMap.put("机构查询明细", reportData.getType3());
                    detailMap.put("个人查询明细", reportData.getType4());
                    startActivity(CreditInquiryReportDetailActivity.createIntent(this,
                            detailMap, "查询记录明细"));
                }
                break;
        }
    }

    /**
     * Posts with no parameters. Only a result code of 1 is treated as success; any other code
     * shows the server description or, when that is empty, a generic error toast.
     */
    private void loadReport() {

        HttpClientUtils.post(this, ApiConfig.getInstance(this).getCreditReportUrl(), null, new ResultCallback() {

            @Override
            public void onResult(RequestMsg msg) {

                // Stops the refresh spinner first so it ends on every outcome, including the
                // silent ones below.
                refreshLayout.finishRefresh(null);

                if (msg.getCode() == 1) {
                    // A missing or non-array "report" field gives null, and then nothing is shown
                    // and no toast appears.
                    JSONArray arr = msg.getResult().optJSONArray("report");
                    if (arr != null) {
                        // A malformed array is caught and dropped, so a parse failure behaves like
                        // an empty report: no view changes and no message.
                        try {
                            Gson gson = new Gson();
                            // The TypeToken keeps the List element type at runtime so Gson builds
                            // CreditInquiryReportData objects rather than generic maps.
                            List<CreditInquiryReportData> dataList = gson.fromJson(arr.toString(),
                                    new TypeToken<List<CreditInquiryReportData>>() {
                                    }.getType());
                            if (dataList != null && dataList.size() > 0) {
                                // show the first report that belongs to the current login
                                for (CreditInquiryReportData data : dataList) {
                                    // Example: with entries for login names A and B and a last
                                    // login of B, the loop skips A, shows B and returns; if no
                                    // entry matches, the loop ends without touching reportData or
                                    // the views.
                                    String loginName = CreditInquiryLogin1Activity.getLastLoginName(CreditInquiryReportActivity.this);
                                    if (loginName.equals(data.getLoginName())) {
                                        reportData = data;
                                        showReport(reportData);
                                        return;
                                    }
                                }
                            }
                        } catch (JsonSyntaxException e) {
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(msg.getDesc())) {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showToast(msg.getDesc());
                    }
                }
            }
        });
    }

    /**
     * Copies the report strings into the views; every view field must already be bound by
     * initSwipeBack.
     */
    private void showReport(CreditInquiryReportData data) {
        reportNoText.setText(data.getReportNo());
        reportDateText.setText(data.getReportDate());
        // The default count is joined to a fixed suffix, so a count of 2 shows as "2条违约记录".
        violateText.setText(data.getDefaultNum() + "条违约记录");
        nameText.setText(data.getRealName());
        maritalText.setText(data.getMaritalStatus());
        idCardText.setText(data.getIdCard());

        creditAccountText.setText(data.getCreditCcNo());
        creditNoCancellationText.setText(data.getCreditCuNo());
        creditGuaranteeText.setText(data.getCreditCgNo());
        creditOverdueText.setText(data.getCreditCoNo());
        // A severe overdue count above zero turns both the number and its tip red, otherwise both
        // get the secondary text color. Both branches set the color because showReport can run
        // again on a later refresh with a smaller count. Example: "3" gives red, "0" gives the
        // secondary color.
        if (NumberUtils.parseInt(data.getCreditSoNo()) > 0) {
            creditOverdueSeriousText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gjj_text_amount_red));
            creditOverdueSeriousTipText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gjj_text_amount_red));
        } else {
            creditOverdueSeriousText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gjj_text_second_2));
            creditOverdueSeriousTipText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gjj_text_second_2));
        }
        creditOverdueSeriousText.setText(data.getCreditSoNo());

        loanAccountText.setText(data.getLoanCcNo());
        loanNoCancellationText.setText(data.getLoanCuNo());
        loanGuaranteeText.setText(data.getLoanCgNo());
        loanOverdueText.setText(data.getLoanCoNo());
        // Same coloring rule as the credit card section, applied to the loan severe overdue count
        // and its tip.
        if (NumberUtils.parseInt(data.getLoanSoNo()) > 0) {
            loanOverdueSeriousText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gjj_text_amount_red));
            loanOverdueSeriousTipText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gjj_text_amount_red));
        } else {
            loanOverdueSeriousText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gjj_text_second_2));
            loanOverdueSeriousTipText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gjj_text_second_2));
        }
        loanOverdueSeriousText.setText(data.getLoanSoNo());

        creditArrearsText.setText(data.getItaNo());
        creditJudgmentText.setText(data.getIcjNo());
        creditExecutionText.setText(data.getIceNo());
        creditPunishText.setText(data.getIapNo());
        creditTaxesText.setText(data.getIotNo());
        creditOrgsQueryText.setText(data.getImiNo());
        creditPersonalQueryText.setText(data.getIpiNo());
    }
}
