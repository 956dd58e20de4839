/*
 * Shows one loan product's detail screen. When the user confirms, it asks the server whether an
 * unfinished application exists before starting a new one. The product comes in as an intent extra
 * read in parseIntent and is passed on unchanged to LoanApplyActivity. Result code 1 parses the
 * unfinished order and offers to restart or resume it, code 0 goes straight to applying, and any
 * other code shows the server's message. Restarting, resuming and applying directly each finish
 * this screen.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lormevio.data.LoanIncompleteOrderInfo;
import com.lormevio.data.LoanOrgsData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.NumberUtils;

import org.json.JSONObject;

public class LoanIntroActivity extends BaseActivity {

    /**
     * Set in parseIntent from the LOAN_PRODUCT extra and forwarded to LoanApplyActivity on both
     * the direct-apply path and the restart path.
     */
    private LoanOrgsData loanProduct;
    /**
     * Holds this activity so the anonymous network and dialog callbacks can start activities
     * through it.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_intro);
        // Assigned before the click listeners are bound, because every later callback that starts
        // an activity reads it.
        context = this;
        initSwipeBack();
        bindClicks();
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // getSerializableExtra returns null when the extra is absent, so loanProduct can be null
        // here; the cast assumes the caller put a LoanOrgsData under this key.
        loanProduct = (LoanOrgsData) intent.getSerializableExtra("LOAN_PRODUCT");
    }

    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.yellow_ffbc2f);
        toolbar.setNavigationIcon(R.drawable.arrow_left_white);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar, so these two
        // calls must stay in this order.
        getSupportActionBar().setTitle(getString(R.string.detail));
    }

    private void bindClicks() {
        findViewById(R.id.tv_look_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://loan.example/loanweb/product/text.html";
                // Opens a fixed intro page in WebActivity; this screen stays open underneath.
                WebActivity.launch(LoanIntroActivity.this, "更多介绍", url);
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not apply directly; checkIncompleteOrder decides between the resume
                // dialog and the apply page.
                checkIncompleteOrder();
            }
        });
    }

    private void checkIncompleteOrder() {
        showProgress();
        // Posts with no form parameters. hideProgress runs first in the callback so the spinner
        // clears on every result code.
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getIncompleteOrderUrl(), null, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                if (msg.getCode() == 1) {
                    try {
                        // A missing results object or a parse failure throws inside the try and
                        // ends in the generic error toast, so no dialog appears.
                        JSONObject json = msg.getResult().getJSONObject("results");
                        LoanIncompleteOrderInfo resObj = JsonUtils.fromJson(json.toString(), LoanIncompleteOrderInfo.class);
                        showIncompleteDialog(resObj);
                    } catch (Exception e) {
                        showToastRes(R.string.gjj_friendly_error_toast);
                    }
                } else if (msg.getCode() == 0) {
                    //没有未完成的订单
                    LoanApplyActivity.start(context, loanProduct);
                    // Finishing means pressing back on the apply page does not return to this
                    // intro screen.
                    finish();
                } else {
                    // Any code other than 0 or 1 shows the server's desc, with the generic error
                    // string as the fallback resource.
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Offers two choices: the negative button restarts with the same product and the positive
     * button resumes the stored order; either one finishes this activity.
     */
    private void showIncompleteDialog(final LoanIncompleteOrderInfo info) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("您有一个未完成的贷款申请，是否继续完善资料？")
                .setNegativeButton("重新申请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoanApplyActivity.start(context, loanProduct);
                        finish();
                    }
                })
                .setPositiveButton("完善资料", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resumeApplication(info);
                        finish();
                    }
                })
                .create();
        // A tap outside the dialog does not dismiss it, so the user has to pick one of the
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Maps the order's istate string to the page for its current step, passing capplyId along. For
     * example, istate "1" opens LoanBankCardActivity. Steps 2 and 3 share the detail-info page.
     * Step 4 opens nothing, yet the caller still finishes this screen. A null info also does
     * nothing.
     */
    private void resumeApplication(LoanIncompleteOrderInfo info) {
        if (info != null) {
            // -1 is given as the second argument of NumberUtils.parseInt; -1 matches no case and
            // falls to the default branch.
            int step = NumberUtils.parseInt(info.istate, -1);
            switch (step) {
                case 0:
                    LoanAuthActivity.launch(context, info.capplyId);
                    break;
                case 1:
                    LoanBankCardActivity.launch(context, info.capplyId);
                    break;
                case 2:
                case 3:
                    //添加详细信息
                    LoanFillDetailInfoActivity.start(context, info.capplyId);
                    break;
                case 4:
                    break;
                default:
                    // Any step outside 0 to 4 shows the generic error toast instead of opening a
                    // page.
                    showToastRes(R.string.gjj_friendly_error_toast);
                    break;
            }
        }
    }
}
