/*
 * Shows one loan order passed in as a LoanOrderInfo extra: the status comes from the extra itself
 * and everything else from an order-detail request. An istate of 9 sets isSettled, which controls
 * whether the repayment-plan stub is inflated, which amount label is used and whether plan rows
 * are built once the detail arrives. onCreate sets the layout, toolbar and views, then bindStatus
 * shows the status and starts loadOrderDetail. initViews reads isSettled, so it relies on
 * parseIntent having run before it.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.adapter.LoanOrderAdapter;
import com.lormevio.data.LoanDetailOrderInfo;
import com.lormevio.data.LoanOrderInfo;
import com.lormevio.data.RepaymentInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.InputUtils;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.NumberUtils;
import com.lormevio.util.StringUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

public class LoanDetailOrderActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_detail_order);
        initToolbar();
        initViews();
        bindStatus();
    }

    @Override
    protected void parseIntent(final Intent intent) {
        super.parseIntent(intent);
        loanOrder = (LoanOrderInfo) intent.getSerializableExtra(LOAN_ORDER);
        if (loanOrder != null) {
            // istate 9 is the only value that sets isSettled. Without an extra, the flag stays
            // false and loadOrderDetail sends no request.
            isSettled = loanOrder.istate == 9;
        }
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.loan_detail));
    }

    private void initViews() {
        proNameText = (TextView) findViewById(R.id.tv_loan_pro_name);
        statusText = (TextView) findViewById(R.id.tv_loan_status);
        amountText = (TextView) findViewById(R.id.tv_loan_amount);
        periodText = (TextView) findViewById(R.id.tv_loan_period);
        rateText = (TextView) findViewById(R.id.tv_loan_rate);
        repayWayText = (TextView) findViewById(R.id.tv_loan_way);
        monthlyPaymentText = (TextView) findViewById(R.id.tv_monthly_payment);
        totalInterestText = (TextView) findViewById(R.id.tv_total_interest);

        // The plan widgets exist only in this branch. showRepaymentPlan and setPlanVisibility are
        // reached only when isSettled is true, so they never see these fields as null.
        if (isSettled) {
            View settledView = ((ViewStub) findViewById(R.id.vs_repayment_plan)).inflate();
            repaymentPlanPanel = (LinearLayout) settledView.findViewById(R.id.repayment_plan_panel);
            paidPrincipalText = (TextView) settledView.findViewById(R.id.tv_paid_principal);
            paidInterestText = (TextView) settledView.findViewById(R.id.tv_paid_interest);
            nextPaymentTimeText = (TextView) settledView.findViewById(R.id.tv_next_payment_time);
            statusRowTitlePanel = (LinearLayout) settledView.findViewById(R.id.status_row_title_panel);
            loanPayingToggle = (CheckedTextView) settledView.findViewById(R.id.tv_loan_paying);

            loanPayingToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checked state drives both the visibility and the arrow. When checked,
                    // the header and rows are shown with the up arrow; when unchecked, both are
                    // hidden and the down arrow is shown.
                    loanPayingToggle.toggle();
                    setPlanVisibility(loanPayingToggle.isChecked() ? View.VISIBLE : View.GONE);
                    loanPayingToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0
                            , loanPayingToggle.isChecked() ? R.drawable.gjj_arrow_up : R.drawable.gjj_arrow_down, 0);
                }
            });
        }
    }

    private void bindStatus() {
        // Uses -1 when no order was passed, so the status text is still set before the detail
        // request.
        final int status = loanOrder != null ? loanOrder.istate : -1;
        statusText.setText(LoanOrderAdapter.statusText(status));

        loadOrderDetail();
    }

    /**
     * Any blank id is sent as an empty string. Success needs code 1 and a "results" object inside
     * the result JSON; a missing key or a parse error falls into the catch and shows the generic
     * error toast.
     */
    private void loadOrderDetail() {
        if (loanOrder != null) {
            showProgress();
            final String targetUrl = ApiConfig.getInstance(this).getLoanOrderDetailUrl();
            final FormEncodingBuilder params = new FormEncodingBuilder();
            params.add("applyId", !StringUtils.isBlank(loanOrder.capplyid) ? loanOrder.capplyid : "");
            params.add("cuid", !StringUtils.isBlank(loanOrder.cuid) ? loanOrder.cuid : "");
            params.add("loanId", !StringUtils.isBlank(loanOrder.loanid) ? loanOrder.loanid : "");
            params.add("loanOrderId", !StringUtils.isBlank(loanOrder.loanorderid) ? loanOrder.loanorderid : "");

            HttpClientUtils.post(this, targetUrl, params, new ResultCallback() {
                @Override
                public void onResult(RequestMsg response) {
                    hideProgress();
                    if (response.getCode() == 1) {
                        try {
                            JSONObject result = response.getResult();
                            JSONObject results = result.getJSONObject("results");
                            final LoanDetailOrderInfo ratInfo = JsonUtils.fromJson(results.toString(), LoanDetailOrderInfo.class);
                            showOrderDetail(ratInfo);
                        } catch (final Exception e) {
                            showToastRes(R.string.gjj_friendly_error_toast);
                        }
                    } else {
                        showToastResFallback(response.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            });
        }
    }

    private void showOrderDetail(final LoanDetailOrderInfo orderInfo) {
        if (orderInfo != null) {
            proNameText.setText(orderInfo.cloanProName);
            // Settled orders use a different amount label, while the value is the same imoney.
            amountText.setText(getString(isSettled ? R.string.loan_amount_got : R.string.loan_amount, orderInfo.imoney));
            periodText.setText(getString(R.string.loan_period, orderInfo.iperiod));
            // The rate string is parsed with 0 as its fallback, divided by 100 and printed to four
            // decimals with a per-day percent suffix. For example, "5" becomes 5.0 / 100 = 0.05
            // and is shown as 0.0500%/日.
            double temp = NumberUtils.parseFloat(orderInfo.borrowerLoanRate, 0.0F);
            rateText.setText(String.format(Locale.US, "贷款利率：%.4f%%/日", temp / 100.0));
            repayWayText.setText(getString(R.string.repayment_way, orderInfo.repayTypeDes));
            monthlyPaymentText.setText(getString(R.string.monthly_payment, orderInfo.iperiodmoney));
            totalInterestText.setText(getString(R.string.total_interest, orderInfo.totalPayInterest));
            if (isSettled) {
                showRepaymentPlan(orderInfo);
            }
        }
    }

    /**
     * Fills the paid-principal, paid-interest and next-date fields, then appends one row per plan
     * item to the panel that the toggle shows and hides.
     */
    private void showRepaymentPlan(final LoanDetailOrderInfo orderInfo) {
        paidPrincipalText.setText(getString(R.string.cny_unit, orderInfo.repayedPrincipal));
        paidInterestText.setText(getString(R.string.cny_unit, orderInfo.repayedInterest));
        nextPaymentTimeText.setText(orderInfo.repayDate);

        final List<RepaymentInfo> planItems = orderInfo.repayPlanItems;
        addRepaymentRows(repaymentPlanPanel, planItems);
    }

    private void addRepaymentRows(LinearLayout container, List<RepaymentInfo> planItems) {
        // Adds nothing when the container is null or InputUtils reports the list as empty.
        if (container != null && !InputUtils.isEmpty(planItems)) {
            for (RepaymentInfo itemInfo : planItems) {
                addRepaymentRow(container, itemInfo);
            }
        }
    }

    /**
     * Each row is 50dp high and holds six cells, in this order: status label, period, actual total
     * paid, actual repayment date, planned total and planned date. Rows are appended after
     * whatever the panel already contains.
     */
    private void addRepaymentRow(LinearLayout container, RepaymentInfo planItem) {
        LinearLayout rowLo = new LinearLayout(this);
        LinearLayout.LayoutParams rowLi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 50.0F));
        rowLo.setLayoutParams(rowLi);
        rowLo.addView(createCell(getStatusText(planItem.status)));
        rowLo.addView(createCell(String.valueOf(planItem.period)));
        rowLo.addView(createCell(planItem.realTotalPay));
        rowLo.addView(createCell(planItem.realRepayDate));
        rowLo.addView(createCell(planItem.planTotalPay));
        rowLo.addView(createCell(planItem.planRepayDate));
        container.addView(rowLo);
    }

    /**
     * A horizontal LinearLayout is the default, and every cell has a MATCH_PARENT width with
     * weight 1, so the six cells split the row equally. Null or blank content is shown as an empty
     * cell.
     */
    private TextView createCell(final String content) {
        TextView cell = new TextView(this);
        LinearLayout.LayoutParams cellLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        cell.setText(StringUtils.isBlank(content) ? "" : content);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(cellLayout);
        return cell;
    }

    private void setPlanVisibility(int visibility) {
        statusRowTitlePanel.setVisibility(visibility);
        repaymentPlanPanel.setVisibility(visibility);
    }

    /**
     * Maps plan-item statuses 1 to 5 to fixed labels: awaiting repayment, repaid, repaid early,
     * overdue and recovered. Any other value yields an empty string and so an empty cell.
     */
    private String getStatusText(final int status) {
        String rat = "";
        switch (status) {
            case 1:
                rat = "待还款";
                break;
            case 2:
                rat = "已还款";
                break;
            case 3:
                rat = "提前还款";
                break;
            case 4:
                rat = "逾期未还";
                break;
            case 5:
                rat = "已追偿";
                break;
            default:
                break;
        }
        return rat;
    }

    /**
     * The order travels as a Serializable extra, and parseIntent reads it back under the same key.
     */
    public static void start(final Context context, final LoanOrderInfo loanOrderInfo) {
        final Intent intent = new Intent(context, LoanDetailOrderActivity.class);
        intent.putExtra(LOAN_ORDER, loanOrderInfo);
        context.startActivity(intent);
    }

    private final static String LOAN_ORDER = "LOAN_ORDER";
    private LoanOrderInfo loanOrder;

    private boolean isSettled = false;
    private TextView proNameText;
    private TextView statusText;
    private TextView amountText;
    private TextView periodText;
    private TextView rateText;
    private TextView repayWayText;
    private TextView monthlyPaymentText;
    private TextView totalInterestText;

    private TextView paidPrincipalText;
    private TextView paidInterestText;
    private TextView nextPaymentTimeText;
    private CheckedTextView loanPayingToggle;
    private LinearLayout repaymentPlanPanel;
    private LinearLayout statusRowTitlePanel;
}
